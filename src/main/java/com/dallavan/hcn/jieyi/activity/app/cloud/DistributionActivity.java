/*
 * Lets the user pick a medicine pickup site for a hospital and passes the choice on to the cloud
 * confirm screen. onCreate reads the hospital code, and findView builds the list and the empty
 * layout. GetDataTask then posts the code to the site query service and refills the distributions
 * list, which the adapter also holds. Tapping a site starts CloudRootConfirmActivity with the
 * incoming extras plus that site. When it returns RESULT_OK, this screen passes RESULT_OK back and
 * finishes, so the chain closes together.
 */
package com.dallavan.hcn.jieyi.activity.app.cloud;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.DistributionAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.Distribution;
import com.dallavan.hcn.jieyi.model.jieyi.DistributionRsp;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DistributionActivity extends BaseActivity {
    public ListView listView;
    public DistributionAdapter adapter;

    public String hospital;
    public GetDataTask dataTask;
    /**
     * Shared with the adapter from findView on; GetDataTask clears and refills this same instance
     * rather than replacing it.
     */
    public List<Distribution> distributions = new LinkedList<>();
    public TextView hospitalNameView;

    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancels the previous task through AsyncTaskUtil before starting a new one. The new
            // one uses the default constructor, so a retry shows the progress dialog.
            AsyncTaskUtil.cancelTask(dataTask);
            dataTask = new GetDataTask();
            dataTask.execute();
        }
    };

    public void findView() {
        findActionBar();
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
        actionBar.setTitle("取药点选择");
        adapter = new DistributionAdapter(this, distributions);
        listView = (ListView) findViewById(R.id.waterDropListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                startConfirmActivity(adapter.getItem(i));
            }
        });
        hospitalNameView = (TextView) findViewById(R.id.tv_hos);
        // Shows the hospital's display name, looked up locally from its code, instead of the raw
        // code.
        hospitalNameView.setText(LocalDataUtil.getInstance().getTitleByCode(hospital));
        emptyLayout = new EmptyLayout(context, listView);
        emptyLayout.setErrorButtonClickListener(retryClickListener);
        emptyLayout.setEmptyMessage("暂无卡信息");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted here. When the confirm screen (started with code 110)
        // returns RESULT_OK, the result is passed up and this screen closes too; any other result
        // leaves the list open for another choice.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution);
        hospital = getIntent().getStringExtra("hospital");
        findView();
        // The first load passes false, so no progress dialog appears; retries from the error
        // button use the default of true.
        dataTask = new GetDataTask(Boolean.valueOf(false));
        dataTask.execute();
    }

    public final void startConfirmActivity(Distribution distribution) {
        // Copies each needed extra from this screen's own Intent onto a fresh one under the same
        // key, then adds the chosen site under "distribution".
        Intent intent = getIntent();
        Intent data = new Intent();

        data.putExtra("dept", intent.getStringExtra("dept"));
        data.putExtra("doctor", intent.getSerializableExtra("doctor"));
        data.putExtra("from", intent.getStringExtra("from"));
        data.putExtra("arrangement", intent.getSerializableExtra("arrangement"));
        data.putExtra("hospital", intent.getStringExtra("hospital"));
        data.putExtra("firstDeptCode", intent.getStringExtra("firstDeptCode"));
        data.putExtra("card", intent.getSerializableExtra("card"));
        data.putExtra("distribution", distribution);

        data.setClass(context, CloudRootConfirmActivity.class);
        startActivityForResult(data, 110);
    }

    private class GetDataTask extends AsyncTask<String, Void, ResultModel<DistributionRsp>> {

        public boolean showLoading = true;
        public String emptyText = "";

        public GetDataTask() {
        }

        public GetDataTask(Boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Clears any empty or error view left from an earlier attempt before the new request
            // starts.
            hideLoadView();
            if (showLoading)
                showProgressDialog();
        }

        @Override
        public ResultModel<DistributionRsp> doInBackground(String... params) {

            HashMap<String, Object> map = new HashMap<>();
            map.put("hosCode", hospital);

            return HttpApiJieyi.postMapList(context, DistributionRsp.class,
                    "https://api.example/ywy-cloudOffice/cloudmess/querySiteByCode", map, 4);
        }

        @Override
        public void onPostExecute(ResultModel<DistributionRsp> result) {
            super.onPostExecute(result);

            dismissProgressDialog();
            boolean success = false;

            // A result counts only when statue is 1 and the nested list exists and is non-empty.
            // For example, statue 1 with an empty list still falls through to the empty view
            // below.
            if (result != null && result.statue == 1 && result.data != null && result.data.result != null) {
                if (result.data.result.size() > 0) {
                    success = true;
                    distributions.clear();
                    distributions.addAll(result.data.result);
                    adapter.setDistributions(distributions);
                }
            }
            // On any failure the shared list is emptied and the no-site message is shown.
            if (!success) {
                distributions.clear();
                showEmptyView("暂未查询到站点信息");
            }
        }
    }
}
