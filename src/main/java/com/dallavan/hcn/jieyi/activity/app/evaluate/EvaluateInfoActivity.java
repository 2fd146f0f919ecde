/*
 * Lets the user rate a visit with stars and a text comment, then posts the rating to the server.
 * onCreate reads a JieyiScheduleRecord from the "appoint" extra and sets mode from it: 0 when a
 * record is present, 1 when it is absent. It then binds the views, attaches listeners, fills the
 * header from the record and adds one rating row. The fields score and commentText are shared
 * state. The rating listener and the submit click write them on the UI thread, and SubmitTask
 * reads them in the background to build the request map.
 */
package com.dallavan.hcn.jieyi.activity.app.evaluate;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.FilterEmoji2;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import java.util.HashMap;
import java.util.List;

public class EvaluateInfoActivity extends BaseActivity {


    /**
     * Root view; setListeners gives it a touch listener that hides the soft keyboard.
     */
    public View mainView;
    /**顶部布局*/
    public LinearLayout topAppointLayout;
    public LinearLayout docNameLayout;
    public RelativeLayout topAskLayout;
    public TextView docNameView, deptNameView, orgNameView, regTimeView;
    public TextView askTimeView, askDocNameView, noteView;

    /**中间评分布局*/
    public LinearLayout evaluateLayout, evaluateAddLayout;

    /**第一次评价内容*/
    public LinearLayout firstContentLayout;
    public TextView firstContentView;


    /**评论*/
    public LinearLayout contentLayout;
    public EditText contentEdit;
    public TextView contentNumView;

    /**追评*/
    public LinearLayout addContentLayout;
    public LinearLayout addContentBox;
    public EditText addContentEdit;
    public TextView addContentNumView;
    public TextView addContentView;

    /**
     * Record passed in through the "appoint" extra; null puts the screen in mode 1.
     */
    public JieyiScheduleRecord scheduleRecord;
    public String typeCode;

    /**
     * Filled by the submit click just before SubmitTask starts, so doInBackground reads the text
     * as it was at click time.
     */
    public String commentText;//评论内容

    /**
     * 0：表示评论
     * 1：表示追评
     */
    public int mode;

    public TextView submitView;

    public RoundImageView headerImage;//头像

    /**
     * -1 means no rating yet. The submit check and doInBackground both treat any value of 0 or
     * less as unrated, so no satisfaction value is sent for it.
     */
    public float score = -1;

    /**
     * Created lazily in onPreExecute and nulled after dismissal, so each submission gets a fresh
     * dialog.
     */
    public ProgressDialog progressDialog5;
    public SubmitTask submitTask;

    /**
     * Must run before setListeners, which dereferences mainView and submitView.
     */
    public void findView() {
        findActionBar();
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }

            @Override
            public void performAction(View view) {
                // Hides the keyboard tied to contentEdit's window before closing, so it does not
                // linger after the screen goes away.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                closeActivity();
            }
        });
        actionBar.setTitle("满意度评价");

        headerImage = (RoundImageView) findViewById(R.id.iv_header);
        topAppointLayout = (LinearLayout) findViewById(R.id.ll_top_appoint);
        docNameLayout = (LinearLayout) findViewById(R.id.ll_docname);
        docNameView = (TextView) findViewById(R.id.tv_docname);
        deptNameView = (TextView) findViewById(R.id.tv_deptname);
        orgNameView = (TextView) findViewById(R.id.tv_orgname);
        regTimeView = (TextView) findViewById(R.id.tv_regtime);
        topAskLayout = (RelativeLayout) findViewById(R.id.rl_top_ask);
        askTimeView = (TextView) findViewById(R.id.tv_asktime);
        askDocNameView = (TextView) findViewById(R.id.tv_ask_docname);
        noteView = (TextView) findViewById(R.id.tv_note);

        evaluateLayout = (LinearLayout) findViewById(R.id.ll_evaluate);
        evaluateAddLayout = (LinearLayout) findViewById(R.id.ll_evaluate_add);

        contentLayout = (LinearLayout) findViewById(R.id.lin_content);
        contentNumView = (TextView) findViewById(R.id.content_num);
        contentEdit = (EditText) findViewById(R.id.et_content);
        // Each edit gets its own FilterEmoji2 watcher, built from that edit's count view, the edit
        // and this activity.
        contentEdit.addTextChangedListener(new FilterEmoji2(contentNumView, contentEdit, this));
        mainView = findViewById(R.id.mainView);

        firstContentLayout = (LinearLayout) findViewById(R.id.rl_tv_firstContent);
        firstContentView = (TextView) findViewById(R.id.tv_firstContent);

        addContentLayout = (LinearLayout) findViewById(R.id.rl_tv_addcontent);
        addContentBox = (LinearLayout) findViewById(R.id.lin_addcontent);
        addContentNumView = (TextView) findViewById(R.id.addcontent_num);
        addContentEdit = (EditText) findViewById(R.id.et_addcontent);
        addContentEdit.addTextChangedListener(new FilterEmoji2(addContentNumView, addContentEdit, this));
        addContentView = (TextView) findViewById(R.id.tv_addcontent);

        submitView = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_info);

        // May be null. Every branch below keys off this reference.
        scheduleRecord = (JieyiScheduleRecord) getIntent().getSerializableExtra("appoint");


        findView();
        setListeners();
        // mode must be set before addRatingItem, which uses it to choose the container for the
        // rating row.
        if (scheduleRecord != null) {
            mode = 0;
            showAppointInfo(scheduleRecord);
            // Runs after showAppointInfo, so a non-empty department or doctor name is written a
            // second time with the same values; empty values leave the first write in place.
            showEvaluatedInfo(scheduleRecord);
        } else {
            mode = 1;
            contentLayout.setVisibility(View.GONE);
            addContentBox.setVisibility(View.VISIBLE);
        }

        addRatingItem();
    }

    /**
     * Shows the earlier comment only when one exists, so firstContentLayout keeps its layout
     * visibility otherwise.
     */
    public final void showEvaluatedInfo(JieyiScheduleRecord scheduleRecord) {

        if (!StringUtil.isEmpty(scheduleRecord.describe)) {
            firstContentLayout.setVisibility(View.VISIBLE);
            firstContentView.setText(scheduleRecord.describe);
        }

        if (!StringUtil.isEmpty(scheduleRecord.deptName)) {
            deptNameView.setText(scheduleRecord.deptName);
        }
        if (!StringUtil.isEmpty(scheduleRecord.doctorName)) {
            docNameView.setText(scheduleRecord.doctorName);
            // The generic doctor icon is set only when a doctor name is known.
            headerImage.setImageResource(R.drawable.icon_doc_gender);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels an in-flight submission and dismisses its dialog, so neither outlives the
        // activity.
        AsyncTaskUtil.cancelTask(submitTask);
        if (progressDialog5 != null) {
            progressDialog5.dismiss();
            progressDialog5 = null;
        }
        super.onDestroy();
    }


    public void setListeners() {
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so child views still receive it
                // after the keyboard is hidden.
                return false;
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Mode 1 reads the follow-up box; mode 0 reads the first-comment box.
                commentText = (mode == 1 ? addContentEdit : contentEdit).getText().toString();
                // Blocks submission only when both inputs are missing. For example, empty text
                // with a 3-star rating passes, and so does text with score still at -1.
                if (TextUtils.isEmpty(commentText) && score <= 0) {
                    showToast("请先评论！");
                    return;
                }
                // Cancels any earlier task before starting a new one, so repeated taps do not
                // leave two requests outstanding.
                AsyncTaskUtil.cancelTask(submitTask);
                submitTask = new SubmitTask();
                submitTask.execute();
            }
        });
    }

    /**
     * Posts the rating and comment, and maps the server reply to a toast or a dialog that closes
     * the screen with RESULT_OK.
     */
    private class SubmitTask extends AsyncTask<Void, Void, ResultModel<List<JieyiScheduleRecord>>> {

        @Override
        public ResultModel<List<JieyiScheduleRecord>> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            if (score > 0) {
                // The rating is truncated to an int, so a value of 3.5 is sent as 3.
                map.put("medicalSatisfaction", (int) score);
            }
            if (!TextUtils.isEmpty(commentText)) {
                map.put("describe", commentText);
            }
            // The record type picks both the endpoint and the ID key: "register" posts recordID to
            // hospitalRegister/update, and any other type, null included, posts yyid to
            // schedule/update.
            if (TextUtils.equals(scheduleRecord.type, "register")) {
                map.put("recordID", scheduleRecord.recordID);
                return HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class,
                        "hospitalRegister/update", map);
            } else {
                map.put("yyid", scheduleRecord.recordID);
                return HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class,
                        "schedule/update", map);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressDialog5 == null) {
                progressDialog5 = new ProgressDialog(context);
                progressDialog5.message("提交中...");
            }
            progressDialog5.show();
        }

        @Override
        public void onPostExecute(ResultModel<List<JieyiScheduleRecord>> result) {
            super.onPostExecute(result);
            if (progressDialog5 != null) {
                progressDialog5.dismiss();
                progressDialog5 = null;
            }
            if (result != null) {
                // Success requires statue 1 plus a non-empty list. A reply with statue 1 but an
                // empty list falls to the server-message toast.
                if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                    // With a record, success shows a toast and finishes at once. Without one,
                    // finishing waits for the user to tap the dialog.
                    if (scheduleRecord != null) {
                        Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        showAlertDialog("", "追评成功！", "", "", new View.OnClickListener() {
                            public void onClick(View v) {

                                setResult(Activity.RESULT_OK);
                                alertDialog.dismiss();
                                finish();
                            }
                        }, null);
                    }

                } else {
                    result.showToast(context);
                }
            } else {
                // A null result means no parsed reply came back, so a generic failure toast is
                // shown.
                Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();

            }
        }
    }


    /**
     * 就诊评价
     */
    public void addRatingItem() {
        // The button text changes to the edit wording when a comment was already saved.
        if (scheduleRecord != null && !TextUtils.isEmpty(scheduleRecord.describe)) {
            submitView.setText("修改评论");
        }

        // Inflated with no parent and added below, so it ends up in exactly one of the two rating
        // containers.
        View view = LayoutInflater.from(context).inflate(R.layout.view_evaluate_item, null);
        TextView title = (TextView) view.findViewById(R.id.tv_item);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        TextView rateInfoView = (TextView) view.findViewById(R.id.tv_rate_info);

        title.setText("就诊评价");
        if (scheduleRecord != null && !TextUtils.isEmpty(scheduleRecord.medicalSatisfaction)) {
            // Seeds score from the saved value, so resubmitting without touching the stars still
            // sends it. For example, "4" becomes 4.0 and the bar shows four stars.
            score = Float.parseFloat(scheduleRecord.medicalSatisfaction);
            if (score > 0) {
                ratingBar.setRating(score);
            }
        }
        //添加监听器
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                updateRateInfo(rateInfoView, rating);
                score = rating;
            }
        });

        if (mode == 0) {
            // Mode 0 uses the main rating area and mode 1 the follow-up area; any other value adds
            // the row nowhere.
            evaluateLayout.addView(view);
        } else if (mode == 1) {
            evaluateAddLayout.addView(view);
        }
    }

    public final void showAppointInfo(JieyiScheduleRecord scheduleRecord) {
        deptNameView.setText(JieyiTextUtil.nullToEmpty(scheduleRecord.deptName));
        orgNameView.setText(JieyiTextUtil.nullToEmpty(LocalDataUtil.getInstance().getTitleByCode(scheduleRecord.hospitalCode)));
        // Keeps only the date part of the clinic timestamp.
        regTimeView.setText(DateUtil.convertDatePattern(scheduleRecord.clinicDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        docNameView.setText(scheduleRecord.doctorName);
        typeCode = "001";
    }

    /**
     * 更新星级下的状态文字
     */
    public final void updateRateInfo(TextView rateInfoView, float rating) {
        // Text and color both come from the truncated star count, so they always match the same
        // level.
        rateInfoView.setText(getRatingText(rating));
        rateInfoView.setTextColor(getResources().getColor(getRatingColor(rating)));
    }

    /**
     * 得到星级对应的等级
     */
    public String getRatingText(float rating) {
        // Truncates rather than rounds, so 4.5 stars gives 4 and "不错呦". 0 or anything above 5
        // gives an empty label.
        int num = (int) rating;
        String resultStr = "";
        switch (num) {
            case 0:
                resultStr = "";
                break;
            case 1:
                resultStr = "小失望";
                break;
            case 2:
                resultStr = "不满意";
                break;
            case 3:
                resultStr = "一般般";
                break;
            case 4:
                resultStr = "不错呦";
                break;
            case 5:
                resultStr = "很棒的";
                break;
            default:
                resultStr = "";
                break;
        }
        return resultStr;
    }

    /**
     * 根据星级得到显示的颜色
     */
    public int getRatingColor(float rating) {
        // The color index runs opposite to the star count: 5 stars maps to satisfied1 and 1 star
        // to satisfied5. A rating of 0 falls to white.
        int num = (int) rating;
        int color = R.color.white;
        switch (num) {
            case 1:
                color = R.color.satisfied5;
                break;
            case 2:
                color = R.color.satisfied4;
                break;
            case 3:
                color = R.color.satisfied3;
                break;
            case 4:
                color = R.color.satisfied2;
                break;
            case 5:
                color = R.color.satisfied1;
                break;
            default:
                color = R.color.white;
                break;
        }
        return color;
    }
}
