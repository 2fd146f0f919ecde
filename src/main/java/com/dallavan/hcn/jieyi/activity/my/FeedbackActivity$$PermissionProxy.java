/*
 * Routes the answer to permission request code 12, which showPhotoDialog asks for: a grant opens
 * the camera through openCamera, a denial calls onCameraPermissionDenied, and any other code does
 * nothing.
 */
package com.dallavan.hcn.jieyi.activity.my;

import zzj.library.PermissionProxy;

public class FeedbackActivity$$PermissionProxy implements PermissionProxy<FeedbackActivity> {
    @Override
    public void revoke(FeedbackActivity target, int requestCode) {
        switch (requestCode) {
            case 12:
                target.onCameraPermissionDenied();
                break;
            default:
                break;
        }
    }

    @Override
    public void grant(FeedbackActivity target, int requestCode) {
        switch (requestCode) {
            case 12:
                target.openCamera();
                break;
            default:
                break;
        }
    }
}
