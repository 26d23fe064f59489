/*
 * Keeps every registered dialog in one static stack whose last entry is the current one, and
 * builds dialogs by reflection through a public constructor whose first parameter is an Activity.
 * showDialog builds and then shows a dialog, while back, hideCurrent, closeCurrent and getCurrent
 * act on the top entry, and clear and clearByContext close many dialogs at once. All methods lock
 * on the class. A one-shot OnDialogBackListener is told when back or clear leaves the stack empty.
 */
package com.nd.browser.manager;

import android.app.Activity;
import android.util.Log;

import com.nd.browser.mvp.view.BaseDialog;

import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * 弹窗管理工具
 */
public final class DialogManager {

    /**
     * Ordered by add calls; the highest index is the current dialog, so each top operation reads
     * size() - 1.
     */
    private static Vector<BaseDialog> mDialogPools = new Vector<BaseDialog>();
    private static String TAG = "DialogManager";
    /**
     * Fired at most once: clear and back set it to null after they find the pool empty, so it must
     * be set again for the next round.
     */
    public static OnDialogBackListener onDialogBackListener;

    public static void setOnDialogBackListener(OnDialogBackListener pListener) {
        onDialogBackListener = pListener;
    }

    public synchronized static void add(BaseDialog dialog) {
        Log.d(TAG, "add->" + dialog.toString());
        mDialogPools.add(dialog);
        Log.d(TAG, "dialog pool size:" + mDialogPools.size());
    }

    public synchronized static void remove(BaseDialog dialog) {
        Log.d(TAG, "remove->" + dialog.toString());
        // Removing a dialog that is not in the pool changes nothing; if it was added twice, only
        // its first occurrence is dropped.
        if (mDialogPools.contains(dialog)) {
            mDialogPools.remove(dialog);
        }
        Log.d(TAG, "dialog pool size:" + mDialogPools.size());
    }

    public synchronized static void clear() {
        Log.d(TAG, "clear->" + mDialogPools.size());
        if (mDialogPools != null && mDialogPools.size() > 0) {
            // Walks from the top down so that removing index i never shifts entries not yet
            // visited.
            for (int i = mDialogPools.size() - 1; i >= 0; i--) {
                BaseDialog d = mDialogPools.get(i);
                if (d != null) {
                    d.closeDialog();
                } else {
                    // Null entries cannot be closed, so they are dropped here to let the pool
                    // reach empty.
                    mDialogPools.remove(i);
                }
            }
        }
        // The listener fires only if the pool ended up empty, which includes a pool that was
        // already empty before the call.
        if (mDialogPools == null || mDialogPools.size() == 0) {
            if (onDialogBackListener != null) {
                onDialogBackListener.onFinish();
            }
            onDialogBackListener = null;
        }
    }

    public synchronized static void clearByContext(Activity context) {
        try {
            if (context == null) {
                return;
            }
            if (mDialogPools != null && mDialogPools.size() > 0) {
                for (int i = mDialogPools.size() - 1; i >= 0; i--) {
                    BaseDialog d = mDialogPools.get(i);
                    // Matches by reference, so only dialogs built with this exact Activity
                    // instance are closed; the listener is not notified here, and any exception is
                    // swallowed.
                    if (d != null && d.getActivityContext() == context) {
                        d.closeDialog();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public synchronized static BaseDialog back() {
        BaseDialog d = null;
        if (mDialogPools != null && mDialogPools.size() > 0) {
            // Closes the top entry, then shows and returns whatever is last in the pool
            // afterwards; with an empty pool it returns null.
            mDialogPools.get(mDialogPools.size() - 1).closeDialog();
            if (mDialogPools.size() > 0) {
                d = mDialogPools.get(mDialogPools.size() - 1);
                if (d != null) {
                    d.show();
                }
            }
        }
        if (mDialogPools == null || mDialogPools.size() == 0) {
            if (onDialogBackListener != null) {
                onDialogBackListener.onFinish();
            }
            onDialogBackListener = null;
        }
        return d;
    }

    /**
     * Hiding leaves the dialog in the pool, unlike closeCurrent.
     */
    public synchronized static void hideCurrent() {
        if (mDialogPools != null && mDialogPools.size() > 0) {
            mDialogPools.get(mDialogPools.size() - 1).hide();
        }
    }

    public synchronized static void closeCurrent() {
        if (mDialogPools != null && mDialogPools.size() > 0) {
            mDialogPools.get(mDialogPools.size() - 1).closeDialog();
        }
    }

    public synchronized static BaseDialog instanceDialog(Class<?> classz, Activity context) {
        Constructor<?> constructor = null;
        BaseDialog object = null;
        try {
            // getConstructor finds only public constructors; a class without a public (Activity)
            // constructor prints the stack trace and returns null.
            constructor = classz.getConstructor(new Class[]{Activity.class});
            constructor.setAccessible(true);
            object = (BaseDialog) constructor.newInstance(new Object[]{context});
            constructor.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public synchronized static BaseDialog showDialog(Class classz, Activity context) {
        BaseDialog object = instanceDialog(classz, context);
        // show runs only when construction succeeded, so callers must check the returned value for
        // null.
        if (object != null) {
            object.show();
        }
        return object;
    }

    public synchronized static BaseDialog instanceDialog(Class<?> classz, Activity context, Class[] parameterTypes, Object[] parameters) {
        // Checked before any reflection; a null array fails here with a NullPointerException
        // instead.
        if (parameterTypes.length != parameters.length) {
            throw new RuntimeException("参数错误:长度不一致");
        }
        Constructor<?> constructor = null;
        BaseDialog object = null;
        try {
            // Prepends Activity to both lists: types {String.class} with values {"x"} look up
            // (Activity, String) and call it with (context, "x").
            Class[] parameterTypes2 = new Class[parameterTypes.length + 1];
            parameterTypes2[0] = Activity.class;
            System.arraycopy(parameterTypes, 0, parameterTypes2, 1, parameterTypes.length);

            constructor = classz.getConstructor(parameterTypes2);
            constructor.setAccessible(true);

            Object[] parameters2 = new Object[parameters.length + 1];
            parameters2[0] = context;
            System.arraycopy(parameters, 0, parameters2, 1, parameters.length);

            // A class that is not a BaseDialog fails the cast, which is caught, so null is
            // returned.
            object = (BaseDialog) constructor.newInstance(parameters2);
            constructor.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public synchronized static BaseDialog showDialog(Class classz, Activity context, Class[] parameterTypes, Object[] parameters) {
        BaseDialog object = instanceDialog(classz, context, parameterTypes, parameters);
        if (object != null) {
            object.show();
        }
        return object;
    }

    public synchronized static BaseDialog getCurrent() {
        Log.d(TAG, "DialogManager->getCurrent");
        if (mDialogPools == null || mDialogPools.isEmpty()) {
            return null;
        }
        return mDialogPools.get(mDialogPools.size() - 1);
    }
}
