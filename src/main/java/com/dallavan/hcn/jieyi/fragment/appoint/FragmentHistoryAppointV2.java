/*
 * Shows a patient's appointment and registration history as a recycler list, with one screen
 * variant chosen by the integer "type" argument read in onCreate. A caller pushes data in through
 * showRecords. On a first load, records are split by whether their hospital has the web
 * pre-consultation service, and the other records are enriched on a background task with
 * clinic-purpose data before reaching the adapter. Each row shows a status label, masked patient
 * details and an evaluation marker. The row opens a detail screen, and its secondary button opens
 * either the web consultation page or a purpose dialog. Pull-down refresh is handed to an optional
 * listener.
 */
package com.dallavan.hcn.jieyi.fragment.appoint;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvomex.ylibs.core.BaseRecyclerFragment;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.dramevan.hlmodule.utils.ViewHolder;
import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.JieyiAppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.xfxy.XFXYWebViewActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.ClinicPurposeDialog;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.PurposeModel;
import com.dallavan.hcn.jieyi.model.jieyi.RegisterInfoModel;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.Md5Util;
import com.dallavan.hcn.jieyi.util.URLUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FragmentHistoryAppointV2 extends BaseRecyclerFragment {
    /**
     * Screen variant taken from the fragment arguments in onCreate; it picks the empty-list text,
     * goes to the detail screen, and only value 1 makes row binding manage the secondary button's
     * visibility.
     */
    public int appointType;
    /**
     * Created lazily by showPurposeDialog on first use and then reused for every later record.
     */
    public ClinicPurposeDialog purposeDialog;

    @Override
    public BaseAdapter initAdapter() {
        return new BaseAdapter<JieyiScheduleRecord>(attachedContext) {
            @Override
            public int getLayoutId() {
                return R.layout.layout_appoint_history_item2;
            }

            @Override
            public void bindView(View convertView, int position, final JieyiScheduleRecord vo) {
                if (TextUtils.equals(vo.type, "register")) {
                    // Both branches reformat scheduleTime from seconds precision to minutes; only
                    // the register branch guards the converted value against null.
                    setText(convertView, R.id.tv_createdatefmt, "挂号提交时间：" + JieyiTextUtil.nullToEmpty(DateUtil.convertDatePattern(vo.scheduleTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")));
                } else
                    setText(convertView, R.id.tv_createdatefmt, "预约提交时间：" + DateUtil.convertDatePattern(vo.scheduleTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
                setText(convertView, R.id.tv_hospname, LocalDataUtil.getInstance().getTitleByCode(vo.hospitalCode));
                String deptName = vo.deptName;
                // With no doctor name, the department name moves into the doctor slot and the
                // department slot is blanked, so the row never shows an empty name line.
                if (!StringUtil.isEmpty(vo.doctorName)) {
                    setText(convertView, R.id.tv_docname, vo.doctorName);
                    setText(convertView, R.id.tv_deptname, deptName);
                } else {
                    setText(convertView, R.id.tv_docname, deptName);
                    setText(convertView, R.id.tv_deptname, "");
                }
                String statusTitle = "";
                Integer payOrderStatus = vo.payOrderStatus;
                if (vo.status == null) {
                    statusTitle = "未知";
                } else if (vo.status == 9) {
                    statusTitle = TextUtils.equals(vo.type, "register") ? "挂号已取消" : "预约已取消";
                } else if (vo.status == 10) {
                    statusTitle = "爽约";
                } else if (vo.status == 5) {
                    statusTitle = "已就诊";
                } else if (vo.status == 8) {
                    statusTitle = "停诊";
                } else if (vo.status == 1 && DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", DateUtil.convertDatePattern(vo.clinicDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + " 23:59:59").compareTo(new Date()) < 0 && (vo.status == null || (payOrderStatus != null && payOrderStatus != 6 && payOrderStatus != 7))) {
                    statusTitle = payOrderStatus == 4 ? "已支付" : TextUtils.equals(vo.type, "register") ? "挂号失效" : "预约失效";
                } else if (payOrderStatus == null) {
                    statusTitle = TextUtils.equals(vo.scheduleVendor, "3") ? "自助机预约" : "其他";
                } else
                    switch (payOrderStatus) {
                        case 1:
                            statusTitle = "待支付";
                            break;
                        case 2:
                            statusTitle = "支付取消";
                            break;
                        case 4:
                            statusTitle = "支付完成";
                            break;
                        case 5:
                            statusTitle = "交易失败";
                            break;
                        case 6:
                            statusTitle = "部分退款";
                            break;
                        case 7:
                            statusTitle = "全部退款";
                            break;
                    }
                setText(convertView, R.id.tv_appoint_pay_statue, statusTitle);
                final ImageView ivOrg = ViewHolder.get(convertView, R.id.iv_appoint_org);
                final TextView tvWJ = ViewHolder.get(convertView, R.id.tv_wj);
                ImageView ivRegTime = ViewHolder.get(convertView, R.id.iv_appoint_regtime);
                // Both icons are re-enabled on every bind, so a recycled row never keeps a
                // disabled state.
                ivOrg.setEnabled(true);
                ivRegTime.setEnabled(true);
                String regName = vo.patientName;
                String cardNumber = vo.cardNo;
                // Card types "2" and "3" are masked with arguments 3 and 3; other card numbers are
                // masked with 6 and 4 only when exactly 15 characters long, and any other length
                // is shown unchanged.
                if (TextUtils.equals("2", vo.cardType) || TextUtils.equals("3", vo.cardType)) {
                    cardNumber = JieyiTextUtil.maskSegment(cardNumber, 3, 3);
                } else if (cardNumber.length() == 15) {
                    cardNumber = JieyiTextUtil.maskSegment(cardNumber, 6, 4);
                }
                setText(convertView, R.id.tv_regname, JieyiTextUtil.maskName(regName) + "（卡号：" + cardNumber + ")");
                String dateDesc = DateUtil.convertDatePattern(vo.clinicDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                String startTime = vo.startTime;
                String endTime = vo.endTime;
                // Only the start time is turned into a period label; endTime is read but not
                // displayed.
                setText(convertView, R.id.tv_timeperiod, dateDesc + " " + JieyiTextUtil.translatePeriod(startTime));

                //评分部分
                if (((!TextUtils.isEmpty(vo.medicalSatisfaction) && !vo.medicalSatisfaction.equals("0"))) || !TextUtils.isEmpty(vo.describe) ||
                        !TextUtils.isEmpty(vo.overallSatisfaction) && !vo.overallSatisfaction.equals("0")) {
                    FragmentHistoryAppointV2.this.showView(ViewHolder.get(convertView, R.id.iv_evaluate));
                } else {
                    FragmentHistoryAppointV2.this.hideView(ViewHolder.get(convertView, R.id.iv_evaluate));
                }
                // The content area and the secondary button are both routed to onItemClick, which
                // tells them apart by view id.
                bindItemClick(ViewHolder.get(convertView, R.id.content), vo, position);
                // Visibility is changed only for variant 1: the button shows for web-consultation
                // hospitals, or for others when a register number and at least one purpose were
                // filled in by QueryPurposeTask; in other variants it keeps whatever state the
                // layout or recycled view had.
                if (getAppointType(FragmentHistoryAppointV2.this) == 1) {
                    if (LocalDataUtil.getInstance().isYwzEnabled(vo.hospitalCode))
                        tvWJ.setVisibility(View.VISIBLE);
                    else if (!TextUtils.isEmpty(vo.registerNo)) {
                        if (vo.purpose != null && vo.purpose.size() > 0)
                            tvWJ.setVisibility(View.VISIBLE);
                        else
                            tvWJ.setVisibility(View.GONE);
                    } else
                        tvWJ.setVisibility(View.GONE);
                }
                bindItemClick(ViewHolder.get(convertView, R.id.tv_wj), vo, position);

            }
        };
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initUI() {
        // The base layout's title bar is hidden because the hosting screen provides its own.
        hideView(findView(R.id.title_bar_layout));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, so a missing "type" selects variant 0;
        // the arguments bundle itself must have been set.
        appointType = getArguments().getInt("type");
        Log.e("type_test","type="+getArguments().getInt("type"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Static accessor that lets the anonymous adapter read the enclosing fragment's variant.
     */
    public static int getAppointType(FragmentHistoryAppointV2 fragmentHistoryAppointV2) {
        return fragmentHistoryAppointV2.appointType;
    }

    @Override
    public View showEmptyView(String text) {
        // Variants 0 to 4 replace the caller's text with their own message; any other value keeps
        // the text passed in, such as the generic one from showRecords.
        switch (appointType) {
            case 0:
                text = "暂无要支付的预约";
                break;
            case 1:
                text = "暂无待就诊记录";
                break;
            case 2:
                text = "暂无要评价的记录";
                break;
            case 3:
                text = "暂无完成记录";
                break;
            case 4:
                text = "暂无预约记录";
                break;
        }
        return super.showEmptyView(text);
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        switch (view.getId()) {
            case R.id.tv_wj:
                JieyiScheduleRecord record = (JieyiScheduleRecord) item;
                // Hospitals with the web service open an external consultation page; all others
                // fall through to the local purpose dialog.
                if (LocalDataUtil.getInstance().isYwzEnabled(record.hospitalCode)) {
                    JieyiHospital hospitalByCode = LocalDataUtil.getInstance().getHospitalByCode(record.hospitalCode);
                    String sk = hospitalByCode.xfSecretKey;
                    String xfCode = hospitalByCode.xfCode, sessionId = "";
                    String url;
                    // The signature is the MD5 of deptCode plus the hospital secret key, with
                    // preConsultationId inserted between them when present; only in that case is a
                    // sessionid parameter appended, so the signed fields and the query always
                    // match.
                    if (TextUtils.isEmpty(record.preConsultationId)) {
                        String needSignParams = record.deptCode + sk;
                        url = Md5Util.md5(needSignParams);
                    } else {
                        String needSignParams = record.deptCode + record.preConsultationId + sk;
                        sessionId = "&sessionid=" + record.preConsultationId;
                        url = Md5Util.md5(needSignParams);
                    }
                    long regTime = DateUtil.parseToMillis(record.scheduleTime, "");
                    // The identity number is encrypted to Base64 and then URL-encoded, because
                    // Base64 characters such as '+' and '/' would otherwise break the query
                    // string.
                    String idNO = DesUtil.encryptToBase64String(record.identifyNo);
                    idNO = URLEncoder.encode(idNO);
                    // The page URL combines the hospital's code, the department, the card number,
                    // the encrypted ID, the signature, the optional session and the logged-in
                    // user's name, together with the registration time in milliseconds.
                    String result = "https://inquiry.iflyhealth.com/wx#/official/" + xfCode + "?deptcode=" + record.deptCode +
                            "&device=app&idcard=" + record.cardNo + "&idno=" + idNO + "&sign=" + url + sessionId + "&userid=" + AppApplication.currentUser.loginName + "&regtimestamp=" + regTime;
                    Intent intent = new Intent(getContext(), XFXYWebViewActivity.class);
                    intent.putExtra("url", result);
                    intent.putExtra("from", "ywz");
                    startActivity(intent);
                } else
                    showPurposeDialog(record);
                break;
            case R.id.content:
                Intent intent = new Intent(getContext(), JieyiAppointDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("vo", (JieyiScheduleRecord) item);
                bundle.putInt("type", appointType);
                bundle.putString("from", "history");
                intent.putExtras(bundle);
                // Started through the host activity, so request code 110 and its result are
                // delivered to that activity rather than to this fragment.
                getActivity().startActivityForResult(intent, 110);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Refreshing is fully delegated; with no listener set, a pull-down does nothing here.
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Runs the two purpose lookups off the UI thread for records whose hospital lacks the web
     * service, then hands the merged list to the adapter on the UI thread.
     */
    class QueryPurposeTask extends AsyncTask<Void, Void, List<JieyiScheduleRecord>> {

        public List<JieyiScheduleRecord> records;
        public List<JieyiScheduleRecord> ywz;

        public QueryPurposeTask(List<JieyiScheduleRecord> records, List<JieyiScheduleRecord> ywz) {
            this.records = records;
            this.ywz = ywz;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<JieyiScheduleRecord> doInBackground(Void... params) {
            // For each record, the first request maps the hospital's org code and department to a
            // city department code and health-org code. The second uses these to fetch purposes. A
            // record is changed only if every check passes and at least one purpose comes back;
            // otherwise it is kept as it was.
            for (JieyiScheduleRecord r : records) {
                HashMap<String, String> map = new HashMap<>();
                map.put("hospitalCode", LocalDataUtil.getInstance().getOrgCodeByHospitalCode(r.hospitalCode));
                map.put("registerDeptCode", r.deptCode);
                ResultModel<RegisterInfoModel> result = HttpApiJieyi.postMapList(getContext(), RegisterInfoModel.class, URLUtil.getBaseUrl() + "manageCard/registerInfo/queryCityDept", (HashMap) map, 4);
                if (result.statue == 1 && result.data != null) {
                    if (TextUtils.equals("00000", result.data.getCode())) {
                        if (result.data.getBody() != null) {
                            String cityDeptCode = result.data.getBody().getCityDeptCode();
                            String healthorgCode = result.data.getBody().getHealthOrgCode();
                            map = new HashMap<>();
                            map.put("orgId", healthorgCode);
                            map.put("deptId", cityDeptCode);
                            map.put("unofficialOrgId", r.hospitalCode);
                            ResultModel<PurposeModel> purposeResult = HttpApiJieyi.postMapList(getContext(), PurposeModel.class, URLUtil.getBaseUrl() + "manageCard/registerInfo/queryPurpose", (HashMap) map, 4);
                            if (purposeResult != null && purposeResult.statue == 1 && purposeResult.data != null) {
                                if (TextUtils.equals("00000", purposeResult.data.getCode())) {
                                    if (purposeResult.data.getBody() != null && purposeResult.data.getBody().size() > 0) {
                                        // Setting registerNo from regPayNo together with a
                                        // non-empty purpose list is what makes variant 1 show the
                                        // secondary button for this row.
                                        r.registerNo = r.regPayNo;
                                        r.purpose = purposeResult.data.getBody();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Web-service records are appended after the enriched ones, so on a first load they
            // always appear at the end of the list, whatever order the caller supplied.
            if (ywz != null && ywz.size() > 0)
                records.addAll(ywz);
            return records;
        }

        @Override
        public void onPostExecute(List<JieyiScheduleRecord> list) {
            super.onPostExecute(list);
            // Adds to the adapter that showRecords already cleared, so rows appear only once both
            // lookups have finished for every record.
            getRecyclerAdapter().addAll(list);
        }
    }

    /**
     * Entry point for displaying data, since loadData is empty. It ends the refresh animation and
     * clears existing rows first. Only a first load runs the purpose lookup and reordering; later
     * loads add the list as given. A null or empty list shows the variant's empty text.
     */
    public void showRecords(List<JieyiScheduleRecord> schedules, boolean firstLoad) {
        getRefreshView().onRefreshComplete();
        getRefreshView().hideEmptyView();
        getRecyclerAdapter().clear();
        if (schedules != null && schedules.size() > 0) {
            if (firstLoad) {
                List<JieyiScheduleRecord> records = new ArrayList<>();
                List<JieyiScheduleRecord> ywz = new ArrayList<>();
                for (JieyiScheduleRecord s : schedules) {
                    if (LocalDataUtil.getInstance().isYwzEnabled(s.hospitalCode))
                        ywz.add(s);
                    else
                        records.add(s);
                }
                // The adapter stays empty until this task completes.
                new QueryPurposeTask(records, ywz).execute();
            } else {
                getRecyclerAdapter().addAll(schedules);
            }
        } else {
            getRefreshView().setEmptyView(showEmptyView("暂无记录"));
        }
    }

    public RefreshLisenter refreshListener;

    public void setRefreshListener(RefreshLisenter refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface RefreshLisenter {
        void onRefresh();
    }

    /**
     * The dialog is shown before bindSchedule is called, so binding happens on an already visible
     * dialog.
     */
    public final void showPurposeDialog(JieyiScheduleRecord record){
        if (purposeDialog == null)
            purposeDialog = new ClinicPurposeDialog(getContext());
        purposeDialog.show();
        purposeDialog.bindSchedule(record);
    }


}
