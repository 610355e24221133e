// Stand-in for the XXPermissions library (not served): checks permissions with ContextCompat and
// requests the missing ones through the activity's ActivityResultRegistry (Android's runtime
// permission request), then reports granted and denied lists to the OnPermission.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class XXPermissions {
    private static int requestCount;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        if (isHasPermission(activity, permissions.toArray(new String[0]))) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        // Takes only a ComponentActivity, where the library accepts any Activity.
        ComponentActivity host = (ComponentActivity) activity;
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = host.getActivityResultRegistry().register("XXPermissions#" + requestCount++,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    report(result, callback);
                });
        launcher[0].launch(permissions.toArray(new String[0]));
    }

    private void report(Map<String, Boolean> result, OnPermission callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean quick = false;
        for (String permission : permissions) {
            if (Boolean.TRUE.equals(result.get(permission))) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // Denied without the system offering a rationale: "don't ask again".
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) quick = true;
            }
        }
        if (!granted.isEmpty()) callback.hasPermission(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.noPermission(denied, quick);
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            // Every permission, special ones included, is checked with checkSelfPermission. The
            // library handles special permissions, such as the overlay or install-packages
            // permissions, its own way.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the app's page in the system settings. */
    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
