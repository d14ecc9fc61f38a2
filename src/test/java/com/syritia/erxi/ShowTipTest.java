/*
 * Calls NativeNotification.ShowTip from a separate thread, and joins it so the call has returned
 * before checking. No toast exists until the main looper is idled; after that, the latest toast
 * carries the text.
 */
package com.syritia.erxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syritia.erxi.module.react.NativeNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ShowTip from the JS thread shows its text as a toast on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class ShowTipTest {

    @Test
    public void showTipToastsOnUiThread() throws Exception {
        MainActivity a = TestApp.startMain().get();
        NativeNotification n = TestApp.module(a, NativeNotification.class);
        Thread js = new Thread(() -> n.ShowTip("已保存"));
        js.start();
        js.join();
        assertFalse(ShadowToast.showedToast("已保存"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
