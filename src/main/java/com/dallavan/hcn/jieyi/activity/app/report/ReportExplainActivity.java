/*
 * Shows a report explanation taken from the "vo" intent extra: its title in the action bar, its
 * remark text, and an image loaded over the network. Tapping the image opens
 * ReportExplainPreActivity with the same object.
 */
package com.dallavan.hcn.jieyi.activity.app.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.app.report.ReportExplainVo;
import com.dallavan.hcn.jieyi.util.BitmapUtil;

/**
 * 功能：报告解读详情
 */
public class ReportExplainActivity extends BaseActivity {

	public ReportExplainVo vo;
	private TextView tv_explain;
	private ImageView iv_explain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_explain);
		findView();
		initData();
		initListener();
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
				back();
			}
		});
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		iv_explain = (ImageView) findViewById(R.id.iv_explain);
	}

	/**
	 * This depends on findView having already set actionBar and the views, and on the "vo" extra
	 * being present. The image address is built by appending instructionPicture to a fixed upload
	 * path.
	 */
	public void initData() {
		vo = (ReportExplainVo) getIntent().getSerializableExtra("vo");
		actionBar.setTitle(vo.instructionTitle);
		tv_explain.setText(vo.remark);
		BitmapUtil.showNetWorkImage(baseContext, iv_explain, "http://203.0.113.10:37405/hcn-web/upload/" + vo.instructionPicture, 0);
	}

	private void initListener() {
		iv_explain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReportExplainActivity.this,
						ReportExplainPreActivity.class);
				// The same object is forwarded under the same "vo" key.
				intent.putExtra("vo", vo);
				startActivity(intent);
			}
		});
	}
}
