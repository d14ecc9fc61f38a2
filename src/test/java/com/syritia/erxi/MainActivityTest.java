/*
 * Starts MainActivity under Robolectric and checks what the React Native side receives at launch:
 * the AppInfo initial props passed to AppRegistry.runApplication, and the native_init_info app
 * event. The start helper checks the launch-image timing and AppInfo, then returns the event map.
 * Each test checks that map's payways and share entries, which differ depending on whether one
 * extra package is installed. That package has to be installed before start is called, because the
 * event is read from that launch.
 */
package com.syritia.erxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The app start, as the README runs it; prints what the JS side received. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the first native_init_info payload. Before that it asserts that the last child of
     * the content view is the launch ImageView, and that it is removed after exactly 100 ms of
     * idle main-looper time, not 99.
     */
    private static Map<String, Object> start(String label) {
        MainActivity a = TestApp.startMain().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        View launch = content.getChildAt(content.getChildCount() - 1);
        assertTrue(launch instanceof ImageView);
        // the launch image goes 100 ms after the RN context is ready
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertSame(content, launch.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(launch.getParent());

        Map<?, ?> info = null;
        // Every recorded JS call is scanned, so if several runApplication calls were made, the
        // last one's AppInfo is kept. If none was made, info stays null and the next line throws.
        for (ReactContext.JSCall call : TestApp.context(a).getJSCalls()) {
            if (call.module.equals("AppRegistry") && call.method.equals("runApplication")) {
                assertEquals("MainReactView", call.args[0]);
                Map<?, ?> props = (Map<?, ?>) ((WritableNativeMap) call.args[1]).toHashMap().get("initialProps");
                info = (Map<?, ?>) props.get("AppInfo");
            }
        }
        assertEquals(BuildConfig.VERSION_NAME, info.get("app_version"));
        assertEquals(BuildConfig.CHANEL_NAME, info.get("channel_name"));
        assertEquals("android", info.get("platform"));

        Map<String, Object> init = ((WritableNativeMap) TestApp.appEvents(a, "native_init_info").get(0)).toHashMap();
        System.out.println(label + ": launch props AppInfo = " + info);
        System.out.println(label + ": event native_init_info = " + init);
        return init;
    }

    @Test
    public void startWithoutWeChat() {
        Map<String, Object> init = start("without WeChat");
        Map<String, Object> payways = new HashMap<>();
        payways.put("alipay", true);
        payways.put("weixin", false);
        assertEquals(payways, init.get("payways"));
        assertEquals(Arrays.asList("qq", "weibo"), init.get("share"));
    }

    @Test
    public void startWithWeChatInstalled() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package is registered with the shadow package manager before start runs, so it is
        // present for the whole launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Map<String, Object> init = start("with WeChat");
        assertEquals(true, ((Map<?, ?>) init.get("payways")).get("weixin"));
        assertEquals(Arrays.asList("wechat_timeline", "wechat", "qq", "weibo"), init.get("share"));
    }
}
