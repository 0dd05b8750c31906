/*
 * Uses reflection on the hidden android.webkit.WebViewFactory to build and install a WebView
 * provider instance itself when none exists yet. Any exception, such as a blocked hidden API or a
 * missing member on a given Android version, is caught and logged, and the method returns
 * normally.
 */
package com.pelleza.hims.tv;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemWebView {
    private final static String TAG = "SystemWebView";

    public static void HookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                Log.e(TAG, "sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod;
            // API 23 and above name the factory method getProviderClass, and API 22 names it
            // getFactoryClass; older versions return unchanged.
            if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Log.i(TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class<?> factoryProviderClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);

            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            // getConstructor throws when the provider has no public constructor taking a
            // WebViewDelegate, which ends in the catch.
            Constructor<?> providerConstructor = factoryProviderClass.getConstructor(delegateClass);
            if (providerConstructor != null) {
                providerConstructor.setAccessible(true);
                Constructor<?> declaredConstructor = delegateClass.getDeclaredConstructor(new Class[]{});
                declaredConstructor.setAccessible(true);
                // The delegate is made through its no-argument constructor. Because
                // sProviderInstance is static, the first argument to set is ignored.
                field.set("sProviderInstance", providerConstructor.newInstance(declaredConstructor.newInstance()));
            }
            Log.e(TAG, "Hook done!");
        } catch (Throwable e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
