package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import app.selravio.launcher.LauncherApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the user for runtime permissions by permission group, from any context (services too).
 * request() names the groups; callback() starts it: the permissions of those groups that the
 * manifest declares and that are not granted yet are asked for by RequestActivity, and the
 * callback learns whether all of them were granted.
 */
public class PermissionRequest {
    private static final String TAG = "PermissionRequest";

    /**
     * The runtime permissions of each group that the code names.
     */
    private static final String[][] GROUPS = {
            {"android.permission-group.STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
            {"android.permission-group.PHONE",
                    "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
                    "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"},
    };

    public static class Callback {
        public void onResult(boolean granted) {
        }
    }

    private static final SparseArray<PermissionRequest> pending = new SparseArray<>();
    private static int nextId = 1;

    private final String[] groups;
    private Callback callback;

    private PermissionRequest(String[] groups) {
        this.groups = groups;
    }

    public static PermissionRequest request(String... groups) {
        return new PermissionRequest(groups);
    }

    /**
     * Starts the request. With nothing left to ask (or before runtime permissions) the callback is
     * told at once.
     */
    public void callback(Callback callback) {
        this.callback = callback;
        Context context = LauncherApp.getInstance();
        String[] missing = getMissingPermissions(context);
        if (missing.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onResult(missing.length == 0);
            return;
        }
        int id;
        synchronized (pending) {
            id = nextId++;
            pending.put(id, this);
        }
        Intent intent = new Intent(context, RequestActivity.class);
        intent.putExtra("request_id", id);
        intent.putExtra("permissions", missing);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String[] getMissingPermissions(Context context) {
        List<String> declared = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logTaggedError(TAG, "getPackageInfo", e);
        }
        List<String> missing = new ArrayList<>();
        for (String group : groups) {
            for (String[] row : GROUPS) {
                if (!row[0].equals(group)) continue;
                for (int i = 1; i < row.length; i++) {
                    if (declared.contains(row[i]) && context.checkPermission(row[i], android.os.Process.myPid(),
                            android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(row[i]);
                    }
                }
            }
        }
        return missing.toArray(new String[missing.size()]);
    }

    /**
     * Invisible activity that shows the system permission prompt and hands the answer back.
     */
    public static class RequestActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                requestPermissions(getIntent().getStringArrayExtra("permissions"), getIntent().getIntExtra("request_id", 0));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionRequest request;
            synchronized (pending) {
                request = pending.get(requestCode);
                pending.remove(requestCode);
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (request != null && request.callback != null) {
                request.callback.onResult(granted);
            }
            finish();
        }
    }
}
