/*
 * Explains that a permission is turned off and sends the user to the system settings page for this
 * app. The "type" extra picks the text: 1 for the phone permission, 2 for the camera; any other
 * value leaves the defaults from the layout. Each onResume checks the matching permission and
 * closes the screen once it has been granted, so coming back from settings with it enabled returns
 * to the caller.
 */
package com.dallavan.hcn.jieyi.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;

public class OpenPermissionsActivity extends BaseActivity implements View.OnClickListener {
    public TextView instructionText;
    public TextView permissionsButton;
    public int permissionType;

    public void findView() {
        instructionText = findViewById(R.id.tv_open_permission_instructions);
        permissionsButton = findViewById(R.id.tv_open_permissions);
        permissionsButton.setOnClickListener(this);
        findActionBar();
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        // 1: phone permission, 2: camera permission
        if (permissionType == 1) {
            actionBar.setTitle("电话权限");
            instructionText.setText("你还没有开启电话权限，开启后即可在应用内拨打电话");
        } else if (permissionType == 2) {
            actionBar.setTitle("摄像头权限");
            instructionText.setText("你还没有开启摄像头权限，开启后即可使用扫码功能");
        }
    }

    @Override
    public void onClick(View view) {
        openAppSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_permissions);
        permissionType = getIntent().getIntExtra("type", 0);
        findView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so returning from settings with the permission granted closes
        // this screen; type 0 never closes here.
        if (permissionType == 1 && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            finish();
        }
        if (permissionType == 2 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    /**
     * 打开应用详情，开启权限
     */
    public final void openAppSettings() {
        Intent intent = new Intent();
        // NEW_TASK starts the settings page as its own task rather than on top of this activity's
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two branches cover every SDK level: 9 and above use the app-details settings action
        // with a package URI, and older levels open the legacy settings component by class name.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }
}
