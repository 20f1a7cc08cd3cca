/* Plain stand-in of the TopOn ad service SDK (com.anythink), so that the SDK's ad plug-in can run here; not the real library. */
package com.anythink.core.api;

import android.app.Activity;

/** For the stand-in's full-screen ads: load makes one ready for its placement; show (when ready) uses it up. */
public abstract class FullScreenAd {
    private final String placementId;
    private boolean ready;

    protected FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        final AdError error = ATSDK.checkLoad(placementId);
        ATSDK.post(new Runnable() {
            @Override
            public void run() {
                ready = error == null;
                loaded(error);
            }
        });
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        ATSDK.post(new Runnable() {
            @Override
            public void run() {
                shown();
            }
        });
    }

    /** Tells the listener the load's result: error is null when it loaded. */
    protected abstract void loaded(AdError error);

    /** Tells the listener the ad ran through. */
    protected abstract void shown();
}
