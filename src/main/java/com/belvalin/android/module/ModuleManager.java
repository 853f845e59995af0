/*
 * Process-wide singleton that starts the module from the Application. init stores the settings in
 * BaseModuleApplication, switches LogUtil on or off and, in debug, adds a Logger adapter. It may
 * be called more than once.
 */
package com.belvalin.android.module;

import android.app.Application;

import com.belvalin.android.module.entity.ConfigOption;
import com.belvalin.android.module.utils.LogUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();

    /**
     * Remembers that the adapter was added, so a second debug init does not add another and double
     * every log line.
     */
    private boolean loggerAdapterAdded;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, ConfigOption option) {
        // Stores the application context, not the Application handed in, so the static field holds
        // no shorter-lived object.
        BaseModuleApplication.init(application.getApplicationContext(), option.getBaseUrl(), option.isDebug());
        LogUtil.setEnabled(option.isDebug());
        if (option.isDebug() && !loggerAdapterAdded) {
            Logger.addLogAdapter(new AndroidLogAdapter());
            loggerAdapterAdded = true;
        }
    }
}
