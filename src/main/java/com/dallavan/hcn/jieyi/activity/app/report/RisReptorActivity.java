/*
 * Shows one examination report taken from the "listVo" Intent extra: header fields, a grid of
 * network pictures, exam findings, diagnosis, opinion, and the patient with their first card.
 * onCreate saves the extras and calls findView first, which binds all view fields and attaches the
 * grid adapter to the pics list. Only then does it read the report and call fillReport, which
 * writes into those fields. fillReport runs fillBasicInfo and loadPics, then the text sections,
 * and does nothing if the report is absent. Pull-to-refresh updates only the last-updated label
 * and closes straight away.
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
import com.dallavan.hcn.jieyi.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RisReptorActivity extends BaseActivity {
    public JieyiReportVo reportVo;
    public PullToRefreshScrollView scrollView;
    public GridView picGrid;
    public TextView noPicView, labNameView, orgNameView, createDtView, reportDtView, patientView, cardView;
    public List<String> pics = new ArrayList<>();
    public ImageAdapter imageAdapter;
    public String reportId, orgId, theName;
    public boolean isHealthCard = false;

    /**
     * Blank or null input, and the word "null" in any letter case even with surrounding spaces,
     * gives "". For example, "Null " gives "" while "n/a" is returned as is.
     */
    public String textOrEmpty(String text) {
        if (StringUtil.isEmpty(text) || "null".equals(text.trim().toLowerCase()))
            return "";
        else
            return text;
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("检查报告详情");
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
        // Refresh can only be started by pulling down from the start of the scroll view.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The refresh handler just formats the current date and time, abbreviated, into
                // the last-updated label and ends the refresh immediately; nothing is reloaded.
                String label = DateUtils
                        .formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                scrollView.onRefreshComplete();
            }
        });
        picGrid = (GridView) findViewById(R.id.grid_pics);
        // pics is the list that loadPics fills, so the adapter is built on this same list instance
        // for the later notifyDataSetChanged to show the pictures.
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
        setContentView(R.layout.activity_report_ris);
        Intent intent = getIntent();
        isHealthCard = intent.getBooleanExtra("isHealthCard", false);
        reportId = intent.getStringExtra("reportId");
        orgId = intent.getStringExtra("orgId");
        theName = intent.getStringExtra("theName");
        findView();
        // A missing extra leaves reportVo null, and fillReport then exits without touching the
        // views.
        reportVo = (JieyiReportVo) getIntent().getSerializableExtra("listVo");
        fillReport();
    }

    /**
     * Provides one 85 by 85 pixel ImageView per entry in `pictures`, showing that picture. The item id is just the
     * position.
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
            // Only freshly created views get the fixed 85 by 85 pixel size and stretched scaling;
            // a recycled view already has them.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView = (ImageView) convertView;
            }
            // Each bind loads the picture string at this position into the view through
            // BitmapUtil, so a recycled view is given its new picture.
            BitmapUtil.showNetWorkImage(context, imageView, pictures.get(position), 0);
            // The click toast shows the zero-based position, e.g. "0" for the first picture.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(RisReptorActivity.this.context, "" + position, Toast.LENGTH_LONG).show();
                }
            });

            return imageView;
        }
    }

    /**
     * Precondition: reportVo is non-null, as fillReport checks. Entries of a non-empty pacs array
     * are appended to pics, the adapter is notified, and the grid is shown instead of the
     * no-picture text. For a null or empty array, the text is shown and the grid hidden. Nothing
     * is cleared, so each call adds the entries again.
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
     * used when present, otherwise the check date.
     */
    public void fillBasicInfo() {
        // The labName view receives the exam name, and the org view the organisation name.
        labNameView.setText(textOrEmpty(reportVo.examName));
        orgNameView.setText(textOrEmpty(reportVo.orgName));
        if (null != reportVo.risReport) {
            if (!TextUtils.isEmpty(reportVo.risReport.createDate))
                createDtView.setText(textOrEmpty(reportVo.risReport.createDate));
            else
                createDtView.setText(textOrEmpty(reportVo.risReport.checkDate));
        }
        // The report date is set regardless of whether risReport is present.
        reportDtView.setText(textOrEmpty(reportVo.reportDt));
    }

    public void fillReport() {
        if (null == reportVo)
            return;
        fillBasicInfo();
        loadPics();
        TextView descTextView = (TextView) findViewById(R.id.tv_examView);
        descTextView.setText(textOrEmpty(reportVo.examView));
        TextView diaTextView = (TextView) findViewById(R.id.tv_diagnose);
        diaTextView.setText(textOrEmpty(reportVo.diagnose));
        TextView suggestionTextView = (TextView) findViewById(R.id.tv_diagnoseOpinion);
        suggestionTextView.setText(textOrEmpty(reportVo.diagnoseOpinion));
        // Patient details come only from risReport; with no risReport or patient, those views keep
        // their layout text. The card number needs a non-empty cards list and uses its first
        // entry.
        if (null != reportVo.risReport && null != reportVo.risReport.patient) {
            patientView.setText(textOrEmpty(reportVo.risReport.patient.name));
            if (null != reportVo.risReport.patient.cards && reportVo.risReport.patient.cards.size() > 0)
                cardView.setText(textOrEmpty(reportVo.risReport.patient.cards.get(0).cardNo));
        }
    }
}
