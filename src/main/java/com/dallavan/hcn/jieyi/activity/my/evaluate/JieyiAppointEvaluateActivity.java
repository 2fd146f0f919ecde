/*
 * Shows the patient's past appointments that carry an evaluation, and lets the user switch between
 * bound patient cards to see each card's records. onCreate builds the views and the card popup,
 * then starts GetListCardTask. That task picks the current card and starts GetDataTask, which
 * queries, filters and sorts the schedule records into evaluateAdapter. Picking a card in the
 * popup, or returning with RESULT_OK from the re-evaluate screen, cancels the running query and
 * starts a new one for selectedCard. selectedCard, cardAdapter and dataTask are the state that
 * these callbacks share.
 */
package com.dallavan.hcn.jieyi.activity.my.evaluate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.evaluate.EvaluateInfoActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.CardSelectAdpter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.adapter.BaseAdapterHelper;
import com.dallavan.hcn.jieyi.util.adapter.BaseQuickAdapter;
import com.dallavan.hcn.jieyi.util.adapter.QuickAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：预约的评价。
 */
public class JieyiAppointEvaluateActivity extends BaseActivity {
    private TextView patientText;//就诊人信息
    private RelativeLayout switchLayout;//切换按钮
    private ImageView switchIcon;//切换的图标
    /**
     * Half-transparent overlay shown behind the card popup: it is made visible when the arrow's
     * opening animation ends and hidden again when the popup is dismissed.
     */
    private View contentLayout;
    private PopupWindow cardPopup;//就诊人选择弹窗
    private ListView reportCardList;//就诊人列表
    private CardSelectAdpter cardAdapter;//就诊人信息的适配器
    private QuickAdapter<JieyiScheduleRecord> evaluateAdapter;//我的评价列表的配适器

    private GetDataTask dataTask;
    private GetListCardTask cardTask;//加载就诊人
    /**
     * Default card number read from person/info in the background task; it is only used to pick
     * the matching card from the card list.
     */
    private String selectedCardNo;//默认就诊人的cardNo
    /**
     * Card whose identifyNo drives every evaluation query; it is set after the card list loads and
     * again on each popup selection.
     */
    private JieyiCard selectedCard;//当前就诊人
    private ListView evaluateList;

    /**
     * Wires the views, action bar, card popup and evaluation list; it must run before loadCards,
     * because the card task's result goes into cardAdapter, which createCardPopup creates here.
     */
    public void findView() {
        contentLayout = findViewById(R.id.layoutView);
        patientText = (TextView) findViewById(R.id.tv_patient);
        switchLayout = (RelativeLayout) findViewById(R.id.rl_layout_switch);
        switchIcon = (ImageView) findViewById(R.id.iv_switch);
        findActionBar();
        patientText.setText("获取中...");
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cardAdapter stays empty until the card list has loaded, so a tap before that (or
                // with no bound cards) only shows a toast.
                if (cardAdapter != null && cardAdapter.getCount() > 0) {
                    showCardDropdown();
                } else {
                    showToast("没有绑定卡！");
                }
            }
        });
        actionBar.setTitle("就诊评价记录");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }

            @Override
            public void performAction(View view) {
                closeActivity();
            }
        });
        // Building the popup here also creates cardAdapter through initCardList.
        cardPopup = createCardPopup();
        evaluateList = (ListView) findViewById(R.id.lv_evaluate);
        evaluateAdapter = new QuickAdapter<JieyiScheduleRecord>(this, R.layout.layout_evaluate_item) {
            @Override
            public void convert(BaseAdapterHelper helper, JieyiScheduleRecord item) {
                // Missing doctor or hospital values are set to "" rather than skipped, so a
                // recycled row view does not keep text from an earlier record.
                if(!TextUtils.isEmpty(item.doctorName)){
                    helper.setText(R.id.tv_docname,item.doctorName);
                }else {
                    helper.setText(R.id.tv_docname,"");
                }
                helper.setText(R.id.tv_timeperiod,"就诊时间："+ item.clinicDate+" "+item.startTime);
                if(!TextUtils.isEmpty(item.hospitalCode)){
                    // The hospital name is looked up from the local code table by hospitalCode,
                    // not read from the record.
                    helper.setText(R.id.tv_hospname,LocalDataUtil.getInstance().getTitleByCode(item.hospitalCode));
                }else {
                    helper.setText(R.id.tv_hospname,"");
                }
                helper.setText(R.id.tv_add_evl,"再次评价");
                helper.setOnClickListener(R.id.tv_add_evl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the evaluation screen with the whole record under "appoint";
                        // onActivityResult reloads the list when that screen ends with RESULT_OK.
                        Intent intent=new Intent(context,EvaluateInfoActivity.class);
                        intent.putExtra("appoint",item);
                        startActivityForResult(intent, 130);

                    }
                });
            }
        };
        evaluateList.setAdapter(evaluateAdapter);




    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result triggers a reload: the pending query is cancelled first so that
        // two tasks do not both fill the adapter.
        if(resultCode==RESULT_OK){
            AsyncTaskUtil.cancelTask(dataTask);
            loadEvaluations(selectedCard.identifyNo);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jieyi_appoint_evaluate);
        findView();
        loadCards();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled so that their callbacks do not touch views after the activity
        // is gone.
        AsyncTaskUtil.cancelTask(dataTask);
        AsyncTaskUtil.cancelTask(cardTask);
    }

    /**
     * 生成就诊人列表界面
     */
    public PopupWindow createCardPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_report_list, null);
        initCardList(view);//初始化就诊人
        // A focusable popup that is as wide as the screen and as tall as its list; the transparent
        // background drawable and outside touchability let a tap outside close it.
        PopupWindow cardPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        cardPopup.setOutsideTouchable(true);
        cardPopup.setAnimationStyle(R.style.popAnims);
        cardPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the popup, including a card pick, comes through here, so
                // the arrow rotates back and the dim overlay is removed in one place.
                animateSwitch(false);
                contentLayout.setVisibility(View.GONE);
            }
        });
        return cardPopup;
    }

    private void loadCards() {
        cardTask = new GetListCardTask();
        cardTask.execute();
    }

    /**
     * Loads the user's cards in two chained requests: person/info for the default card, then
     * person/listCard for all cards.
     */
    class GetListCardTask extends AsyncTask<Void, Void, ResultModel<List<JieyiCard>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        protected ResultModel<List<JieyiCard>> doInBackground(Void... params) {
            // If person/info fails or returns no user, this freshly built ResultModel is returned
            // unchanged and the card list is never requested.
            ResultModel resultModel1 = new ResultModel<>();
            //获取默认就诊人
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("identifyNo", AppApplication.currentUser.identifyNo);
            String jsonStrNum = HttpApiJieyi.mapToJson(paramsMap);
            HashMap<String, Object> params1 = new HashMap<>();
            // Unlike the card-list request, person/info takes its arguments as a JSON string that
            // DesUtil encrypts to Base64 under the single key "params".
            params1.put("params", DesUtil.encryptToBase64String(jsonStrNum));
            ResultModel<ArrayList<JieyiUser>> resultModel = HttpApiJieyi.requestMapModelWithCls(context, JieyiUser.class, "person/info", params1);
            if (resultModel != null && resultModel.statue == 1
                    && resultModel.list != null && resultModel.list.size() > 0) {
                // Only the first returned user's defaultCard is used.
                selectedCardNo = resultModel.list.get(0).defaultCard;
                //获取就诊人列表
                HashMap<String, Object> paramsMap1 = new HashMap<>();
                paramsMap1.put("identifyNo", AppApplication.currentUser.identifyNo);
                resultModel1 = HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", paramsMap1);
            }
            return resultModel1;
        }

        @Override
        protected void onPostExecute(ResultModel<List<JieyiCard>> jieyiCardResultModel) {
            super.onPostExecute(jieyiCardResultModel);
            dismissProgressDialog();
            if (jieyiCardResultModel != null && jieyiCardResultModel.statue == 1 &&
                    jieyiCardResultModel.list != null && jieyiCardResultModel.list.size() > 0) {
                // Matches the default card by cardNo; for example, if selectedCardNo is null or
                // matches no card, the loop ends with no match and the fallback below picks the
                // first card.
                for (JieyiCard card : jieyiCardResultModel.list) {
                    if (TextUtils.equals(card.cardNo, selectedCardNo)) {
                        selectedCard = card;
                        break;
                    }
                }
                if (selectedCard == null) {
                    //默认就诊人没有则默认加载第一个
                    selectedCard = jieyiCardResultModel.list.get(0);
                }
                patientText.setText("就诊人："+JieyiTextUtil.maskName(selectedCard.patientName) + "-" + JieyiTextUtil.maskCardNo(selectedCard));
                // Gives the popup the full list and marks the chosen card, then starts the first
                // evaluation query for that card's identifyNo.
                cardAdapter.setCards(jieyiCardResultModel.list, selectedCard);
                loadEvaluations(selectedCard.identifyNo);
            }
        }
    }

    private void loadEvaluations(String identifyNo) {
        dataTask = new GetDataTask(identifyNo);
        dataTask.execute();
    }

    /**
     * Fetches schedule records for one identifyNo and keeps only those that already hold an
     * evaluation.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiScheduleRecord>>> {
        private String identifyNo;

        public GetDataTask(String identifyNo) {
            this.identifyNo = identifyNo;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected ResultModel<ArrayList<JieyiScheduleRecord>> doInBackground(Void... params) {
            // The query window runs from today moved by -6 in DateUtil's "M" unit up to today,
            // with both ends as yyyy-MM-dd strings.
            String begin = DateUtil.formatWithPattern(DateUtil.addToDate(new Date(), "M", -6), "yyyy-MM-dd");
            String end=DateUtil.formatWithPattern(new Date(),"yyyy-MM-dd");
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("identifyNo", identifyNo);
            paramsMap.put("begin", begin);
            paramsMap.put("end", end);
            ResultModel<ArrayList<JieyiScheduleRecord>> resultModel = HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class, "schedule/query", paramsMap);
            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<JieyiScheduleRecord>> resultModel) {
            super.onPostExecute(resultModel);
            dismissLoading();
            ArrayList<JieyiScheduleRecord> tempList=new ArrayList<JieyiScheduleRecord>();
            if (resultModel != null && resultModel.statue == 1
                    && resultModel.list!=null&&resultModel.list.size()>0) {
                sortRecordsByTime(resultModel.list);
                for (JieyiScheduleRecord record:resultModel.list){
                    // Keeps a record that has a non-empty medicalSatisfaction other than "0", a
                    // non-empty overallSatisfaction other than "0", or any describe text; for
                    // example, "0", "" and "" is dropped, while "0", "3" and "" is kept.
                    if(!TextUtils.isEmpty(record.medicalSatisfaction)&&!record.medicalSatisfaction.equals("0")
                            ||!TextUtils.isEmpty(record.overallSatisfaction)&&!record.overallSatisfaction.equals("0")
                            ||!TextUtils.isEmpty(record.describe)){
                        tempList.add(record);
                    }
                }


            }
            // With no kept record, the adapter is left as it was and the empty view is shown
            // instead.
            if(tempList.size()>0){
                hideLoadView();
                BaseQuickAdapter adapter = evaluateAdapter;
                // replaceAll swaps in the filtered list, sorted newest first.
                adapter.replaceAll(sortRecordsByTime(tempList));
            }else {
                showEmptyView("暂无评价记录！");
            }

        }
    }

    /**
     * 将我的预约排序
     *
     *
     * @param schedules 需要排序的数据
     */
    private ArrayList<JieyiScheduleRecord> sortRecordsByTime(ArrayList<JieyiScheduleRecord> schedules) {
        // Sorts in place and returns the same list, newest scheduleTime first;
        // rdate.compareTo(ldate) reverses natural order, so a later time sorts ahead of an earlier
        // one.
        Collections.sort(schedules, new Comparator<JieyiScheduleRecord>() {
            @Override
            public int compare(JieyiScheduleRecord lhs, JieyiScheduleRecord rhs) {

                // scheduleTime is parsed as "yyyy-MM-dd HH:mm"; if either side fails to parse to a
                // date, the pair counts as equal and keeps its relative order, since
                // Collections.sort is stable.
                Date ldate = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm", lhs.scheduleTime);
                //解析出预约日期日期
                Date rdate = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm", rhs.scheduleTime);
                //比较出预约日期 降序排序
                return ldate == null || rdate == null ? 0 : rdate.compareTo(ldate);
            }
        });
        return schedules;
    }

    /**
     * 初始化就诊人列表
     */
    private void initCardList(View view) {
        reportCardList = (ListView) view.findViewById(R.id.report_card_list);
        cardAdapter = new CardSelectAdpter(this);
        // A pick updates the masked label, closes the popup, records the new card in both this
        // activity and the adapter, and then replaces any running query with one for the new
        // card's identifyNo.
        reportCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                patientText.setText("就诊人："+JieyiTextUtil.maskName(cardAdapter.getItem(position).patientName) +
                        "-" + JieyiTextUtil.maskCardNo(cardAdapter.getItem(position)));
                cardPopup.dismiss();
                selectedCard = cardAdapter.getItem(position);
                cardAdapter.setSelectedCard(selectedCard);
                //重新查询评价
                AsyncTaskUtil.cancelTask(dataTask);
                loadEvaluations(selectedCard.identifyNo);
            }
        });
        reportCardList.setAdapter(cardAdapter);
    }

    /**
     * 显示就诊人下拉列表
     */
    private void showCardDropdown() {
        // Hides the soft keyboard first, when a focused view has a window, so it does not cover
        // the dropdown.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The overlay appears only when the opening rotation ends, not at the moment the popup is
        // shown.
        animateSwitch(true);
        cardPopup.showAsDropDown(switchLayout);
    }

    /**
     * 收、放时的箭头动画
     */
    private void animateSwitch(boolean open) {
        // Opening rotates the arrow 0 to 180 degrees and then shows the overlay at alpha 0.5;
        // closing only rotates it back from 180 to 0, because onDismiss hides the overlay.
        if (open) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(switchIcon, "rotation", 0, 180);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ViewHelper.setAlpha(contentLayout, 0.5f);
                    contentLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        } else {
            ObjectAnimator.ofFloat(switchIcon, "rotation", 180, 0).start();
        }
    }
}
