package com.priletia.dexef.incantesimihp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps a list of tabs and never shows or hides their content;
 * these empty shadows, named in robolectric.properties, take its place so the framework's TabHost
 * runs as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Empty too, so the framework's TabSpec methods run.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}
}
