// Stand-in for the Fragmentation library (me.yokeyword), written for this app: builder of the global settings.
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentManager;

public class FragmentationBuilder {
    private boolean debug;

    /** The stack view is a debug overlay this stand-in does not draw. */
    public FragmentationBuilder stackViewMode(int mode) {
        return this;
    }

    public FragmentationBuilder debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Applies the settings: debug turns on the FragmentManager's own logging. */
    public void install() {
        FragmentManager.enableDebugLogging(debug);
    }
}
