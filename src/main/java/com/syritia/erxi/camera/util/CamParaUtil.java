package com.syritia.erxi.camera.util;

import android.hardware.Camera;

import com.syritia.erxi.base.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks preview and picture sizes among those the camera supports.
 */
public class CamParaUtil {

    private static final String TAG = "CamParaUtil";
    private static CamParaUtil myCamPara = null;

    public static CamParaUtil getInstance() {
        if (myCamPara == null) {
            myCamPara = new CamParaUtil();
        }
        return myCamPara;
    }

    public Camera.Size getPropPreviewSize(List<Camera.Size> list, int minWidth) {
        return getPropSize(list, minWidth);
    }

    public Camera.Size getPropPictureSize(List<Camera.Size> list, int minWidth) {
        return getPropSize(list, minWidth);
    }

    /**
     * Among the 16:9 sizes if there are any, as the preview's square is cut from a 16:9 frame: the
     * smallest size whose width is at least minWidth, else the largest.
     */
    private Camera.Size getPropSize(List<Camera.Size> list, int minWidth) {
        List<Camera.Size> wide = new ArrayList<Camera.Size>();
        for (Camera.Size s : list) {
            if (Math.abs((float) s.width / s.height - 16f / 9) < 0.01f) {
                wide.add(s);
            }
        }
        if (!wide.isEmpty()) {
            list = wide;
        }
        Camera.Size fit = null;
        Camera.Size largest = null;
        for (Camera.Size s : list) {
            if (s.width >= minWidth && (fit == null || s.width < fit.width)) {
                fit = s;
            }
            if (largest == null || s.width > largest.width) {
                largest = s;
            }
        }
        return fit != null ? fit : largest;
    }

    public void printSupportFocusMode(Camera.Parameters params) {
        for (String mode : params.getSupportedFocusModes()) {
            DLog.i(TAG, "focusModes--" + mode);
        }
    }
}
