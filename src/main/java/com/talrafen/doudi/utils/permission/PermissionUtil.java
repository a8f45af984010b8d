/*
 * Checks every permission first and answers at once when all are already held; otherwise it adds a
 * fragment with no view, which asks for the permissions in onCreate, reports to the listener when
 * the answer arrives, and then removes itself. The listener and the permission list live only in
 * the fragment's fields, which requestEach sets. A fragment the system rebuilds after a restore
 * has both fields null, so it neither asks nor reports.
 */
package com.talrafen.doudi.utils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Asks for runtime permissions from any Activity through a headless fragment and reports once:
 * onSucceed when all are granted, else onFailed(never) where never means a denial with
 * "don't ask again".
 */
public class PermissionUtil {
    private static final String TAG = "permission_request";
    /**
     * Request code that ties the result back to this fragment's own request; a result with any
     * other code is ignored.
     */
    private static final int REQUEST = 0x51;

    public interface OnPermissionListener {
        void onSucceed();

        void onFailed(boolean never);
    }

    public static void requestEach(Activity activity, OnPermissionListener listener, String... permissions) {
        boolean all = true;
        for (String permission : permissions) {
            // &= keeps the flag false once any permission is missing; with no permissions passed,
            // all stays true and onSucceed runs at once.
            all &= ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            listener.onSucceed();
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        fragment.permissions = permissions;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; the fragment's onCreate, and so the request, runs when the transaction executes,
        // not during this call.
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        OnPermissionListener listener;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null only when the fragment was recreated from saved state, since requestEach is the
            // only code that sets this field.
            if (permissions == null) {
                return;
            }
            requestPermissions(permissions, REQUEST);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST || listener == null) {
                return;
            }
            // An empty results array starts as not granted, so it ends in onFailed(false).
            boolean granted = results.length > 0;
            boolean never = false;
            for (int i = 0; i < results.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    // After a denial, shouldShowRequestPermissionRationale is false when the user
                    // chose not to be asked again, so never becomes true if any denied permission
                    // is in that state.
                    never |= !shouldShowRequestPermissionRationale(names[i]);
                }
            }
            if (granted) {
                listener.onSucceed();
            } else {
                listener.onFailed(never);
            }
            // Removing itself after reporting means the listener hears from this fragment at most
            // once.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
