package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player view (Unity is the host engine and is not rebuilt). It keeps only
 * what the game code uses: the running activity, and pause and resume, which here just record the
 * state instead of driving an engine.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    private boolean paused;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
