/*
 * Lets the signed-in user pick one of their bound medical cards and then a hospital, and hands
 * that choice to a follow-up screen chosen by the "type" extra (payment, paid records, queue,
 * report or cloud community). On create, PMSelectHospitalTask runs a chain of requests off the
 * main thread: user info, card list, cloud departments, family-doctor sign-ups in community mode,
 * and finally the hospital list. It fills shared fields (cards, selected card, departments, all
 * hospitals) that onPostExecute and the card popup then filter into the visible list. Picking
 * another card in the popup refilters and reloads. Screens started with request code 110 trigger a
 * reload when they return RESULT_OK.
 */
package com.dallavan.hcn.jieyi.activity.app.payment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.ImmunityActivity;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.DeptInHosActivity;
import com.dallavan.hcn.jieyi.activity.app.cloud.CloudIntroduceActivity;
import com.dallavan.hcn.jieyi.activity.app.queue.JieyiQueueActivity;
import com.dallavan.hcn.jieyi.activity.app.report.JieyiReportActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.card.BindCardActivity;
import com.dallavan.hcn.jieyi.adapter.CardSelectAdpter;
import com.dallavan.hcn.jieyi.adapter.payment.PMSelectHospitalAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.CloudDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.CloudDepartmentRsp;
import com.dallavan.hcn.jieyi.model.jieyi.FamilyDoctor;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;
import com.dramevan.hlmodule.model.BSPatientBean;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PMSelectHospitalActivity extends BaseActivity {
    private ListView mListView;
    private ListView cardListView;

    private TextView tv_patient, tv_tip;
    private RelativeLayout rl_layout;
    private View layoutView;
    private ImageView iv_switch;
    private PMSelectHospitalTask loadTask;
    private PMSelectHospitalAdapter adapter;
    /**
     * Hospitals currently shown; this same list object is handed to the adapter, so list positions
     * index it directly, and it is rebuilt from allHospitals on every filter pass.
     */
    private List<JieyiHospital> datas = new ArrayList<>();
    private String pageType;
    /**
     * Selected card. Once set it survives reloads, because the load task only picks a card when
     * this is still null.
     */
    private JieyiCard jieyiCardEntity;
    /**
     * Card chooser popup shown below the patient header; its card list and adapter are built in
     * initReportView.
     */
    private PopupWindow pw;
    private String entryType;
    private CardSelectAdpter cardAdapter;

    /**
     * Optional hospital code from the intent; in cloud mode it narrows the list to that one
     * hospital, which is then opened automatically.
     */
    private String hospitalCode;
    /**
     * Keeps the automatic opening of the requested hospital to at most once per activity instance,
     * even though loads repeat after returning from other screens.
     */
    private boolean hospitalAutoOpened;
    //指定的就诊卡号
    private String cardNumber;
    private List<JieyiCard> mCards = new ArrayList<>();
    /**
     * Card number to preselect: the "card" extra if given, otherwise the default card from the
     * person/info response.
     */
    private String selectedCardNo;
    /**
     * Unfiltered hospital list from the last successful load; both filter passes start from it.
     */
    private List<JieyiHospital> allHospitals = new ArrayList<>();

    //互联网社区
    private BSPatientBean patient;
    /**
     * Cloud departments of all hospitals after filterCloudDepartments; in cloud mode a hospital is
     * listed only if one of these carries its code, and the matching subset is passed to the next
     * screen.
     */
    private List<CloudDepartment> moulds = new ArrayList<>();
    //-1不考虑是否住院只要存在就显示，0只显示互联网社区，1只显示护理服务
    private int cloudFilter = -1;
    /**
     * Family-doctor sign-up records; fetched only for the cloud entry without a patient, and stays
     * null until a response with a list arrives.
     */
    private ArrayList<FamilyDoctor> mFamilyDoctors;

    /**
     * Reads the intent extras, sets titles and tip text by entry type, wires the back button and
     * card switcher, and builds the card popup; it must run before initView and loadData because
     * the load result uses the card adapter created here.
     */
    public void findView() {
        entryType = getIntent().getStringExtra("type");
        hospitalCode = getIntent().getStringExtra("hospitalCode");
        cardNumber = getIntent().getStringExtra("card");
        // A patient extra switches the cloud entry into nursing-service mode instead of internet
        // community mode, which changes the department filter, the titles and the hint request.
        patient = (BSPatientBean) getIntent().getSerializableExtra("patient");
        layoutView = findViewById(R.id.layoutView);
        tv_patient = (TextView) findViewById(R.id.tv_patient);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout_switch);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        findActionBar();
        if (TextUtils.equals(entryType, "payment")) {
            actionBar.setTitle("诊间支付");
        } else if (TextUtils.equals(entryType, "report")) {
            actionBar.setTitle("报告查询");
        } else if (TextUtils.equals(entryType, "payed")) {
            actionBar.setTitle("交易记录");
        } else {
            actionBar.setTitle("选择医院");
        }
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }

            @Override
            public void performAction(View view) {
                closeActivity();
            }
        });
        tv_patient.setText("获取中...");
        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter only has cards after a successful load, so tapping before then or
                // with no bound cards shows a toast instead of the popup.
                if (getCardAdapter() != null && getCardAdapter().getCount() > 0) {
                    showCardPopup();
                } else {
                    showToast("没有绑定卡！");
                }
            }
        });
        // Creating the popup also creates cardAdapter inside initReportView, which the click
        // handler above and the load task depend on.
        pw = createReportPopwindow();
        if (TextUtils.equals(entryType, "cloud")) {
            String tilte;
            if (patient != null) {
                // cloudFilter 1 keeps only departments whose isHos is "1", 0 keeps only "0"; the
                // default -1 keeps all of them.
                cloudFilter = 1;
                tilte = "护理服务";
            } else {
                cloudFilter = 0;
                tilte = "互联网社区";
            }
            // The text button re-shows the introduction page on demand; forceShow false is passed
            // on to the introduction screen as its "flag" extra.
            actionBar.setRefreshTextView(tilte, new BsoftActionBar.Action() {
                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public void performAction(View view) {
                    new HintInformationTask(false).execute();
                }
            });
        }

        tv_tip = (TextView) findViewById(R.id.tv_tip);
        pw = createReportPopwindow();
        // pageType reads the same "type" extra as entryType; the equals calls below require that
        // extra to be present.
        pageType = getIntent().getStringExtra("type");
        // Any type not listed here leaves the tip text as the layout defines it.
        if (pageType.equals("payed")) {
            tv_tip.setText("该卡可查询费用医院");
        } else if (pageType.equals("payment")) {
            tv_tip.setText("该卡可查询费用医院");
        } else if (pageType.equals("queue")) {
            tv_tip.setText("已开通取号排队医院");
        } else if (pageType.equals("cloud")) {
            tv_tip.setText("该卡可查看的互联网社区");
        } else if (pageType.equals("report")) {
            tv_tip.setText("该卡可查询报告医院");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    if (resultCode == RESULT_OK) {
                        AsyncTaskUtil.cancelTask(loadTask);
                        loadTask = new PMSelectHospitalTask();
                        loadTask.execute();
                    }
                    break;
                case 1:
                    // Passes the "vo" extra of the returned data straight back to this activity's
                    // caller and closes.
                    Intent intent = new Intent();
                    intent.putExtra("vo", data.getSerializableExtra("vo"));
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 120:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order findView, initView, loadData matters: the popup and card adapter must exist
        // before the task's onPostExecute uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmselecthospital);
        findView();
        initView();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished load so its callbacks do not run against a destroyed activity.
        AsyncTaskUtil.cancelTask(loadTask);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because the adapter was given the datas list itself, so a position in the
                // list view is a position in datas.
                JieyiHospital vo = getDatas().get(position);
                onHospitalSelected(vo);
            }
        });
    }

    private void loadData() {
        // A running load is cancelled before a new one starts, and a fresh task is created each
        // time because an AsyncTask instance can only be executed once.
        AsyncTaskUtil.cancelTask(loadTask);
        loadTask = new PMSelectHospitalTask();
        loadTask.execute();
    }

    /**
     * Binds the popup's card list; choosing a card updates the header, stores the selection,
     * refilters the hospitals for that card and then reloads everything.
     */
    private void initReportView(View mainView) {
        cardListView = (ListView) mainView.findViewById(R.id.report_card_list);
        cardAdapter = new CardSelectAdpter(this);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_patient.setText("就诊人：" + JieyiTextUtil.maskName(getCardAdapter().getItem(position).patientName) + "-"
                        + JieyiTextUtil.maskCardNo(getCardAdapter().getItem(position)));
                pw.dismiss();
                // Storing the choice before loadData makes the reload keep this card instead of
                // reselecting the default one.
                jieyiCardEntity = getCardAdapter().getItem(position);
                getCardAdapter().setSelectedCard(jieyiCardEntity);
                datas.clear();
                for (JieyiHospital t : getAllHospitals()) {
                    // Hospitals without an orgCode never appear.
                    if (StringUtil.isEmpty(t.orgCode)) {
                        continue;
                    }
                    // A null enable counts as enabled; a hospital with enable false is shown only
                    // when the current user exists and has betaAvailable true.
                    if (t.enable != null && !t.enable) {
                        if (!t.enable) {
                            if (AppApplication.currentUser == null || AppApplication.currentUser.betaAvailable == null || !AppApplication.currentUser.betaAvailable) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                    // Only hospitals whose orgCode matches the card's issuer, per LocalDataUtil,
                    // are kept; a card with an empty issuer keeps none.
                    if (TextUtils.isEmpty(jieyiCardEntity.issuer) || !LocalDataUtil.getInstance().isIssuerMatch(t.orgCode, jieyiCardEntity)) {
                        continue;
                    }
                    // In cloud mode only hospitals that own at least one loaded cloud department
                    // are listed.
                    if (getPageType().equals("cloud")) {
                        //云服务只显示有对应云科室的医院
                        if (RegisterLogic.getInstance().containsHospitalCode(getCloudDepartments(), t.code)) {
                            datas.add(t);
                        }
                    } else {
                        //其他入口显示所有医院
                        datas.add(t);
                    }
                }
                getHospitalAdapter().setHospitals(getDatas());
                pw.dismiss();
                // The reload ends in onPostExecute, which rebuilds datas with the same enable and
                // cloud rules but without the issuer check, so the list set here is replaced once
                // it finishes.
                loadData();
            }
        });
        cardListView.setAdapter(cardAdapter);
    }

    /**
     * The popup is focusable, closes on outside touches and has a transparent background;
     * dismissing it turns the arrow back and hides the dim overlay that animateArrow showed.
     */
    public PopupWindow createReportPopwindow() {
        View mainView = LayoutInflater.from(context).inflate(R.layout.layout_report_list, null);
        initReportView(mainView);
        PopupWindow popupWindow = new PopupWindow(mainView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popAnims);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateArrow(false);
                layoutView.setVisibility(View.GONE);
            }
        });
        return popupWindow;
    }

    private List<JieyiHospital> getDatas() {
        return datas;
    }

    /**
     * Hides the soft keyboard if a focused window exists, then rotates the arrow and drops the
     * popup below the switch row.
     */
    private void showCardPopup() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        animateArrow(true);
        pw.showAsDropDown(rl_layout);
    }

    /**
     * Rotating up (0 to 180 degrees) shows layoutView at half opacity once the rotation ends,
     * dimming the screen behind the popup; rotating down only turns the arrow back, and the
     * overlay is hidden by the popup's dismiss listener.
     */
    private void animateArrow(final boolean shouldRotateUp) {
        if (shouldRotateUp) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(iv_switch, "rotation", 0f, 180f);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    ViewHelper.setAlpha(layoutView, 0.5f);
                    layoutView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            animator.start();
        } else {
            ObjectAnimator.ofFloat(iv_switch, "rotation", 180f, 0f).start();
        }
    }

    private PMSelectHospitalAdapter getHospitalAdapter() {
        return adapter;
    }

    /**
     * 选择医院后按入口类型跳转
     *
     * @param vo
     */
    private void onHospitalSelected(JieyiHospital vo) {
        // Each branch sends the hospital and selected card to its screen. Screens started with
        // code 110 cause a reload when they return OK; setResult marks this activity's own result
        // as OK in advance, so the caller receives OK whenever this screen later finishes. The
        // report branch uses startActivity, so returning from it does not reload.
        if (TextUtils.equals(entryType, "payed")) {
            //进行查询
            Intent intent = new Intent(PMSelectHospitalActivity.this, PMAlreadyPayRecordActivity.class);
            intent.putExtra("type", "历史记录");
            intent.putExtra("hospital", vo);
            intent.putExtra("card", jieyiCardEntity);
            startActivityForResult(intent, 110);
            setResult(RESULT_OK, intent);
        } else if (TextUtils.equals(entryType, "payment")) {
            //进行支付
            Intent intent = new Intent(PMSelectHospitalActivity.this, PMPayTypeActivity.class);
            intent.putExtra("vo", vo);
            intent.putExtra("card", jieyiCardEntity);
            intent.putExtra("cloud", getCloudDepartmentsByHospital(vo.code));
            startActivityForResult(intent, 110);
            setResult(RESULT_OK, intent);

        } else if (TextUtils.equals(entryType, "cloud")) {
            //互联网社区
            IdcardInfoExtractor idcardInfoExtractor = new IdcardInfoExtractor(jieyiCardEntity.identifyNo);
            if (idcardInfoExtractor.validator == null) {
                //身份证号无法识别时提示
                showAlertDialog("提示", "仅对进行身份证认证的居民提供互联网诊疗服务。", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                }, null);
                return;
            }
            // Unless the test flag is on, community mode (no patient) requires at least one
            // family-doctor record; otherwise the user is offered the sign-up screen, opened with
            // "from" set to "FamilyDoctor".
            if (!Constants.CLOUD_CONNECT_TEST_DEBUGGING
                    && patient == null
                    && (mFamilyDoctors == null || mFamilyDoctors.size() <= 0)) {
                //不是签约服务且没有签约就显示提示签约窗口
                String title = "未查询到您闵行区内家庭医生签约记录，暂不能使用互联网社区功能，是否前往申请签约？";
                String lefttext = "去签约";
                String righttext = "取消";
                showAlertDialog(
                        "提示",
                        title,
                        lefttext, righttext, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                Intent intent = new Intent(context, ImmunityActivity.class);
                                intent.putExtra("from", "FamilyDoctor");
                                startActivity(intent);
                            }
                        },
                        null);
                return;
            }
            String cardType = jieyiCardEntity.cardType;
            // Both branches open DeptInHosActivity with the hospital, entry type, card, the
            // hospital's cloud departments, the patient (possibly null), the "info" extra
            // forwarded from this intent and the family-doctor list (possibly null).
            if (TextUtils.equals(cardType, "2") || TextUtils.equals(cardType, "3")) {
                Intent intent = new Intent(context, DeptInHosActivity.class);
                intent.putExtra("hosVo", vo);
                intent.putExtra("from", entryType);
                intent.putExtra("card", jieyiCardEntity);
                intent.putExtra("cloud", getCloudDepartmentsByHospital(vo.code));
                intent.putExtra("patient", patient);
                intent.putExtra("info", getIntent().getSerializableExtra("info"));
                intent.putExtra("family", mFamilyDoctors);
                startActivityForResult(intent, 110);
                setResult(RESULT_OK, intent);
            } else {
                Intent intent = new Intent(context, DeptInHosActivity.class);
                intent.putExtra("hosVo", vo);
                intent.putExtra("from", entryType);
                intent.putExtra("card", jieyiCardEntity);
                intent.putExtra("cloud", getCloudDepartmentsByHospital(vo.code));
                intent.putExtra("patient", patient);
                intent.putExtra("info", getIntent().getSerializableExtra("info"));
                intent.putExtra("family", mFamilyDoctors);
                startActivityForResult(intent, 110);
                setResult(RESULT_OK, intent);
            }
        } else if (TextUtils.equals(entryType, "queue")) {
            //进行取号排队
            Intent intent = new Intent(PMSelectHospitalActivity.this, JieyiQueueActivity.class);
            intent.putExtra("hospital", vo);
            intent.putExtra("card", jieyiCardEntity);
            intent.putExtra("cloud", getCloudDepartmentsByHospital(vo.code));
            startActivityForResult(intent, 110);
            setResult(RESULT_OK, intent);
        } else if (TextUtils.equals(entryType, "report")) {
            //报告查询
            Intent intent = new Intent(PMSelectHospitalActivity.this, JieyiReportActivity.class);
            intent.putExtra("hospital", vo);
            intent.putExtra("card", jieyiCardEntity);
            startActivity(intent);
        }
    }

    /**
     * Returns a new list of the loaded departments whose hospitalCode equals the given code, never
     * null, so it can always be put into an intent. Example: departments coded A, B, A and code A
     * give a list of two; no departments give an empty list.
     */
    private ArrayList<CloudDepartment> getCloudDepartmentsByHospital(String hospitalCode) {
        ArrayList<CloudDepartment> moulds = new ArrayList<>();
        if (this.moulds != null && this.moulds.size() > 0) {
            for (CloudDepartment mould : this.moulds) {
                if (TextUtils.equals(mould.hospitalCode, hospitalCode)) {
                    moulds.add(mould);
                }
            }
        }
        return moulds;
    }

    /**
     * Loads cards, cloud departments and hospitals in one background chain; doInBackground returns
     * null at the first failed or empty step, and onPostExecute tells "no card" apart from other
     * failures with flag.
     */
    private class PMSelectHospitalTask extends AsyncTask<String, Void, ResultModel<List<JieyiHospital>>> {
        /**
         * Set only once at least one usable card was found; a null result with flag still false
         * means the user has no card to use.
         */
        boolean flag = false;//是否获取到卡

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected ResultModel<List<JieyiHospital>> doInBackground(String... params) {
            HashMap<String, Object> param = new HashMap<>();
            // person/info receives the current user's identity number as JSON, DES-encrypted into
            // Base64 under "params"; the card list request below sends the number unencrypted.
            param.put("identifyNo", AppApplication.currentUser.identifyNo);
            String str = HttpApiJieyi.mapToJson(param);
            String encStr = DesUtil.encryptToBase64String(str);
            HashMap<String, Object> objectMap = new HashMap<>();
            objectMap.put("params", encStr);
            ResultModel<List<JieyiUser>> resultModel_user = HttpApiJieyi
                    .requestMapModelWithCls(context, JieyiUser.class, "person/info",
                            objectMap);
            if (resultModel_user != null) {
                if (resultModel_user.statue == 1) {
                    if (resultModel_user.list != null && resultModel_user.list.size() > 0) {
                        // Without a "card" extra the first user record's default card is
                        // preselected.
                        if (TextUtils.isEmpty(getCardNumber()))
                            selectedCardNo = resultModel_user.list.get(0).defaultCard;
                        else selectedCardNo = getCardNumber();

                        HashMap<String, Object> objectMap_card = new HashMap<>();
                        objectMap_card.put("identifyNo", AppApplication.currentUser.identifyNo);
                        ResultModel<List<JieyiCard>> resultModel_cards = HttpApiJieyi
                                .requestMapModelWithCls(context, JieyiCard.class, "person/listCard",
                                        objectMap_card);
                        if (resultModel_cards != null) {
                            if (resultModel_cards.statue == 1) {
                                if (resultModel_cards.list != null && resultModel_cards.list.size() > 0) {
                                    List<JieyiCard> cards = new ArrayList<>();
                                    // With a "card" extra only the first card with that number is
                                    // kept; otherwise every card except those of cardType "20" is
                                    // kept.
                                    if (!TextUtils.isEmpty(getCardNumber())) {
                                        for (JieyiCard card : resultModel_cards.list) {
                                            if (TextUtils.equals(card.cardNo, getCardNumber())) {
                                                cards.add(card);
                                                break;
                                            }
                                        }
                                    } else {
                                        for (JieyiCard card : resultModel_cards.list) {
                                            if (TextUtils.equals(card.cardType, "20")) continue;
                                            cards.add(card);
                                        }
                                    }
                                    if (cards.size() > 0) {
                                        flag = true;
                                        getCards().clear();
                                        getCards().addAll(cards);
                                        // Selection order: the card already chosen, then the card
                                        // matching selectedCardNo, then the first card. Example:
                                        // cards X and Y with selectedCardNo Y give Y; with
                                        // selectedCardNo Z they give X.
                                        if (jieyiCardEntity == null) {
                                            for (JieyiCard card : getCards()) {
                                                if (TextUtils.equals(card.cardNo, getSelectedCardNo())) {
                                                    jieyiCardEntity = card;
                                                    break;
                                                }
                                            }
                                        }
                                        if (jieyiCardEntity == null) jieyiCardEntity = getCards().get(0);

                                        // 获取云科室列表
                                        HashMap<String, Object> provinceHospitalParam = new HashMap<>();
                                        // Empty hospital and department codes ask for cloud
                                        // departments without narrowing them to one hospital or
                                        // department.
                                        provinceHospitalParam.put("hospitalCode", "");
                                        provinceHospitalParam.put("departmentCode", "");
                                        ResultModel<CloudDepartmentRsp> simpleResultModel = HttpApiJieyi
                                                .postMapList(context, CloudDepartmentRsp.class,
                                                        "https://cloud.example/ywy-cloudOffice/clouddrug/queryCloudDoctor",
                                                        provinceHospitalParam, 4);
                                        // Cleared before filling so repeated loads do not
                                        // duplicate departments.
                                        moulds.clear();
                                        if (simpleResultModel != null && simpleResultModel.data != null) {
                                            if (simpleResultModel.data != null && simpleResultModel.data.result != null && simpleResultModel.data.result.size() > 0) {
                                                for (String easy : simpleResultModel.data.result) {
                                                    try {
                                                        // Each result string is a JSON object; only the
                                                        // value under its first key is read and parsed as a
                                                        // department array. A malformed entry is printed and
                                                        // skipped without stopping the loop.
                                                        JSONObject jsonObject = JSON.parseObject(easy);
                                                        Object[] keys = jsonObject.keySet().toArray();
                                                        String time = jsonObject.getString((String) keys[0]);
                                                        List<CloudDepartment> departments = JSON.parseArray(time, CloudDepartment.class);
                                                        if (departments != null && departments.size() > 0) {
                                                            moulds.addAll(filterCloudDepartments(departments));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        // Sign-up records are only needed by the community-mode
                                        // check in onHospitalSelected, so they are fetched only
                                        // there, for the selected card's identity number with
                                        // status "1".
                                        if (getPatient() == null && TextUtils.equals(getEntryType(), "cloud")) {
                                            //我的签约列表
                                            List<String> identityNo = new ArrayList<>();
                                            identityNo.add(getSelectedCard().identifyNo);
                                            HashMap<String, Object> param_hos = new HashMap<>();
                                            param_hos.put("identityNo", identityNo);
                                            param_hos.put("status", "1");
                                            ResultModel<List<FamilyDoctor>> familyResultModel = HttpApiJieyi.requestMapModelWithCls(PMSelectHospitalActivity.this, FamilyDoctor.class, "https://cloud.example/ywy-cloudOffice/cloudhealth/proxy/queryQYXX",param_hos, 4);
                                            if (familyResultModel != null) {
                                                if(familyResultModel.list != null){
                                                    // The list is reused and refilled only when the
                                                    // response carries a list; otherwise the previous
                                                    // records stay.
                                                    if(mFamilyDoctors==null) mFamilyDoctors = new ArrayList<>();
                                                    else mFamilyDoctors.clear();
                                                    mFamilyDoctors.addAll(familyResultModel.list);
                                                }
                                            }
                                        }

                                        HashMap<String, Object> param_hos = new HashMap<>();
                                        // The hospital list is requested with no parameters; this
                                        // result is what onPostExecute receives.
                                        return HttpApiJieyi.requestMapModelWithCls(context, JieyiHospital.class, "schedule/hospitals", param_hos);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResultModel<List<JieyiHospital>> result) {
            dismissProgressDialog();
            boolean noDatas = false;
            if (result != null) {
                if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                    noDatas = false;
                    getAllHospitals().clear();
                    // In cloud mode each hospital takes the non-empty onlineHospitalName of the
                    // first department with its code; this changes the hospital objects before
                    // they are stored.
                    if (getPageType().equals("cloud") && getCloudDepartments() != null && getCloudDepartments().size() > 0) {
                        for (JieyiHospital h : result.list) {
                            for (CloudDepartment m : getCloudDepartments()) {
                                if (TextUtils.equals(m.hospitalCode, h.code)) {
                                    if (!TextUtils.isEmpty(m.onlineHospitalName)) {
                                        h.title = m.onlineHospitalName;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    getAllHospitals().addAll(result.list);

                    // The task only returns a hospital list after a card was selected, so
                    // getSelectedCard is set on this path.
                    getCardAdapter().setCards(getCards(), getSelectedCard());
                    tv_patient.setText("就诊人：" + JieyiTextUtil.maskName(getSelectedCard().patientName) + "-"
                            + JieyiTextUtil.maskCardNo(getSelectedCard()));

                    datas.clear();
                    // Same enable and cloud rules as the popup filter, without the issuer check;
                    // with a hospitalCode in cloud mode only that hospital is kept and the loop
                    // stops at its first match.
                    for (JieyiHospital t : getAllHospitals()) {
                        if (StringUtil.isEmpty(t.orgCode)) {
                            continue;
                        }
                        if (t.enable != null && !t.enable) {
                            if (!t.enable) {
                                if (AppApplication.currentUser == null || AppApplication.currentUser.betaAvailable == null || !AppApplication.currentUser.betaAvailable) {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        }
                        if (getPageType().equals("cloud")) {
                            if (RegisterLogic.getInstance().containsHospitalCode(getCloudDepartments(), t.code)) {
                                if(TextUtils.isEmpty(getHospitalCode())){
                                    datas.add(t);
                                }else if(TextUtils.equals(t.code, getHospitalCode())){
                                    datas.add(t);
                                    break;
                                }
                            }
                        } else {
                            datas.add(t);
                        }
                    }
                    // The adapter is created on the first successful load and bound to the list
                    // view; later loads refill the existing one.
                    if (getHospitalAdapter() == null) {
                        adapter = new PMSelectHospitalAdapter(PMSelectHospitalActivity.this, getEntryType(),
                                getDatas());
                        getHospitalListView().setAdapter(adapter);
                    } else {
                        getHospitalAdapter().clear();
                        getHospitalAdapter().setHospitals(getDatas());
                    }
                } else if (result.statue != 1 && !TextUtils.isEmpty(result.message)) {
                    showToast(result.message);
                    noDatas = false;
                    tv_patient.setText("无卡");
                    showEmpty();
                } else {
                    noDatas = true;
                }
            } else if (!flag) {
                showAlertDialog("提示", getResources().getString(R.string.no_card_warn), "确定",
                        "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PMSelectHospitalActivity.this,
                                        BindCardActivity.class);
                                startActivityForResult(intent, 110);
                            }
                        }, null);
                if (getHospitalAdapter() != null) {
                    getHospitalAdapter().clear();
                }
                tv_patient.setText("无卡");
                showEmpty();
                noDatas = false;
            } else {
                noDatas = true;
            }

            if (noDatas) {
                Toast.makeText(context, "暂无可选择的医院", Toast.LENGTH_SHORT).show();
                showEmpty();
                tv_patient.setText("无卡");
            }

            // In cloud mode the introduction opens automatically with forceShow true unless the
            // current user's loginName is in the locally stored "cloud_info" list.
            List<String> functionCodes = LocalDataUtil.getInstance().loadList("cloud_info", String.class);
            if (TextUtils.equals(getEntryType(), "cloud") && (functionCodes == null || !functionCodes.contains(AppApplication.currentUser.loginName))) {
                new HintInformationTask(true).execute();
            }
            // When a hospitalCode was passed and filtering left exactly one hospital, it is opened
            // as if tapped, once per activity instance.
            if(!TextUtils.isEmpty(getHospitalCode()) && !hospitalAutoOpened){
                if(getDatas().size()==1){
                    hospitalAutoOpened = true;
                    onHospitalSelected(getDatas().get(0));
                }
            }
        }
    }

    /**
     * Fetches the introduction content for the cloud entry, using a different request for
     * nursing-service mode than for community mode, and opens it in CloudIntroduceActivity with
     * request code 140.
     */
    private class HintInformationTask extends AsyncTask<Void, Void, ResultModel<String>> {
        /**
         * Passed on as the "flag" extra; true when shown automatically after a load, false when
         * requested from the action bar.
         */
        boolean forceShow = false;

        HintInformationTask(boolean forceShow) {
            this.forceShow = forceShow;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected ResultModel<String> doInBackground(Void... params) {
            return HttpApiJieyi.requestModel(getPatient() != null ? "hintInformation/hintInformationGet?hospitalCode=12071&functionCode=4&hintInformationCode=12345671&hintInformationType=1" : "hintInformation/hintInformationGet?hospitalCode=12071&functionCode=4&hintInformationCode=66&hintInformationType=1", 0);
        }

        @Override
        protected void onPostExecute(ResultModel<String> resultModel) {
            super.onPostExecute(resultModel);
            if (resultModel != null) {
                if (resultModel.statue == 1) {
                    // The returned data is used as the page's "url"; empty data or data containing
                    // the error text opens nothing.
                    if (!TextUtils.isEmpty(resultModel.data) && !resultModel.data.contains("请求错误，请重试")) {
                        Intent intent = new Intent(context, CloudIntroduceActivity.class);
                        intent.putExtra("url", resultModel.data);
                        if (getPatient() != null) {
                            intent.putExtra("title", "护理服务");
                        } else {
                            intent.putExtra("title", "互联网社区");
                        }
                        intent.putExtra("flag", forceShow);
                        startActivityForResult(intent, 140);
                    }
                } else if (!TextUtils.isEmpty(resultModel.message)) {
                    showToast(resultModel.message);
                }
            }

            // The progress dialog is dismissed after every outcome, including a null response.
            dismissProgressDialog();
        }
    }

    private String getEntryType() {
        return entryType;
    }

    /**
     * Null until a load has selected a card or the user picked one in the popup.
     */
    private JieyiCard getSelectedCard() {
        return jieyiCardEntity;
    }

    private ListView getHospitalListView() {
        return mListView;
    }

    private CardSelectAdpter getCardAdapter() {
        return cardAdapter;
    }

    private String getCardNumber() {
        return cardNumber;
    }

    private BSPatientBean getPatient() {
        return patient;
    }

    private String getHospitalCode() {
        return hospitalCode;
    }

    private List<JieyiCard> getCards() {
        return mCards;
    }

    private List<JieyiHospital> getAllHospitals() {
        return allHospitals;
    }

    /**
     * Returns the live department list filled by the load task, not a copy.
     */
    private List<CloudDepartment> getCloudDepartments() {
        return moulds;
    }

    private String getPageType() {
        return pageType;
    }

    /**
     * Expects a non-empty list, which the caller guarantees, because the first department decides
     * the mode: with cloudFilter -1 or an empty isHos on it, the input list itself is returned.
     * Otherwise a new list keeps entries whose isHos equals the filter. Example: cloudFilter 0 and
     * isHos values "0", "1", "0" keep two; a cloudFilter other than -1, 0 or 1 keeps none.
     */
    private List<CloudDepartment> filterCloudDepartments(List<CloudDepartment> moulds) {
        List<CloudDepartment> list = new ArrayList<>();
        CloudDepartment departmentMould = moulds.get(0);
        if (cloudFilter == -1 || TextUtils.isEmpty(departmentMould.isHos)) {
            list = moulds;
        } else {
            if (cloudFilter == 0) {
                for (CloudDepartment mould : moulds) {
                    if (TextUtils.equals("0", mould.isHos)) {
                        list.add(mould);
                    }
                }
            } else if (cloudFilter == 1) {
                for (CloudDepartment mould : moulds) {
                    if (TextUtils.equals("1", mould.isHos)) {
                        list.add(mould);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Read by the load task after it sets the value from the intent or the person/info response.
     */
    private String getSelectedCardNo() {
        return selectedCardNo;
    }
}
