/*
 * Shows imaging reports for the logged-in user's cards in a WebView. On creation a background task
 * reads the user's default card number and card list, picks the matching card (or else the first),
 * fills the dropdown list, and then starts a second task that asks the report service for a page
 * address and loads it. Choosing another card in the dropdown runs that report query again. Both
 * tasks share the loadingShown flag so that one progress dialog covers the chained requests. The
 * loaded page can call back through a script bridge to share a report link.
 */
package com.dallavan.hcn.jieyi.activity.pacs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.CardSelectAdpter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.model.jieyi.PacsModel;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.WxShareUtils;
import com.dallavan.hcn.jieyi.view.WebKitView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.List;

public class PacsActivity extends BaseActivity {
    public TextView patientText;//就诊人
    public RelativeLayout switchLayout;//就诊人选择开关
    public ImageView switchIcon;//就诊人选择开关图标
    public View layoutView;
    public WebKitView webView;//webview

    public PopupWindow reportPopup;//报告就诊人选择列表
    public ListView reportListView;//就诊人列表
    public CardSelectAdpter cardAdapter;//就诊人列表的数据adapter

    public GetListCardTask listCardTask;//查询就诊卡列表
    /**
     * Holds the latest report query; it is replaced on each card choice and cancelled in
     * onDestroy.
     */
    public QueryExamReportUrlTask reportUrlTask;
    public JieyiCard selectedCard;//选中的默认就诊卡
    /**
     * Written in the background by GetListCardTask from the first person/info record, then read
     * when that task finishes to choose the first card shown.
     */
    public String selectedCardNo;//默认就诊卡卡号
    /**
     * The card task sets this on success without closing its dialog, so the chained report query
     * reuses that dialog; the report task clears the flag when it closes the dialog.
     */
    public boolean loadingShown = false;//为true时加载框已显示，报告查询不再重复显示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacs);
        findView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(listCardTask);
        // reportUrlTask is still null here if no report query was ever started.
        AsyncTaskUtil.cancelTask(reportUrlTask);
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page history first; because the report task clears the history
        // after loading, back from the first report page closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("影像报告");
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

        patientText = (TextView) findViewById(R.id.tv_patient);
        switchLayout = (RelativeLayout) findViewById(R.id.rl_layout_switch);
        switchIcon = (ImageView) findViewById(R.id.iv_switch);
        layoutView = findViewById(R.id.layoutView);
        webView = (WebKitView) findViewById(R.id.wv);
        reportPopup = createReportPopup();

        // The card query starts as soon as the views are bound; the placeholder patient text stays
        // if the query fails.
        listCardTask = new GetListCardTask();
        listCardTask.execute();
        patientText.setText("获取中...");
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter holds cards only after a successful card query, so before that, or
                // with no bound card, a toast is shown instead of the popup.
                if (cardAdapter != null && cardAdapter.getCount() > 0) {
                    showReportPopup();
                } else {
                    showToast("没有绑定卡！");
                }
            }
        });
        // On SDK levels above 21, a secure page may not load insecure sub-resources.
        if (android.os.Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        // Page scripts reach MyJavascriptInterface under the name android, for example
        // android.shareMessage(json).
        webView.addJavascriptInterface(new MyJavascriptInterface(), "android");
    }

    public PopupWindow createReportPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_report_list, null);
        initReportList(view);
        // A focusable popup, together with outside touch and a background drawable, lets a tap
        // outside the list close it.
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.popAnims);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismissal, whether by item click or outside tap, turns the arrow back and
                // hides the dim overlay.
                animateSwitchIcon(false);
                layoutView.setVisibility(View.GONE);
            }
        });
        return popup;
    }

    public final void showReportPopup() {
        // Hides any open soft keyboard so it does not cover the dropdown.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        animateSwitchIcon(true);
        reportPopup.showAsDropDown(switchLayout);
    }

    /**
     * Rotates the arrow from 0 to 180 degrees on open and back on close; the overlay at half alpha
     * appears only when the opening rotation ends, and the dismiss listener hides it.
     */
    public final void animateSwitchIcon(boolean open) {
        if (open) {
            ObjectAnimator ani = ObjectAnimator.ofFloat(switchIcon, "rotation", 0f, 180f);
            ani.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewHelper.setAlpha(layoutView, 0.5f);
                    layoutView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            ani.start();
        } else {
            ObjectAnimator.ofFloat(switchIcon, "rotation", 180f, 0f).start();
        }
    }

    public final void initReportList(View view) {
        reportListView = (ListView) view.findViewById(R.id.report_card_list);
        cardAdapter = new CardSelectAdpter(this);
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shown patient line uses the masked name and card number, in the same format
                // as the initial selection.
                patientText.setText("就诊人：" + JieyiTextUtil.maskName(cardAdapter.getItem(position).patientName) + "-" + JieyiTextUtil.maskCardNo(cardAdapter.getItem(position)));
                reportPopup.dismiss();
                selectedCard = cardAdapter.getItem(position);
                // Stores the choice in the adapter as well, so the list marks it the next time it
                // opens.
                cardAdapter.setSelectedCard(selectedCard);
                // Each choice starts a fresh report query for that card's identifyNo; loadingShown
                // is false by then, so this query shows its own dialog.
                reportUrlTask = new QueryExamReportUrlTask(selectedCard.identifyNo);
                reportUrlTask.execute();
            }
        });
        reportListView.setAdapter(cardAdapter);
    }

    /**
     * Runs two requests in sequence: person/info to learn the default card number, then
     * person/listCard for all cards of the current user.
     */
    class GetListCardTask extends AsyncTask<Void, Void, ResultModel<List<JieyiCard>>> {

        @Override
        public ResultModel<List<JieyiCard>> doInBackground(Void... params) {
            ResultModel<List<JieyiCard>> result = new ResultModel<>();
            HashMap<String, Object> params1 = new HashMap<>();
            // The identifyNo is sent as JSON, DES-encrypted to Base64 and wrapped under the key
            // params.
            params1.put("identifyNo", AppApplication.currentUser.identifyNo);
            String json = HttpApiJieyi.mapToJson(params1);
            HashMap<String, Object> params2 = new HashMap<>();
            params2.put("params", DesUtil.encryptToBase64String(json));
            ResultModel<List<JieyiUser>> userResult = HttpApiJieyi.requestMapModelWithCls(context, JieyiUser.class, "person/info", params2);
            // Only a status of 1 with at least one user record leads to the card list request;
            // otherwise the freshly built, untouched model is returned.
            if (userResult != null && userResult.statue == 1 && userResult.list != null && userResult.list.size() > 0) {
                selectedCardNo = userResult.list.get(0).defaultCard;

                HashMap<String, Object> params3 = new HashMap<>();
                // Unlike the info request, the card list request sends identifyNo as a plain
                // parameter.
                params3.put("identifyNo", AppApplication.currentUser.identifyNo);
                result = HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", params3);
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public void onPostExecute(ResultModel<List<JieyiCard>> result) {
            super.onPostExecute(result);
            loadingShown = true;
            // On failure the dialog closes and no report query runs, so the patient text keeps its
            // placeholder.
            if (result == null || result.statue != 1 || result.list == null || result.list.size() <= 0) {
                dismissProgressDialog();
                return;
            }
            // Picks the card whose cardNo equals the default; for example, with cards numbered 1
            // and 2 and default 2, card 2 is chosen, while a default of 9 falls back to card 1.
            for (JieyiCard card : result.list) {
                if (TextUtils.equals(card.cardNo, selectedCardNo)) {
                    selectedCard = card;
                    break;
                }
            }
            if (selectedCard == null) {
                selectedCard = result.list.get(0);
            }
            patientText.setText("就诊人：" + JieyiTextUtil.maskName(selectedCard.patientName) + "-" + JieyiTextUtil.maskCardNo(selectedCard));
            cardAdapter.setCards(result.list, selectedCard);


            // The dialog from onPreExecute is still open here, since the report query skips its
            // own dialog while loadingShown is true.
            reportUrlTask = new QueryExamReportUrlTask(selectedCard.identifyNo);
            reportUrlTask.execute();
        }
    }

    class QueryExamReportUrlTask extends AsyncTask<Void, Void, ResultModel<PacsModel>> {
        public String identifyNo;

        public QueryExamReportUrlTask(String identifyNo) {
            this.identifyNo = identifyNo;
        }

        @Override
        public ResultModel<PacsModel> doInBackground(Void... params) {
            HashMap<String, Object> params2 = new HashMap<>();
            params2.put("identity", identifyNo);
            // The card's identifyNo is sent under the key identity.
            return HttpApiJieyi.postMapList(context, PacsModel.class, "https://reports.example/pacs/queryExamReportUrl", params2, 4);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!loadingShown) {
                showProgressDialog();
            }
        }

        @Override
        public void onPostExecute(ResultModel<PacsModel> result) {
            super.onPostExecute(result);
            loadingShown = false;
            dismissProgressDialog();
            // The page is loaded only when the status is 1 and the report service returned code
            // "200".
            if (result.statue == 1 && result.data != null && TextUtils.equals("200", result.data.getCode())) {
                webView.loadUrl(result.data.getResult().getUrl());
                // History is cleared one second after loadUrl starts, so that back from the new
                // report page closes the activity instead of returning to an earlier page.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearHistory();
                    }
                }, 1000);
            }
        }
    }

    class GetToken extends AsyncTask<Void, Void, ResultModel<String>> {

        @Override
        public ResultModel<String> doInBackground(Void... params) {
            HashMap<String, Object> params2 = new HashMap<>();
            params2.put("username", "YOUR_USERNAME");
            params2.put("password", "YOUR_PASSWORD");
            // Logs in with a username and password and expects a JSON string whose data field
            // holds a token.
            return HttpApiJieyi.postMapList(context, String.class, "http://imaging.example/moi_gw/user/rad/user/clientLoginByNP", params2, 4);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!loadingShown) {
                showProgressDialog();
            }
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            loadingShown = false;
            dismissProgressDialog();
            if (result.statue == 1 && result.data != null) {
                JSONObject jsonObject = JSON.parseObject(result.data);
                String token = jsonObject.getString("data");
                // The token goes into the page's query string, together with unit and guid
                // parameters.
                webView.loadUrl("http://imaging.example/web/fore-end/patient.html?token=" + token
                        + "&unitid=YOUR_UNIT_ID&xeguid=YOUR_XEGUID&hasList=true#/check-detail");


                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearHistory();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Methods here are called by page scripts through the android name registered in findView.
     */
    class MyJavascriptInterface {

        @JavascriptInterface
        public void shareMessage(String message) {
            // An empty or null message is ignored without parsing.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            JSONObject jsonObject = JSON.parseObject(message);
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");
            String link = jsonObject.getString("link");
            String img = jsonObject.getString("unitName");
            // Shares the link and desc from the page with a fixed title; the unitName value is
            // passed as the image argument.
            WxShareUtils.shareWebpage(PacsActivity.this, link, "影像报告", desc, img);
        }
    }
}
