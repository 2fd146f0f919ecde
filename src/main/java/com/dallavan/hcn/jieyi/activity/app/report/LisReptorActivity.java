/*
 * Shows one laboratory report passed in through the launching Intent: a header with lab,
 * organisation, patient, card, diagnosis and dates, followed by a list of result rows. onCreate
 * reads the serialized report from the "listVo" extra and points details at its conventional
 * report rows before calling findView. The order matters because findView builds the list adapter
 * over whatever list details refers to at that moment. fillHeader, called from findView, writes
 * the header straight from reportVo, so every header view depends on that extra being present.
 * Each result row is shown in black for normal or negative findings and in red otherwise.
 */
package com.dallavan.hcn.jieyi.activity.app.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiReportDetail;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiReportVo;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.adapter.BaseAdapterHelper;
import com.dallavan.hcn.jieyi.util.adapter.QuickAdapter;
import com.dallavan.hcn.jieyi.view.MaxListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：检验报告详情
 *
 */
public class LisReptorActivity extends BaseActivity {
    public JieyiReportVo reportVo;
    public List<JieyiReportDetail> details = new ArrayList<>();
    public ListView listView;
    public ProgressBar progressBar;
    public boolean isDetailMode;
    public LayoutInflater inflater;

    /**
     * Blank input, or the word "null" in any letter case, gives an empty string. The check does
     * not trim, so " null " is returned unchanged.
     */
    public String textOrEmpty(String text) {
        if (StringUtil.isEmpty(text) || "null".equals(text.toLowerCase()))
            return "";
        else
            return text;
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("检验报告详情");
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
        fillHeader();
        progressBar = (ProgressBar) findViewById(R.id.emptyProgress);
        listView = (MaxListView) findViewById(R.id.pull_refresh_list);
        // Each row binds one JieyiReportDetail using the report_lis_item layout.
        listView.setAdapter(new QuickAdapter<JieyiReportDetail>(this, R.layout.report_lis_item, details) {
            @Override
            public void convert(BaseAdapterHelper helper, JieyiReportDetail item) {
                // The localized title is preferred; the plain title is used only when localText is
                // empty.
                if (!StringUtil.isEmpty(item._title.localText))
                    helper.setText(R.id.title, item._title.localText);
                else
                    helper.setText(R.id.title, item._title.title);
                // The range text is built from whichever bounds exist. Lower 3.5 and upper 5.5
                // give "(3.5 ~ 5.5)", only lower 3.5 gives "(3.5)", and with neither bound the
                // range is blank.
                if (item.referLower != null)
                    if (item.referUpper != null)
                        helper.setText(R.id.range, "(" + item.referLower + " ~ " + item.referUpper + ")");
                    else
                        helper.setText(R.id.range, "(" + item.referLower + ")");
                else if (item.referUpper != null)
                    helper.setText(R.id.range, "(" + item.referUpper + ")");
                else
                    helper.setText(R.id.range, "");
                helper.setText(R.id.units, item.resultUnit);
                // A row counts as normal when the prompt or the result equals 正常 (normal) or 阴性
                // (negative), or when JieyiTextUtil.isEmptyValue reports the prompt as empty. Such
                // values show in black without the prompt.
                if (TextUtils.equals(item.resultPrompt, "正常") || TextUtils.equals(item.resultPrompt, "阴性") || TextUtils.equals(item.result, "正常") || TextUtils.equals(item.result, "阴性") || JieyiTextUtil.isEmptyValue(item.resultPrompt)) {
                    helper.setText(R.id.value, item.result);
                    helper.setTextColor(R.id.value, getResources().getColor(R.color.black));
                } else {
                    if (JieyiTextUtil.isEmptyValue(item.resultPrompt))
                        helper.setText(R.id.value, item.result);
                    else
                        helper.setText(R.id.value, item.result + item.resultPrompt);
                    // Other rows show the prompt appended to the result in red, e.g. result "7.2"
                    // with prompt "H" reads "7.2H".
                    helper.setTextColor(R.id.value, Color.RED);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_refreshlist);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        Intent intent = getIntent();
        // reportVo is dereferenced two lines down, so the "listVo" extra and its
        // lisReport.conventionalReport chain must be present.
        reportVo = (JieyiReportVo) intent.getSerializableExtra("listVo");
        isDetailMode = intent.getBooleanExtra("isDatail", false);
        details = reportVo.lisReport.conventionalReport.details;
        // findView must follow the assignment of details so that the adapter is built over the
        // report's rows.
        findView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void fillHeader() {
        TextView labNameView = (TextView) findViewById(R.id.tv_labName);
        // The lab name falls back to the sample name when labName is null or empty.
        if (!TextUtils.isEmpty(reportVo.lisReport.labName))
            labNameView.setText(textOrEmpty(reportVo.lisReport.labName));
        else
            labNameView.setText(textOrEmpty(reportVo.lisReport.labSampleName));
        TextView orgView = (TextView) findViewById(R.id.tv_orgName);
        // Unlike the other header fields, the organisation name is set as given, without
        // textOrEmpty filtering.
        orgView.setText(reportVo.orgName);
        final TextView createDtView = (TextView) findViewById(R.id.tv_createDt);
        TextView reportDtView = (TextView) findViewById(R.id.tv_reportDt);
        reportDtView.setText(textOrEmpty(reportVo.lisReport.reportDate));
        TextView commentView = (TextView) findViewById(R.id.tv_comment);
        commentView.setText(textOrEmpty(reportVo.lisReport.comment));
        TextView patienView = (TextView) findViewById(R.id.tv_patient);
        patienView.setText(textOrEmpty(reportVo.lisReport.patient.name));
        TextView cardView = (TextView) findViewById(R.id.tv_card);
        // The first card's number is shown, so the patient must have at least one card or get(0)
        // throws.
        cardView.setText(textOrEmpty(reportVo.lisReport.patient.cards.get(0).cardNo));
        TextView diogView = (TextView) findViewById(R.id.tv_diognose);
        diogView.setText(textOrEmpty(reportVo.lisReport.diagnoseDesc));

        final TextView sendDtView = (TextView) findViewById(R.id.tv_sendDt);
        // The view named createDt shows the check date, and the sendDt view below shows the create
        // date. Each is blank when its source is null or empty, and createDate is set without
        // textOrEmpty.
        if (!TextUtils.isEmpty(reportVo.lisReport.checkDate))
            createDtView.setText(textOrEmpty(reportVo.lisReport.checkDate));
        else
            createDtView.setText("");
        if (!TextUtils.isEmpty(reportVo.lisReport.createDate))
            sendDtView.setText(reportVo.lisReport.createDate);
        else
            sendDtView.setText("");
    }
}
