/*
 * Shows a doctor's or department's booking page. It can also list same-day registration slots,
 * when opened from the register source. onCreate reads the intent extras, and onResume picks the
 * mode and then calls initData, which starts GetDataTask. That task's result is filtered and
 * grouped by date and half-day into arrangementGroups. renderWeeks draws a seven-day grid of AM/PM
 * cells from those groups, and bindSlot makes bookable cells open showPointDialog. There each time
 * slot leads to a confirmation screen, and an OK result from that screen closes this page. The
 * header's date picker offers only dates from getAvailableDates, and jumps the grid to the date
 * the user picks.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.datepicker.bizs.calendars.DPCManager;
import com.app.tanklib.datepicker.bizs.decors.DPDecor;
import com.app.tanklib.datepicker.cons.DPMode;
import com.app.tanklib.datepicker.views.DatePicker;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.TimeUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointConfirmActivity;
import com.dallavan.hcn.jieyi.activity.app.cloud.CloudRootConfirmActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDoctor;
import com.dallavan.hcn.jieyi.util.BitmapUtil;
import com.dallavan.hcn.jieyi.util.DataUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.SharePreferenceHelp;
import com.dallavan.hcn.jieyi.util.StringUtils;
import com.dallavan.hcn.jieyi.util.adapter.BaseAdapterHelper;
import com.dallavan.hcn.jieyi.util.adapter.QuickAdapter;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;
import com.dallavan.hcn.jieyi.view.CustomRatingBar;
import com.dallavan.hcn.jieyi.view.SlantedTextView;
import com.dramevan.hlmodule.model.BSAppointmentInfoBean;
import com.dramevan.hlmodule.model.BSPatientBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * All page state lives in plain public fields. Views are bound once in bindViews, and schedule
 * data is kept in arrangementGroups. The activity is itself the click listener for the schedule
 * header row.
 */
public class DoctorActivity1 extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the "dept" extra. Without a doctor, the page requests and titles by this
     * department; with neither set, only register mode can render, because initData then reads
     * arrangements.get(0).
     */
    public JieyiDepartment department;
    /**
     * Taken from the "data" extra. When set, the page is a doctor page and the schedule request
     * carries doctorNo plus the doctor's departmentCode.
     */
    public JieyiDoctor doctor;
    /**
     * Adapter for the register-mode list, filled in onResume from the "arrangement" extra.
     */
    public QuickAdapter<JieyiArrangement> arrangementAdapter;

    public LinearLayout appointLayout;
    public LinearLayout weekLayout;
    public LinearLayout dateLayout;
    public LinearLayout amLayout;
    public LinearLayout pmLayout;
    public RelativeLayout tableMessageLayout;
    public TextView nameText;
    public TextView levelText;
    public TextView synopsisText;
    public TextView goodAtText;
    public TextView dutyText;
    public RoundImageView headerImage;
    public ImageView docHeaderImage;
    public CustomRatingBar ratingBar;
    public AlertDialog dateDialog;
    public DatePicker datePicker;
    public Dialog pointDialog;
    public LinearLayout registerLayout;//当日挂号
    public ListView registerList;   //挂号列表
    public String from;//来源页面，如 register、cloud

    public JieyiCard card;
    public BSAppointmentInfoBean appointmentInfo;
    public BSPatientBean patient;

    /**
     * hospitalCode is read in initData, from "hospitalCode" when a doctor was passed and from
     * "hospitalid" otherwise. It is sent with the schedule request and also chooses the start-date
     * offset.
     */
    public String hospitalCode, sessionId, firstDeptCode;        // 医院代码
    /**
     * Started anew on every onResume through initData. It reads doctor, department, hospitalCode
     * and from, so those must be set before it runs.
     */
    public GetDataTask getDataTask;
    /**
     * selectedView is the highlighted bookable cell, and previousSelectedView is the cell to
     * restore when another one is tapped. bindSlot keeps both in step with selectedArrangements.
     */
    public TextView selectedView, previousSelectedView;
    /**
     * Pixel width for each option in the slot dialog, set only after the dialog's bottom view has
     * been laid out.
     */
    public int numberWidth;
    public boolean hasBookable = false;

    public LinearLineWrapLayout numberLayout;
    /**
     * The screen width is split into eight columns: one label column plus seven day columns. For
     * example, a 1080 px wide screen gives 135 px per cell.
     */
    public int cellWidth = BaseApplication.getWidthPixels() / 8;// 单元格展示区域宽度
    /**
     * Overwritten by renderWeeks with the first shown day (month is 1-based), so the date picker
     * opens on the month currently displayed.
     */
    public int year = 2017, month;
    /**
     * A copy of the group whose cell is highlighted. renderWeeks resets it to null, so a redrawn
     * grid starts with nothing selected.
     */
    public ArrayList<JieyiArrangement> selectedArrangements;
    /**
     * Holds yyyy-M-d strings without leading zeros, rebuilt by getAvailableDates. onDatePicked
     * accepts only values found here.
     */
    public ArrayList<String> dates = new ArrayList<>();// 有号日期
    /**
     * Each inner list holds one date's AM or PM arrangements. When this is null or empty,
     * renderWeeks draws an empty week instead.
     */
    public ArrayList<List<JieyiArrangement>> arrangementGroups;// 号源
    public List<JieyiArrangement> arrangements;//当日挂号号源列表
    public SlantedTextView slantedText;

    /**
     * Stops repeated header taps from opening a second date picker. The dialog's dismiss listener
     * resets it.
     */
    public boolean dateDialogShown = false;
    public boolean pointDialogShown = false;
    /**
     * 12 dp converted to pixels in initData and used as vertical padding on every grid cell.
     */
    public int padding;

    /**
     * Must run after setContentView, since bindViews looks views up by id. onCreate calls it once,
     * before onResume supplies any data.
     */
    public void findView() {
        findActionBar();
        bindViews();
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
        // Each register-mode row shows the date with its translated half-day, and a status chosen
        // by RegisterLogic.isArrangementActive. Inactive rows are greyed. It also shows the
        // registration window from startTime to endTime.
        arrangementAdapter = new QuickAdapter<JieyiArrangement>(this, R.layout.item_doctor_register) {
            @Override
            public void convert(BaseAdapterHelper helper, JieyiArrangement item) {
                helper.setText(R.id.tv_register_date, item.date + " " + JieyiTextUtil.translatePeriod(item.timeDesc));
                if (RegisterLogic.getInstance().isArrangementActive(item)) {
                    helper.setText(R.id.tv_register_statue, "可挂号");
                } else {
                    helper.setTextColor(R.id.tv_register_statue, getResources().getColor(R.color.gray));
                    helper.setText(R.id.tv_register_statue, "停止挂号");
                }
                helper.setText(R.id.tv_register_time, "挂号时间：" + JieyiTextUtil.translatePeriod(item.startTime) + "-" + JieyiTextUtil.translatePeriod(item.endTime));
            }
        };
        // Active state is checked again at click time rather than taken from the row's text.
        // Active rows open AppointConfirmActivity with code 110, and its OK result closes this
        // page in onActivityResult.
        registerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (RegisterLogic.getInstance().isArrangementActive(arrangementAdapter.getItem(position))) {
                    Intent intent = new Intent(context, AppointConfirmActivity.class);
                    intent.putExtra("from", from);
                    intent.putExtra("hospital", arrangementAdapter.getItem(position).hospitalCode);
                    intent.putExtra("arrangement", arrangementAdapter.getItem(position));
                    startActivityForResult(intent, 110);
                } else {
                    showToast("当前时间已停止挂号");
                }
            }
        });
        registerList.setAdapter(arrangementAdapter);
    }

    /**
     * Runs on every onResume, so each return to the page refetches the schedule and rewrites the
     * header texts. In register mode with neither doctor nor department, it relies on onResume
     * having set arrangements first; the last branch reads arrangements.get(0), which fails on a
     * missing or empty list.
     */
    public final void initData() {
        if (doctor != null) {
            hospitalCode = getIntent().getStringExtra("hospitalCode");
        } else {
            hospitalCode = getIntent().getStringExtra("hospitalid");
        }
        // Computed before the task starts, so the cells that renderWeeks later draws get this
        // padding.
        padding= DensityUtil.dip2px(context,12);
        if (doctor != null || department != null) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
            // The doctor's information fills the good-at text, falling back to a placeholder. The
            // same string is split below for the duty line.
            if (doctor != null && !TextUtils.isEmpty(doctor.information)) {
                goodAtText.setText(doctor.information);
            } else {
                goodAtText.setText("暂无");
            }
            if (department != null && !TextUtils.isEmpty(department.information)) {
                synopsisText.setText(department.information);
            } else {
                synopsisText.setVisibility(View.GONE);
            }
            if (doctor != null) {
                if (!TextUtils.isEmpty(doctor.pictureURL)) {
                    // A relative pictureURL is joined to a fixed base and loaded at 400x400, with
                    // the gender icon as placeholder.
                    String url = "https://hospital.example/" + doctor.pictureURL;
                    BitmapUtil.loadImage(context,docHeaderImage, url, R.drawable.icon_doc_gender, 400, 400);
                } else {
                    docHeaderImage.setImageResource(R.drawable.icon_doc_gender);
                }
                nameText.setText(doctor.doctorName);
                levelText.setText(doctor.doctorRank);
                if (!TextUtils.isEmpty(doctor.information)) {
                    // The part after the first "|" becomes the duty line; for example "a|b" shows
                    // "b 居委家庭医生". Text without "|" hides the line.
                    String[] texts = doctor.information.split("\\|");
                    if (texts != null && texts.length >= 2) {
                        dutyText.setText(texts[1] + " 居委家庭医生");
                    } else {
                        dutyText.setVisibility(View.GONE);
                    }
                } else {
                    dutyText.setVisibility(View.GONE);
                }
            } else {
                // Department page: generic image, department title as the name, and no rank or
                // duty line.
                docHeaderImage.setImageResource(R.drawable.appoint_by_hs);
                nameText.setText(department.title);
                levelText.setVisibility(View.GONE);
                dutyText.setVisibility(View.GONE);
            }
        } else {
            // Register mode without doctor or department: the name comes from the first passed
            // arrangement's department.
            docHeaderImage.setImageResource(R.drawable.appoint_by_hs);
            nameText.setText(arrangements.get(0).departmentName);
            levelText.setVisibility(View.GONE);
            dutyText.setVisibility(View.GONE);
            ratingBar.srcBar.setRating(5);
        }
    }

    /**
     * Both confirmation screens, code 110 for ordinary and 120 for cloud, close this page when
     * they return RESULT_OK, passing RESULT_OK on to this page's caller. Any other result leaves
     * the page open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 110:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 120:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The header row opens the date picker only when schedule groups exist; otherwise a toast
     * reports no further schedule. dateDialogShown blocks a second picker until the first is
     * dismissed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_table_message:
                if (arrangementGroups == null || arrangementGroups == null || arrangementGroups.size() <= 0) {
                    Toast.makeText(DoctorActivity1.this, "暂无更多排班信息", Toast.LENGTH_SHORT).show();
                } else {
                    if(!dateDialogShown){
                        dateDialogShown = true;
                        showDatePicker();
                    }

                }
                break;
        }
    }

    /**
     * Every extra is read before findView. An empty sessionId is written when the extra is
     * missing, so an earlier stored value does not carry over into this page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor1);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            card = (JieyiCard) intent.getSerializableExtra("card");
            doctor = (JieyiDoctor) intent.getSerializableExtra("data");
            department = (JieyiDepartment) intent.getSerializableExtra("dept");
            firstDeptCode = intent.getStringExtra("firstDeptCode");
            sessionId = getIntent().getStringExtra("sessionId");
            if (!TextUtils.isEmpty(sessionId)) {
                SharePreferenceHelp.putDefaultString(this, "sessionId", sessionId);
            }else {
                SharePreferenceHelp.putDefaultString(this, "sessionId", "");
            }
            appointmentInfo = (BSAppointmentInfoBean) intent.getSerializableExtra("info");
            patient = (BSPatientBean) intent.getSerializableExtra("patient");
        }
        findView();
    }

    /**
     * A from value of "register" shows the same-day list built from the "arrangement" extra. Any
     * other value shows the week grid, titled as a doctor or department page, with the slanted
     * label shown when the doctor has a patient. initData runs last, so arrangements is already
     * set when it reads it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.equals(from, "register")) {
            arrangements = (List<JieyiArrangement>) getIntent().getSerializableExtra("arrangement");
            actionBar.setTitle("当日挂号");
            registerLayout.setVisibility(View.VISIBLE);
            appointLayout.setVisibility(View.GONE);
            arrangementAdapter.setData(arrangements);
            setListViewHeight(registerList);
        } else {
            registerLayout.setVisibility(View.GONE);
            appointLayout.setVisibility(View.VISIBLE);
            if (doctor != null) {
                actionBar.setTitle("医生主页");
                if (doctor.patient != null) {
                    slantedText.setVisibility(View.VISIBLE);
                }
            } else {
                actionBar.setTitle("科室预约");
            }
        }
        initData();
    }

    /**
     * 添加时间表头
     */
    public void addTimeHeaders() {
        // Builds the first, label column: blank cells in the weekday and date rows, and fixed
        // 上午/下午 labels in the AM and PM rows. The seven day columns are appended after it. Each
        // view is styled after addView, because setCellStyle edits the layout params that the
        // parent assigns.
        final TextView positionText = new TextView(context);
        weekLayout.addView(positionText);
        setCellStyle(positionText);

        final TextView dateText = new TextView(context);
        dateLayout.addView(dateText);
        setCellStyle(dateText);

        final TextView positionText1 = new TextView(context);
        positionText1.setText("上午");
        positionText1.setTextColor(getResources().getColor(R.color.gray_text));
        positionText1.setBackgroundResource(R.drawable.pubappoint_white_corners);
        amLayout.addView(positionText1);
        positionText1.setPadding(0,padding,0,padding);
        setCellStyle(positionText1);

        final TextView positionText2 = new TextView(context);
        positionText2.setText("下午");
        positionText2.setTextColor(getResources().getColor(R.color.gray_text));
        positionText2.setBackgroundResource(R.drawable.pubappoint_white_corners);
        pmLayout.addView(positionText2);
        positionText2.setPadding(0,padding,0,padding);
        setCellStyle(positionText2);
    }

    /**
     * Rebuilds dates from arrangementGroups, which must be non-null; onClick checks this before
     * the picker calls here. Each group's yyyy-MM-dd date is turned into yyyy-M-d without leading
     * zeros, and the AM and PM groups of one day collapse to a single entry.
     */
    public ArrayList getAvailableDates() {
        if (dates == null) {
            dates = new ArrayList<>();
        } else {
            dates.clear();
        }
        for (List<JieyiArrangement> slotArrangement : arrangementGroups) {
            JieyiArrangement arrangement = slotArrangement.get(0);
            String date = DateUtil.convertDatePattern(arrangement.date, "yyyy-MM-dd", "yyyy-M-d");
            if (!dates.contains(date)) {
                dates.add(date);
            }
        }
        //说明：对dates里的日期进行二次处理，判断这一天之内总号源和剩余号源都为0，表示这一天的排班都停了，不能进行预约的。
        if (dates.size() > 0) {
            // A day is dropped only when its summed total and summed available are both zero. For
            // example, AM 0/0 plus PM 0/0 removes the day, but PM total 20 with 0 available keeps
            // it as full rather than stopped.
            ArrayList<String> deleteDate = new ArrayList<>();
            int dayTotal = 0;
            int dayAvailable = 0;
            for (int i = 0; i < dates.size(); i++) {
                ArrayList<JieyiArrangement> datePositions = getArrangementsByDate(dates.get(i));
                if (datePositions.size() > 0) {
                    dayTotal = sumTotal(datePositions);
                    dayAvailable = sumAvailable(datePositions);
                    if (dayTotal == 0 && dayAvailable == 0) {
                        deleteDate.add(dates.get(i));
                    }
                }
            }
            // Removal waits until after the index loop, so deleting entries cannot shift positions
            // still being visited.
            if (deleteDate.size() > 0) {
                for (String date : deleteDate) {
                    dates.remove(date);
                }
            }
        }
        return dates;
    }

    public final void bindViews() {
        dutyText = (TextView) findViewById(R.id.tv_duty);
        weekLayout = (LinearLayout) findViewById(R.id.weekLay);
        dateLayout = (LinearLayout) findViewById(R.id.dateLay);
        amLayout = (LinearLayout) findViewById(R.id.aLay);
        pmLayout = (LinearLayout) findViewById(R.id.pLay);
        tableMessageLayout = (RelativeLayout) findViewById(R.id.rl_table_message);
        nameText = (TextView) findViewById(R.id.tv_name);
        levelText = (TextView) findViewById(R.id.tv_level);
        synopsisText = (TextView) findViewById(R.id.tv_synopsis);
        goodAtText = (TextView) findViewById(R.id.tv_good_at);
        headerImage = (RoundImageView) findViewById(R.id.iv_header);
        docHeaderImage = (ImageView) findViewById(R.id.iv_doc_header);
        ratingBar = (CustomRatingBar) findViewById(R.id.ratingBar);
        tableMessageLayout.setOnClickListener(this);

        appointLayout = (LinearLayout) findViewById(R.id.ll_appoint);
        registerLayout = (LinearLayout) findViewById(R.id.ll_register);
        registerList = (ListView) findViewById(R.id.lv_register);
        slantedText = (SlantedTextView) findViewById(R.id.slv_txt);

    }

    /**
     * 异步请求号源数据处理
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiArrangement>>> {
        /**
         * Fetches arrangements off the main thread, then rebuilds arrangementGroups and redraws
         * the grid on the main thread.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // No progress dialog is shown once the activity is finishing.
            if (!isFinishing()) {
                showProgressDialog();
            }
        }

        @Override
        public ResultModel<ArrayList<JieyiArrangement>> doInBackground(Void... params) {
            // Doctor pages send doctorNo and the doctor's departmentCode, while department pages
            // send only department.code. initData starts the task only when one of them exists,
            // since the else branch dereferences department.
            HashMap<String, Object> map = new HashMap<>();
            if (doctor != null) {
                map.put("doctorNo", doctor.doctorNo);
                map.put("departmentCode", doctor.departmentCode);
            } else {
                map.put("departmentCode", department.code);
            }
            map.put("hospitalCode", hospitalCode);
            Date nowDate = new Date();
            // The start offset is +2 days for the hospital code compared here, today for the cloud
            // source, and +1 day otherwise. onPostExecute repeats the same three offsets, so the
            // first grid column matches the query start.
            if (TextUtils.equals(hospitalCode, "747272143")) {
                String startDate = DateUtil.addAndFormat(nowDate, "d", 2, "yyyy-MM-dd");
                //该医院特殊处理，起始日期为当前日期+2天
                map.put("begin", startDate);
            } else if (TextUtils.equals(from, "cloud")) {
                //包含当天号源
                String startDate = DateUtil.formatWithPattern(nowDate, "yyyy-MM-dd");
                map.put("begin", startDate);
            } else {
                String startDate = DateUtil.addAndFormat(nowDate, "d", 1, "yyyy-MM-dd");
                map.put("begin", startDate);
            }
            // The end is computed independently of the start: tomorrow plus two months. So
            // fetching on day D asks for slots through D+1 two months later.
            Date nextDate = DateUtil.addToDate(nowDate, "d", 1);
            String endDate = DateUtil.addAndFormat(nextDate, "M", 2, "yyyy-MM-dd");
            map.put("end", endDate);
            // Posts the map to the schedule/arrangements endpoint and parses the list into
            // JieyiArrangement objects inside a ResultModel.
            return HttpApiJieyi.requestMapModelWithCls(context, JieyiArrangement.class, "schedule/arrangements", map);
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiArrangement>> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // statue 1 counts as success. Any other status toasts and sets arrangementGroups to
            // null, while a null result only toasts and leaves groups from an earlier load in
            // place.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        ArrayList<JieyiArrangement> arrangements1 = new ArrayList<>();
                        Date now = new Date();
                        for (JieyiArrangement arrangement : result.list) {
                            // Arrangements with an empty arrangementCode are discarded in every
                            // mode.
                            if (!StringUtils.isEmpty(arrangement.arrangementCode)) {
                                //来源是云首诊的时候 需要判断出诊时间 不能是过了的时间
                                if (TextUtils.equals(from, "cloud")) {
                                    // 解析出诊结束时间
                                    String aat = arrangement.date + " " + arrangement.endTime;
                                    // For the cloud source, date and endTime are joined as
                                    // "yyyy-MM-dd HH:mm:ss". A slot is kept only if that end
                                    // moment is now or later, and an unparseable value drops the
                                    // slot.
                                    Date date = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", aat);
                                    if (date != null) {
                                        if (date.compareTo(now) >= 0) {
                                            arrangements1.add(arrangement);
                                        }
                                    }
                                } else {
                                    arrangements1.add(arrangement);
                                }
                            }
                        }
                        // Groups are replaced only when something survived filtering. A success
                        // whose list is empty or fully filtered keeps whatever arrangementGroups
                        // held before.
                        if (arrangements1.size() > 0) {
                            List<ArrayList<JieyiArrangement>> groupedArrangements = groupByDate(arrangements1);
                            if (arrangementGroups != null) {
                                arrangementGroups.clear();
                            } else {
                                arrangementGroups = new ArrayList<>();
                            }
                            arrangementGroups.addAll(groupedArrangements);
                        }
                    }
                    ratingBar.srcBar.setRating(5);
                } else {
                    Toast.makeText(context, "暂无号源", Toast.LENGTH_SHORT).show();
                    arrangementGroups = null;
                }
            } else {
                Toast.makeText(context, "暂无号源", Toast.LENGTH_SHORT).show();
            }
            // The grid is drawn in every outcome; with no groups, renderWeeks falls back to an
            // empty week.
            Date now = new Date();
            if (TextUtils.equals(hospitalCode, "747272143")) {
                Date now1 = DateUtil.addToDate(now, "d", 2);
                renderWeeks(now1);
            } else if (TextUtils.equals(from, "cloud")) {
                renderWeeks(now);
            } else {
                Date now1 = DateUtil.addToDate(now, "d", 1);
                renderWeeks(now1);
            }
        }
    }

    /**
     * 显示日期选择控件
     */
    public void showDatePicker() {
        // A new dialog and DatePicker are built on every open. getAvailableDates supplies the
        // decorated days, so only days with open or full slots get a circle, and the picker starts
        // on the month that renderWeeks last showed.
        dateDialog = new AlertDialog.Builder(context).setCancelable(true).create();
        dateDialog.show();
        datePicker = new DatePicker(context);
        DPCManager.getInstance().setDecorBG(getAvailableDates());
        datePicker.initCircle(DPCManager.getInstance().yearAndMonths);
        datePicker.setDate(year, month);
        datePicker.setDPDecor(new DPDecor() {
            @Override
            public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                // Draws a filled circle centred in each decorated day cell, with a diameter equal
                // to the cell width.
                paint.setColor(0x901FAC8C);
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2f, paint);
            }
        });
        datePicker.setMode(DPMode.SINGLE);
        datePicker.setFestivalDisplay(false);
        datePicker.setHolidayDisplay(false);
        datePicker.setTodayDisplay(true);
        datePicker.setDeferredDisplay(false);
        // Closing from inside the picker dismisses the dialog, which fires the dismiss listener
        // that clears dateDialogShown.
        datePicker.setOnPickedCloseListener(new DatePicker.OnPickedCloseListener() {
            @Override
            public void onPickedClose() {
                dateDialog.dismiss();
            }
        });
        datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                // Only strings present in dates are accepted, and they come in yyyy-M-d form. A
                // 10-character value parses as yyyy-MM-dd. A 9-character value whose last dash is
                // not at index 8, such as a one-digit month with a two-digit day, parses as
                // yyyy-M-dd. Any other length parses as yyyy-M-d. The parsed day becomes the
                // grid's first column.
                if (dates.contains(date)) {
                    int len = date.length();
                    String pattern = "";
                    if (len == 9) {
                        if (date.lastIndexOf("-") == 8) {
                            pattern = "yyyy-MM-d";
                        } else {
                            pattern = "yyyy-M-dd";
                        }
                    } else if (len == 10) {
                        pattern = "yyyy-MM-dd";
                    } else {
                        pattern = "yyyy-M-d";
                    }
                    Date picked = DateUtil.parseDateWithPattern(pattern, date);
                    renderWeeks(picked);
                    dateDialog.dismiss();
                } else {
                    Toast.makeText(context, "无号源！请选择有号源的日期", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateDialog.getWindow().setContentView(datePicker, lp);
        dateDialog.getWindow().setGravity(Gravity.CENTER);
        // Clearing the flag here covers every way of closing: a picked date, the picker's close
        // action, or cancelling the dialog.
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dateDialogShown = false;
            }
        });
    }

    /**
     * 通过日期返回当天号源列表
     */
    public ArrayList<JieyiArrangement> getArrangementsByDate(String date) {
        // Collects all arrangements from groups whose first element's date, turned from yyyy-MM-dd
        // into yyyy-M-d, equals the given string. getAvailableDates passes strings built the same
        // way, so they compare exactly.
        ArrayList<JieyiArrangement> arrangements = new ArrayList<>();
        for (List<JieyiArrangement> arrangementgroup : arrangementGroups) {
            String pattern = "yyyy-M-d";
            JieyiArrangement arrangement = arrangementgroup.get(0);
            if (TextUtils.equals(date, DateUtil.convertDatePattern(arrangement.date, "yyyy-MM-dd", pattern))) {
                arrangements.addAll(arrangementgroup);
            }
        }
        return arrangements;
    }

    /**
     * 生成日历
     *
     * @param date 日期
     */
    public void renderWeeks(Date date) {
        // Redraws the grid for seven days starting at date. A null date only clears the selection
        // and leaves the old cells in place. Otherwise all four rows are emptied first, so cells
        // never pile up across calls.
        selectedArrangements = null;
        if (date == null) {
            return;
        }
        GregorianCalendar greCalTwo = new GregorianCalendar();
        greCalTwo.setTime(date);
        // Stored so the date picker opens on this month.
        year = greCalTwo.get(Calendar.YEAR);
        month = greCalTwo.get(Calendar.MONTH) + 1;
        weekLayout.removeAllViews();
        dateLayout.removeAllViews();
        amLayout.removeAllViews();
        pmLayout.removeAllViews();
        addTimeHeaders();
        // Without schedule data, the header column is followed by seven blank day columns.
        if (arrangementGroups == null || arrangementGroups == null || arrangementGroups.size() <= 0) {
            renderEmptyWeek(date);
            return;
        }

        // If initData left the name blank, it is filled from the first group: department name
        // first, then doctor name.
        if (TextUtils.isEmpty(nameText.getText().toString())) {
            List<JieyiArrangement> slotArrangement = arrangementGroups.get(0);
            if (slotArrangement != null && slotArrangement.size() > 0) {
                JieyiArrangement arrangement = slotArrangement.get(0);
                if (!TextUtils.isEmpty(arrangement.departmentName)) {
                    nameText.setText(arrangement.departmentName);
                } else if (!TextUtils.isEmpty(arrangement.doctorName)) {
                    nameText.setText(arrangement.doctorName);
                }
            }
        }
        // Each iteration adds exactly one cell to each of the four rows, keeping the columns
        // aligned under cellWidth.
        for (int i = 0; i < 7; i++) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(date);
            cal.add(Calendar.DATE, i);

            TextView weekText = new TextView(context);
            weekText.setText(TimeUtil.getWeekOfDateText(cal.getTime()));
            weekText.setTextColor(getResources().getColor(R.color.black_text));
            weekLayout.addView(weekText);
            setCellStyle(weekText);

            TextView dateText = new TextView(context);
            dateText.setText(DateUtil.formatMillis(DateUtil.monthDayFormat, cal.getTimeInMillis()));
            dateText.setTextColor(getResources().getColor(R.color.black_text));
            dateLayout.addView(dateText);
            setCellStyle(dateText);

            // Fetches this day's AM and PM groups from arrangementGroups.
            ArrayList<List<JieyiArrangement>> grouped = getArrangementGroupsForDate(cal.getTime());

            if (grouped != null && grouped.size() > 0) {
                // isAm and isPm record whether the day got a real cell in each row; a missing one
                // gets a blank placeholder through bindSlot(null). groupByDate yields at most one
                // AM and one PM group per date string, so a day normally adds one cell per row.
                Boolean isAm = false;
                Boolean isPm = false;
                for (List<JieyiArrangement> arrangements : grouped) {
                    int timeflag;
                    JieyiArrangement arrangement = arrangements.get(0);
                    // The half-day comes from the AM/PM timeDesc label when present, otherwise
                    // from getAmPmFlag on startTime. Only flags 0 and 1 produce a cell here.
                    if (TextUtils.equals(arrangement.timeDesc, "AM")) {
                        timeflag = 0;
                    } else if (TextUtils.equals(arrangement.timeDesc, "PM")) {
                        timeflag = 1;
                    } else {
                        timeflag = DateUtil.getAmPmFlag(arrangement.startTime, "HH:mm:ss");
                    }
                    if (timeflag == 0) {
                        isAm = true;
                        TextView amTextOrder = new TextView(context);
                        bindSlot(amTextOrder, arrangements);
                        amLayout.addView(amTextOrder);
                        setCellStyle(amTextOrder);

                    } else if (timeflag == 1) {
                        isPm = true;
                        TextView pmTextOrder = new TextView(context);
                        bindSlot(pmTextOrder, arrangements);
                        pmLayout.addView(pmTextOrder);
                        setCellStyle(pmTextOrder);
                    }
                }
                if (!isAm) {
                    TextView amText = new TextView(context);
                    bindSlot(amText, null);
                    amLayout.addView(amText);
                    setCellStyle(amText);
                }

                if (!isPm) {
                    TextView pmText = new TextView(context);
                    bindSlot(pmText, null);
                    pmLayout.addView(pmText);
                    setCellStyle(pmText);
                }

            } else {
                TextView amText = new TextView(context);
                bindSlot(amText, null);
                amLayout.addView(amText);
                setCellStyle(amText);

                TextView pmText = new TextView(context);
                bindSlot(pmText, null);
                pmLayout.addView(pmText);
                setCellStyle(pmText);
            }
        }
        //执行完成，把日历向后翻一周
        greCalTwo.add(Calendar.DATE, 7);
    }

    /**
     * 获取指定日期的排班
     *
     * @param date 日期
     */
    public ArrayList<List<JieyiArrangement>> getArrangementGroupsForDate(Date date) {
        // Matches groups to a calendar day by converting the first element's date with a
        // "yyyy-MM-dd HH:mm:ss" input pattern into yyyy-M-d, then comparing it with date formatted
        // by DateUtil.dateFormat. A null conversion never matches. arrangementGroups must be
        // non-null, which renderWeeks checks before calling.
        ArrayList<List<JieyiArrangement>> daygroup = new ArrayList<>();
        for (List<JieyiArrangement> slotgroup : arrangementGroups) {
            String datestr = slotgroup.get(0).date;
            datestr = DateUtil.convertDatePattern(datestr, "yyyy-MM-dd HH:mm:ss", "yyyy-M-d");
            if (datestr != null && datestr.equals(DateUtil.formatMillis(DateUtil.dateFormat, date.getTime()))) {
                daygroup.add(slotgroup);
            }
        }
        return daygroup;
    }

    /**
     * Sizes the list to show every row without scrolling. Each row view is built and measured
     * unconstrained, the heights are summed, and a divider is added between each pair of rows. For
     * example, three 100 px rows with a 2 px divider give 304 px.
     */
    public final void setListViewHeight(ListView lv) {
        ListAdapter la = lv.getAdapter();
        if (la == null) {
            return;
        }
        int h = 0;
        int len = la.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = la.getView(i, null, lv);// 计算子项View 的宽高
            listItem.measure(0, 0);
            h += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        lp.height = h + (lv.getDividerHeight() * (la.getCount() - 1));
        lv.setLayoutParams(lp);
    }

    /**
     * Splits arrangements by raw date string and half-day. Dates keep their first-seen order, and
     * each date's AM list comes before its PM list, with empty lists skipped. Every date scans the
     * full input, so the cost is dates times arrangements.
     */
    public final List<ArrayList<JieyiArrangement>> groupByDate(ArrayList<JieyiArrangement> arrangements) {
        List<String> dates = new ArrayList<>();
        List<ArrayList<JieyiArrangement>> groups = new ArrayList<>();
        for (JieyiArrangement a : arrangements) {
            if (!dates.contains(a.date)) {
                dates.add(a.date);
            }
        }

        for (String date : dates) {
            ArrayList<JieyiArrangement> groupAm = new ArrayList<>();
            ArrayList<JieyiArrangement> groupPm = new ArrayList<>();
            for (JieyiArrangement arrangement : arrangements) {
                if (date.equals(arrangement.date)) {
                    if (TextUtils.equals(arrangement.timeDesc, "AM")) {
                        groupAm.add(arrangement);
                    } else if (TextUtils.equals(arrangement.timeDesc, "PM")) {
                        groupPm.add(arrangement);
                    } else {
                        // With no AM/PM label, a flag of 0 from startTime means morning, and any
                        // other flag puts the slot in the afternoon list.
                        int flag = DateUtil.getAmPmFlag(arrangement.startTime, "HH:mm:ss");
                        if (flag == 0) {
                            groupAm.add(arrangement);
                        } else {
                            groupPm.add(arrangement);
                        }
                    }
                }
            }
            if (groupAm.size() > 0) {
                groups.add(groupAm);
            }
            if (groupPm.size() > 0) {
                groups.add(groupPm);
            }
        }
        return groups;
    }

    /**
     * 午别单元格样式
     */
    public void setCellStyle(TextView view) {
        // Fixes the width to cellWidth so every row's columns line up, while the height wraps the
        // content. The view must already be in a parent, since getLayoutParams is null before
        // addView.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = cellWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
    }

    /**
     * 空号源绑定上午和下午
     */
    public void renderEmptyWeek(Date startDate) {
        // Used when there is no schedule: seven columns of date and weekday text with blank AM/PM
        // cells. The calendar advances only from the second pass, so column i shows startDate plus
        // i days, matching the weekday offset i.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(startDate);

        for (int i = 0; i < 7; i++) {
            if (i != 0) {
                cal.add(Calendar.DATE, 1);
            }
            TextView textView = new TextView(context);
            textView.setText(DateUtil.formatMillis(DateUtil.monthDayFormat, cal.getTimeInMillis()));
            textView.setTextColor(getResources().getColor(R.color.black_text));
            dateLayout.addView(textView);
            setCellStyle(textView);

            TextView weekTextView = new TextView(context);
            weekTextView.setText(TimeUtil.getWeekOfDateText(startDate, i));
            weekTextView.setTextColor(getResources().getColor(R.color.black_text));
            weekLayout.addView(weekTextView);
            setCellStyle(weekTextView);

            TextView amTextView = new TextView(context);
            bindSlot(amTextView, null);
            amLayout.addView(amTextView);
            setCellStyle(amTextView);

            TextView pmTextView = new TextView(context);
            bindSlot(pmTextView, null);
            pmLayout.addView(pmTextView);
            setCellStyle(pmTextView);
        }
    }

    /**
     * 获取总号源数
     */
    public final int sumTotal(List<JieyiArrangement> arrangements) {
        // Sums total over a group. Together with sumAvailable it decides whether a cell reads
        // stopped, full or bookable.
        int total = 0;
        for (JieyiArrangement arrangement : arrangements) {
            total += arrangement.total;
        }
        return total;
    }

    /**
     * 获取剩余号源数
     */
    public final int sumAvailable(List<JieyiArrangement> arrangements) {
        // Sums the remaining count over a group of arrangements.
        int available = 0;
        for (JieyiArrangement arrangement : arrangements) {
            available += arrangement.available;
        }
        return available;
    }

    /**
     * 预约按钮绑定点击事件，按号源情况显示停诊、约满或预约
     */
    public void bindSlot(TextView timeTextView, final List<JieyiArrangement> arrangements) {
        // Styles a grid cell from its group. Total and available both 0 reads 停诊, and total above
        // 0 with nothing available reads 约满. For example, total 10 with 3 available is bookable,
        // while total 10 with 0 available is full. Only bookable cells get a click handler, and a
        // null group gives a blank white cell.
        timeTextView.setPadding(0,padding,0,padding);
        if (arrangements != null) {
            int total = sumTotal(arrangements);
            int available = sumAvailable(arrangements);
            if (total == 0 && available == 0) {
                timeTextView.setTextColor(getResources().getColor(R.color.gray_text));
                timeTextView.setText("停诊");
                timeTextView.setBackgroundResource(R.drawable.pubappoint_gray_shape);
            } else if (total > 0 && available <= 0) {
                timeTextView.setTextColor(getResources().getColor(R.color.gray_text));
                timeTextView.setText("约满");
                timeTextView.setBackgroundResource(R.drawable.pubappoint_gray_shape);
            } else {
                hasBookable = true;
                timeTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                timeTextView.setText("预约");
                timeTextView.setBackgroundResource(R.drawable.pubappoint_numbg_new);
                timeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 判断选择位置与已选择位置是否相等，是则关闭，否则打开
                        if (selectedArrangements != null && selectedArrangements.equals(arrangements)) {
                            // The tapped group matches the stored copy by content, so a second tap
                            // on the highlighted cell clears the selection and restores its look
                            // without opening the dialog.
                            selectedArrangements = null;
                            previousSelectedView = null;
                            selectedView.setBackgroundResource(R.drawable.pubappoint_gray_shape_new);
                            selectedView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            // The new cell is highlighted and the previous one restored. The group
                            // is then copied into selectedArrangements, and the slot dialog opens
                            // with the first arrangement's price.
                            selectedView = (TextView) v;
                            selectedView.setBackgroundResource(R.drawable.pubappoint_orange_corners);
                            selectedView.setTextColor(getResources().getColor(R.color.white));
                            if (previousSelectedView != null) {
                                previousSelectedView.setBackgroundResource(R.drawable.pubappoint_gray_shape_new);
                                previousSelectedView.setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                            if (selectedArrangements != null) {
                                selectedArrangements.clear();
                            } else {
                                selectedArrangements = new ArrayList<>();
                            }
                            selectedArrangements.addAll(arrangements);
                            if (selectedView != null) {
                                previousSelectedView = selectedView;
                            }
                            showPointDialog(selectedArrangements, selectedArrangements.get(0).price);
                        }
                    }
                });
            }
        } else {
            timeTextView.setBackgroundResource(R.drawable.pubappoint_white_corners);
        }
    }

    /**
     * 点击预约按钮显示弹窗
     * 底部有号源
     */
    public final void showPointDialog(final List<JieyiArrangement> arrangementList, String price) {
        // Builds a full-screen dialog for one half-day. The header line reads selectedArrangements
        // rather than arrangementList, so bindSlot fills the selection before calling this. The
        // 上午/下午 label follows the same timeDesc-then-startTime rule as groupByDate.
        pointDialog = new Dialog(context, R.style.dialog_fullscreen);
        pointDialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_point, null);
        numberLayout = (LinearLineWrapLayout) view.findViewById(R.id.linearLineWrapLayout);
        final View v_bottom = view.findViewById(R.id.v_bottom);
        TextView txt_examine_pay = (TextView) view.findViewById(R.id.tv_examine_pay);
        TextView txt_time = (TextView) view.findViewById(R.id.tv_time);
        if (selectedArrangements != null) {
            String time = "";
            String datestr = selectedArrangements.get(0).date;
            if (TextUtils.equals(selectedArrangements.get(0).timeDesc, "AM")) {
                time = "上午";
            } else if (TextUtils.equals(selectedArrangements.get(0).timeDesc, "PM")) {
                time = "下午";
            } else {
                int flag = DateUtil.getAmPmFlag(selectedArrangements.get(0).startTime, "HH:mm:ss");
                if (flag == 0) {
                    time = "上午";
                } else {
                    time = "下午";
                }
            }
            // The weekday comes from the E pattern, and the date is reduced to yyyy-MM-dd; both
            // are then joined with the half-day using double spaces.
            String week = DateUtil.convertDatePattern(datestr, "yyyy-MM-dd", "E");
            datestr = DateUtil.convertDatePattern(datestr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            datestr = datestr + "  " + week + "  " + time;
            txt_time.setText(datestr);
        }
        // An empty price shows 0.00元; otherwise the price is parsed as a BigDecimal and formatted
        // by DataUtil.
        if (TextUtils.isEmpty(price)) {
            txt_examine_pay.setText("0.00元");
        } else {
            txt_examine_pay.setText(DataUtil.formatDecimal(DataUtil.parseBigDecimal(price)) + "元");
        }
        // v_bottom has zero width until layout, so building the options is posted to run
        // afterwards. Each option is 200 px narrower than that view.
        v_bottom.post(new Runnable() {
            @Override
            public void run() {
                numberWidth = v_bottom.getWidth() - 200;
                showTimeSlots(arrangementList);
            }
        });
        view.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pointDialog.dismiss();
            }
        });
        // The dialog content spans the full screen width, with its height wrapping the content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                BaseApplication.getWidthPixels(), ViewGroup.LayoutParams.WRAP_CONTENT);
        pointDialog.setContentView(view, lp);
        pointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pointDialogShown = false;
            }
        });
    }

    /**
     * 弹窗详细号源数据处理
     */
    public void showTimeSlots(List<JieyiArrangement> arrangements) {
        // Fills the dialog with one option per arrangement, showing start and end time as HH:mm
        // and the remaining count. Slots with available at or below 0 are greyed but stay
        // clickable, and tapping them only shows a toast.
        numberLayout.removeAllViews();
        if (arrangements != null && arrangements.size() > 0) {
            for (final JieyiArrangement ar : arrangements) {
                LinearLayout optionView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pubappoint_num, null);
                optionView.setLayoutParams(new ViewGroup.LayoutParams(numberWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                final String startTime = DateUtil.convertDatePattern(ar.startTime, "HH:mm:ss", "HH:mm");
                final String endTime = DateUtil.convertDatePattern(ar.endTime, "HH:mm:ss", "HH:mm");
                TextView timeText = (TextView) optionView.findViewById(R.id.time);
                TextView numText = (TextView) optionView.findViewById(R.id.num);
                timeText.setText(startTime + "-" + endTime);
                numText.setText("余" + ar.available);
                if (ar.available <= 0) {
                    View monthTests = optionView.findViewById(R.id.rl_popup);
                    monthTests.setBackground(getResources().getDrawable(R.drawable.gray_back));
                    timeText.setTextColor(getResources().getColor(R.color.gray_text));
                    numText.setTextColor(getResources().getColor(R.color.gray_text));
                }
                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the login and identity checks, so failing
                        // either leaves the user on the grid with the cell still highlighted.
                        pointDialog.dismiss();
                        if (!checkLogin(v)) {
                            return;
                        }
                        if (!checkUserIdentified()) {
                            return;
                        }
                        if (ar.available <= 0) {
                            Toast.makeText(DoctorActivity1.this, "该时段无号！", Toast.LENGTH_SHORT).show();
                        } else {
                            // 跳转到预约确认页面，传递医院、部门、排班对象
                            Intent intent = new Intent(context, AppointConfirmActivity.class);
                            intent.putExtra("dept", department);
                            intent.putExtra("doctor", doctor);
                            intent.putExtra("from", from);
                            intent.putExtra("arrangement", ar);
                            intent.putExtra("hospital", hospitalCode);
                            intent.putExtra("firstDeptCode", firstDeptCode);
                            // The cloud source also sends card, info and patient, and goes to
                            // CloudRootConfirmActivity with code 120. Other sources go to
                            // AppointConfirmActivity with 110. setClass replaces the class given
                            // to the Intent constructor.
                            if (TextUtils.equals(from, "cloud")) {
                                intent.putExtra("card", card);
                                intent.putExtra("info", appointmentInfo);
                                intent.putExtra("patient", patient);
                                intent.setClass(context, CloudRootConfirmActivity.class);
                                startActivityForResult(intent, 120);

                            } else {
                                intent.setClass(context, AppointConfirmActivity.class);
                                startActivityForResult(intent, 110);
                            }
                        }
                    }
                });
                numberLayout.addView(optionView);
            }
        }
    }
}
