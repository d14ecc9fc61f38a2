/*
 * Runs a square camera screen for taking a photo to be edited. onCreate finds the views, styles
 * the cancel and shutter buttons, sizes the preview square, and wires tap-to-focus, pinch-to-zoom
 * and camera switching; onResume and onPause are forwarded to CameraSurfaceView. The shutter hands
 * the captured Bitmap as PNG bytes to HeadEditActivity, and when that returns a non-empty "image"
 * path this activity passes the same Intent back to its own caller and finishes. The three flash
 * icons act as a small menu that FlishModeClick opens and closes, while SetFlashMode greys out
 * modes the current camera does not support.
 */
package com.syritia.erxi.camera;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritia.erxi.CommonActivity;
import com.syritia.erxi.HeadEdit.HeadEditActivity;
import com.syritia.erxi.R;
import com.syritia.erxi.base.utils.CustomToast;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.syritia.erxi.base.utils.ThreadUtils;
import com.syritia.erxi.camera.view.CameraSurfaceView;
import com.syritia.erxi.camera.view.FocusView;
import com.syritia.erxi.camera.view.SlideBarView;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CameraActivity extends CommonActivity {

    /**
     * The anonymous class's enclosing class is CameraActivity, so the tag follows the class name
     * without a string literal.
     */
    private static final String TAG = new Object(){}.getClass().getEnclosingClass().getSimpleName();

    /**
     * The unsigned shift puts a zero in the sign bit, so the id is never negative, which
     * startActivityForResult needs to deliver a result; a hash of 0xFFFFFFFE becomes 0x7FFFFFFF.
     */
    public static final int ID              = KSystemUtils.superFastHash(TAG)>>>1;

    private View			mCameraPartView = null;
    private CameraSurfaceView mCameraView = null;
    private TextView        mCancelBtn = null;
    private FocusView		mFocusView = null;
    private SlideBarView	mSlideBar	=	null;
    private ImageButton		mSwitchCamera = null; 
    private ImageButton 	mShutterBtn;
    
    @Override
    protected boolean StatusBarDarkMode()
    {
    	return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        mCancelBtn = (TextView)findViewById(R.id.cancel_action);
        mFocusView = (FocusView)findViewById(R.id.auto_focus);
        mCameraPartView = findViewById(R.id.camera_part);
        mCameraView = (CameraSurfaceView)findViewById(R.id.camera_surfaceview);

        mShutterBtn = (ImageButton) findViewById(R.id.btn_shutter);
        mSlideBar	= (SlideBarView)findViewById(R.id.slide_bar);
        mSwitchCamera = (ImageButton)findViewById(R.id.switch_camera);
        
        // Both helpers attach listeners to the views looked up above, so they must run after those
        // findViewById calls.
        InitControl();

        InitGesture();
        
        mShutterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	switch(v.getId())
            	{
            	case R.id.btn_shutter:
            		// The return value tells CameraAccessor whether to restart preview: true after
            		// a failure so the user can shoot again, false on success because this screen
            		// hands off to the editor.
            		mCameraView.TakePicture(new CameraAccessor.IPictureCapture() {
						@Override
						public boolean PicitureDidCaptured(Bitmap picture) {
							if(picture == null)
							{
								CustomToast.showLong(CameraActivity.this, "拍照失败！");
								return	true;
							}
							else
							{
		    					ComponentName name = new ComponentName(CameraActivity.this.getPackageName(), HeadEditActivity.class.getName());
								
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								// PNG is lossless and ignores the quality argument; the whole
								// image travels inside the Intent as a byte array under "image".
								picture.compress(Bitmap.CompressFormat.PNG, 100, os);	
								byte[] stream = os.toByteArray();
		        				// An explicit component in this app's own package, so the editor
		        				// starts directly without intent resolution.
		        				Intent intent = Intent.makeMainActivity(name);
		        				intent.putExtra("image",stream);
			    	            // HeadEditActivity.ID is the request code matched again in
			    	            // onActivityResult.
			    	            startActivityForResult(intent,HeadEditActivity.ID);
								return	false;
							}
						}
            			
            		});
            	default:
            		break;
            	}
            }
        });
        
        // Below API 19 the content view's padding from the layout is cleared; from 19 on it is
        // kept.
        if (Build.VERSION.SDK_INT < 19) {
            View v = findViewById(R.id.content);
            v.setPadding(0, 0, 0, 0);
        }
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();

        // The zoom bar is reset to zero on every return to this screen, before the camera view
        // resumes.
        mSlideBar.SetProgress(0.0f);
        mCameraView.onResume();
    }

    @Override
    protected void onPause() 
    {
    	super.onPause();
    	
    	mCameraView.onPause();
    }

    private void	InitGesture()
    {
        GestureDetector focus_down = new GestureDetector(CameraActivity.this,new GestureDetector.OnGestureListener() 
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap triggers autofocus and moves the focus marker to the touch point; once
                // FlowPoint calls back, the marker is finished 4000 ms later on the UI thread.
                mCameraView.AutoFocus();
                mFocusView.FlowPoint(e.getX(), e.getY(), new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mFocusView.FocusFinish();
                            }
                        }, 4000);
                    }
                });
                return true;
            }

            @Override
            public void onShowPress(MotionEvent arg0) {
            }

            @Override
            public	boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            // Returning true on ACTION_DOWN lets the detector keep tracking the touch so
            // onSingleTapUp can fire.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        final ScaleGestureDetector scale_dector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener()
        {
            // Running product of pinch factors, kept in this listener across gestures: factors 1.2
            // then 1.25 give 1.5 and a bar progress of 0.5.
            private float mScaleCurrent = 1.0f;

            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                mScaleCurrent *= detector.getScaleFactor();
                mSlideBar.SetProgress(mScaleCurrent - 1.0f);
                // The zoom is taken back from the bar rather than from mScaleCurrent, so any limit
                // SetProgress applies also limits the zoom.
                mCameraView.SetZoomValue( mSlideBar.GetProgress());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector)
            {

            }
        });
        mCameraPartView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The scale detector always returns true, so | (not ||) lets the tap detector see
                // every event too; a second finger cancels the tap.
                return (scale_dector.onTouchEvent(event) | focus_down.onTouchEvent(event));
            }
        });


        mSwitchCamera.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) {
				mCameraView.DoSwitchCamera();
			}
        });
    }
    private void InitControl()
    {
    	// Posted so it runs after layout, when the measured height is known; a radius of half the
    	// height rounds the ends fully, e.g. 80 px tall gives radius 40.
    	mCancelBtn.post(new Runnable() {
    		@Override
    		public void run() {
			 	float radius = mCancelBtn.getMeasuredHeight();
    			GradientDrawable up = new GradientDrawable();
                up.setColor(getResources().getColor(R.color.light_dark));
                up.setCornerRadius(radius / 2);

                GradientDrawable down = new GradientDrawable();
                down.setColor(getResources().getColor(R.color.normal_dark));
                down.setCornerRadius(radius / 2);

                StateListDrawable sd = new StateListDrawable();
                // StateListDrawable uses the first state set that matches, so order matters:
                // pressed and enabled but not focused skips this entry and gets the dark drawable,
                // while a focused, enabled, pressed button matches here and stays light.
                sd.addState(new int[]{
                        android.R.attr.state_enabled,
                        android.R.attr.state_focused
                }, up);
                sd.addState(new int[]{
                        android.R.attr.state_pressed, android.R.attr.state_enabled
                }, down);
                sd.addState(new int[]{android.R.attr.state_focused}, down);
                sd.addState(new int[]{android.R.attr.state_pressed}, down);
                sd.addState(new int[]{android.R.attr.state_enabled}, up);
                // The empty set matches any state, so it must stay last as the fallback.
                sd.addState(new int[]{}, up);
				mCancelBtn.setBackground(sd);
			}
    	});
    	
    	
        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                CameraActivity.this.finish();
            }
        });
        
        {
        	
	        Drawable	up = getResources().getDrawable(R.drawable.take_photo);
	        // mutate() gives the pressed copy its own state, so its color filter does not also
	        // tint the shared resource used by up.
	        Drawable	down  = getResources().getDrawable(R.drawable.take_photo).mutate();
	        down.setColorFilter(0xAFFFFFFF,  PorterDuff.Mode.MULTIPLY); 
        	
            StateListDrawable sd = new StateListDrawable();
            sd.addState(new int[]{
                    android.R.attr.state_enabled,
                    android.R.attr.state_focused
            }, up);
            sd.addState(new int[]{
                    android.R.attr.state_pressed, android.R.attr.state_enabled
            }, down);
            sd.addState(new int[]{android.R.attr.state_focused}, down);
            sd.addState(new int[]{android.R.attr.state_pressed}, down);
            sd.addState(new int[]{android.R.attr.state_enabled}, up);
            sd.addState(new int[]{}, up);
            mShutterBtn.setImageDrawable(sd);
        }
        // Posted so the measured width is known; the preview and its container both get a height
        // equal to that width, e.g. 1080 px wide becomes 1080 px tall, making the preview square.
        mCameraView.post(new Runnable() {
			public void run() {
		    	float v = mCameraView.getMeasuredWidth();
		        android.view.ViewGroup.LayoutParams vp;
		        vp = mCameraView.getLayoutParams();
		        vp.height = (int)v;
		        mCameraView.setLayoutParams(vp);
		        vp = mCameraPartView.getLayoutParams();
		        vp.height = (int)v;
		        mCameraPartView.setLayoutParams(vp);
			}
        });
        // Flash icons depend on the opened camera, so they are refreshed each time a camera
        // reports ready.
        mCameraView.AddCameraReadyNotify(new Runnable() {
			public void run() {
				SetFlashMode();		
			}
        });
    }
    
    /**
     * This does not change the camera's flash; it greys out and disables each of the three icons
     * whose mode, "on", "auto" or "off", is missing from the supported list, and clears and
     * re-enables icons that were disabled before.
     */
    public  void	SetFlashMode()
    {
        List<String> support_mode = mCameraView.getSupportFlashMode();

        
        ImageView	v1 = (ImageView)findViewById(R.id.flash_mode1);
	    ImageView	v2 = (ImageView)findViewById(R.id.flash_mode2);
	    ImageView	v3 = (ImageView)findViewById(R.id.flash_mode3);

	    //灰色
	    int 	color = 0x33FFFFFF;

    	// A null list, as from a camera without flash, disables all three icons.
    	if(null == support_mode || support_mode.indexOf("on") == -1)
        {
    		v1.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    		v1.setEnabled(false);
        }
    	else if(!v1.isEnabled())
    	{
    		v1.getDrawable().clearColorFilter();
    		v1.setEnabled(true);
    	}
    	if(null == support_mode || support_mode.indexOf("auto") == -1)
        {
    		v2.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    		v2.setEnabled(false);
        }
    	else if(!v2.isEnabled())
    	{
    		v2.getDrawable().clearColorFilter();
    		v2.setEnabled(true);
    	}
		if(null == support_mode || support_mode.indexOf("off") == -1)
    	{
    		v3.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    		v3.setEnabled(false);
    	}
    	else if(!v3.isEnabled())
    	{
    		v3.getDrawable().clearColorFilter();
    		v3.setEnabled(true);
    	}
    }

    /**
     * The icons work as a collapsible menu keyed on v2's visibility: when collapsed, a click
     * expands it with one icon per mode and the current mode tinted orange; when expanded, the
     * clicked icon's mode is applied and v1 becomes the collapsed icon showing that mode.
     */
    public void FlishModeClick(View v)
    {
	    ImageView	v1 = (ImageView)findViewById(R.id.flash_mode1);
	    ImageView	v2 = (ImageView)findViewById(R.id.flash_mode2);
	    ImageView	v3 = (ImageView)findViewById(R.id.flash_mode3);
	    
	    int	color = getResources().getColor(R.color.orange);
	    
	    if(v2.getVisibility() == View.GONE)
	    {
	    	// Each icon gets a mutated drawable so tinting one does not tint others loaded from
	    	// the same resource.
	    	v1.setImageDrawable(getResources().getDrawable(R.drawable.light_on).mutate());
	    	v2.setImageDrawable(getResources().getDrawable(R.drawable.light_auto).mutate());
	    	v3.setImageDrawable(getResources().getDrawable(R.drawable.light_off).mutate());
	    	

	    	// v1 stays selected when the current mode is null or none of the three.
	    	ImageView	select_v = v1;
	    	String flash_mode = mCameraView.GetFlashMode();
	    	if("on".equals(flash_mode))
	    	{
	    		select_v = v1;
	    	}
	    	else if("auto".equals(flash_mode))
	    	{
	    		select_v = v2;
	    	}
	    	else if("off".equals(flash_mode))
	    	{
	    		select_v = v3;
	    	}
	    	
	    	select_v.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	    	// Runs after the highlight so unsupported modes are greyed and disabled again on each
	    	// expansion.
	    	SetFlashMode();
	    }
	    else
	    {
	    	int draw = 0;
	    	if(v.getId() == R.id.flash_mode1)
	    	{
	    		mCameraView.SetFlashMode("on");
	    		draw = R.drawable.light_on;
	    	}
	    	else if(v.getId() == R.id.flash_mode2)
	    	{
	    		mCameraView.SetFlashMode("auto");
	    		draw = R.drawable.light_auto;
	    	}
	    	else if(v.getId() == R.id.flash_mode3)
	    	{
	    		mCameraView.SetFlashMode("off");
	    		draw = R.drawable.light_off;
	    	}
	    	
	    	// The collapsed menu shows only v1, so it takes the icon of the mode just chosen and
	    	// keeps the orange tint.
	    	v1.setImageDrawable(getResources().getDrawable(draw).mutate());

	    	v1.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	    	v2.getDrawable().clearColorFilter();
	    	v3.getDrawable().clearColorFilter();
	    }
	    // Both are flipped together, so each click alternates between collapsed and expanded.
	    v2.setVisibility(v2.getVisibility() == View.GONE?View.VISIBLE:View.GONE);
	    v3.setVisibility(v3.getVisibility() == View.GONE?View.VISIBLE:View.GONE);
    }

    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)  
    {  
        super.onActivityResult(requestCode, resultCode, intent );  

        // Only the editor's result with an Intent counts; a missing or empty "image" path leaves
        // this screen open so the user can shoot again.
        if(requestCode == HeadEditActivity.ID && intent != null) 
        {  
            String path = intent.getStringExtra("image");  
            if(!TextUtils.isEmpty(path))
            {  
	            // Result code 1 and the editor's own Intent, path included, go back to whoever
	            // started this activity.
	            setResult(1, intent);
	            finish();
            }  
        }  
    }
}
