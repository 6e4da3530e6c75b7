// Small working replacement of the com.anthonycr.grant permission helper (not served by any registry).
package com.anthonycr.grant;

/** Told once whether the requested permissions were all granted or which one was denied. */
public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
