/*
 * Tracks the SDK's open screens in one static list, where the last element is the top, and owns at
 * most one loading spinner at a time. The list changes only through add and remove. showDialog
 * builds and shows a screen by reflection but does not push it itself, and clear and back act on
 * the list by calling closeDialog on its screens. The class lock guards the screen list, while the
 * spinner field is not guarded.
 */
package com.nd.overseas.mvp.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.overseas.mvp.view.BaseDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stack of the SDK's screens, the top one being the current, and the one loading dialog.
 */
public final class DialogManager {

    private static final List<BaseDialog> dialogs = new ArrayList<>();
    private static Dialog loadingDialog;

    public static synchronized void add(BaseDialog dialog) {
        dialogs.add(dialog);
    }

    public static synchronized void remove(BaseDialog dialog) {
        dialogs.remove(dialog);
    }

    public static BaseDialog showDialog(Class<? extends BaseDialog> cls, Activity activity) {
        return showDialog(cls, activity, false, new Class[0], new Object[0]);
    }

    public static BaseDialog showDialog(Class<? extends BaseDialog> cls, Activity activity, Class<?>[] types, Object[] args) {
        return showDialog(cls, activity, false, types, args);
    }

    /**
     * Builds the screen with the constructor (Activity, types...) and shows it on top;
     * hideCurrent hides the screen below until the new one closes.
     */
    public static BaseDialog showDialog(Class<? extends BaseDialog> cls, Activity activity, boolean hideCurrent, Class<?>[] types, Object[] args) {
        // Prepends Activity to the caller's types and arguments: types {String.class,
        // NdCallbackListener.class} become {Activity.class, String.class,
        // NdCallbackListener.class}, so cls needs a public constructor with exactly that parameter
        // list, and primitives must be given as int.class, boolean.class and so on.
        Class<?>[] allTypes = new Class<?>[types.length + 1];
        Object[] allArgs = new Object[args.length + 1];
        allTypes[0] = Activity.class;
        allArgs[0] = activity;
        System.arraycopy(types, 0, allTypes, 1, types.length);
        System.arraycopy(args, 0, allArgs, 1, args.length);
        // Read before the new screen is built, so it is the screen that will sit below it.
        BaseDialog current = getCurrent();
        BaseDialog dialog;
        try {
            Constructor<? extends BaseDialog> constructor = cls.getConstructor(allTypes);
            dialog = constructor.newInstance(allArgs);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot build " + cls.getName(), e);
        }
        // Hidden only after a successful build, so a failed build leaves the current screen in
        // view.
        if (hideCurrent && current != null) {
            current.hide();
        }
        dialog.show();
        return dialog;
    }

    /**
     * Closes every screen.
     */
    public static void clear() {
        // Loops over a reversed copy, top screen first, so changes the closes make to the list do
        // not disturb the loop.
        for (BaseDialog dialog : snapshot()) {
            dialog.closeDialog();
        }
    }

    /**
     * Closes the top screen and shows the one below it again.
     */
    public static void back() {
        BaseDialog top = getCurrent();
        if (top != null) {
            top.closeDialog();
        }
        // Read again after the close, so it is whatever is on top once closeDialog has run.
        BaseDialog below = getCurrent();
        if (below != null) {
            below.show();
        }
    }

    public static synchronized boolean isEmpty() {
        return dialogs.isEmpty();
    }

    /**
     * The top screen; null when none is open.
     */
    public static synchronized BaseDialog getCurrent() {
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    public static void showLoadingDialog(Activity activity) {
        showLoadingDialog(activity, false, 0);
    }

    public static void showLoadingDialog(Activity activity, boolean cancelable) {
        showLoadingDialog(activity, cancelable, 0);
    }

    public static void showLoadingDialog(Activity activity, int messageResId) {
        showLoadingDialog(activity, false, messageResId);
    }

    /**
     * A spinner over the activity, with the message when one is given; it replaces any other.
     */
    private static void showLoadingDialog(Activity activity, boolean cancelable, int messageResId) {
        // Dismisses any earlier spinner first; a finishing activity then gets none.
        hideLoadingDialog();
        if (activity.isFinishing()) {
            return;
        }
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(activity));
        // 0 means no message, so only the spinner is shown.
        if (messageResId != 0) {
            TextView message = new TextView(activity);
            message.setText(messageResId);
            box.addView(message);
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(box);
        dialog.setCancelable(cancelable);
        dialog.show();
        loadingDialog = dialog;
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The activity is leaving the screen: its spinner goes too.
     */
    public static void hideLoadingDialogOnPause() {
        hideLoadingDialog();
    }

    private static synchronized List<BaseDialog> snapshot() {
        List<BaseDialog> copy = new ArrayList<>(dialogs);
        Collections.reverse(copy);
        return copy;
    }
}
