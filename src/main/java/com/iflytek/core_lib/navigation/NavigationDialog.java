/*
 * Shows a full-width dialog at the bottom of the screen with a close icon and three rows, each of
 * which hands a driving route to a different map app. The caller sets latitude, longitude and
 * destinationName on the public fields, and the click handlers read them only when a row is
 * tapped, so they can still change after construction. Each row checks that its app's package is
 * installed. If it is, the row starts that app with an app-specific URI, otherwise it shows a
 * toast, and then it dismisses the dialog.
 */
package com.iflytek.core_lib.navigation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iflytek.core_lib.R;
import com.iflytek.core_lib.util.PackageUtils;

public final class NavigationDialog extends Dialog {

    /**
     * Kept for the click handlers, which use it to check installed packages, start activities and
     * show toasts.
     */
    public Context context;

    /**
     * Inserted into the URIs as given, without encoding, so a field left null appears as the text
     * "null".
     */
    public String longitude;
    public String latitude;
    public String destinationName;

    public NavigationDialog(Context context) {
        super(context);
        this.context = context;
        // The flag exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the size comes from the window attributes set below rather
        // than from the layout's root params.
        View view = inflater.inflate(R.layout.dialog_locaiton, null);
        RelativeLayout rl_bd = (RelativeLayout) view.findViewById(R.id.rl_bd);
        RelativeLayout rl_gd = (RelativeLayout) view.findViewById(R.id.rl_gd);
        RelativeLayout rl_tx = (RelativeLayout) view.findViewById(R.id.rl_tx);
        ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        rl_bd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = NavigationDialog.this.context;
                String locationName = destinationName;
                String baidumap = "com.baidu.BaiduMap";
                boolean isInstalled = PackageUtils.isPackageInstalled(context, baidumap);
                if (isInstalled) {
                    // Coordinates go after latlng: in lat,lng order and are declared as gcj02. The
                    // name is percent-encoded, so for example a space becomes %20.
                    Uri data = Uri.parse("baidumap://map/direction?destination=name:" + Uri.encode(locationName) + "|latlng:" + latitude + "," + longitude + "&coord_type=gcj02&mode=driving");
                    Intent intent = new Intent("android.intent.action.VIEW", data);
                    // Limiting the intent to one package makes it open that app directly instead
                    // of any handler of the scheme.
                    intent.setPackage(baidumap);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "请先下载百度地图", Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not the app was started.
                dismissIfShowing();
            }
        });
        rl_gd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = NavigationDialog.this.context;
                String locationName = destinationName;
                String gaodemap = "com.autonavi.minimap";
                boolean isInstalled = PackageUtils.isPackageInstalled(context, gaodemap);
                if (isInstalled) {
                    // This app takes latitude and longitude as separate dlat and dlon parameters.
                    Uri data = Uri.parse("amapuri://route/plan/?dlat=" + latitude + "&dlon=" + longitude + "&dname=" + Uri.encode(locationName) + "&dev=0&t=0");
                    Intent intent = new Intent("android.intent.action.VIEW", data);
                    intent.setPackage(gaodemap);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "请先下载高德地图", Toast.LENGTH_SHORT).show();
                }
                dismissIfShowing();
            }
        });
        rl_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = NavigationDialog.this.context;
                String locationName = destinationName;
                String txMap = "com.tencent.map";
                boolean isInstalled = PackageUtils.isPackageInstalled(context, txMap);
                if (isInstalled) {
                    // The start point is a fixed label and the target is given as tocoord=lat,lng.
                    Uri data = Uri.parse("qqmap://map/routeplan?type=drive&from=我的位置&to=" + Uri.encode(locationName) + "&tocoord=" + latitude + "," + longitude + "&referer=YOUR_TENCENT_MAP_KEY");
                    Intent intent = new Intent("android.intent.action.VIEW", data);
                    intent.setPackage(txMap);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "请先下载腾讯地图", Toast.LENGTH_SHORT).show();
                }
                dismissIfShowing();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissIfShowing();
            }
        });
        setContentView(view);
        Window dialogWindow = getWindow();
        // Zero padding and a transparent background let the layout reach the window edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Applies the style's enter and exit animations to this window.
        dialogWindow.setWindowAnimations(R.style.PopupwindowAnimationStyle);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * Guards dismiss so that repeated taps or calls after closing do nothing.
     */
    public final void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }
}
