/*
 * Once onBuild is called, the ComponentManager singleton is handed an AutoFinderApiImpl built on
 * the given Application, and the scanner reaches the finder through that manager.
 */
package com.lanreno.scan;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;

/**
 * Registers the device finder that the scanner uses for a code naming a network out of reach.
 */
public class AutoFinderComponent implements Component {

    @Override
    public void onBuild(Application context) {
        ComponentManager.getInstance().setAutoFinderApi(new AutoFinderApiImpl(context));
    }
}
