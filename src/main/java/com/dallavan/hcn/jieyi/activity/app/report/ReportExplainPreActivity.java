/*
 * Shows one report-explanation picture full screen with zoom. findView must run before initData,
 * because it creates imageHolder and adds its view to the frame, and initData loads the picture
 * into that holder. The picture address is a fixed upload base followed by vo.instructionPicture,
 * and the action bar shows vo.instructionTitle.
 */
package com.dallavan.hcn.jieyi.activity.app.report;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.app.report.ReportExplainVo;
import com.dallavan.hcn.jieyi.view.ZoomLocalImageHolderView;

/**
 * 功能：报告解读图片预览
 * <p>
 * Opened by tapping the picture of ReportExplainActivity, with the same "vo" extra: the picture
 * fills the screen and can be zoomed by pinching; a tap closes the preview.
 */
public class ReportExplainPreActivity extends BaseActivity {

    public ReportExplainVo vo;
    /**
     * Created in findView and loaded in initData; the view it creates fills the fl_explain_pic
     * frame.
     */
    private ZoomLocalImageHolderView imageHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_explain_pre);
        findView();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }

            @Override
            public void performAction(View view) {
                // The back arrow and a tap on the picture both lead to back().
                back();
            }
        });
        imageHolder = new ZoomLocalImageHolderView();
        View imageView = imageHolder.createView(baseContext);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        ((FrameLayout) findViewById(R.id.fl_explain_pic)).addView(imageView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void initData() {
        // The vo extra supplies both the title and the picture name.
        vo = (ReportExplainVo) getIntent().getSerializableExtra("vo");
        actionBar.setTitle(vo.instructionTitle);
        // The same address ReportExplainActivity shows the picture from.
        imageHolder.UpdateUI(baseContext, 0, "http://203.0.113.10:37405/hcn-web/upload/" + vo.instructionPicture);
    }
}
