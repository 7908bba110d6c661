// Stand-in for the Didomi consent SDK (not served): no consent UI is ever shown.
package io.didomi.sdk;

import android.app.Activity;

public final class Didomi {
    private static final Didomi instance = new Didomi();

    private Didomi() {
    }

    public static Didomi getInstance() {
        return instance;
    }

    public void setupUI(Activity activity) {
    }

    /**
     * Nothing is shown here, where Didomi opens its preferences screen.
     */
    public void showPreferences(Activity activity) {
    }

    public void hidePreferences() {
    }
}
