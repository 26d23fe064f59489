/*
 * launch stores the permissions, flags and callback in static fields and starts the activity,
 * which reads them in onCreate, so each launch replaces the previous request's state. With
 * showDialog an explanation dialog comes first; the system request follows, and its results are
 * written back into the NdPermission objects by index. A denial the system would still explain
 * reopens the dialog; otherwise, or on cancel, the callback receives the whole list and the
 * activity finishes.
 */
package com.nd.paysdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nd.paysdk.r.Res;

import java.util.ArrayList;

/**
 * Requests the permissions that PermissionHelper found missing, explaining them first when asked
 * to, and hands every permission with its result to the callback.
 */
public class PermissionActivity extends Activity implements PermissionHelper.OnRequestPermissionsResultCallback {
    private static final int REQUEST_CODE = 1001;
    private static ArrayList<NdPermission> permissions;
    private static boolean showDialog;
    private static boolean showCancel;
    private static PermissionHelper.RequestCallback callback;

    public static void launch(Context context, ArrayList<NdPermission> permissions, boolean showDialog,
                              boolean showCancel, PermissionHelper.RequestCallback callback) {
        PermissionActivity.permissions = permissions;
        PermissionActivity.showDialog = showDialog;
        PermissionActivity.showCancel = showCancel;
        PermissionActivity.callback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (showDialog) {
            showExplanation();
        } else {
            request();
        }
    }

    private void request() {
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.get(i).permission;
        }
        // The names keep the list's order, which onRequestPermissionsResult relies on to match
        // each result to its permission.
        PermissionHelper.requestPermissions(this, names, REQUEST_CODE);
    }

    /**
     * OK requests the permissions; the cancel button, when shown, gives up with what was granted.
     */
    private void showExplanation() {
        StringBuilder message = new StringBuilder();
        for (NdPermission permission : permissions) {
            // read and write storage share one description
            if (message.indexOf(permission.desc) < 0) {
                message.append(permission.desc).append('\n');
            }
        }
        // Not cancelable, so only the buttons close it; without showCancel the user can only go on
        // to the request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(Res.string.nd_apply_permission)
                .setMessage(message.toString().trim())
                .setCancelable(false)
                .setPositiveButton(Res.string.nd_pay_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request();
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(Res.string.nd_pay_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithResult();
                }
            });
        }
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        boolean askAgain = false;
        // An interrupted request can bring an empty result array; the loop then changes nothing
        // and the activity finishes with the earlier granted values.
        for (int i = 0; i < grantResults.length; i++) {
            NdPermission permission = permissions.get(i);
            permission.granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // Asks again only when explaining is on and the user denied without choosing not to be
            // asked again; without a cancel button this repeats until each permission is granted
            // or denied for good.
            askAgain |= !permission.granted && showDialog
                    && PermissionHelper.shouldShowRequestPermissionRationale(this, permission.permission);
        }
        if (askAgain) {
            showExplanation();
        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        callback.callback(permissions);
        finish();
    }
}
