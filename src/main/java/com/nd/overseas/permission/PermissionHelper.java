/*
 * Asks for WRITE_EXTERNAL_STORAGE and reports the outcome to a callback as a list of Permission.
 * requestStoragePermission answers at once when the permission is held or the context is no
 * Activity. Otherwise it can first show an explanation dialog, whose OK button calls request.
 * request adds a RequestFragment that asks the system in its onCreate, removes itself when the
 * answer comes, and then passes the answer on. The callback is held only in that fragment's field.
 */
package com.nd.overseas.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage permission the SDK needs to save an account's picture to the album.
 */
public class PermissionHelper {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String FRAGMENT_TAG = "nd_permission_request";
    /**
     * The code the fragment asks with; its result handler ignores answers carrying any other code.
     */
    private static final int REQUEST_CODE = 0x4e44;

    public interface PermissionCallback {
        void onResult(List<Permission> result);
    }

    public static boolean hasStoragePermission(Context context) {
        return context.checkSelfPermission(STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the player for the permission; with showMessage, the message explains why first. The
     * callback gets the outcome, at once when the permission is already granted or the context is
     * no activity.
     */
    public static void requestStoragePermission(Context context, String message, boolean showMessage, final PermissionCallback callback) {
        // A non-activity context gets a one-entry list with the current state, so granted is false
        // and no dialog appears.
        if (hasStoragePermission(context) || !(context instanceof Activity)) {
            List<Permission> result = new ArrayList<>();
            result.add(new Permission(STORAGE, hasStoragePermission(context)));
            callback.onResult(result);
            return;
        }
        final Activity activity = (Activity) context;
        if (showMessage) {
            // The dialog cannot be dismissed, so its only button is the way on to the system
            // request.
            new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(activity, callback);
                        }
                    }).show();
        } else {
            request(activity, callback);
        }
    }

    private static void request(Activity activity, PermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        // commitAllowingStateLoss lets the add go through even after the activity saved its state;
        // the fragment's onCreate then starts the request.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * A fragment without a view that receives the answer of the system's permission dialog.
     */
    public static class RequestFragment extends Fragment {

        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(new String[]{STORAGE}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<Permission> result = new ArrayList<>();
            // permissions and grantResults run in parallel; an interrupted request can give empty
            // arrays and so an empty list.
            for (int i = 0; i < permissions.length; i++) {
                result.add(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
            // The fragment removes itself before calling back, so each fragment serves a single
            // request.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A fragment that the system recreates is built by the default constructor, so its
            // callback field is null.
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
}
