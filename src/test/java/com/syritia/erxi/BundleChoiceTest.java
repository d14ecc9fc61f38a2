/*
 * Robolectric test of how MainActivity chooses its JS bundle from the "erxi_preference" file: a
 * stored path is returned as is, and a stored app version unlike the build's resets the bundle to
 * the one in assets.
 */
package com.syritia.erxi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity's choice of the UI bundle. */
@RunWith(RobolectricTestRunner.class)
public class BundleChoiceTest {

    @Test
    public void storedPathKeptUntilAppVersionChanges() {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("erxi_preference", Context.MODE_PRIVATE);
        // commit() stores the path synchronously, before the activity starts.
        sp.edit().putString("ui_path", "/data/ui/b2.jsbundle").commit();
        MainActivity a = TestApp.startMain().get();
        assertEquals("/data/ui/b2.jsbundle", a.getJSBundleFile());

        // An app version unlike BuildConfig.VERSION_NAME makes the next call drop the stored path
        // and rewrite path, UI version, MD5 and app version to the build's defaults.
        sp.edit().putString("app_version", "0.9.0").putString("ui_version", "2.0.0")
                .putString("ui_md5", "0123").commit();
        assertEquals("assets://main_view.android.jsbundle", a.getJSBundleFile());
        assertEquals("assets://main_view.android.jsbundle", sp.getString("ui_path", null));
        assertEquals("0.0.0", sp.getString("ui_version", null));
        assertEquals(BuildConfig.UI_MD5, sp.getString("ui_md5", null));
        assertEquals(BuildConfig.VERSION_NAME, sp.getString("app_version", null));
    }
}
