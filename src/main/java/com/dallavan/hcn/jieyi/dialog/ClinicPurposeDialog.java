/*
 * Full-width dialog listing the consultation purposes of one schedule record. Tapping a purpose
 * opens a pre-consultation web page whose URL carries that purpose and the record's details, then
 * closes the dialog. bindSchedule must be called after the dialog is shown, since the adapter is
 * created in onCreate. It also stores the record that openPurposeForm later reads.
 */
package com.dallavan.hcn.jieyi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.adapter.ConsultationPurposeAdapter;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.PurposeModel;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 就诊目的选择弹窗，选择之后进入预问诊页面
 */

public class ClinicPurposeDialog extends Dialog {
    public Context context;
    public RecyclerView purposeList;
    public ImageView closeButton;
    public ConsultationPurposeAdapter adapter;
    /**
     * Set by bindSchedule; openPurposeForm reads registerNo and hospitalCode from it, so a purpose
     * can only be opened after binding.
     */
    public JieyiScheduleRecord scheduleRecord;

    public ClinicPurposeDialog(@NonNull Context context) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clinic_purpose);
        initViews();
        initListeners();
    }

    public final void initViews() {
        purposeList = (RecyclerView) findViewById(R.id.rv_clinic_purpose);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        adapter = new ConsultationPurposeAdapter(R.layout.item_consultation_purpose);
        purposeList.setLayoutManager(new LinearLayoutManager(this.context));
        purposeList.setAdapter(adapter);
    }

    public final void initListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Items are cast to PurposeModel.BodyBean, so the list given to setNewData must
                // hold only that type.
                PurposeModel.BodyBean bean = (PurposeModel.BodyBean) adapter.getData().get(position);
                openPurposeForm(bean);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClinicPurposeDialog.this.dismiss();
            }
        });
    }

    public final void openPurposeForm(PurposeModel.BodyBean info) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // key comes from the tapped item, ghxh from registerNo and orgId from hospitalCode. Each
        // value goes through String.valueOf and Uri.encode, so a null value becomes the text
        // "null" rather than failing.
        String url = "https://consult.example/preq#/project/write?key=" + Uri.encode(String.valueOf(info.getKey())) + "&ghxh=" + Uri.encode(String.valueOf(scheduleRecord.registerNo)) + "&orgId=" + Uri.encode(String.valueOf(scheduleRecord.hospitalCode));
        intent.putExtra("url", url);
        intent.putExtra("title", "预问诊");
        context.startActivity(intent);
        // Dismisses after launching, so one tap opens one page and ends the selection.
        this.dismiss();
    }

    /**
     * 绑定就诊记录
     *
     * @param scheduleRecord
     */
    public void bindSchedule(JieyiScheduleRecord scheduleRecord) {
        this.scheduleRecord = scheduleRecord;
        // Replaces the adapter's whole list with the record's purposes.
        adapter.setNewData(scheduleRecord.purpose);
    }
}
