/*
 * Unity player activity that logs each callback it overrides and forwards it to the union SDK, and
 * several of them also to the share library. Every override calls the superclass first and the SDK
 * afterwards, so the Unity activity's own handling runs before the SDK's. On resume it also
 * re-applies immersive full screen and resumes the Unity player, and on pause it pauses the
 * player, reporting focus changes itself.
 */
package com.game.ndsupersdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.nd.tool.share.NdShare;
import com.nd.union.UnionGameSDK;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onCreate");
        super.onCreate(savedInstanceState);
        UnionGameSDK.onCreate(this, savedInstanceState);
        NdShare.init(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onNewIntent");
        super.onNewIntent(intent);
        UnionGameSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        UnionGameSDK.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        UnionGameSDK.onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onRestart() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onRestart");
        super.onRestart();
        UnionGameSDK.onRestart(this);
    }

    @Override
    protected void onStart() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onStart");
        super.onStart();
        UnionGameSDK.onStart(this);
        NdShare.onStart(this);
    }

    @Override
    protected void onStop() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onStop");
        super.onStop();
        UnionGameSDK.onStop(this);
        NdShare.onStop(this);
    }

    @Override
    protected void onPause() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onPause");
        super.onPause();
        UnionGameSDK.onPause(this);
        NdShare.onPause(this);
        // Pausing the player and then calling onWindowFocusChanged(false) directly makes the Unity
        // side treat the activity as unfocused as soon as it pauses, without waiting for a window
        // focus event.
        mUnityPlayer.pause();
        onWindowFocusChanged(false);
    }

    @Override
    protected void onResume() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onResume");
        super.onResume();
        UnionGameSDK.onResume(this);
        NdShare.onResume(this);
        // Immersive mode is re-applied on every resume because returning from another app can
        // bring the system bars back.
        hideSystemUi();
        mUnityPlayer.resume();
        // Focus is reported as gained right after the player resumes, mirroring the call in
        // onPause.
        onWindowFocusChanged(true);
    }

    @Override
    protected void onDestroy() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onDestroy");
        super.onDestroy();
        UnionGameSDK.onDestroy(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        UnionGameSDK.onActivityResult(this, requestCode, resultCode, data);
        NdShare.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UnionGameSDK.onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        UnionGameSDK.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onBackPressed");
        super.onBackPressed();
        UnionGameSDK.onBackPressed(this);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onKeyDown->keycode=" + keycode);
        // The superclass result is discarded; whether the key counts as handled is decided only by
        // the union SDK's return value.
        super.onKeyDown(keycode, event);
        return UnionGameSDK.onKeyDown(this, keycode, event);
    }

    /**
     * Hides the status and navigation bars and lets layout extend into the display cutout; the
     * try/catch keeps any window error from reaching onResume.
     */
    protected void hideSystemUi() {
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                int options = 0;
                // Immersive sticky flags need API 19; on 16 to 18 only the fullscreen and
                // hide-navigation flags apply, and the bars come back on the first touch.
                if (Build.VERSION.SDK_INT >= 19) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    options = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                // Full-screen flags without SYSTEM_UI_FLAG_LAYOUT_STABLE
                final int finalOptions = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | options)
                        & 0x7ffffeff;
                // 0x7ffffeff has every bit set except the sign bit and 0x100, so the AND drops
                // those two bits from the combined flags.
                getWindow().getDecorView().setSystemUiVisibility(finalOptions);
                // Both listeners reapply the same flags whenever bar visibility or the decor
                // view's focus changes, so bars shown by a swipe are hidden again; finalOptions is
                // final so the anonymous classes can capture it.
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        getWindow().getDecorView().setSystemUiVisibility(finalOptions);
                    }
                });
                getWindow().getDecorView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        getWindow().getDecorView().setSystemUiVisibility(finalOptions);
                    }
                });
            }
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Short-edges mode lets content draw into a notch on the short screen edges;
            // attributes are written back only when the mode differs, avoiding a needless layout
            // update.
            if (Build.VERSION.SDK_INT >= 28) {
                if (layoutParams.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
