/*
 * Shows the app's version history as one block of text. findView first reads a cached string
 * stored under the preference key "version_info". Only when that string is empty does it start
 * UpdateExplainTask, which requests the version list on a background thread and writes a formatted
 * history into infoView. onDestroy cancels the task through AsyncTaskUtil, so a request still in
 * flight is not left running after the screen closes.
 */
package com.dallavan.hcn.jieyi.activity.my.set;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiApkVersion;

import java.util.HashMap;
import java.util.List;

/**
 * 版本说明
 */
public class UpdateExplainActivity extends BaseActivity {
    public TextView infoView;

    /**
     * Assigned only when no cached text was found, so it stays null on the cached path.
     */
    public UpdateExplainTask updateTask;

    public void findView() {
        findActionBar();
        actionBar.setTitle("更新说明");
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

        infoView = (TextView) findViewById(R.id.tv_info);
        String info = TPreferences.getInstance().getStringData("version_info");
        // A non-empty cached value is shown directly and no network request is made.
        if (!StringUtil.isEmpty(info)) {
            infoView.setText(info);
        } else {
            updateTask = new UpdateExplainTask();
            updateTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_explain);
        findView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(updateTask);
    }

    /**
     * 获取app更新历史
     */
    class UpdateExplainTask extends AsyncTask<Void, Void, ResultModel<List<JieyiApkVersion>>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is dismissed in onPostExecute.
            showProgressDialog();
        }

        @Override
        public ResultModel<List<JieyiApkVersion>> doInBackground(Void... voids) {
            HashMap<String, Object> params = new HashMap<>();
            // The package name identifies the app, and page 0 with pageSize 100 asks for the first
            // 100 versions in a single request.
            params.put("nativeID", getPackageName());
            params.put("page", 0);
            params.put("pageSize", 100);
            return HttpApiJieyi.requestMapModelWithCls(context, JieyiApkVersion.class, "app/versions", params);
        }

        @Override
        public void onPostExecute(ResultModel<List<JieyiApkVersion>> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // Text is written only when statue is 1 and the list has at least one entry; in every
            // other case infoView keeps whatever it already shows.
            if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                String version = "";
                for (JieyiApkVersion versionItem : result.list) {
                    // Each entry adds labelled lines for version, date and change description,
                    // followed by a blank line. Two versions therefore give two such blocks, one
                    // after the other.
                    version += "版本：" + versionItem.version + "\n日期：" + versionItem.createDate + "\n更新内容：\n" + versionItem.describe + "\n\n";
                }
                infoView.setText(version);
            }
        }
    }
}
