/*
 * Hosts a Unity game screen and forwards each Android lifecycle, result, permission, configuration
 * and input callback to UnionGameSDK, and a subset of them to NdShare. In every override the
 * superclass runs first and the SDK calls follow, so Unity's own handling has already happened
 * when the SDKs see the event. The Unity player is paused and resumed alongside the SDKs.
 * hideSystemUi runs on each resume to keep the game full-screen and extend it into display
 * cutouts.
 */
package com.game.ndsupersdk.gameActivity;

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
        // NdShare is initialised after UnionGameSDK; it later receives start, stop, pause, resume
        // and activity-result events, but not destroy, new-intent or configuration events.
        super.onCreate(savedInstanceState);
        UnionGameSDK.onCreate(MainActivity.this, savedInstanceState);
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
        // The Unity player is paused after both SDKs, then a lost window focus is reported so
        // Unity treats the game as unfocused while paused.
        mUnityPlayer.pause();
        onWindowFocusChanged(false);
    }

    @Override
    protected void onResume() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onResume");
        super.onResume();
        UnionGameSDK.onResume(this);
        NdShare.onResume(this);
        // System UI is hidden before the Unity player resumes, and is re-applied on every resume
        // because leaving the activity can restore the bars.
        hideSystemUi();
        mUnityPlayer.resume();
        onWindowFocusChanged(true);
    }

    @Override
    protected void onDestroy() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onDestroy");
        super.onDestroy();
        UnionGameSDK.onDestroy(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        UnionGameSDK.onActivityResult(this, requestCode, resultCode, intent);
        NdShare.onActivityResult(this, requestCode, resultCode, intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grant){
        Log.d("NDSuperSDK_Wrapper_LOG", "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode,permission,grant);
        UnionGameSDK.onRequestPermissionResult(this,requestCode,permission,grant);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onConfigurationChanged");
        super.onConfigurationChanged(config);
        UnionGameSDK.onConfigurationChanged(this, config);
    }

    @Override
    public void onBackPressed() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onBackPressed");
        super.onBackPressed();
        UnionGameSDK.onBackPressed(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onKeyDown->keycode=" + keyCode);
        // The superclass result is discarded, so only UnionGameSDK decides whether the key event
        // counts as consumed.
        super.onKeyDown(keyCode, event);
        return UnionGameSDK.onKeyDown(this, keyCode, event);
    }


    /**
     * Builds immersive full-screen flags based on API level, applies them to the decor view and
     * installs listeners that re-apply them. Any exception is caught and printed, so a failure
     * leaves the window as it was and does not stop resume.
     */
    protected void hideSystemUi() {
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                int options = 0;
                // Only API 19 and later get translucent navigation and sticky immersive mode; on
                // 16 to 18 the bars stay hidden only until the next visibility or focus change
                // triggers a re-apply.
                if(Build.VERSION.SDK_INT >= 19) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    options |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                    options |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                options |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                final int finalOptions = options & 0x7ffffeff;

                getWindow().getDecorView().setSystemUiVisibility(finalOptions);

                // Re-apply the flags whenever the system UI visibility or the decor view focus changes
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        getWindow().getDecorView().setSystemUiVisibility(finalOptions);
                    }
                });

                getWindow().getDecorView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        getWindow().getDecorView().setSystemUiVisibility(finalOptions);
                    }
                });
            }

            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            final boolean isAtLeastP28 = Build.VERSION.SDK_INT >= 28;
            boolean modified = false;
            if(isAtLeastP28){
                // On API 28 and later the layout is allowed into the short-edge cutout area; older
                // versions skip this block because the field does not exist there.
                if(attributes.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES){
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    modified =true;
                }
            }
            // setAttributes is only called when the mode actually changed, which avoids a needless
            // window attribute update on every resume.
            if(modified){
                getWindow().setAttributes(attributes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
