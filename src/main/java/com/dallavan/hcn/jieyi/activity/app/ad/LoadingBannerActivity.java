/*
 * Full-screen splash that shows the first cached banner image and counts down five seconds before
 * moving on. The banner list comes from local storage under the "banner_0101" key, and the image
 * comes from a file named by the banner's fileId. If either one is missing, the screen moves on at
 * once. Moving on opens the main tabs when a user is signed in, or the login screen otherwise, and
 * then finishes this screen. Tapping the image opens BannerActivity for certain link types, and a
 * RESULT_OK from there also moves on.
 */
package com.dallavan.hcn.jieyi.activity.app.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.model.BannerVo;
import com.dallavan.hcn.jieyi.util.BitmapUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import java.io.File;
import java.util.List;

public class LoadingBannerActivity extends Activity implements View.OnClickListener {

    private ImageView iv_network_load;
    private LinearLayout ll_skip;
    private TextView tv_time;
    private BannerVo bannerVo;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading_banner);
        findView();
    }

    public void findView() {
        iv_network_load = (ImageView) findViewById(R.id.iv_network_load);
        ll_skip = (LinearLayout) findViewById(R.id.ll_skip);
        tv_time = (TextView) findViewById(R.id.tv_time);
        List<BannerVo> list = LocalDataUtil.getInstance().loadList("banner_0101", BannerVo.class);
        if (list != null && list.size() > 0) {
            bannerVo = list.get(0);
            // The image file must already be on the device, because nothing here downloads it.
            String filePath = BitmapUtil.getBannerImagePath(String.valueOf(bannerVo.fileId));
            File file = new File(filePath);
            if (file != null && file.exists()) {
                iv_network_load.setImageBitmap(BitmapUtil
                        .decodeSampledBitmapFromFile(filePath, 720, 1280));

                // Five-second countdown that ticks every millisecond, and onFinish moves on unless
                // the timer is cancelled first.
                timer = new CountDownTimer(5000, 1) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Adding 15 ms before the integer division makes the label show whole
                        // seconds: 4990 ms gives 5 and 4984 ms gives 4.
                        tv_time.setText("" + (millisUntilFinished + 15) / 1000);
                    }

                    @Override
                    public void onFinish() {
                        redirectTo();
                    }
                };
                timer.start();
            } else {
                redirectTo();
            }
        } else {
            redirectTo();
        }
        ll_skip.setOnClickListener(this);
        iv_network_load.setOnClickListener(this);
    }

    /**
     * 跳转界面
     */
    public void redirectTo() {
        // A non-null static currentUser selects the main tabs, and otherwise the login screen
        // opens.
        if (AppApplication.currentUser != null) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        // Finishing removes the splash from the back stack, so pressing back does not return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_network_load:
                // Only link types "01", "03" and "04" open the web view, and a tap is ignored for
                // other types or when there is no banner.
                if (bannerVo != null
                        && (bannerVo.linkType.equals("01") || bannerVo.linkType
                        .equals("03") || bannerVo.linkType.equals("04"))) {
                    if (timer != null) {
                        // Stopping the countdown keeps onFinish from navigating away while the
                        // banner page is open.
                        timer.cancel();
                    }
                    Intent intent = new Intent(this, BannerActivity.class);
                    intent.putExtra("vo", bannerVo);
                    // Request code 1 is not checked on return, so any RESULT_OK result moves on.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.ll_skip:
                redirectTo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling here stops a pending onFinish from starting an activity after this one is
            // gone.
            timer.cancel();
        }
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            redirectTo();
        }
    }
}
