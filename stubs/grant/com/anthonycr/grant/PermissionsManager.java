// Small working replacement of the com.anthonycr.grant permission helper (not served by any registry).
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Use on the main thread. Granted permissions answer onGranted at once; a permission this
 * activity already asked for (or one the system says needs a rationale) answers onDenied; the
 * rest are requested and the action waits for notifyPermissionsChange.
 */
public final class PermissionsManager {
    private static final int REQUEST_CODE = 0x6772;
    private static PermissionsManager instance;

    /** Permissions each activity instance has already asked for. */
    private final Map<Activity, Set<String>> asked = new WeakHashMap<Activity, Set<String>>();
    private final List<Pending> pending = new ArrayList<Pending>();

    private static final class Pending {
        final Activity activity;
        final Set<String> waiting;
        final PermissionsResultAction action;

        Pending(Activity activity, Set<String> waiting, PermissionsResultAction action) {
            this.activity = activity;
            this.waiting = waiting;
            this.action = action;
        }
    }

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                     PermissionsResultAction action) {
        dropDestroyed();
        Set<String> askedHere = asked.get(activity);
        if (askedHere == null) {
            askedHere = new HashSet<String>();
            asked.put(activity, askedHere);
        }
        Set<String> toAsk = new HashSet<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (askedHere.contains(permission)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                action.onDenied(permission);
                return;
            }
            toAsk.add(permission);
        }
        if (toAsk.isEmpty()) {
            action.onGranted();
            return;
        }
        askedHere.addAll(toAsk);
        pending.add(new Pending(activity, toAsk, action));
        ActivityCompat.requestPermissions(activity, toAsk.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Answers the waiting actions from an onRequestPermissionsResult: an action is denied on its
     * first denied permission and granted once none of its permissions are still waiting.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        dropDestroyed();
        int count = Math.min(permissions.length, results.length);
        List<Pending> answered = new ArrayList<Pending>();
        for (Pending p : pending) {
            String denied = null;
            for (int i = 0; i < count; i++) {
                if (!p.waiting.contains(permissions[i])) {
                    continue;
                }
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    p.waiting.remove(permissions[i]);
                } else if (denied == null) {
                    denied = permissions[i];
                }
            }
            if (denied != null || p.waiting.isEmpty()) {
                answered.add(p);
                if (denied != null) {
                    p.action.onDenied(denied);
                } else {
                    p.action.onGranted();
                }
            }
        }
        pending.removeAll(answered);
    }

    /** Forgets actions whose activity is gone, so they are never answered. */
    private void dropDestroyed() {
        for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) {
            if (it.next().activity.isDestroyed()) {
                it.remove();
            }
        }
    }
}
