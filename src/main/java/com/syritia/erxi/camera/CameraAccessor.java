/*
 * Wraps one android.hardware.Camera for a caller that renders the preview into a SurfaceTexture.
 * The constructor opens the first camera whose facing matches the request; doStartPreviewTexture
 * then configures sizes, JPEG output, portrait orientation and focus, and starts the preview.
 * mParams is a cached copy of the camera parameters: it is null until preview starts, and changes
 * made here are pushed with setParameters and read back so the cache holds what the driver
 * accepted. doTakePicture hands a rotated Bitmap to an IPictureCapture, and doStopCamera releases
 * the device.
 */
package com.syritia.erxi.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;

import com.syritia.erxi.base.utils.BitmapUtil;
import com.syritia.erxi.base.utils.DLog;
import com.syritia.erxi.camera.util.CamParaUtil;

import java.io.IOException;
import java.util.List;

public class CameraAccessor {

    private static final String TAG = "CameraAccessor";
    /**
     * Receives the captured photo, or null when the JPEG data was missing; returning true asks the
     * accessor to restart the preview.
     */
    public interface IPictureCapture
    {
        public boolean PicitureDidCaptured(Bitmap picture);
    }
    public interface IListener
    {
    }
    
    private Camera                      mCamera;
    /**
     * Index passed to Camera.getCameraInfo again at capture time to find the sensor orientation.
     */
    private Integer                     mCurrentCameraId;
    private Camera.Parameters           mParams;
    private boolean                     mPreviewing;

    /**
     * If no camera faces the requested way, mCamera stays null and the id stays 0, and
     * doStartPreviewTexture will then throw; Camera.open itself throws a RuntimeException when the
     * device cannot be opened, and that propagates to the caller.
     */
    public CameraAccessor(boolean front)
    {
        mCurrentCameraId = 0;
        mPreviewing      = false;
        mCamera          = null;
        mParams          = null;
        
        int            nCameraCount = Camera.getNumberOfCameras();
        CameraInfo  info        = new CameraInfo();
        for (int i=0; i<nCameraCount; ++i)
        {
            Camera.getCameraInfo(i, info);
            if ((info.facing == CameraInfo.CAMERA_FACING_BACK && !front) || (info.facing== CameraInfo.CAMERA_FACING_FRONT && front))
            {
                mCurrentCameraId = i;
                mCamera          = Camera.open(i);
                break;
            }
        }
    }
    
    public void doStartPreviewTexture(Context mContext, SurfaceTexture st, int minWidth)
    {
        // Guards against starting twice or with no opened camera; IllegalAccessError is an Error,
        // so ordinary catch (Exception) blocks will not catch it.
        if (mPreviewing || null == mCamera)
        {
            throw new IllegalAccessError();
        }
        mParams = mCamera.getParameters();
        // 设置预览照片的大小
        Camera.Size     previewSize =  CamParaUtil.getInstance().getPropPreviewSize(mParams.getSupportedPreviewSizes(),
                minWidth);
        // Preview and picture sizes are picked by CamParaUtil from the device's supported lists,
        // using minWidth as the target.
        mParams.setPreviewSize(previewSize.width , previewSize.height);

        Camera.Size     pictureSize = CamParaUtil.getInstance().getPropPictureSize(mParams.getSupportedPictureSizes(),
                minWidth);
        mParams.setPictureSize(pictureSize.width, pictureSize.height);

		@SuppressWarnings("deprecation")
		int pictureFormat = ImageFormat.JPEG;
        // 设置图片格式
        mParams.setPictureFormat(pictureFormat);

        // 设置竖屏显示
        mCamera.setDisplayOrientation(90);
        
        // Logs the supported focus modes; continuous-video focus is chosen only when listed,
        // otherwise the driver's default mode stays.
        CamParaUtil.getInstance().printSupportFocusMode(mParams);
        List<String> focusModes = mParams.getSupportedFocusModes();
        if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
            mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        // All settings go in one setParameters call before the texture is attached and preview
        // begins.
        mCamera.setParameters(mParams);

        try
        {
            mCamera.setPreviewTexture(st);
            mCamera.startPreview();
        }
        catch (IOException e)
        {
            // An IOException from setPreviewTexture is only printed; the flag below is still set.
            e.printStackTrace();
        }
        mPreviewing = true;
        // Re-read so the cache reflects the values the driver actually applied.
        mParams = mCamera.getParameters();

    }

    public void doStopCamera(){
        if(mCamera != null)
        {
            DLog.d(TAG, "doStopCamera");
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;      
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Reads the cache, so it needs a started preview; before that mParams is null.
     */
    public String getFlashMode()
    {
        return this.mParams.getFlashMode();
    }
    
    public List<String> getSupportFlashMode()
    {
        return this.mParams.getSupportedFlashModes();
    }
    
    public void setFlashMode(String s)
    {
       this.mParams.setFlashMode(s);
       this.mCamera.setParameters(this.mParams);
       this.mParams = this.mCamera.getParameters();
    }
    
    /**
     * Pushes edits a caller made to the cached parameters, then refreshes the cache from the
     * driver.
     */
    public void UpdateParam()
    {
        this.mCamera.setParameters(mParams);
        this.mParams = this.mCamera.getParameters();
    }
    
    public int[] getZoomRange()
    {
        int zoom_range[] = { 0, mParams.getMaxZoom() };
        return zoom_range;
    }
    
    public int getZoomValue() 
    {
        return mParams.getZoom();
    }
    
    /**
     * Clamps into the range from getZoomRange: with a max zoom of 30, a request of 45 becomes 30
     * and -3 becomes 0.
     */
    public void setZoomValue(int v)
    {
        int min = 0;
        int max = mParams.getMaxZoom();
        v = Math.max(v, min);
        v = Math.min(v, max);
        mParams.setZoom(v);
        this.mCamera.setParameters(mParams);
        this.mParams = this.mCamera.getParameters();
    }

    public void AutoFocus()
    {
        // Ignored unless previewing; the callback only logs whether focus succeeded.
        if (mPreviewing && null != mCamera)
        {
            mCamera.autoFocus(new Camera.AutoFocusCallback()
            {
                @Override
                public void onAutoFocus(boolean success, Camera camera)
                {
                	DLog.i(TAG, success ? "success" : "fail");
                }
            });      
        }
    }
    
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback()
    {
        @Override
        public void onShutter()
        {
            Log.i(TAG, "myShutterCallback:onShutter...");
        }
    };
    /**
     * Raw-image stage callback given to takePicture; it only logs.
     */
    Camera.PictureCallback mRawCallback = new Camera.PictureCallback()
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {
            Log.i(TAG, "myRawCallback:onPictureTaken...");
        }
    };    
    public void doTakePicture(final IPictureCapture listener)
    {
        if (mPreviewing && null != mCamera)
        {
            // No shutter callback is passed; the JPEG callback below does the work.
            mCamera.takePicture(null, mRawCallback, new Camera.PictureCallback()
            {
                public void onPictureTaken(byte[] data, Camera camera)
                {
                    Bitmap b=null;
                    Log.i(TAG, "myJpegCallback:onPictureTaken...");
                    if(null!=data){
                        Bitmap realImage = BitmapFactory.decodeByteArray(data, 0,  
                                data.length);  

                        // The decoded JPEG is turned by the sensor's mounting angle from
                        // CameraInfo, such as 90 or 270, through BitmapUtil.getRotateBitmap.
                        CameraInfo info = new CameraInfo();
                        Camera.getCameraInfo(mCurrentCameraId, info);                    	
                        b =BitmapUtil.getRotateBitmap(realImage, info.orientation);
                    }
                    
                    boolean bNeedPreview = listener.PicitureDidCaptured(b);
                    // The platform stops the preview when takePicture runs, so startPreview is
                    // needed for live frames to return; when the listener returns false the
                    // preview stays frozen on the shot.
                    if(bNeedPreview)
                    {
                        //重新开始预览
                        mCamera.stopPreview();
                        mPreviewing = false;                
    
    					mCamera.startPreview();                       
                    }
                }
            });
        }
    }
}
