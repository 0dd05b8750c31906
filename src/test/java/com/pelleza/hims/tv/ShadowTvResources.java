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
 * The framework's settings as on an Android TV: it starts out of touch mode
 * (config_defaultInTouchMode is false there), so a view not yet attached to a window, e.g. one a
 * fragment focuses in onCreateView, takes the focus as on the TV. Set in robolectric.properties.
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
    private static final int DEFAULT_IN_TOUCH_MODE =
            Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
    @RealObject
    private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        return id != DEFAULT_IN_TOUCH_MODE && reflector(ResourcesReflector.class, resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
