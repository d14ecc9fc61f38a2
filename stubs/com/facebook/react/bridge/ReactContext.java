/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nullable;

/**
 * No JS runs: every call on a getJSModule proxy is appended to getJSCalls() instead.
 */
public class ReactContext extends ContextWrapper {

	/**
	 * One call native code made to JS, e.g. ("RCTNativeAppEventEmitter", "emit", [name, data]).
	 */
	public static final class JSCall {
		public final String module;
		public final String method;
		public final Object[] args;

		JSCall(String module, String method, Object[] args) {
			this.module = module;
			this.method = method;
			this.args = args;
		}
	}

	private final List<JSCall> mJSCalls = new CopyOnWriteArrayList<>();
	private final Map<Class<?>, NativeModule> mNativeModules = new ConcurrentHashMap<>();
	private final Set<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArraySet<>();
	private volatile Activity mCurrentActivity;

	public ReactContext(Context base) {
		super(base);
	}

	public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
		return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getDeclaringClass() == Object.class) {
							// equals, hashCode, toString of the proxy itself
							return method.getName().equals("equals") ? proxy == args[0]
									: method.getName().equals("hashCode") ? System.identityHashCode(proxy)
									: jsInterface.getSimpleName();
						}
						getJSCalls().add(new JSCall(jsInterface.getSimpleName(), method.getName(),
								args == null ? new Object[0] : args));
						return null;
					}
				}));
	}

	/**
	 * The calls native code made to JS, in order; safe to read from any thread.
	 */
	public List<JSCall> getJSCalls() {
		return mJSCalls;
	}

	public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
		return nativeModuleInterface.cast(mNativeModules.get(nativeModuleInterface));
	}

	public void addNativeModule(NativeModule module) {
		mNativeModules.put(module.getClass(), module);
	}

	public @Nullable Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(@Nullable Activity activity) {
		mCurrentActivity = activity;
	}

	public void addLifecycleEventListener(LifecycleEventListener listener) {
		mLifecycleEventListeners.add(listener);
	}

	public void removeLifecycleEventListener(LifecycleEventListener listener) {
		mLifecycleEventListeners.remove(listener);
	}

	public void onResume(@Nullable Activity activity) {
		mCurrentActivity = activity;
		for (LifecycleEventListener listener : mLifecycleEventListeners) {
			listener.onHostResume();
		}
	}

	public void onPause() {
		for (LifecycleEventListener listener : mLifecycleEventListeners) {
			listener.onHostPause();
		}
	}

	public void onDestroy() {
		for (LifecycleEventListener listener : mLifecycleEventListeners) {
			listener.onHostDestroy();
		}
	}
}
