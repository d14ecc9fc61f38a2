/*
 * Shows a live camera preview on a GL surface and flips it in 3D when switching cameras. The inner
 * renderer makes an external texture and SurfaceTexture when the surface is created, and hands it
 * to a CameraAccessor once the surface size is known. Each new camera frame calls requestRender,
 * and onDrawFrame latches the frame, crops it and draws it full screen through an MVP matrix. A
 * camera switch runs a timed 180-degree flip in continuous render mode and reopens the camera with
 * the other facing at the halfway point. Ready callbacks are posted to the UI thread on every
 * camera start, and the flash and zoom calls go to the current accessor.
 */
package com.syritia.erxi.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.syritia.erxi.base.utils.BackgroundHandler;
import com.syritia.erxi.base.utils.BitmapUtil;
import com.syritia.erxi.base.utils.ThreadUtils;
import com.syritia.erxi.camera.CameraAccessor;
import com.syritia.erxi.camera.util.gles.FullFrameRect;
import com.syritia.erxi.camera.util.gles.GLTimer;
import com.syritia.erxi.camera.util.gles.Texture2dProgram;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraSurfaceView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener {


    private static final String TAG = "CameraSurface";
    private CameraAccessor mCameraAccessor = null;
    /**
     * Which facing the next CameraAccessor opens with; only a switch toggles it, so it survives
     * pause and resume.
     */
    private boolean mCameraFront = false;
    private CameraSurfaceRenderer mRender = null;
    /**
     * NotifyCameraReady iterates this on the GL thread or a background thread while callbacks may
     * be added from another thread; the copy-on-write list allows that without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Runnable> mCameraReadyNotify = new CopyOnWriteArrayList<>();


    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Checks for a GL error after every GL call and logs each call.
        setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
        setEGLContextClientVersion(2);     // select GLES 2.0
        // RGBA 8-bit with a 16-bit depth buffer and no stencil; the alpha channel, together with
        // the RGBA_8888 holder format and z-order on top, lets the fully transparent clear colour
        // show what lies behind the view.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        mRender = new CameraSurfaceRenderer();
        setRenderer(mRender);
        // Frames are drawn only on requestRender, which onFrameAvailable calls for each camera
        // frame.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        requestRender();
    }

    /**
     * Stops any open camera, toggles the facing when asked, opens a new accessor previewing into
     * st, then fires the ready callbacks. It runs on the GL thread from onSurfaceChanged and on a
     * background thread midway through a flip. Any failure is rethrown unchecked on whichever
     * thread called it.
     */
    private void handleSetSurfaceTexture(SurfaceTexture st, boolean switch_camera) {
        // Routes each new frame to onFrameAvailable, so the preview redraws in
        // RENDERMODE_WHEN_DIRTY.
        st.setOnFrameAvailableListener(this);
        try {
            if(mCameraAccessor != null)
                mCameraAccessor.doStopCamera();
            if(switch_camera)
                mCameraFront = !mCameraFront;
            mCameraAccessor = new CameraAccessor(mCameraFront);
            mCameraAccessor.doStartPreviewTexture(getContext(), st, getWidth());
            NotifyCameraReady();
        } catch (Exception ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Releases the camera while paused. On resume the GL surface is made again, and
     * onSurfaceChanged opens the camera anew.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mCameraAccessor != null)
            mCameraAccessor.doStopCamera();
        // With no accessor, AutoFocus and the zoom methods do nothing until the next
        // onSurfaceChanged opens a camera.
        mCameraAccessor = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onPause the accessor is null, so this only acts when a camera is still open.
        if(mCameraAccessor != null)
            mCameraAccessor.UpdateParam();
    }


    public void AddCameraReadyNotify(Runnable callback)
    {
        mCameraReadyNotify.add(callback);
    }

    /**
     * Each callback is posted to the UI thread on every camera start, including after a switch.
     */
    public void NotifyCameraReady() {
        for (Runnable i : mCameraReadyNotify) {
            ThreadUtils.postOnUiThread(i);
        }
    }

    /**
     * Asks the open camera to focus, as a tap on the preview does.
     */
    public void AutoFocus() {
        if (mCameraAccessor != null)
            mCameraAccessor.AutoFocus();
    }

    /**
     * The capture runs on the GL thread through queueEvent and covers the view's full width and
     * height; the bitmap then reaches the listener on the UI thread.
     */
    public void TakePicture(CameraAccessor.IPictureCapture listener) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Bitmap b = BitmapUtil.BitmapFromSurfaceView(0, 0, getWidth(), getHeight());
                ThreadUtils.postOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        listener.PicitureDidCaptured(b);
                    }});
            }
        });
    }

    /**
     * Continuous mode keeps the flip animating while the camera is being reopened and delivers no
     * frames. The finish callback restores WHEN_DIRTY. If a flip is already running, doFlip
     * ignores the request and the running flip's own finish restores the mode.
     */
    public void DoSwitchCamera() {
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRender.doFlip(800, new Runnable(){

                    @Override
                    public void run() {
                        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    }});
            }
        });
    }


    public List<String> getSupportFlashMode()
    {
        return mCameraAccessor.getSupportFlashMode();
    }
    public String GetFlashMode()
    {
        return mCameraAccessor.getFlashMode();
    }
    public void SetFlashMode(String value)
    {
        mCameraAccessor.setFlashMode(value);
    }

    /**
     * Maps the accessor's zoom onto 0..1: with range [0, 30] and zoom 15 it returns 0.5. Returns 0
     * when no camera is open.
     */
    public float GetZoomValue()
    {
        if(mCameraAccessor == null)
            return 0.0f;
        int[] range = mCameraAccessor.getZoomRange();
        float v = mCameraAccessor.getZoomValue();
        return (v - range[0]) / (float)(range[1] - range[0]);
    }
    public void SetZoomValue(float progress)
    {
        if(mCameraAccessor != null)
        {
            int[] range = mCameraAccessor.getZoomRange();
            // Reverse of GetZoomValue, truncated toward zero: range [0, 30] and progress 0.49 give
            // 14.7, so 14 is set.
            int v = (int)(range[0] + (range[1] - range[0]) * progress);
            mCameraAccessor.setZoomValue(v);
        }
    }

    /**
     * Runs on the GL thread; the GLTimer callbacks, driven from onDrawFrame, write
     * mAnimationProgress and mFlipTimer, and onDrawFrame reads them.
     */
    class CameraSurfaceRenderer implements GLSurfaceView.Renderer {

        /**
         * Texture transform from the SurfaceTexture for the latched frame, then scaled in
         * onDrawFrame to crop it.
         */
        private final float[] mSTMatrix = new float[16];

        private FullFrameRect mFullScreen;

        private final float[] mMVPMatrix = new float[16];

        private SurfaceTexture mSurfaceTexture;

        private int mWidth = 0;
        private int mHeight = 0;
        /**
         * Non-null only while a flip runs, and it advances once per drawn frame.
         */
        private GLTimer mFlipTimer = null;
        /**
         * Flip position in 0..1; 0 draws the preview unrotated and 0.5 draws it edge-on at 90
         * degrees.
         */
        private float mAnimationProgress = 0;
        private int mTextureId = -1;

        public CameraSurfaceRenderer() {
        }

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            // The texture and the SurfaceTexture bound to it are recreated every time the GL
            // surface is created; the previous SurfaceTexture is released.
            if (mSurfaceTexture != null)
                mSurfaceTexture.release();
            // The camera writes into an external (OES) texture, so the program must sample with
            // the external texture type.
            mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            mTextureId = mFullScreen.createTextureObject();
            mSurfaceTexture = new SurfaceTexture(mTextureId);
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            mWidth = width;
            mHeight = height;
            mFullScreen.getProgram().setTexSize(width, height);
            // Set the OpenGL viewport to the same size as the surface.
            GLES20.glViewport(0, 0, width, height);

            //Set the background frame color;
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

            // Every surface change, including the first one and the one after each resume, stops
            // any camera and opens a new one with the current facing.
            handleSetSurfaceTexture(mSurfaceTexture, false);
        }

        @Override
        public void onDrawFrame(GL10 unused) {
            // Advanced before drawing so transMatrix uses the progress updated for this frame.
            if(mFlipTimer != null)
                mFlipTimer.OnFrame();
            // Latches the newest camera frame into the texture; it must come before
            // getTransformMatrix, which returns the matrix for the latched frame.
            mSurfaceTexture.updateTexImage();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            Matrix.setIdentityM(mMVPMatrix, 0);
            mSurfaceTexture.getTransformMatrix(mSTMatrix);

            // crop the texture vertically to a 9:16 portion
            Matrix.scaleM(mSTMatrix, 0,  1, 0.5625f, 1);
            transMatrix(mAnimationProgress);
            mFullScreen.drawFrame(mMVPMatrix, mTextureId, mSTMatrix);
        }

        public void doFlip(long duration, final Runnable finish)
        {
            // A request made while a flip is running is ignored, and its finish callback is never
            // posted.
            if(mFlipTimer == null || !mFlipTimer.isRunning())
            {
                mFlipTimer = GLTimer.ValeOf(0, 1, duration, new GLTimer.OnAnimatListener() {
                    @Override
                    public void OnAnimationStart(float start_v) {
                    }

                    // The crossing test fires exactly once per flip, on the frame that passes 0.5,
                    // when the image is edge-on. Reopening the camera on a background thread keeps
                    // the GL thread drawing the animation meanwhile.
                    @Override
                    public void OnAnimationUpdate(float last_v, float new_v) {

                        // switch the camera once the flip passes halfway
                        if(last_v < 0.5 && new_v >= 0.5)
                            BackgroundHandler.PostOnBackThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleSetSurfaceTexture(mSurfaceTexture, true);
                                }
                            });
                        mAnimationProgress = new_v;
                    }

                    @Override
                    public void OnAnimationEnd(float end_v) {
                        // Clearing the timer lets the next doFlip start; progress 0 restores the
                        // unrotated view; finish goes to the UI thread.
                        mFlipTimer = null;
                        mAnimationProgress = 0;
                        ThreadUtils.postOnUiThread(finish);
                    }
                });
                mFlipTimer.setInterpolator( new AccelerateDecelerateInterpolator());
                mFlipTimer.start();
            }
        }

        /**
         * Builds mMVPMatrix: an eye at z=5 looking at the origin, a frustum whose edges shrink by
         * mScale, then a rotation about Y of progress*180 degrees. The factor is 0.5*|p-0.5|+0.75,
         * so it is 1 at p=0 and p=1 and 0.75 at p=0.5, and the preview looks smaller mid-flip. At
         * p=0 mScale is 2.5, so the near-plane edges of ±ratio/2.5 at distance 2 span ±ratio on
         * the z=0 plane 5 units away.
         */
        private void transMatrix(double progress)
        {
            final float[] mViewMatrix = new float[16];
            final float[] mProjectionMatrix = new float[16];
            final float eyeX = 0.0f;
            final float eyeY = 0.0f;
            final float eyeZ = 5.0f;

            final float lookX = 0.0f;
            final float lookY = 0.0f;
            final float lookZ = 0.0f;

            final float upX = 0.0f;
            final float upY = 1.0f;
            final float upZ = 0.0f;

            Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);

            final float ratio = (float) mWidth / mHeight;
            final float left = -ratio;
            final float right = ratio;
            final float bottom = -ratio;
            final float top = ratio;
            final float near = 2.0f;
            final float far = 700.1f;

            float mScale = eyeZ / near;
            float start_scale = 1.0f;
            float end_scale = 0.75f;
            mScale *= ((start_scale - end_scale) * 2 * (float) Math.abs((progress - 0.5)) + end_scale);
            Matrix.frustumM(mProjectionMatrix, 0, left / mScale, right / mScale, bottom / mScale, top / mScale, near, far);
            Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
            float mAngle = (float)progress * 180;
            Matrix.rotateM(mMVPMatrix, 0, mAngle, 0, 1, 0);
        }
    }
}
