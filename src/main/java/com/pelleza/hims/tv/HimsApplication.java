/*
 * Application subclass that passes itself to LP.initGlobalContext on creation and holds the
 * StaticMemory singleton field.
 */
package com.pelleza.hims.tv;

import androidx.multidex.MultiDexApplication;

import com.alvetor.LP;

public class HimsApplication extends MultiDexApplication {

    public static StaticMemory staticMemory;

    @Override
    public void onCreate() {
        super.onCreate();
        LP.initGlobalContext(this);
    }
}
