package com.nd.paysdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 权限检查帮助类
 */
@SuppressWarnings("unused")
public class PermissionHelper {

    /**
     * 检查存储卡权限
     *
     * @param context      Activity对象
     * @param desc         权限描述
     * @param showDialog   是否显示权限说明对话框
     * @param requestCallback 监听回调
     */
    public static void checkRequestExternalStorage(Context context, String desc, boolean showDialog,
                                                   RequestCallback requestCallback) {
        PermissionParams permissionParams = new PermissionParams();
        // Read and write share one label and description, and both must be granted before the
        // callback fires without starting an activity.
        permissionParams.addPermission(new NdPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "存储", desc, false));
        permissionParams.addPermission(new NdPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", desc, false));
        permissionParams.setCallback(requestCallback);
        permissionParams.setShowDialog(showDialog);
        checkRequestPermissions(context, permissionParams);
    }


    /**
     * 检查请求权限,如果没有授予, 跳转到PermissionActivity申请权限
     *
     * @param context          Activity对象
     * @param permissionParams 请求权限的描述对象
     */
    public static void checkRequestPermissions(Context context, PermissionParams permissionParams) {
        // Returns silently on null params, a null list or a null callback, so nothing is launched
        // and nothing is reported.
        if (permissionParams == null) return;
        if (permissionParams.permissions == null) return;
        if (permissionParams.callback == null) return;

        //需要请求的权限列表
        ArrayList<NdPermission> mustRequestList = new ArrayList<>();
        //判断权限
        for (NdPermission perm : permissionParams.permissions) {
            // Each permission is checked on its own, and only the ungranted ones are passed to
            // PermissionActivity.
            boolean isGrant = checkSelfPermission(context, perm.permission);
            if (!isGrant) {
                mustRequestList.add(perm);
            }
        }

        //已经全部授权
        if (mustRequestList.isEmpty()) {
            // An empty list also lands here. The callback then runs synchronously with the full
            // original list, not just the missing ones.
            permissionParams.callback.callback(permissionParams.permissions);
            return;
        }

        //跳转请求
        PermissionActivity.launch(context, mustRequestList, permissionParams.showDialog, permissionParams.showCancel, permissionParams.callback);
    }

    /**
     * 查询SD卡权限
     * @param context 需要查询的Activity
     * @return true 拥有sd卡写权限 false 没有
     */
    public static boolean isExternalStorageManager(Context context) {
        // Only WRITE_EXTERNAL_STORAGE is checked. The read permission is not looked at.
        return checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * 检查权限
     *
     * @param context    Context或者其子类
     * @param permission 权限名
     * @return true 已经授权
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        // A null permission throws instead of returning false.
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        // Uses this process's own pid and uid, so the answer is about this app, not about a binder
        // caller.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否需要向用户解释申请权限的原因, 低于Android 6.0时始终为false
     * @param activity 已开启的Activity
     * @param permission 判断的权限
     */
    static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // Rationale exists only from API 23 (M) on. Below that the answer is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        } else {
            return false;
        }
    }

    /**
     * Activity.requestPermissions的API兼容类
     *
     * @param activity    calling activity
     * @param permissions specifying the permissions to request.
     * @param requestCode application specific request code to match with a result
     */
    static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        // From M on, the system dialog appears and the result goes to the activity's own
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }

        // Below M the result is built from PackageManager and delivered only if the activity
        // implements OnRequestPermissionsResultCallback. Otherwise no result is delivered at all.
        if (activity instanceof OnRequestPermissionsResultCallback) {
            // Posting to the main looper makes delivery happen after this method returns, as it
            // does on M and later.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // grantResults matches permissions index for index.
                                int[] result = new int[permissions.length];
                                PackageManager packageManager = activity.getPackageManager();
                                String packName = activity.getPackageName();

                                final int permissionCount = permissions.length;
                                for (int i = 0; i < permissionCount; i++) {
                                    result[i] = packageManager.checkPermission(permissions[i], packName);
                                }

                                ((OnRequestPermissionsResultCallback) activity)
                                        .onRequestPermissionsResult(requestCode, permissions, result);
                            } catch (Exception e) {
                                // Any exception is printed and swallowed, and the callback is then
                                // never invoked.
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Interface to listen for the result of requesting permissions.
     */
    public interface OnRequestPermissionsResultCallback {
        /**
         * Callback for the result from requesting permissions.
         *
         * @param requestCode  The request code passed in
         * @param permissions  The requested permissions.
         * @param grantResults The grant results for the corresponding permissions
         *                     which is either {@link PackageManager#PERMISSION_GRANTED}
         *                     or {@link PackageManager#PERMISSION_DENIED}.
         */
        void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults);
    }

    /**
     * 描述要请求的权限和权限申请的结果回调
     */
    public static class PermissionParams {

        /**
         * 必须要请求的权限
         */
        ArrayList<NdPermission> permissions = new ArrayList<>();

        /**
         * Must be set, or checkRequestPermissions does nothing.
         */
        RequestCallback callback;


        /**
         * 是否显示 描述用户授权的目的 的对话框
         */
        boolean showDialog = true;


        /**
         * 描述是否显示拒绝授权时对话框的取消按钮
         */
        boolean showCancel = true;


        public void addPermission(NdPermission permission) {
            permissions.add(permission);
        }

        public void addPermissions(Collection<NdPermission> permissions) {
            this.permissions.addAll(permissions);
        }

        public int getRequestSize() {
            // The field is package-visible and not final, so it is checked for null here.
            return permissions == null ? 0 : permissions.size();
        }

        public void setCallback(RequestCallback callback) {
            this.callback = callback;
        }

        public void setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
        }

        public void setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
        }
    }

    /**
     * 请求权限后的权限回调
     */
    public interface RequestCallback {
        /**
         * 接受权限回调的方法
         * @param perms 所有请求的权限
         */
        void callback(List<NdPermission> perms);
    }


}
