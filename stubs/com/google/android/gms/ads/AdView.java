package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the mobile ads SDK class of the same name, which is not served here; no ad ever loads. An empty view. */
public class AdView extends View {
    /**
     * Extends View, where the SDK's AdView is a ViewGroup.
     */
    public AdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
