/*
 * Sets up the base dialog for the pay screens. It is always non-cancelable, and it records the
 * host activity's system UI visibility flags when it is built. When created, it applies a stored
 * language choice, then either fills the portrait screen or copies the activity's fullscreen and
 * hidden-navigation state. The constructor stores the flags in systemUiFlags and, if LAYOUT_STABLE
 * is set, posts SystemUiRunnable to remove that bit from both the field and the activity's decor
 * view. onCreate reads systemUiFlags outside portrait and installs SystemUiListener, which
 * reapplies the dialog's flags whenever the system changes them.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.nd.paysdk.r.Res;

import java.util.Locale;

public class BaseDialog extends Dialog {

    /**
     * Host activity's system UI visibility as read in the constructor, possibly with LAYOUT_STABLE
     * removed later by SystemUiRunnable; 0 means there is nothing to mirror, so outside portrait
     * onCreate leaves the dialog's flags alone.
     */
    int systemUiFlags = 0;

    public BaseDialog(Context context) {
        super(context, Res.style.nd_pay_dialog_default);
        setCancelable(false);
        // 保存原状态栏
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= 11) {
            systemUiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
            boolean isLayoutStable = (systemUiFlags & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) > 0;
            if (isLayoutStable) {
                // Posted through runOnUiThread so the field and the activity's decor view change
                // on the UI thread; when the constructor already runs on that thread the runnable
                // executes at once, before the constructor returns.
                activity.runOnUiThread(new SystemUiRunnable(this, activity));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set language
        String language = getContext().getSharedPreferences("nd_overseas", Context.MODE_PRIVATE).getString("language", "");
        try {
            if (!TextUtils.isEmpty(language)) {
                Context context = getContext();
                Log.d("pay", "setLanguage=" + language);
                Locale locale;
                // 'EN' and any unknown code both fall back to US English; for example 'FIL' maps
                // to Tagalog in the Philippines and 'ZH_TW' to traditional Chinese.
                switch (language) {
                    case "EN":
                        locale = Locale.US;
                        break;
                    case "AR":
                        locale = new Locale("ar", "AE");
                        break;
                    case "FIL":
                        locale = new Locale("tl", "PH");
                        break;
                    case "UR":
                        locale = new Locale("ur");
                        break;
                    case "VI":
                        locale = new Locale("vi", "VN");
                        break;
                    case "ZH_CN":
                        locale = Locale.PRC;
                        break;
                    case "ZH_TW":
                        locale = Locale.TRADITIONAL_CHINESE;
                        break;
                    case "TH":
                        locale = new Locale("th", "TH");
                        break;
                    case "RU":
                        locale = new Locale("ru", "RU");
                        break;
                    default:
                        locale = Locale.US;
                        break;
                }
                if (locale != null) {
                    // Copies the current configuration so only the locale changes;
                    // updateConfiguration then pushes it into this context's Resources, so strings
                    // looked up through it afterwards use the chosen language.
                    Configuration configuration = new Configuration(context.getResources().getConfiguration());
                    if (Build.VERSION.SDK_INT >= 17) {
                        configuration.setLocale(locale);
                        if (Build.VERSION.SDK_INT >= 24) {
                            configuration.setLocales(new LocaleList(locale));
                        }
                    } else {
                        configuration.locale = locale;
                    }
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    context.getResources().updateConfiguration(configuration, displayMetrics);
                }
            }
        } catch (Exception ignored) {
        }

        // Portrait stretches the window over the screen, keeps the status bar with dark icons,
        // hides navigation on API 30+, and returns early so the landscape mirroring below never
        // runs.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("paysdk", "setSystemUiImmDisplay");
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsetsController insetsController = window.getDecorView().getWindowInsetsController();
                if (insetsController != null) {
                    insetsController.show(WindowInsets.Type.systemBars());
                    insetsController.hide(WindowInsets.Type.navigationBars());
                }
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Translucent status is cleared so the window draws the status bar background itself
            // instead of overlaying it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int uiFlags = getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            return;
        }

        // Outside portrait the dialog rebuilds its flags from the activity snapshot so it keeps
        // the same fullscreen and hidden-navigation state; a snapshot of 0 leaves the dialog's
        // defaults.
        if (Build.VERSION.SDK_INT >= 16) {
            if (systemUiFlags != 0) {
                boolean fullscreen = (systemUiFlags & View.SYSTEM_UI_FLAG_FULLSCREEN) > 0
                        || (systemUiFlags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) > 0;
                boolean hideNavigation = (systemUiFlags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) > 0
                        || (systemUiFlags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) > 0;
                // Example: a snapshot with only LAYOUT_FULLSCREEN gives fullscreen true and
                // hideNavigation false, so flags become FULLSCREEN|LAYOUT_FULLSCREEN plus
                // IMMERSIVE|IMMERSIVE_STICKY on API 19+; with neither set, flags stay 0 and 0 is
                // applied below.
                int flags = 0;
                if (fullscreen) {
                    flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                if (hideNavigation) {
                    flags = flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                }
                if (fullscreen || hideNavigation) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        flags = flags | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }
                    // clear SYSTEM_UI_FLAG_LAYOUT_STABLE and the sign bit
                    flags = flags & 0x7ffffeff;
                }

                Window window = getWindow();
                if (window != null) {
                    if (hideNavigation && Build.VERSION.SDK_INT >= 19 && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    }
                    window.getDecorView().setSystemUiVisibility(flags);
                    // The listener writes the same flags back on every visibility change, so bars
                    // the system reveals are hidden again.
                    window.getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this, window, flags));
                }
            }
        }
    }
}
