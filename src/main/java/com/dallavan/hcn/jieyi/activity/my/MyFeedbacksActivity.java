/*
 * Shows the signed-in user's feedback list and lets pictures in it be viewed full screen. findView
 * reads the launching intent: a "push" launch keeps the push and its "app" flag and reports it to
 * "app/read" on a plain thread, while a "msg" launch keeps the message. loadFeedbacks then runs
 * MyFeedbacksTask, which queries "app/queryFeedback", sorts the rows newest first and hands them
 * to showFeedbacks. A picture tap in the adapter opens showPreviewDialog, which fills a banner
 * through setPicBanner. On back, returnToMainTab opens the main tab for push launches without a
 * usable app flag.
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.my.MyFeedbacksAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiFeedback;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPush;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.view.ZoomLocalImageHolderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the views, the task, the preview dialog and the launch data that the callbacks and the
 * background task read.
 */
public class MyFeedbacksActivity extends BaseActivity {

    public ListView listView;
    public MyFeedbacksAdapter adapter;
    public MyFeedbacksTask task;
    public Dialog dialog;
    public View dialogView;
    public ConvenientBanner banner;
    /**
     * Launch source taken from the intent; only "push" and "msg" change behaviour, and null or
     * empty means neither.
     */
    public String from;
    public JieyiPush push;
    /**
     * The "app" intent extra, -1 when absent; returnToMainTab uses it to decide about the main
     * tab.
     */
    public int pushApp;
    public JieyiMsg msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfeedbacks);
        findView();
        loadFeedbacks();
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("我的反馈");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                // The toolbar back path opens the main tab before closing, the same as
                // onBackPressed.
                returnToMainTab();
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            if (!TextUtils.isEmpty(from)) {
                if (TextUtils.equals(from, "push")) {
                    push = (JieyiPush) getIntent().getSerializableExtra("push");
                    // A missing extra gives -1, so returnToMainTab counts it as no app flag.
                    pushApp = getIntent().getIntExtra("app", -1);
                    if (push != null) {
                        // The read report runs off the main thread; its result is ignored and the
                        // list load does not wait for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<String> ids = new ArrayList<String>();
                                ids.add(push.id);
                                HttpApiJieyi.postObjectList(context, JieyiMsg.class, "app/read", ids);
                            }
                        }).start();
                    }
                } else if (TextUtils.equals(from, "msg")) {
                    // Its extra field later becomes the "id" filter of the query.
                    msg = (JieyiMsg) intent.getSerializableExtra("msg");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then may open the main tab in place of this screen.
        super.onBackPressed();
        returnToMainTab();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives the load task to the cancel helper as the screen goes away.
        AsyncTaskUtil.cancelTask(task);
    }

    // 从推送打开且未带有效的 app 标记时，跳转到主界面
    public final void returnToMainTab() {
        // Example: a push launch with no "app" extra gives pushApp -1, so the main tab opens; a
        // "msg" launch never opens it.
        if (TextUtils.equals(from, "push") && pushApp <= 0) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
        }
    }

    public final void loadFeedbacks() {
        // listView is set here, before the task starts, because onPostExecute binds the adapter to
        // it.
        listView = (ListView) findViewById(R.id.lv_listview);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        task = new MyFeedbacksTask();
        task.execute();
    }

    public final void showPreviewDialog(final List<String> photoList, Integer currIndex) {
        // Each tap builds a new dialog and replaces the dialog, dialogView and banner fields.
        dialog = new Dialog(MyFeedbacksActivity.this, R.style.dialog_fullscreen);
        dialog.show();

        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_previewpic, null);
        //宽度取屏幕宽度，高度设为MATCH_PARENT，使dialog全屏显示
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BaseApplication.getWidthPixels(), ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setContentView(dialogView, layoutParams);
        banner = (ConvenientBanner) dialogView.findViewById(R.id.cb_convenientBanner);
        // The banner is then resized to the full display width and height in pixels.
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = getResources().getDisplayMetrics().heightPixels;
        banner.setLayoutParams(lp);
        dialogView.findViewById(R.id.iv_shutup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Must follow the findViewById above, since setPicBanner uses the banner field.
        setPicBanner(photoList, currIndex);

        //点击dialog外部区域即可关闭
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the pages built for this preview when the dialog closes.
                banner.removeAllViews();
            }
        });
    }

    public final void showFeedbacks(List<JieyiFeedback> feedbackList) {
        // The adapter gets the Activity, so context must be this activity.
        adapter = new MyFeedbacksAdapter((Activity) context, feedbackList);
        listView.setAdapter(adapter);
        adapter.setPicClickListener(new MyFeedbacksAdapter.PicClick() {

            @Override
            public void onPicClick(List<String> photoList, Integer currIndex) {
                showPreviewDialog(photoList, currIndex);
            }
        });
    }

    public final void setPicBanner(List<String> photoList, Integer currIndex) {
        // One photo gets pages only; two or more also get centred indicator dots.
        if (photoList.size() == 1) {
            banner.setPages(new CBViewHolderCreator<ZoomLocalImageHolderView>() {
                @Override
                public ZoomLocalImageHolderView createHolder() {
                    return new ZoomLocalImageHolderView();
                }
            }, photoList);
        } else {
            banner.setPages(new CBViewHolderCreator<ZoomLocalImageHolderView>() {
                @Override
                public ZoomLocalImageHolderView createHolder() {
                    return new ZoomLocalImageHolderView();
                }
            }, photoList).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }
        // Starts the pager on the tapped picture, so currIndex must be a valid index into
        // photoList.
        banner.setcurrentitem(currIndex);
    }

    /**
     * Loads the feedback list off the main thread, with a progress dialog shown from start to
     * finish.
     */
    class MyFeedbacksTask extends AsyncTask<Void, Void, ResultModel<List<JieyiFeedback>>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<List<JieyiFeedback>> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            // The username is always sent; "id" is added only for msg or push launches.
            map.put("username", AppApplication.currentUser.loginName);
            if (!TextUtils.isEmpty(from)) {
                if (TextUtils.equals(from, "msg")) {
                    map.put("id", msg.extra);
                } else if (TextUtils.equals(from, "push")) {
                    map.put("id", push.extra);
                }
            }
            ResultModel<List<JieyiFeedback>> resultModel = HttpApiJieyi.requestMapModelWithCls(context, JieyiFeedback.class, "app/queryFeedback", map);
            return resultModel;
        }

        @Override
        public void onPostExecute(ResultModel<List<JieyiFeedback>> result) {
            super.onPostExecute(result);
            // Rows are shown only for status 1 with a non-empty list; in every case the progress
            // dialog is dismissed.
            if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                List<JieyiFeedback> list = result.list;
                // 按创建时间倒序排列
                Collections.sort(list, new Comparator<JieyiFeedback>() {
                    @Override
                    public int compare(JieyiFeedback lhs, JieyiFeedback rhs) {
                        // Both dates use the "yyyy-MM-dd HH:mm:ss" pattern.
                        Date date1 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", lhs.createDate);
                        Date date2 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", rhs.createDate);
                        if (date1 != null && date2 != null) {
                            // Comparing rhs to lhs reverses the order, so newer rows come first.
                            return date2.compareTo(date1);
                        }
                        // If either date is missing or unparseable, the two rows count as equal
                        // and keep no set order between them.
                        return 0;
                    }
                });
                showFeedbacks(list);
            }
            dismissProgressDialog();
        }
    }
}
