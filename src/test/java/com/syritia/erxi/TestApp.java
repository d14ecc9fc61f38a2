/*
 * Helpers shared by the other tests. startMain builds and shows MainActivity, then blocks until
 * the React context has emitted native_init_info. context and module reach the current React
 * context and its native modules. appEvents and viewEvents filter the JS calls that context
 * recorded. waitFor runs the main looper between checks, so any condition that depends on posted
 * work is polled rather than assumed.
 */
package com.syritia.erxi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test harness: starts MainActivity and reads what native code sent to JS. */
public final class TestApp {

    /** Builds MainActivity, idles until the RN context is ready and native_init_info was sent. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class)
                .create().start().resume().visible();
        MainActivity a = c.get();
        // Until a React context exists, calls returns an empty list, so this wait also covers the
        // context being created.
        waitFor(() -> !appEvents(a, "native_init_info").isEmpty());
        return c;
    }

    public static ReactContext context(Activity main) {
        return ((ReactActivity) main).getReactInstanceManager().getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    public static <T> T module(Activity main, Class<T> c) {
        // The raw Class cast lets any class reach getNativeModule. The unchecked result cast
        // leaves the type to the caller.
        return (T) context(main).getNativeModule((Class) c);
    }

    /** The data of each RCTNativeAppEventEmitter.emit(name, data), in order. */
    public static List<Object> appEvents(Activity main, String name) {
        List<Object> out = new ArrayList<>();
        // Each emit call carries the event name in args[0] and the payload in args[1].
        for (ReactContext.JSCall call : calls(main, "RCTNativeAppEventEmitter", "emit")) {
            if (name.equals(call.args[0])) {
                out.add(call.args[1]);
            }
        }
        return out;
    }

    /** [tag, name, data] of RCTEventEmitter.receiveEvent calls with that name, in order. */
    public static List<Object[]> viewEvents(Activity main, String name) {
        List<Object[]> out = new ArrayList<>();
        for (ReactContext.JSCall call : calls(main, "RCTEventEmitter", "receiveEvent")) {
            if (name.equals(call.args[1])) {
                out.add(call.args);
            }
        }
        return out;
    }

    /** Idles the main looper and sleeps in short steps until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs main-thread work that is already due. The 10 ms sleep
            // lets background threads progress between polls. The deadline is only tested after a
            // failed check, so a condition met late still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<ReactContext.JSCall> calls(Activity main, String module, String method) {
        List<ReactContext.JSCall> out = new ArrayList<>();
        ReactContext context = context(main);
        // Before React Native has a context this returns an empty list instead of throwing.
        if (context == null) {
            return out;
        }
        // Iterates over an array snapshot of the recorded calls, so calls added by background
        // threads during the loop are not seen in this pass.
        for (ReactContext.JSCall call : context.getJSCalls().toArray(new ReactContext.JSCall[0])) {
            if (module.equals(call.module) && method.equals(call.method)) {
                out.add(call);
            }
        }
        return out;
    }

    private TestApp() {
    }
}
