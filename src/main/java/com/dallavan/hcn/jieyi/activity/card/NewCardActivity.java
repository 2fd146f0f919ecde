/*
 * Collects the remaining details needed to issue an electronic self-pay card for a patient passed
 * in through the intent, then sends them to the server. On create it binds the views, prefills
 * name and certificate fields and, for 15- or 18-character certificate numbers, fills in sex and
 * birthday from the number. Hospital and sex come back from DicActivity by request code, the
 * birthday from a date dialog, and the two addresses from a region selector whose levels are each
 * fetched by GetAddressTask. submitForm copies the form into request fields that NewCardTask reads
 * on a background thread, and a successful result posts an event this activity itself subscribes
 * to, which closes it.
 */
package com.dallavan.hcn.jieyi.activity.card;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.DicActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.eventbus.NewAndBindCardEvent;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.NewAddressModel;
import com.dallavan.hcn.jieyi.model.jieyi.NewCardModel;
import com.dallavan.hcn.jieyi.model.jieyi.PersonCardModel;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.dallavan.hcn.jieyi.view.NoMenuEditText;
import com.dallavan.hcn.jieyi.view.jdaddressselector.BottomDialog;
import com.dallavan.hcn.jieyi.view.jdaddressselector.DataProvider;
import com.dallavan.hcn.jieyi.view.jdaddressselector.ISelectAble;
import com.dallavan.hcn.jieyi.view.jdaddressselector.SelectedListener;
import com.dallavan.hcn.jieyi.view.jdaddressselector.Selector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <ul>
 * <li>填写完成就诊人信息，申请办卡</li>
 * </ul>
 */
public class NewCardActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private RelativeLayout hospitalLayout;//所属医院
    private TextView hospitalText;
    /**
     * Set only from the DicActivity result for request code 110; its dicValue, not its index,
     * becomes the hospital code sent to the server.
     */
    private ChoiceItem hospitalChoice;
    private ArrayList<ChoiceItem> hospitalItems;

    private RelativeLayout sexLayout;//性别
    private TextView sexText;
    /**
     * Set either from the certificate number in initData or from the DicActivity result for
     * request code 120; its index ("1" or "2") is sent as sexCode.
     */
    private ChoiceItem sexChoice;
    private ArrayList<ChoiceItem> sexItems;

    private RelativeLayout birthdayLayout;//出生日期
    private TextView birthdayText;

    private NoMenuEditText phoneEdit;//手机号码
    private TextView identifyCardText;//证件号
    private TextView nameText;//姓名，证件类型
    private TextView cardTypeText;
    private ScrollView container;

    private PersonCardModel person;
    private DatePickerDialog datePickerDialog;
    /**
     * The three birth fields use -1 for not yet known; the month is zero-based, as DatePicker
     * reports it, so January is 0.
     */
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;
    private TextView domicileAddressText;
    private TextView contactAddressText;
    private NoMenuEditText fullAddressEdit;//详细地址

    /**
     * Kept so onDestroy can cancel a submission still in flight.
     */
    private NewCardTask cardTask;

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("新增电子自费卡");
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

        // The action bar's text button is the only path to submitForm.
        actionBar.setRefreshTextView("提交", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                submitForm();
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });

        hospitalLayout = (RelativeLayout) findViewById(R.id.rl_hospital);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sexchoose);

        hospitalLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);

        hospitalText = (TextView) findViewById(R.id.tv_hospital);
        nameText = (TextView) findViewById(R.id.tv_name);
        sexText = (TextView) findViewById(R.id.tv_sex);
        cardTypeText = (TextView) findViewById(R.id.tv_card_type);
        identifyCardText = (TextView) findViewById(R.id.tv_identify_card);

        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday_choose);
        birthdayLayout.setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);

        phoneEdit = (NoMenuEditText) findViewById(R.id.et_phone);
        container = (ScrollView) findViewById(R.id.sv_container);

        contactAddressLayout = (RelativeLayout) findViewById(R.id.rl_contact_address_choose);
        contactAddressLayout.setOnClickListener(this);
        contactAddressText = (TextView) findViewById(R.id.tv_contact_address);

        domicileAddressLayout = (RelativeLayout) findViewById(R.id.rl_domicile_address_choose);
        domicileAddressLayout.setOnClickListener(this);
        domicileAddressText = (TextView) findViewById(R.id.tv_domicile_address);

        fullAddressEdit = (NoMenuEditText) findViewById(R.id.et_full_address);
    }

    /**
     * Must run after findView, because it writes straight into the bound text views; the "person"
     * extra is expected to be present.
     */
    private void initData() {
        person = (PersonCardModel) getIntent().getSerializableExtra("person");
        nameText.setText(person.getName());
        cardTypeText.setText(person.getCertificateName());
        identifyCardText.setText(person.getCertificateNo());

        hospitalItems = new ArrayList<>();
        List<JieyiHospital> hospitals = LocalDataUtil.getInstance().getHospitals();
        for (int i = 0; i < hospitals.size(); i++) {
            // Item indexes are one-based position strings, while dicValue carries the hospital's
            // orgCode; for example the first hospital becomes index "1" with its orgCode as
            // dicValue.
            ChoiceItem item = new ChoiceItem((i + 1) + "", hospitals.get(i).title);
            item.dicValue = hospitals.get(i).orgCode;
            hospitalItems.add(item);
        }

        // Only 15- or 18-character numbers are handed to the extractor, and its validator being
        // non-null is taken as the sign that the number could be parsed; otherwise sex and
        // birthday stay empty for manual entry.
        if (person.getCertificateNo().length() == 15 || person.getCertificateNo().length() == 18) {
            IdcardInfoExtractor idcardInfoExtractor = new IdcardInfoExtractor(person.getCertificateNo());
            if (idcardInfoExtractor.validator != null) {
                int genderCode = idcardInfoExtractor.getGender();
                // Gender codes other than 1 or 2 leave sexChoice null, so the user must still pick
                // a sex before submitting.
                if (genderCode == 1) {
                    sexChoice = new ChoiceItem("1", "男");
                    sexText.setText("男");
                } else if (genderCode == 2) {
                    sexChoice = new ChoiceItem("2", "女");
                    sexText.setText("女");
                }
                birthYear = idcardInfoExtractor.getBirthYear();
                // The extractor's month is one-based, so 1 is subtracted to match DatePicker; a
                // March birth is stored as 2 and formatDate turns it back into "03".
                birthMonth = idcardInfoExtractor.getBirthMonth() - 1;
                birthDay = idcardInfoExtractor.getBirthDay();

                birthdayText.setText(formatDate(birthYear, birthMonth, birthDay));
            }
        }

        sexItems = new ArrayList<>();
        sexItems.add(new ChoiceItem("1", "男"));
        sexItems.add(new ChoiceItem("2", "女"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, so an earlier hospital or sex choice stays in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 110 and 120 match the request codes onClick uses when it opens DicActivity for
                // hospital and sex.
                case 110:
                    hospitalChoice = (com.app.tanklib.model.ChoiceItem) data
                            .getSerializableExtra("result");
                    hospitalText.setText(hospitalChoice.itemName);
                    break;
                case 120:
                    sexChoice = (com.app.tanklib.model.ChoiceItem) data
                            .getSerializableExtra("result");
                    sexText.setText(sexChoice.itemName);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_hospital:
                intent = new Intent(context, DicActivity.class);
                intent.putExtra("title", "预约医院选择");
                intent.putExtra("data", hospitalItems);
                startActivityForResult(intent, 110);
                break;
            case R.id.rl_sexchoose:
                intent = new Intent(context, DicActivity.class);
                intent.putExtra("title", "性别选择");
                intent.putExtra("data", sexItems);
                intent.putExtra("action", "com.dallavan.mhealthp.my.info.nationality");
                startActivityForResult(intent, 120);
                break;
            case R.id.rl_birthday_choose:
                // The dialog is built once and reused; it starts on the current date, and dates
                // after the moment of creation cannot be picked.
                if (datePickerDialog == null) {
                    Calendar c = Calendar.getInstance();
                    datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                }

                // When a birthday is already known, from the certificate number or an earlier
                // pick, it is passed through onDateChanged so the reused dialog opens on that date
                // instead of today.
                if (birthYear != -1
                        && birthMonth != -1
                        && birthDay != -1) {
                    datePickerDialog.onDateChanged(datePickerDialog.getDatePicker(), birthYear, birthMonth, birthDay);
                }
                datePickerDialog.show();
                break;
            // Both address rows share one selector flow; the flag decides which set of region
            // fields and which text view the result fills.
            case R.id.rl_domicile_address_choose:
                showAddressSelector(residenceFlag);
                break;
            case R.id.rl_contact_address_choose:
                showAddressSelector(currentFlag);
                break;
        }
    }

    /**
     * Wraps each region returned by the server so the selector can show it, with the region name
     * as the label and the region code as the id that later becomes the parent code for the next
     * level's request.
     */
    private ArrayList<ISelectAble> buildSelectables(List<NewAddressModel.BodyBean> datas, final int level) {
        ArrayList<ISelectAble> result = new ArrayList<>();
        for (final NewAddressModel.BodyBean bean : datas) {
            result.add(new ISelectAble() {
                @Override
                public String getName() {
                    // Every level branch returns the same region name, so level does not change
                    // the label.
                    if (level == 1) {
                        return bean.getRegionName();
                    } else if (level == 2) {
                        return bean.getRegionName();
                    } else if (level == 3) {
                        return bean.getRegionName();
                    } else {
                        return bean.getRegionName();
                    }
                }

                @Override
                public String getId() {
                    return bean.getRegionCode();
                }
            });
        }
        return result;
    }

    /**
     * Runs on the main thread for any NewAndBindCardEvent, including the one NewCardTask posts
     * after a successful submission, so a created card closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewAndBindCardEvent event) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_card);

        // Registered before the views are built and unregistered in onDestroy, so the event can
        // close the screen for as long as it exists.
        EventBus.getDefault().register(this);

        findView();
        initData();
        setupScrollTouch();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        birthYear = year;
        birthMonth = monthOfYear;
        birthDay = dayOfMonth;
        birthdayText.setText(formatDate(year, monthOfYear, dayOfMonth));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the pending card task on destroy keeps its result from reaching a finished
        // activity.
        AsyncTaskUtil.cancelTask(cardTask);
    }

    /**
     * Takes a zero-based month and zero-pads both month and day to build yyyy-MM-dd; for example
     * 1990, 8, 5 gives "1990-09-05", while month 9 gives "-10" with no padding.
     */
    private String formatDate(int year, int monthOfYear, int dayOfMonth) {
        String result = "";
        // The month is compared before adding 1, so values 0 to 8 (January to September) get a
        // leading zero.
        if (monthOfYear < 9) {
            result = year + "-0" + (monthOfYear + 1);
        } else {
            result = year + "-" + (monthOfYear + 1);
        }

        if (dayOfMonth < 10) {
            result += "-0" + dayOfMonth;
        } else {
            result += "-" + dayOfMonth;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

    private void setupScrollTouch() {
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // while the keyboard is hidden.
                return false;
            }
        });
    }

    private void executeCardTask() {
        cardTask = new NewCardTask();
        cardTask.execute();
    }

    /**
     * Copies the form into the request fields first, then checks them in screen order; the first
     * missing value shows a toast and stops the submission, and only a full pass starts
     * NewCardTask.
     */
    private void submitForm() {
        // With no choice made the previous code is kept; on a first attempt it is still null,
        // which isEmpty treats as missing.
        if (hospitalChoice != null)
            hospitalCode = hospitalChoice.dicValue;
        if (sexChoice != null)
            sexCode = sexChoice.index;
        birthday = birthdayText.getText().toString();
        mobileNumber = phoneEdit.getText().toString();
        residenceAddress = domicileAddressText.getText().toString();

        if (TextUtils.isEmpty(hospitalCode)) {
            showToast("请选择预约医院");
            return;
        }

        if (TextUtils.isEmpty(sexCode)) {
            showToast("请选择性别");
            return;
        }

        // The birthday and both address texts count as unset while they still read the literal
        // 请选择; any other text passes.
        if (TextUtils.equals("请选择", birthday)) {
            showToast("请选择出生日期");
            return;
        }

        if (TextUtils.isEmpty(mobileNumber)) {
            showToast("请填写手机号码");
            return;
        }

        if (TextUtils.equals("请选择", residenceAddress)) {
            showToast("请选择户籍地址");
            return;
        }

        if (TextUtils.equals("请选择", contactAddressText.getText().toString())) {
            showToast("请选择联系地址");
            return;
        }

        if (TextUtils.isEmpty(fullAddressEdit.getText().toString())) {
            showToast("请输入详细地址");
            return;
        }

        // The contact address sent is the selected region names joined with the typed detail,
        // while residenceAddress is only the region names; for example region text AB plus detail
        // C gives ABC.
        currentAddress = contactAddressText.getText().toString() + fullAddressEdit.getText().toString();

        executeCardTask();
    }

    /**
     * 新增电子卡参数
     */
    private String hospitalCode;//预约医院编号
    private String sexCode;
    private String birthday;
    private String mobileNumber;
    private String residenceProvince;
    private String residenceCity;
    private String residenceDistrict;
    private String residenceTownShip;
    private String residenceAddress;//户籍地址
    private String currentProvince;
    private String currentCity;
    private String currentDistrict;
    private String currentTownShip;
    private String currentAddress;


    /**
     * Opens a bottom dialog with a region selector whose levels are loaded on demand; addressType
     * picks whether the result fills the residence or the contact fields.
     */
    private void showAddressSelector(final int addressType) {
        Selector selector = new Selector(this, 4);
        selector.setDataProvider(new DataProvider() {
            @Override
            public void provideData(int level, String parentId, DataProvider.DataReceiver dataReceiver) {
                // Any fetch still running is cancelled first, so only the most recent level's
                // request can deliver rows to the selector.
                if (AsyncTaskUtil.isTaskRunning(addressTask)) {
                    AsyncTaskUtil.cancelTask(addressTask);
                    addressTask = null;
                }
                // The first level is requested with an empty code; deeper levels send the id of
                // the region picked one level up.
                if (level == 0) {
                    addressTask = new GetAddressTask(level, "", dataReceiver);
                } else {
                    addressTask = new GetAddressTask(level, parentId, dataReceiver);
                }
                addressTask.execute();
            }
        });

        selector.setSelectedListener(new SelectedListener() {
            @Override
            public void onAddressSelected(ArrayList<ISelectAble> result) {
                // Joins the names of the picked regions into one display string, skipping null or
                // unnamed entries, and stores each position's region code in the matching field.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i) != null && !TextUtils.isEmpty(result.get(i).getName())) {
                        sb.append(result.get(i).getName());
                    }
                    // Positions 0 to 3 map to province, city, district and township; a null entry
                    // stores an empty string rather than keeping an older code.
                    if (i == 0) {
                        if (addressType == residenceFlag) {
                            residenceProvince = result.get(i) == null ? "" : result.get(i).getId();
                            Log.e("addressId", "residenceAddressProvince=" + residenceProvince);
                        } else if (addressType == currentFlag) {
                            currentProvince = result.get(i) == null ? "" : result.get(i).getId();
                            Log.e("addressId", "currentAddressProvince=" + currentProvince);
                        }
                    } else if (i == 1) {
                        if (addressType == residenceFlag) {
                            residenceCity = result.get(i) == null ? "" : result.get(i).getId();
                            Log.e("addressId", "residenceAddressCity=" + residenceCity);
                        } else if (addressType == currentFlag) {
                            currentCity = result.get(i) == null ? "" : result.get(i).getId();
                            Log.e("addressId", "currentAddressCity=" + currentCity);
                        }
                    } else if (i == 2) {
                        if (addressType == residenceFlag) {
                            residenceDistrict = result.get(i) == null ? "" : result.get(i).getId();
                            Log.e("addressId", "residenceAddressDistrict=" + residenceDistrict);
                        } else if (addressType == currentFlag) {
                            currentDistrict = result.get(i) == null ? "" : result.get(i).getId();
                            Log.e("addressId", "currentAddressDistrict=" + currentDistrict);
                        }
                    } else if (i == 3) {
                        if (addressType == residenceFlag) {
                            residenceTownShip = result.get(i) == null ? "" : result.get(i).getId();
                            Log.e("addressId", "residenceAddressTownShip=" + residenceTownShip);
                        } else if (addressType == currentFlag) {
                            currentTownShip = result.get(i) == null ? "" : result.get(i).getId();
                            Log.e("addressId", "currentAddressTownShip=" + currentTownShip);
                        }
                    }
                }
                if (addressType == residenceFlag) {
                    domicileAddressText.setText(sb.toString());
                } else {
                    contactAddressText.setText(sb.toString());
                }
                // addressDialog is assigned below, before the dialog is shown, so it is set by the
                // time a selection can arrive.
                addressDialog.dismiss();
            }
        });

        addressDialog = new BottomDialog(this);
        addressDialog.init(this, selector);
        addressDialog.show();
    }

    private BottomDialog addressDialog;
    private RelativeLayout domicileAddressLayout;//户籍地址、联系地址
    private RelativeLayout contactAddressLayout;
    /**
     * The two flags are compared against the addressType passed to showAddressSelector and
     * captured by its listener.
     */
    private final int residenceFlag = 0;//户籍地址标记
    private final int currentFlag = 1;//联系地址标记

    private GetAddressTask addressTask;

    /**
     * Fetches one level of regions for the selector: the given code is posted as the parent, and
     * the rows go back through the receiver captured at creation.
     */
    private class GetAddressTask extends AsyncTask<Void, Void, ResultModel<NewAddressModel>> {

        private DataProvider.DataReceiver receiver;
        private String code;
        private int level;

        public GetAddressTask(int level, String code, DataProvider.DataReceiver receiver) {
            this.receiver = receiver;
            this.code = code;
            this.level = level;
        }

        @Override
        protected ResultModel<NewAddressModel> doInBackground(Void... params) {
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("code", code);

            return HttpApiJieyi.postMapList(context, NewAddressModel.class,
                    URLUtil.getBaseUrl() + "manageCard/archives/getStandardAddress",
                    paramsMap, 4);
        }

        @Override
        protected void onPostExecute(ResultModel<NewAddressModel> result) {
            super.onPostExecute(result);
            // Rows are sent only when the request succeeded and the server answered with code
            // "00000"; any other outcome leaves the receiver without a reply.
            if (result.statue == 1) {
                if (result.data != null) {
                    if (TextUtils.equals("00000", result.data.getCode())) {
                        // An empty body still sends an empty list, so the selector gets an answer
                        // for a level with no children.
                        if (result.data.getBody().size() > 0) {
                            receiver.send(buildSelectables(result.data.getBody(), level));
                        } else {
                            ArrayList<ISelectAble> selectables = new ArrayList<>();
                            receiver.send(selectables);
                        }
                    }
                }
            }
        }
    }

    /**
     * Submits the collected form in the background behind a progress dialog and reports the
     * outcome on the main thread.
     */
    class NewCardTask extends AsyncTask<Void, Void, ResultModel<NewCardModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        protected ResultModel<NewCardModel> doInBackground(Void... params) {
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("hospitalCode", hospitalCode);
            // Name and certificate details come from the person passed in, not from the form,
            // since those fields are shown read-only.
            paramsMap.put("personName", person.getName());
            paramsMap.put("idCardType", person.getCertificateType());
            paramsMap.put("idCard", person.getCertificateNo());
            paramsMap.put("sexCode", sexCode);
            paramsMap.put("birthday", birthday);
            paramsMap.put("mobileNumber", mobileNumber);
            paramsMap.put("residenceAddressProvince", residenceProvince);
            paramsMap.put("residenceAddressCity", residenceCity);
            paramsMap.put("residenceAddressDistrict", residenceDistrict);
            paramsMap.put("residenceAddressTownShip", residenceTownShip);
            paramsMap.put("residenceAddress", residenceAddress);
            paramsMap.put("currentAddressProvince", currentProvince);
            paramsMap.put("currentAddressCity", currentCity);
            paramsMap.put("currentAddressDistrict", currentDistrict);
            paramsMap.put("currentAddressTownShip", currentTownShip);
            paramsMap.put("currentAddress", currentAddress);
            paramsMap.put("ywly", "11");

            // The logged-in user's identity number is sent alongside the patient's own certificate
            // number.
            paramsMap.put("identityNo", AppApplication.currentUser.identifyNo);
            return HttpApiJieyi.postMapList(context, NewCardModel.class,
                    URLUtil.getBaseUrl() + "manageCard/cms/generateCard",
                    paramsMap, 4);
        }

        @Override
        protected void onPostExecute(ResultModel<NewCardModel> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // A null result, a status other than 1 or missing data all fall through to the generic
            // failure toast at the end.
            if (result != null && result.statue == 1) {
                if (result.data != null) {
                    if (TextUtils.equals("00000", result.data.getCode())) {
                        showToast("建卡成功");
                        // Posting this event also reaches onEvent above, which finishes this
                        // activity.
                        EventBus.getDefault().post(new NewAndBindCardEvent());
                    } else {
                        // A server-side rejection shows the server's message in an alert when it
                        // has one and returns without the generic toast; with an empty message
                        // nothing is shown.
                        if (!TextUtils.isEmpty(result.data.getMsg())) {
                            showAlertDialog(context, "提示", result.data.getMsg(), "确定", null, null, null);
                        }
                    }

                    return;
                }
            }
            showToast("建卡失败");
        }
    }
}
