/*
 * Creates or edits one delivery address through a form, a three-step area picker and a save
 * request. When the intent's "from" extra is "list", GetAddressDetailTask loads the address named
 * by deliverAddressId and fills the form, including regionCode. The area picker is a BottomDialog
 * holding a Selector. The Selector asks GetProvincesTask for each level's regions by parent code,
 * and its listener writes the area text and regionCode. Saving checks the fields, then
 * SaveAddressTask sends them with the shared regionCode; on success it posts AddressListEvent and
 * closes the screen.
 */
package com.dallavan.hcn.jieyi.activity.address;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.eventbus.AddressListEvent;
import com.dallavan.hcn.jieyi.model.jieyi.AddressDetailModel;
import com.dallavan.hcn.jieyi.model.jieyi.ProvinceModel;
import com.dallavan.hcn.jieyi.util.ToastSingle;
import com.dallavan.hcn.jieyi.view.jdaddressselector.BottomDialog;
import com.dallavan.hcn.jieyi.view.jdaddressselector.DataProvider;
import com.dallavan.hcn.jieyi.view.jdaddressselector.ISelectAble;
import com.dallavan.hcn.jieyi.view.jdaddressselector.SelectedListener;
import com.dallavan.hcn.jieyi.view.jdaddressselector.Selector;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AddressEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the value "list" is tested: it means an existing address is edited; any other value,
     * including null, gives an empty form for a new address.
     */
    private String from;
    /**
     * Read only in "list" mode, both to load the detail and to name the address being saved.
     */
    private String deliverAddressId;

    private EditText receiverEdit, phoneEdit, addressEdit;
    private Switch defaultSwitch;
    private LinearLayout saveLayout;
    private RelativeLayout areaLayout;
    private TextView areaText;

    /**
     * Built on the first area tap and kept, so later taps show the same dialog and its earlier
     * selection state.
     */
    private BottomDialog areaDialog;

    /**
     * The three task fields let onDestroy cancel them and let a new run replace one that is still
     * pending.
     */
    private GetProvincesTask provincesTask;
    private SaveAddressTask saveTask;
    private GetAddressDetailTask detailTask;

    /**
     * The region sent on save. It is set by the picker's listener or by the detail load, and it
     * stays null until one of them runs.
     */
    private String regionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);

        findView();
    }

    public void findView() {
        // Both extras are read before the views are set up, because "from" decides below whether
        // the detail load starts.
        from = getIntent().getStringExtra("from");
        deliverAddressId = getIntent().getStringExtra("deliverAddressId");

        findActionBar();
        actionBar.setTitle("地址编辑");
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

        defaultSwitch = (Switch) findViewById(R.id.switch_default);
        areaText = (TextView) findViewById(R.id.tv_area);
        areaLayout = (RelativeLayout) findViewById(R.id.rl_area);
        saveLayout = (LinearLayout) findViewById(R.id.ll_save_address);
        receiverEdit = (EditText) findViewById(R.id.et_receiver);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        addressEdit = (EditText) findViewById(R.id.et_address);

        areaLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);

        // Only edit mode loads existing data; a new address starts with every field blank and the
        // switch as the layout sets it.
        if (TextUtils.equals("list", from)) {
            detailTask = new GetAddressDetailTask();
            detailTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever of the tasks is still held when the screen is destroyed.
        AsyncTaskUtil.cancelTask(provincesTask);
        AsyncTaskUtil.cancelTask(saveTask);
        AsyncTaskUtil.cancelTask(detailTask);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_area:
                showAreaPicker();
                break;

            case R.id.ll_save_address:
                String carrier = receiverEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String address = addressEdit.getText().toString().trim();

                // Checks run in form order, and the first empty field shows its toast and stops
                // the save. The area is checked by its displayed text, not by regionCode.
                if (TextUtils.isEmpty(carrier)) {
                    ToastSingle.showToast(this, "请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastSingle.showToast(this, "请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(areaText.getText().toString())) {
                    ToastSingle.showToast(this, "请选择所在区域");
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    ToastSingle.showToast(this, "请输入详细地址");
                    return;
                }

                // The switch becomes the string flag "1" or "0", which is sent as defaultAddress.
                String defaultSelect = "0";
                if (defaultSwitch.isChecked()) {
                    defaultSelect = "1";
                }
                // A save still in flight is cancelled before the new one starts, so repeated taps
                // do not stack requests.
                AsyncTaskUtil.cancelTask(saveTask);
                saveTask = null;
                saveTask = new SaveAddressTask(carrier, phone, address, defaultSelect);
                saveTask.execute();

                break;
        }
    }

    private void showAreaPicker() {
        // A new Selector with fresh listeners is built on every tap, but only the first one is
        // handed to the dialog.
        Selector selector = new Selector(AddressEditActivity.this, 3);
        selector.setDataProvider(new DataProvider() {
            @Override
            public void provideData(int level, String parentId, DataProvider.DataReceiver dataReceiver) {
                // Only one region lookup runs at a time. A request for another level cancels the
                // pending one, whose receiver then gets no reply.
                if (AsyncTaskUtil.isTaskRunning(provincesTask)) {
                    AsyncTaskUtil.cancelTask(provincesTask);
                    provincesTask = null;
                }

                // The top level is queried with an empty parent code. Each deeper level passes the
                // id of the item picked one level up, which is that item's regionCode.
                if (level == 0) {
                    provincesTask = new GetProvincesTask(level, "", dataReceiver);
                } else {
                    provincesTask = new GetProvincesTask(level, parentId, dataReceiver);
                }

                provincesTask.execute();
            }
        });
        selector.setSelectedListener(new SelectedListener() {
            @Override
            public void onAddressSelected(ArrayList<ISelectAble> data) {
                // Consecutive equal names are written only once, and the last picked item's id
                // becomes regionCode. For example, the names "A", "A", "B" give the title "AB". A
                // level without choices comes as null and ends the list. An empty list clears the
                // title and leaves regionCode unchanged.
                StringBuffer title = new StringBuffer();
                String preData = "";
                for (int i = 0; i < data.size() && data.get(i) != null; i++) {
                    if (!TextUtils.equals(data.get(i).getName(), preData)) {
                        title.append(data.get(i).getName());
                        preData = data.get(i).getName();
                    }
                    regionCode = data.get(i).getId();
                }
                areaText.setText(title.toString());
                areaDialog.dismiss();
            }
        });
        // The dialog is built only when none exists yet, so the Selector from the first tap stays
        // in use.
        if (areaDialog == null) {
            areaDialog = new BottomDialog(AddressEditActivity.this);
            areaDialog.init(AddressEditActivity.this, selector);
        }
        areaDialog.show();
    }

    /**
     * Fetches the child regions of one parent code for one picker level and delivers them to that
     * level's receiver on the UI thread.
     */
    private class GetProvincesTask extends AsyncTask<Void, Void, ResultModel<ArrayList<ProvinceModel>>> {

        /**
         * Shadows the activity's regionCode: here it is the parent code being queried, not the
         * region the user picked.
         */
        private String regionCode;
        private int level;
        private DataProvider.DataReceiver receiver;

        public GetProvincesTask(int level, String regionCode,  DataProvider.DataReceiver receiver) {
            this.receiver = receiver;
            this.regionCode = regionCode;
            this.level = level;
        }

        @Override
        protected ResultModel<ArrayList<ProvinceModel>> doInBackground(Void... voids) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("regionCode", regionCode);

            return HttpApiJieyi.requestMapModelWithCls(context, ProvinceModel.class,
                    "https://api.example/ywy-cloudOffice/DeliverAddr/findRegionByParent", params, 4);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<ProvinceModel>> resultModel) {
            super.onPostExecute(resultModel);
            // A successful, non-empty list fills the level. On failure or an empty level the
            // receiver gets an empty list, so the picker completes with the levels chosen so far.
            if (resultModel.statue == 1 && resultModel.list != null && resultModel.list.size() > 0) {
                receiver.send(buildSelectables(resultModel.list, level));
            } else {
                receiver.send(new ArrayList<ISelectAble>());
            }
        }
    }

    /**
     * Wraps each ProvinceModel as a picker item whose name depends on level: 0 gives the province,
     * 1 the city, 2 the district, and any other level falls back to the province. The id is always
     * the regionCode, so the next level uses it as parent and the listener keeps the last one.
     */
    private ArrayList<ISelectAble> buildSelectables(ArrayList<ProvinceModel> provinces, final int level) {
        ArrayList<ISelectAble> selects = new ArrayList<>();
        for (final ProvinceModel province : provinces) {
            ISelectAble selectAble = new ISelectAble() {
                @Override
                public String getName() {
                    if (level == 1) {
                        return province.getCity();
                    } else if (level == 2) {
                        return province.getDistrict();
                    }
                    return province.getProvince();
                }

                @Override
                public String getId() {
                    return province.getRegionCode();
                }
            };
            selects.add(selectAble);
        }
        return selects;
    }

    /**
     * 编辑地址接口
     */
    private class SaveAddressTask extends AsyncTask<Void, Void, ResultModel> {

        /**
         * The trimmed form values are captured when the button is tapped, while regionCode is read
         * from the activity at the moment the request is built.
         */
        private String receiverName;
        private String mobilePhone;
        private String addressDetail;
        private String defaultAddress;

        public SaveAddressTask(String receiverName, String mobilePhone, String addressDetail, String defaultAddress) {
            this.receiverName = receiverName;
            this.mobilePhone = mobilePhone;
            this.addressDetail = addressDetail;
            this.defaultAddress = defaultAddress;
        }

        @Override
        protected ResultModel doInBackground(Void... voids) {
            HashMap<String, Object> params = new HashMap<>();
            // Uses the logged-in user's loginName, so AppApplication.currentUser must be set
            // before saving.
            params.put("userId", AppApplication.currentUser.loginName);                    //用户ID
            params.put("receiverName", receiverName);                 //收货人
            params.put("mobilePhone", mobilePhone);                 //收货人手机号
            params.put("regionCode", regionCode);                 //地址区域码
            params.put("addressDetail", addressDetail);                 //详细地址
            params.put("defaultAddress", defaultAddress);                 //是否是首选地址，1=是，0=否

            // Only edit mode sends the id of the address being changed; a new address is sent
            // without one.
            if (TextUtils.equals("list", AddressEditActivity.this.from)) {
                params.put("deliverAddressId", deliverAddressId);       //地址ID
            }

            return HttpApiJieyi.requestMapModel(context,
                    "https://api.example/ywy-cloudOffice/DeliverAddr/addAndUpdateDeliverAddress", params, 4);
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
            // On success the AddressListEvent makes the subscribed list screen reload, and this
            // screen then finishes. On failure the form stays filled so the user can try again.
            if (resultModel.statue == 1) {
                ToastSingle.showToast(AddressEditActivity.this, "保存成功");
                EventBus.getDefault().post(new AddressListEvent());
                AddressEditActivity.this.finish();
            } else {
                ToastSingle.showToast(AddressEditActivity.this, "保存失败");
            }
        }
    }

    /**
     * 查询被选中地址的详细信息，反填至编辑页面
     */
    private class GetAddressDetailTask extends AsyncTask<Void, Void, ResultModel<AddressDetailModel>> {

        /**
         * Looks up the single address named by deliverAddressId to fill the form in edit mode.
         */
        @Override
        protected ResultModel<AddressDetailModel> doInBackground(Void... voids) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("deliverAddressId", deliverAddressId);   //地址ID

            return HttpApiJieyi.postMapList(context, AddressDetailModel.class,
                    "https://api.example/ywy-cloudOffice/DeliverAddr/showDeliverAddress", params, 4);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(ResultModel<AddressDetailModel> resultModel) {
            super.onPostExecute(resultModel);
            dismissProgressDialog();
            // If the reply fails or has no result, the form is left blank and no message is shown.
            if (resultModel.statue == 1 && resultModel.data != null && resultModel.data.getResult() != null) {
                receiverEdit.setText(resultModel.data.getResult().getReceiverName());
                phoneEdit.setText(resultModel.data.getResult().getMobilePhone());
                // The area text is the province followed directly by the district, with no city.
                // getRegion() is used without a null check.
                areaText.setText(resultModel.data.getResult().getRegion().getProvince() + resultModel.data.getResult().getRegion().getDistrict());
                addressEdit.setText(resultModel.data.getResult().getAddressDetail());
                // Only the exact string "1" turns the switch on; any other value, null included,
                // turns it off.
                if (TextUtils.equals("1", resultModel.data.getResult().getDefaultAddress())) {
                    defaultSwitch.setChecked(true);
                } else {
                    defaultSwitch.setChecked(false);
                }
                // Taking regionCode from the stored address lets a save that never opens the
                // picker keep the existing region.
                regionCode = resultModel.data.getResult().getRegionCode();
            }
        }
    }
}
