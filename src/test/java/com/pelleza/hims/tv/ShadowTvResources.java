package com.pelleza.hims.tv;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A TV is not in touch mode, also for a view not yet in a window: Android TV sets the framework's
 * config_defaultInTouchMode to false, which Robolectric's framework resources leave true. Without
 * this, a view that takes the focus while its layout is inflated (requestFocus in onCreateView, a
 * requestFocus tag) does not get it.
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
    private static int defaultInTouchMode;
    @RealObject
    private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        if (defaultInTouchMode == 0)
            defaultInTouchMode = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
        return id != defaultInTouchMode && reflector(ResourcesReflector.class, resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
