/*
 * Fills the static id fields of the Res$ classes one time, running loadIds over each class through
 * a shared ResourceManager.
 */
package com.nd.paysdk.googlepay.r;

import android.content.Context;

public class Res {
    private static boolean initialized = false;

    public static void init(Context context){
        if (initialized){
            return;
        }

        // The flag is set before loading, so a call after a failed load still returns early.
        initialized = true;

        Res$ResourceManager.getInstance(context)
                .loadIds(Res$anim.class)
                .loadIds(Res$color.class)
                .loadIds(Res$dimen.class)
                .loadIds(Res$drawable.class)
                .loadIds(Res$id.class)
                .loadIds(Res$layout.class)
                .loadIds(Res$raw.class)
                .loadIds(Res$string.class)
                .loadIds(Res$style.class);

        // Drops the shared manager once the ids are written.
        Res$ResourceManager.reset();
    }
}
