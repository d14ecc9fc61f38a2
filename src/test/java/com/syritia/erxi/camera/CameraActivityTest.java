/*
 * Checks the camera screen under Robolectric: which preview and picture sizes it picks, the flash
 * menu, tap to focus with pinch zoom, the shutter passing the shot to the head editor and handling
 * its result, releasing the camera on pause, and the animated switch between cameras. Setup
 * registers two shadow cameras and builds the activity. It then calls the renderer's surface
 * callbacks by hand, because no GL thread runs here, and the tests rely on those callbacks to
 * start the camera. Tests then idle the main looper, read the live camera through reflection and
 * assert on its parameters or on its shadow.
 */
package com.syritia.erxi.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.syritia.erxi.HeadEdit.HeadEditActivity;
import com.syritia.erxi.R;
import com.syritia.erxi.TestApp;
import com.syritia.erxi.camera.util.CamParaUtil;
import com.syritia.erxi.camera.view.CameraSurfaceView;
import com.syritia.erxi.camera.view.SlideBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/** The camera screen over Robolectric's camera (front is id 0, back id 1) on a 500 px wide screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w500dp-h900dp")
public class CameraActivityTest {

    /**
     * Kept so tests can drive lifecycle steps such as pause and resume after setup.
     */
    private ActivityController<CameraActivity> screen;
    private CameraActivity activity;
    private CameraSurfaceView view;
    /**
     * The view's private renderer, read by reflection so tests can call its GL callbacks
     * themselves.
     */
    private GLSurfaceView.Renderer renderer;

    /** Starts the screen, then gives its renderer a surface as the GL thread does on a device. */
    @Before
    public void open() {
        // Id 0 is registered as front-facing and id 1 as back-facing; the size test expects id 1
        // to be the camera opened first.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(id, info);
        }
        screen = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = screen.get();
        idle();
        view = activity.findViewById(R.id.camera_surfaceview);
        // With no GL thread, nothing else would call these, so they get null GL objects and the
        // view's laid-out size.
        renderer = getField(view, "mRender");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
    }

    /**
     * Runs every task queued on the main looper, such as UI updates posted after the camera opens.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Reads two private fields deep, the view's camera accessor and then its current Camera, so
     * the result changes after a flip or a resume.
     */
    private Camera camera() {
        return getField(getField(view, "mCameraAccessor"), "mCamera");
    }

    /**
     * Tests set values on the object returned here and expect later reads through the same camera
     * to see them.
     */
    private Camera.Parameters params() {
        return camera().getParameters();
    }

    /** One pointer per x, all at y 100. */
    private static void touch(View v, int action, float... xs) {
        // Pointer ids come from a fixed two-element array, so at most two x values can be passed;
        // with one x only id 0 is used.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // After the coordinates come meta state 0, x and y precision 1, device 0, edge flags 0,
        // source 0 and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void backCameraSquarePreviewSize() {
        idle();
        // The back camera, id 1, is the one opened.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(view.getWidth(), view.getHeight());
        // Robolectric's camera offers previews 320 and 640 wide, pictures 320, 640 and 800.
        Camera.Parameters p = params();
        assertEquals(500, view.getWidth());
        // For the 500 px square view, 640 is picked from the shadow's 320 and 640, and the picture
        // size follows at 640.
        assertEquals(640, p.getPreviewSize().width);
        assertEquals(640, p.getPictureSize().width);
        // When none is wide enough, the largest.
        assertEquals(800, CamParaUtil.getInstance().getPropPictureSize(p.getSupportedPictureSizes(), 900).width);
        // 16:9 sizes come first, as the square is cut from a 16:9 frame.
        p.set("preview-size-values", "640x480,854x480,1280x720");
        // 854x480 wins over the narrower 640x480 and over 1280x720, which is also 16:9 but larger.
        assertEquals(854, CamParaUtil.getInstance().getPropPreviewSize(p.getSupportedPreviewSizes(), 500).width);
    }

    @Test
    public void flashMenu() {
        // Set before idling so that the icon update posted after the camera opened reads these
        // modes.
        params().set("flash-mode-values", "on,off");
        idle();
        View on = activity.findViewById(R.id.flash_mode1);
        View auto = activity.findViewById(R.id.flash_mode2);
        View off = activity.findViewById(R.id.flash_mode3);
        assertTrue(on.isEnabled());
        // Auto is not listed, so its icon is disabled.
        assertFalse(auto.isEnabled());
        assertTrue(off.isEnabled());
        // Tapping the current mode opens the menu; picking off then sets the camera and closes it.
        on.performClick();
        assertEquals(View.VISIBLE, off.getVisibility());
        off.performClick();
        assertEquals("off", params().getFlashMode());
        assertEquals(View.GONE, off.getVisibility());
        // Each camera start sets the icons again: a camera without flash, then one with all modes.
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        params().remove("flash-mode-values");
        idle();
        assertFalse(on.isEnabled() || auto.isEnabled() || off.isEnabled());
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        params().set("flash-mode-values", "on,auto,off");
        idle();
        assertTrue(on.isEnabled() && auto.isEnabled() && off.isEnabled());
        assertNull(((ImageView) on).getDrawable().getColorFilter());
    }

    @Test
    public void tapFocusAndPinchZoom() {
        // With a maximum of 30, half the bar is zoom 15.
        params().set("max-zoom", "30");
        idle();
        View part = activity.findViewById(R.id.camera_part);
        touch(part, MotionEvent.ACTION_DOWN, 120);
        touch(part, MotionEvent.ACTION_UP, 120);
        AbsoluteLayout.LayoutParams marker = (AbsoluteLayout.LayoutParams)
                activity.findViewById(R.id.auto_focus).getLayoutParams();
        // The marker is placed 35 px up and left of the tap at (120, 100), giving x 85 and y 65.
        assertEquals(120 - 35, marker.x);
        assertEquals(100 - 35, marker.y);
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());

        SlideBarView bar = activity.findViewById(R.id.slide_bar);
        touch(part, MotionEvent.ACTION_DOWN, 200);
        // Pointer index 1 is packed into the action's index bits; the fingers are now 200 px
        // apart.
        touch(part, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 400);
        // The spread for the scale is measured from this first move, 300 px apart, not from the
        // 200 px at pointer down.
        touch(part, MotionEvent.ACTION_MOVE, 150, 450);
        // The fingers spread from 300 to 450 px apart: scale 1.5, half of the bar, half the zoom.
        touch(part, MotionEvent.ACTION_MOVE, 75, 525);
        assertEquals(0.5f, bar.GetProgress(), 1e-4);
        assertEquals(15, params().getZoom());
        // 900 px apart gives scale 3, so progress would pass 1; the bar and the zoom hold at 1 and
        // 30.
        touch(part, MotionEvent.ACTION_MOVE, -150, 750);
        assertEquals(1f, bar.GetProgress(), 0);
        assertEquals(30, params().getZoom());
    }

    @Test
    public void shutterAndCropResult() {
        idle();
        activity.findViewById(R.id.btn_shutter).performClick();
        ShadowActivity sa = shadowOf(activity);
        // The start request appears asynchronously, so the test polls for it.
        TestApp.waitFor(() -> sa.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult edit = sa.getNextStartedActivityForResult();
        assertEquals(HeadEditActivity.ID, edit.requestCode);
        byte[] shot = edit.intent.getByteArrayExtra("image");
        // The decoded shot is as wide as the square view, 500 px.
        assertEquals(view.getWidth(), BitmapFactory.decodeByteArray(shot, 0, shot.length).getWidth());
        // Result code 0 leaves the camera screen open.
        sa.receiveResult(edit.intent, 0, new Intent());
        assertFalse(activity.isFinishing());
        Intent picked = new Intent().putExtra("image", "/data/head.png");
        // Result code 1 with a path finishes the screen and passes the path back with code 1.
        sa.receiveResult(edit.intent, 1, picked);
        assertEquals(1, sa.getResultCode());
        assertEquals("/data/head.png", sa.getResultIntent().getStringExtra("image"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseReleasesCameraResumeOpensIt() {
        // Kept because camera() returns the new camera after resume.
        Camera open = camera();
        screen.pause();
        assertTrue(shadowOf(open).isReleased());
        screen.resume();
        // the GL thread makes the surface again after a pause
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void flipSwapsCameraHalfWay() {
        idle();
        activity.findViewById(R.id.switch_camera).performClick();
        // The view renders continuously while the flip runs.
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        TestApp.waitFor(() -> getField(renderer, "mFlipTimer") != null);
        renderer.onDrawFrame(null);
        // 400 of 800 ms: the eased progress is exactly 0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        renderer.onDrawFrame(null);
        // At the midpoint the front camera, id 0, is opened; the open is not immediate, so the
        // test waits for it.
        TestApp.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        renderer.onDrawFrame(null);
        // After the full 800 ms, rendering goes back to on-demand and the timer is cleared.
        TestApp.waitFor(() -> view.getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        assertNull(getField(renderer, "mFlipTimer"));
    }
}
