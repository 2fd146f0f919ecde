/*
 * Lists the current user's delivery addresses in a swipe-menu list with pull-to-refresh.
 * loadAddresses runs GetAddressTask on start, on each pull, and on every AddressListEvent, which
 * the edit screen posts after a save. Row buttons either open AddressEditActivity in "list" mode
 * for that address, or run DeleteAddressTask and remove the row on success. When started with a
 * non-empty "from" extra, tapping a row returns that address to the caller and closes the screen.
 * EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.dallavan.hcn.jieyi.activity.address;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.AddressAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.eventbus.AddressListEvent;
import com.dallavan.hcn.jieyi.model.jieyi.AddressModel;
import com.dallavan.hcn.jieyi.util.ToastSingle;
import com.dallavan.hcn.jieyi.view.SlideRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressListActivity extends BaseActivity implements View.OnClickListener {

    private SlideRecyclerView addressList;
    private LinearLayout newAddressLayout;
    private SmartRefreshLayout refreshLayout;
    private AddressAdapter adapter;

    private GetAddressTask getAddressTask;
    private DeleteAddressTask deleteAddressTask;

    /**
     * A non-empty value turns row taps into a selection that is returned to the caller. It is also
     * passed to the adapter.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        // Registration comes before the first load so that saves made later from the edit screen
        // trigger a reload here.
        EventBus.getDefault().register(this);
        from = getIntent().getStringExtra("from");

        findView();
        bindListeners();
        loadAddresses();
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("地址管理");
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

        addressList = (SlideRecyclerView) findViewById(R.id.srv_address);
        newAddressLayout = (LinearLayout) findViewById(R.id.ll_new_address);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_address);
        refreshLayout.setEnableRefresh(true);
        // Only pull-to-refresh is enabled, and each pull reloads the whole list; there is no
        // paging.
        refreshLayout.setEnableLoadMore(false);

        newAddressLayout.setOnClickListener(this);

        adapter = new AddressAdapter(R.layout.item_address, from);
        addressList.setLayoutManager(new LinearLayoutManager(this));
        addressList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_new_address:
                Intent intent = new Intent(AddressListActivity.this, AddressEditActivity.class);
                // "new" is any value other than "list", so the edit screen skips the detail load
                // and starts blank.
                intent.putExtra("from", "new");
                startActivity(intent);
                break;
        }
    }

    /**
     * Delivered on the main thread, so the AsyncTask is created and started on the UI thread as
     * AsyncTask requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddressListEvent event) {
        loadAddresses();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AsyncTaskUtil.cancelTask(getAddressTask);
        AsyncTaskUtil.cancelTask(deleteAddressTask);
    }

    /**
     * Cancels a load still in flight, so only the newest request fills the adapter.
     */
    private void loadAddresses() {
        AsyncTaskUtil.cancelTask(getAddressTask);
        getAddressTask = null;
        getAddressTask = new GetAddressTask();
        getAddressTask.execute();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadAddresses();
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Any open swipe menu is closed before the clicked action runs.
                addressList.closeMenu();
                final AddressModel.ResultBean address = (AddressModel.ResultBean) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.iv_edit:
                        Intent intent = new Intent(AddressListActivity.this, AddressEditActivity.class);
                        intent.putExtra("from", "list");
                        intent.putExtra("deliverAddressId", address.getDeliverAddressId());
                        startActivity(intent);
                        break;
                    case R.id.tv_delete:
                        AsyncTaskUtil.cancelTask(deleteAddressTask);
                        deleteAddressTask = null;
                        // The row's position is captured now and used to remove that row once the
                        // server confirms the delete.
                        deleteAddressTask = new DeleteAddressTask(address.getDeliverAddressId(), position);
                        deleteAddressTask.execute();
                        break;
                    case R.id.rl_item:
                        // With no "from" extra a row tap does nothing; otherwise the chosen
                        // address goes back with the result.
                        if (!TextUtils.isEmpty(from)) {
                            Intent data = new Intent();
                            data.putExtra("address", address);
                            AddressListActivity.this.setResult(3, data);
                            AddressListActivity.this.finish();
                        }
                        break;
                }
            }
        });
    }

    /**
     * The view is inflated against the list's parent but not attached; each call hands the adapter
     * a new empty view.
     */
    public void showEmptyView() {
        View empty = LayoutInflater.from(this).inflate(R.layout.empty_address_page, (ViewGroup) addressList.getParent(), false);
        adapter.setEmptyView(empty);
    }

    /**
     * 获取地址列表接口
     */
    private class GetAddressTask extends AsyncTask<Void, Void, ResultModel<AddressModel>> {

        @Override
        protected ResultModel<AddressModel> doInBackground(Void... voids) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", AppApplication.currentUser.loginName);     //用户ID

            return HttpApiJieyi.postMapList(context, AddressModel.class,
                    "https://api.example/ywy-cloudOffice/DeliverAddr/findDeliverAddressByUserId", params, 4);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(ResultModel<AddressModel> resultModel) {
            super.onPostExecute(resultModel);
            // Refreshing stops whatever the outcome, so the pull spinner also ends on failed loads
            // and on loads not started by a pull.
            refreshLayout.finishRefresh();
            dismissProgressDialog();
            // A failed, null or empty reply shows the empty view. A successful reply with no
            // addresses also clears the adapter's rows; on failure they are left as they are.
            if (resultModel.statue == 1 && resultModel.data != null && resultModel.data.getResult() != null && resultModel.data.getResult().size() > 0) {
                adapter.setNewData(resultModel.data.getResult());
            } else {
                if (resultModel.statue == 1) {
                    adapter.setNewData(null);
                }
                showEmptyView();
            }
        }
    }

    /**
     * 删除地址接口
     */
    private class DeleteAddressTask extends AsyncTask<Void, Void, ResultModel> {

        private String deliverAddressId;
        private int position;

        public DeleteAddressTask(String deliverAddressId, int position) {
            this.deliverAddressId = deliverAddressId;
            this.position = position;
        }

        @Override
        protected ResultModel doInBackground(Void... voids) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("deliverAddressId", deliverAddressId);       //地址ID

            return HttpApiJieyi.requestMapModel(context,
                    "https://api.example/ywy-cloudOffice/DeliverAddr/deleteDeliverAddressByDeliverAddressId", params,
                    4);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(ResultModel resultModel) {
            super.onPostExecute(resultModel);
            dismissProgressDialog();
            if (resultModel.statue == 1) {
                adapter.remove(position);
                ToastSingle.showToast(AddressListActivity.this, "删除成功");

                // Removing the last row leaves the adapter empty, so the empty view is shown
                // without another load.
                if (adapter.getData().size() == 0) {
                    showEmptyView();
                }
            } else {
                // On failure the row stays in the list and only the toast is shown.
                ToastSingle.showToast(AddressListActivity.this, "删除失败");
            }
        }
    }
}
