/*
 * Shows a web page for the signed-in user's patient cards, passing gender and age in months, taken
 * from the chosen card or an ID number, as query parameters. On each resume GetDataTask fetches
 * the user's default card and card list, fills the title-bar popup list and loads the page for the
 * default or first card, or else for the user's own ID number. Page links carrying orgId and
 * regDeptId are intercepted: department is filled from their query, and HintInformationTask
 * fetches reminder text that leads to RemindersActivity or straight to doctor selection.
 * progressRunnable and progressHandler drive a simulated progress bar, and backStackCount counts
 * in-page steps for the back button.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.RemindersActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.dallavan.hcn.jieyi.util.adapter.BaseAdapterHelper;
import com.dallavan.hcn.jieyi.util.adapter.QuickAdapter;
import com.dallavan.hcn.jieyi.view.WebKitView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import xlibs.utils.LogCat;

public class HalfDoctorFragment extends BaseFragment {
    /**
     * Base page URL; loadHomePage appends gender, ageMonth and channel_id to it, and
     * isHomePageOrigin compares geolocation origins against its scheme and host.
     */
    private static final String HOME_PAGE_URL = "https://h5.witspring.com/minhang/view/home";
    public ImageView loadingImage;
    public AnimationDrawable loadingAnimation;
    public View loadingLayout, contentLayout, arrowView;
    public WebKitView webView;
    /**
     * Filled from intercepted page links and handed to the reminder and doctor-choice screens; it
     * starts non-null and is recreated if it ever becomes null.
     */
    public JieyiDepartment department = new JieyiDepartment();
    public ListView cardListView;
    public QuickAdapter<JieyiCard> cardAdapter;
    /**
     * ID number behind the last page loaded; while it is empty, GetDataTask treats the page as not
     * yet loaded, so it shows toasts and falls back to the user's own ID.
     */
    public String identifyNo;
    /**
     * Card that triggered the first page load after a list arrived; while it is non-null, later
     * card fetches only refresh the popup list. It is cleared on resume when no user is signed in.
     */
    public JieyiCard selectedCard;
    public String deptTitle;
    public PopupWindow cardListPopup;
    public ProgressBar progressBar;
    /**
     * The WebView's reported progress; fakeProgress below is what the bar shows, moved one step
     * per tick until it meets this value.
     */
    public int progress;
    public int fakeProgress = 0;
    public ObjectAnimator progressAnimator;
    public GetDataTask getDataTask;
    public HintInformationTask hintTask;
    /**
     * Milliseconds between progress ticks; it drops to 10 once the page reports 100 so the bar
     * catches up faster, and the handler reset restores 30.
     */
    public int progressDelay = 30;
    /**
     * Count of in-page navigations let through since the last home page load; goBack decrements it
     * and removes the back button when it reaches zero.
     */
    public int backStackCount = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These listeners use webView and progressBar, so onCreateView must have inflated them
        // first, which the fragment lifecycle guarantees.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setVisibility(View.VISIBLE);
                // Images stay blocked until onPageFinished, so page text can render before
                // pictures download.
                webView.getSettings().setBlockNetworkImage(true);
                webView.getSettings().setSavePassword(false);
                // Starts the progress ticks. onPageFinished posts another with progress forced to
                // 100, so the bar completes even if onProgressChanged never delivers 100.
                progressHandler.postDelayed(progressRunnable, progressDelay);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.getSettings().setBlockNetworkImage(false);
                progress = 100;
                progressHandler.postDelayed(progressRunnable, progressDelay);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogCat.log("halfDoctor-->" + url);
                // A department link is recognised when both names appear anywhere in the URL;
                // returning true consumes the load, so the WebView never shows that URL.
                if (url.contains("orgId") && url.contains("regDeptId")) {
                    if (department == null) {
                        department = new JieyiDepartment();
                    }
                    // Example: a query of orgId=A&regDeptId=B&regDeptName=Eye%20Clinic sets
                    // hospitalCode A, code B and title "Eye Clinic"; fullName is decoded only for
                    // the log.
                    Map<String, String> params = URLUtil.getQueryParams(url);
                    // If no parameters come back, department keeps whatever it held before and the
                    // hint task still runs with those values.
                    if (params != null && params.size() != 0) {
                        department.hospitalCode = params.get("orgId");
                        department.code = params.get("regDeptId");
                        String fullName = params.get("fullName");
                        if (!TextUtils.isEmpty(fullName)) {
                            try {
                                LogCat.log("halfDoctor-->" + URLDecoder.decode(fullName, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        String regDeptName = params.get("regDeptName");
                        if (!TextUtils.isEmpty(regDeptName)) {
                            try {
                                regDeptName = URLDecoder.decode(regDeptName, "UTF-8");
                                department.title = regDeptName;
                                LogCat.log("halfDoctor-->" + regDeptName);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    startHintTask();
                    return true;
                }
                // Every other link counts as one step deeper and turns on the back button;
                // returning super's result lets the WebView load the URL itself.
                backStackCount++;
                actionBar.setBackAction(new BsoftActionBar.Action() {
                    @Override
                    public int getDrawable() {
                        return R.drawable.btn_back;
                    }

                    @Override
                    public void performAction(View view) {
                        goBack();
                    }
                });
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The size is only logged; the URL goes to whichever app handles ACTION_VIEW for
                // it, and NEW_TASK lets that app start in its own task.
                LogCat.log("文件大小=" + contentLength);
                Uri uri = Uri.parse(url);
                // 调用系统的浏览器或下载器下载文件
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants location only to origins that match the home page's scheme and host on
                // the default port or 443; the false flag means the grant is not remembered.
                callback.invoke(origin, isHomePageOrigin(origin), false);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress = newProgress;
                // At 100 only the tick delay shortens. Below 100 the bar is made visible again,
                // since an earlier fade may have hidden it.
                if (newProgress == 100) {
                    progressDelay = 10;
                } else if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses on images, so the WebView's own image
                // long-press handling is skipped; other long presses pass through.
                return webView.getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE;
            }
        });
    }

    /**
     * Example: an https origin with the home host and no port, or port 443, returns true; the same
     * host over http or on port 8443 returns false. Null or empty is refused.
     */
    private static boolean isHomePageOrigin(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return false;
        }
        Uri home = Uri.parse(HOME_PAGE_URL);
        Uri uri = Uri.parse(origin);
        return home.getScheme() != null && home.getScheme().equalsIgnoreCase(uri.getScheme())
                && home.getHost() != null && home.getHost().equalsIgnoreCase(uri.getHost())
                && (uri.getPort() == -1 || uri.getPort() == 443);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 140 is the reminder; 我已知晓 (RESULT_OK) goes on to the department's doctors.
        if (requestCode == 140 && resultCode == Activity.RESULT_OK) {
            openChooseDoctor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupActionBar and createCardListPopup run here, so the title click and the popup exist
        // before any card data arrives.
        rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        setupActionBar();
        loadingLayout = rootView.findViewById(R.id.rl_loading);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingIv);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        contentLayout = rootView.findViewById(R.id.layoutView);
        webView = (WebKitView) rootView.findViewById(R.id.half_doctor_webView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.web_progressbar);
        progressBar.setMax(100);
        cardListPopup = createCardListPopup();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending card or hint request once the fragment is destroyed.
        AsyncTaskUtil.cancelTask(getDataTask);
        AsyncTaskUtil.cancelTask(hintTask);
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts the card fetch. Without a signed-in user, identifyNo and
        // selectedCard are reset so a later sign-in loads a fresh page.
        AsyncTaskUtil.cancelTask(getDataTask);
        getDataTask = null;
        if (AppApplication.currentUser != null) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        } else {
            identifyNo = "";
            selectedCard = null;
        }
    }

    public PopupWindow createCardListPopup() {
        View view = LayoutInflater.from(baseContext).inflate(R.layout.layout_report_list, null);
        setupCardList(view);
        // Because the popup is focusable and outside touches are allowed, a tap outside dismisses
        // it; the transparent background is needed for that on older platforms.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);//设置点击屏幕其它地方弹出框消失
        popupWindow.setAnimationStyle(R.style.popAnims);//设置popup的进入退出动画
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the arrow rotates back and the half-transparent layer shown by
                // animateArrow is hidden again.
                animateArrow(false);
                contentLayout.setVisibility(View.GONE);
            }
        });
        return popupWindow;
    }

    public final void setupActionBar() {
        findActionBar();
        // The title reads as loading until a patient name is set. Tapping it opens the popup only
        // when the adapter holds at least one card.
        actionBar.setTitleClick("获取中...", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardAdapter != null && cardAdapter.getCount() > 0) {
                    showCardListPopup();
                } else {
                    showToast("没有绑定卡！");
                }
            }
        });
        try {
            // The arrow view is read through reflection from BsoftActionBar's private "arrow"
            // field. If the lookup throws, the error is only printed and arrowView keeps its
            // previous value.
            Field locationViewField = BsoftActionBar.class.getDeclaredField("arrow");
            locationViewField.setAccessible(true);
            arrowView = (View) locationViewField.get(actionBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHidden() {

    }

    public final void openChooseDoctor() {
        Intent intent = new Intent(baseContext, AppointChooseDoctorActivity.class);
        // Sends the department last filled from a page link, with its hospital code also sent on
        // its own under "hospitalid".
        intent.putExtra("data", department);
        intent.putExtra("hospitalid", department.hospitalCode);
        startActivity(intent);
    }

    public void goBack() {
        // Steps back only while counted in-page navigations remain, so it never goes past the home
        // page. At zero the back action is replaced by one with no drawable and no effect.
        if (backStackCount != 0) {
            webView.goBack();
            backStackCount--;
            if (backStackCount == 0) {
                actionBar.setBackAction(new BsoftActionBar.Action() {
                    @Override
                    public int getDrawable() {
                        return 0;
                    }

                    @Override
                    public void performAction(View view) {

                    }
                });
            }

        }
    }

    public final void showCardListPopup() {
        // The soft keyboard is hidden first, but only when a focused view with a window token
        // exists.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        // The arrow turns to 180 degrees, and when the turn ends the dimmed content layer appears
        // beneath the popup.
        animateArrow(true);
        cardListPopup.showAsDropDown(actionBar);
    }

    public final void setupCardList(View view) {
        cardListView = (ListView) view.findViewById(R.id.report_card_list);
        cardAdapter = new QuickAdapter<JieyiCard>(getContext(), R.layout.layout_report_cards_item) {
            @Override
            public void convert(BaseAdapterHelper helper, JieyiCard item) {
                // Each row reads patient name, card type name and card number, joined by hyphens.
                helper.setText(R.id.tv_report_card, item.patientName + "-" + CardUtil.getCardTypeName(item) + "-" + item.cardNo);
            }
        };
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a card sets the title and reloads the page from that card; selectedCard
                // itself is not changed here.
                actionBar.setTitle(cardAdapter.getItem(position).patientName);
                cardListPopup.dismiss();
                loadHomePage(cardAdapter.getItem(position), null);
            }
        });
        cardListView.setAdapter(cardAdapter);
    }

    public final void startHintTask() {
        // A new task is created on each call because an AsyncTask instance can run only once; the
        // previous reference is overwritten.
        hintTask = new HintInformationTask();
        hintTask.execute();
    }

    public final void loadHomePage(JieyiCard card, String identifyNo) {
        // A new home page starts a fresh navigation history, so the back button and backStackCount
        // are reset.
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return 0;
            }

            @Override
            public void performAction(View view) {

            }
        });
        backStackCount = 0;
        // Defaults used when neither the ID number nor the card's own fields give a usable gender
        // and birth date.
        int sex = 1;
        int age = 222;
        IdcardInfoExtractor extractor = null;
        // When a card is given, its ID number is used and the identifyNo argument is ignored;
        // callers pass one or the other.
        if (card != null) {
            extractor = new IdcardInfoExtractor(card.identifyNo);
        } else {
            extractor = new IdcardInfoExtractor(identifyNo);
        }
        // First choice: gender and birth date from the ID number, with age counted in months. The
        // ID is remembered only when this extraction succeeds.
        if (extractor.validator != null && extractor.getBirthDate() != null) {
            sex = extractor.getGender();
            age = DateUtil.getMonthsAgo(extractor.getBirthDate());
            if (card != null) {
                this.identifyNo = card.identifyNo;
            } else {
                this.identifyNo = identifyNo;
            }
        } else {
            // Second choice: the card's gender, only if it is 1 or 2, plus a birthday in
            // yyyy-MM-dd form. Example: gender 2 with a valid birthday gives sex 2 and age in
            // months since that birthday.
            if (card != null) {
                if (card.gender != null && (card.gender == 1 || card.gender == 2)
                        && !TextUtils.isEmpty(card.birthday) &&
                        DateUtil.isValidDate(card.birthday, "yyyy-MM-dd")) {
                    sex = card.gender;
                    age = DateUtil.getMonthsAgo(DateUtil.parseDateWithPattern("yyyy-MM-dd", card.birthday));
                    this.identifyNo = card.identifyNo;
                } else {
                    // Each failure case only shows an alert. The page still loads with the
                    // defaults, and this.identifyNo stays unchanged.
                    showAlertDialog("提示", "该卡（" + card.cardNo + "）登记证件信息缺失或格式错误!", "", "", null, null, null);
                }
            } else {
                showAlertDialog("提示", identifyNo + "格式错误!", "", "", null, null, null);
            }
        }

        webView.removeAllViews();
        // Example: sex 1 and age 30 load HOME_PAGE_URL?gender=1&ageMonth=30&channel_id=MINHANG.
        webView.loadUrl(HOME_PAGE_URL + "?"
                + "gender=" + sex
                + "&ageMonth=" + age
                + "&channel_id=MINHANG");
    }

    public final void animateArrow(boolean expandDirection) {
        if (expandDirection) {
            // Expanding turns the arrow from 0 to 180 degrees, and the content layer is shown at
            // half alpha only after the turn ends.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, "rotation", 0f, 180f);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewHelper.setAlpha(contentLayout, .5f);
                    contentLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            // Collapsing only turns the arrow back; the popup's dismiss listener is what hides the
            // content layer.
            ObjectAnimator.ofFloat(arrowView, "rotation", 180f, 0f).start();
        }
    }

    private class HintInformationTask extends AsyncTask<Void, Void, ResultModel<String>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        public ResultModel<String> doInBackground(Void... arg0) {
            // The query is built from department as filled by the intercepted link, with the
            // hospital code mapped by LocalDataUtil; the other codes are fixed values sent as
            // written.
            String url = "hintInformation/hintInformationGet?hospitalCode="
                    + LocalDataUtil.getInstance().getOrgCodeByHospitalCode(department.hospitalCode)
                    + "&functionCode=11"
                    + "&hintInformationCode=" + department.code
                    + "&hintInformationType=1";
            ResultModel<String> resultModel = HttpApiJieyi.requestModel(url, 0);
            return resultModel;
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            // Success with an error-text payload skips the reminder page and goes straight to
            // doctor selection, as does success with empty data.
            if (result != null) {
                // statue 1 marks success. On failure only a non-empty message is toasted and
                // nothing navigates. The loading view is hidden in every case, a null result
                // included.
                if (result.statue == 1) {
                    if (!TextUtils.isEmpty(result.data) && !result.data.contains("请求错误，请重试")) {
                        Intent intent = new Intent(baseContext, RemindersActivity.class);
                        intent.putExtra("url", result.data);
                        intent.putExtra("depttitle", department.title);
                        startActivityForResult(intent, 140);
                    } else {
                        openChooseDoctor();
                    }
                } else {
                    if (!TextUtils.isEmpty(result.message))
                        showToast(result.message);
                }
            }
            hideLoadingView();
        }
    }

    private class GetDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<JieyiCard>>> {
        /**
         * Card number of the user's default card from person/info; it stays null when that lookup
         * fails, and then the first listed card is used.
         */
        public String defaultCardNo;
        public Boolean cardFound = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            // The animation is started from a posted runnable, so it begins on a later pass of the
            // UI thread after the layout becomes visible.
            loadingImage.post(new Runnable() {
                @Override
                public void run() {
                    loadingAnimation.start();
                }
            });
        }

        @Override
        public ResultModel<ArrayList<JieyiCard>> doInBackground(String... arg0) {
            // The person/info request sends the ID number as JSON, encrypted by DesUtil into a
            // Base64 string under "params", while person/listCard sends it as a plain parameter.
            if (AppApplication.currentUser != null && !TextUtils.isEmpty(AppApplication.currentUser.identifyNo)) {
                HashMap<String, String> userParam = new HashMap<>();
                userParam.put("identifyNo", AppApplication.currentUser.identifyNo);
                String json = HttpApiJieyi.mapToJson(userParam);
                HashMap<String, Object> params = new HashMap<>();
                params.put("params", DesUtil.encryptToBase64String(json));
                ResultModel<ArrayList<JieyiUser>> userResultModel = HttpApiJieyi.requestMapModelWithCls(getContext(), JieyiUser.class, "person/info", params);
                if (userResultModel != null && userResultModel.statue == 1 && userResultModel.list != null && userResultModel.list.size() > 0) {
                    defaultCardNo = userResultModel.list.get(0).defaultCard;
                }
                HashMap<String, Object> cardParams = new HashMap<>();
                cardParams.put("identifyNo", AppApplication.currentUser.identifyNo);
                return HttpApiJieyi.requestMapModelWithCls(getContext(), JieyiCard.class, "person/listCard", cardParams);
            }
            // With no user or no ID number the result is null, which onPostExecute treats as a
            // failure.
            return null;
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiCard>> result) {
            super.onPostExecute(result);
            loadingAnimation.stop();
            loadingLayout.setVisibility(View.GONE);
            boolean success = true;
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        cardAdapter.replaceAll(result.list);
                        //选择上次选择的卡
                        JieyiCard jieyiCard = null;
                        // The card is matched by cardNo. Example: for list [A, B] with default B,
                        // B is chosen; with default null or not present, A is chosen.
                        for (JieyiCard card : result.list) {
                            if (TextUtils.equals(card.cardNo, defaultCardNo)) {
                                jieyiCard = card;
                                break;
                            }
                        }
                        if (jieyiCard == null) {//如果不存在，选择第一张卡
                            jieyiCard = result.list.get(0);
                        }
                        cardFound = true;

                        // Only the first successful list loads a page; later resumes keep the
                        // current page and only refresh the popup list.
                        if (selectedCard == null) {
                            actionBar.setTitle(jieyiCard.patientName);
                            loadHomePage(jieyiCard, null);
                            selectedCard = jieyiCard;
                        }
                    } else {
                        success = false;
                    }
                } else {
                    // An error carrying a message shows a toast and falls back only while no page
                    // is loaded. An error without a message takes the failure path below.
                    if (!StringUtil.isEmpty(result.message)) {
                        if (TextUtils.isEmpty(identifyNo)) {
                            showToast(result.message);
                        }
                        if (TextUtils.isEmpty(identifyNo)) {
                            if (AppApplication.currentUser != null && !TextUtils.isEmpty(AppApplication.currentUser.identifyNo)) {
                                actionBar.setTitle(AppApplication.currentUser.realName);
                                loadHomePage(null, AppApplication.currentUser.identifyNo);
                            } else {
                                actionBar.setTitle("无卡");
                            }
                        }
                    } else {
                        success = false;
                    }
                }
            } else {
                success = false;
            }
            // Failure covers a successful reply with an empty list, a null result, and an error
            // without a message. The toast separates having no bound card (statue 1) from a failed
            // request, and then the page falls back to the user's own ID number.
            if (!success) {
                if (TextUtils.isEmpty(identifyNo)) {
                    if (result != null && result.statue == 1) {
                        showToast("没有绑定卡！");
                    } else {
                        showToast("信息获取失败！");
                    }
                }
                if (TextUtils.isEmpty(identifyNo)) {
                    if (AppApplication.currentUser != null && !TextUtils.isEmpty(AppApplication.currentUser.identifyNo)) {
                        actionBar.setTitle(AppApplication.currentUser.realName);
                        loadHomePage(null, AppApplication.currentUser.identifyNo);
                    } else {
                        actionBar.setTitle("无卡");
                    }
                }
            }
        }
    }

    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // When both values reach 100, the bar fades out over 500 ms. The animator is built
            // once and reused, and its end sends message 0 to reset the bar.
            if (fakeProgress == progress && fakeProgress == 100) {
                webView.canGoBack();
                if (progressAnimator == null) {
                    progressAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f).setDuration(500);
                    progressAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressHandler.sendEmptyMessage(0);
                        }
                    });
                }
                if (!progressAnimator.isRunning()) {
                    progressAnimator.start();
                }
            } else if (fakeProgress != progress) {
                // Otherwise fakeProgress rises by one per tick. Example: with fakeProgress 60 and
                // progress 10 it counts past 100, then both are clamped to 100. Ticks stop once
                // the two values are equal below 100.
                if (fakeProgress > 100) {
                    fakeProgress = progress = 100;
                } else {
                    fakeProgress++;
                }
                progressBar.setProgress(fakeProgress);
                progressHandler.postDelayed(this, progressDelay);
            }
        }
    };

    /**
     * The reset zeroes fakeProgress, restores the 30 ms delay, hides the bar at full alpha again
     * and drops pending ticks, so the next page load starts the bar from zero.
     */
    public Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            fakeProgress = 0;
            progressDelay = 30;
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            ViewHelper.setAlpha(progressBar, 1f);
            progressHandler.removeCallbacks(progressRunnable);
            return false;
        }
    });
}
