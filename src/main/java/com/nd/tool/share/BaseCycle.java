package com.nd.tool.share;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity lifecycle as each share platform receives it from NdShare; a platform overrides
 * the calls it needs, the others do nothing.
 */
public abstract class BaseCycle {
    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
