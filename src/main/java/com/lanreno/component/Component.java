/*
 * Declares onBuild, the single method through which a component receives the Application at
 * startup.
 */
package com.lanreno.component;

import android.app.Application;

/**
 * A part of the app that registers its APIs with ComponentManager when the application starts.
 * AppContext creates every class named in ComponentList and calls onBuild on it.
 */
public interface Component {

    void onBuild(Application application);
}
