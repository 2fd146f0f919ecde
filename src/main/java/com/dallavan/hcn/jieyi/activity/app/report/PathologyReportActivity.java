/*
 * Shows one pathology report handed over in the "listVo" Intent extra: header fields, a grid of
 * pictures, diagnosis, exam findings, opinion, and the patient with their first card. onCreate
 * reads the extras, then calls findView to bind every view field and attach the grid adapter to
 * the shared pics list. Only after that does it read the report and call fillReport, which writes
 * into those fields; reversing that order would leave the fields null. fillReport runs
 * fillBasicInfo and loadPics before filling the text sections. Pull-to-refresh only stamps the
 * current time on the header and ends at once, without fetching any data.
 */
package com.dallavan.hcn.jieyi.activity.app.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.pulltorefresh.PullToRefreshScrollView;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiReportVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description 病理诊断单
 */
public class PathologyReportActivity extends BaseActivity {
    public JieyiReportVo reportVo;
    public PullToRefreshScrollView scrollView;
    public GridView picGrid;
    public TextView noPicView, labNameView, orgNameView, createDtView, reportDtView, patientView, cardView;
    public List<String> pics = new ArrayList<>();
    public ImageAdapter imageAdapter;
    public String reportId, orgId, theName;
    public boolean isHealthCard = false;

    /**
     * Returns "" for null or empty text, or for "null" in any case with surrounding whitespace,
     * e.g. " NULL " becomes "". Any other text is returned untouched and is not trimmed.
     */
    public String textOrEmpty(String text) {
        if (StringUtil.isEmpty(text) || "null".equals(text.trim().toLowerCase()))
            return "";
        else
            return text;
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("病理报告详情");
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
        scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Only pulling down from the top triggers a refresh.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label is the current date and time in abbreviated form. onRefreshComplete is
                // called right away, so the indicator closes without any reload.
                String label = DateUtils
                        .formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                scrollView.onRefreshComplete();
            }
        });
        picGrid = (GridView) findViewById(R.id.grid_pics);
        // The adapter and loadPics share the same pics list, so adding to pics and notifying the
        // adapter is how pictures reach the grid.
        imageAdapter = new ImageAdapter(context, pics);
        picGrid.setAdapter(imageAdapter);
        noPicView = (TextView) findViewById(R.id.tv_nopic);
        labNameView = (TextView) findViewById(R.id.tv_labName);
        orgNameView = (TextView) findViewById(R.id.tv_rpOrgName);
        createDtView = (TextView) findViewById(R.id.tv_createDt);
        reportDtView = (TextView) findViewById(R.id.tv_reportDt);
        patientView = (TextView) findViewById(R.id.tv_patient);
        cardView = (TextView) findViewById(R.id.tv_card);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pathology_report);
        Intent intent = getIntent();
        isHealthCard = intent.getBooleanExtra("isHealthCard", false);
        reportId = intent.getStringExtra("reportId");
        orgId = intent.getStringExtra("orgId");
        theName = intent.getStringExtra("theName");
        findView();
        // reportVo may be null here; fillReport then returns at once and the views keep their
        // layout text.
        reportVo = (JieyiReportVo) getIntent().getSerializableExtra("listVo");
        fillReport();
    }


    /**
     * Supplies one ImageView per entry in pictures. The item is the picture string and the item id
     * is its position.
     */
    public class ImageAdapter extends BaseAdapter {
        public Context context;
        public List<String> pictures;

        public ImageAdapter(Context c, List<String> list) {
            context = c;
            pictures = list;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Recycled views are reused as they are. Only new ones receive the 85 by 85 pixel size
            // and the stretch-to-fit scale type.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView = (ImageView) convertView;
            }
            // The listener is replaced on every bind, so the toast shows the position this view
            // currently holds, e.g. tapping the third picture shows "2".
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(PathologyReportActivity.this.context, "" + position, Toast.LENGTH_LONG).show();
                }
            });

            return imageView;
        }
    }

    /**
     * Assumes reportVo is non-null, which fillReport ensures. A non-empty pacs array has its
     * entries appended to pics, and the grid replaces the no-picture text; a null or empty array
     * shows the text and hides the grid. Each call appends again, since the list is not cleared
     * first.
     */
    public final void loadPics() {
        if (null != reportVo.pacs && reportVo.pacs.length > 0) {
            pics.addAll(Arrays.asList(reportVo.pacs));
            imageAdapter.notifyDataSetChanged();
            noPicView.setVisibility(View.GONE);
            picGrid.setVisibility(View.VISIBLE);
        } else {
            noPicView.setVisibility(View.VISIBLE);
            picGrid.setVisibility(View.GONE);
        }
    }

    /**
     * When risReport is null the create date view is left as it is. Otherwise the create date is
     * preferred, and the check date is used when it is empty.
     */
    public void fillBasicInfo() {
        // The exam name is shown in the view named labName.
        labNameView.setText(textOrEmpty(reportVo.examName));
        orgNameView.setText(textOrEmpty(reportVo.orgName));
        if (null != reportVo.risReport) {
            if (!TextUtils.isEmpty(reportVo.risReport.createDate))
                createDtView.setText(textOrEmpty(reportVo.risReport.createDate));
            else
                createDtView.setText(textOrEmpty(reportVo.risReport.checkDate));
        }
        // The report date is written whether or not risReport exists.
        reportDtView.setText(textOrEmpty(reportVo.reportDt));
    }

    public void fillReport() {
        if (null == reportVo)
            return;
        fillBasicInfo();
        loadPics();
        TextView resultTextView = (TextView) findViewById(R.id.tv_diagnose);
        resultTextView.setText(textOrEmpty(reportVo.diagnose));
        TextView descTextView = (TextView) findViewById(R.id.tv_examView);
        descTextView.setText(textOrEmpty(reportVo.examView));
        TextView suggestionTextView = (TextView) findViewById(R.id.tv_diagnoseOpinion);
        suggestionTextView.setText(textOrEmpty(reportVo.diagnoseOpinion));
        // The patient name is set only when both risReport and its patient exist. The card number
        // is set only when the card list has at least one entry, using the first card; otherwise
        // those views keep their layout text.
        if (null != reportVo.risReport && null != reportVo.risReport.patient){
            patientView.setText(textOrEmpty(reportVo.risReport.patient.name));
            if (null != reportVo.risReport.patient.cards && reportVo.risReport.patient.cards.size() > 0)
                cardView.setText(textOrEmpty(reportVo.risReport.patient.cards.get(0).cardNo));
        }
    }
}
