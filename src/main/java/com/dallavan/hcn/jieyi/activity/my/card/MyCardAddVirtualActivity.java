/*
 * Collects the details for a new virtual visit card (hospital, name, ID number, sex, birthday,
 * address, phone, SMS code) and submits them to the card service. `findView` wires the views, the
 * submit checks and an ID watcher that fills in sex and birthday. `initData` then builds the
 * hospital and sex choice lists, the date dialog and a 60-second countdown for the code button.
 * Hospital and sex are picked on `DicActivity` and come back through `onActivityResult`.
 * `ValidCodeTask` requests the SMS code, and `SubmintTask` first lists the user's cards to refuse
 * a duplicate, then creates the card and returns it to the caller with `RESULT_OK`.
 */
package com.dallavan.hcn.jieyi.activity.my.card;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.DicActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the click and date-set listeners itself, so `onClick` and `onDateSet` receive the row
 * taps and the dialog's chosen date.
 */
public class MyCardAddVirtualActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    public RelativeLayout hospitalLayout;
    public TextView hospitalText;
    public RelativeLayout sexLayout;
    public TextView sexText;
    public RelativeLayout birthdayLayout;
    public TextView birthdayText;
    public EditText nameEdit;
    public EditText addressEdit;
    public EditText phoneEdit;
    public EditText validateEdit;
    public TextView validateText;
    public EditText idEdit;

    /**
     * Built in `initData`. Each item's index string equals its position in this list, which
     * `SubmintTask` relies on to look the selected hospital up again.
     */
    public ArrayList<ChoiceItem> hospitalItems;
    public ChoiceItem selectedHospital;
    public ArrayList<ChoiceItem> sexItems;
    public ChoiceItem selectedSex;
    /**
     * The value -1 in any of the three birth fields means no birthday has been chosen yet; submit
     * refuses to proceed until all three are set.
     */
    public int birthYear = -1;
    /**
     * Zero-based month, as the date dialog reports it; `getFormattedBirthday` adds one back when
     * printing.
     */
    public int birthMonth = -1;
    public int birthDay = -1;

    public DatePickerDialog datePicker;
    public SubmintTask submitTask;
    public CountDownTimer validCodeTimer;
    public ValidCodeTask validCodeTask;

    /**
     * Taken from the "from" extra; "choose" locks the hospital to `hospitalCode`, and an empty
     * value makes submit show a success dialog before closing.
     */
    public String source;
    public String hospitalCode;

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("添加闵行捷医电子就诊卡");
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
        actionBar.setRefreshTextView("提交", new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                // Checks run in a fixed order and stop at the first failure with a toast, focusing
                // the offending field when there is one.
                String id = idEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                String name = nameEdit.getText().toString();
                String validCode = validateEdit.getText().toString();
                // The extractor is only built for a non-empty ID. A null extractor or a null
                // validator after parsing both count as a badly formed ID.
                IdcardInfoExtractor ex = null;
                if (!TextUtils.isEmpty(id)) {
                    ex = new IdcardInfoExtractor(id);
                }
                if (selectedHospital == null) {
                    Toast.makeText(context, "未选择医院，请选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "姓名不能为空，请输入", Toast.LENGTH_SHORT).show();
                    nameEdit.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    Toast.makeText(context, "身份证不能为空，请修改", Toast.LENGTH_SHORT).show();
                    idEdit.requestFocus();
                    return;
                } else if (null == ex || null == ex.validator) {
                    Toast.makeText(context, "身份证格式错误，请修改", Toast.LENGTH_SHORT).show();
                    idEdit.requestFocus();
                    return;
                }
                if (selectedSex == null) {
                    Toast.makeText(context, "未选择性别，请选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (birthYear == -1 || birthMonth == -1 || birthDay == -1) {
                    Toast.makeText(context, "未选择出生日期，请选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, "手机不能为空，请输入", Toast.LENGTH_SHORT).show();
                    phoneEdit.requestFocus();
                    return;
                }
                if (!StringUtil.isMobilPhoneNumber(phone)) {
                    Toast.makeText(context, "手机输入错误，请修改", Toast.LENGTH_SHORT).show();
                    phoneEdit.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(validCode)) {
                    Toast.makeText(context, "验证码不能为空，请输入", Toast.LENGTH_SHORT).show();
                    validateEdit.requestFocus();
                    return;
                }
                // Any earlier submit still running is cancelled, so only one create request is in
                // flight.
                AsyncTaskUtil.cancelTask(submitTask);
                submitTask = new SubmintTask();
                submitTask.execute();
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        hospitalLayout = (RelativeLayout) findViewById(R.id.rl_hospital);
        hospitalLayout.setOnClickListener(this);
        hospitalText = (TextView) findViewById(R.id.tv_hospital);

        sexLayout = (RelativeLayout) findViewById(R.id.rl_sexchoose);
        sexLayout.setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.tv_sex);

        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday_choose);
        birthdayLayout.setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        nameEdit = (EditText) findViewById(R.id.et_name);
        addressEdit = (EditText) findViewById(R.id.et_address);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        validateEdit = (EditText) findViewById(R.id.et_validate);
        validateText = (TextView) findViewById(R.id.tv_validate);
        validateText.setOnClickListener(this);
        idEdit = (EditText) findViewById(R.id.et_id);
        idEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the two accepted ID lengths, 15 or 18 characters after trimming, are
                // parsed. Shorter input while typing leaves sex and birthday untouched.
                int length = s.toString().trim().length();
                if (length == 15 || length == 18) {
                    IdcardInfoExtractor ex = new IdcardInfoExtractor(s.toString().trim());
                    if (null != ex.validator) {// 系统默认性别，出生日期
                        int gender = ex.getGender();
                        // A gender code of 1 maps to male and 2 to female, matching `sexItems`;
                        // any other code keeps the current sex choice.
                        if (gender == 1) {
                            selectedSex = new ChoiceItem("1", "男");
                            sexText.setText("男");
                        } else if (gender == 2) {
                            selectedSex = new ChoiceItem("2", "女");
                            sexText.setText("女");
                        }
                        birthYear = ex.getBirthYear();
                        // Converted to the zero-based month the date dialog uses, so a birth month
                        // of 3 is stored as 2.
                        birthMonth = ex.getBirthMonth() - 1;
                        birthDay = ex.getBirthDay();
                        birthdayText.setText(getFormattedBirthday(birthYear, birthMonth, birthDay));
                    }
                }
            }
        });
    }

    public final void initData() {
        hospitalItems = new ArrayList<>();

        // Hospitals whose `orgCode` appears in the saved no-card-creation list are dropped before
        // the choices are built.
        List<JieyiHospital> hospitals = LocalDataUtil.getInstance().getHospitals();
        List<String> hospitalCodes = LocalDataUtil.getInstance().loadList("DENTY_CREATE_CARD_HOSP_LIST", String.class);
        if (hospitals != null && hospitals.size() > 0 && hospitalCodes != null && hospitalCodes.size() > 0) {
            for (String orgCode : hospitalCodes) {
                for (JieyiHospital h : hospitals) {
                    // The break right after the removal ends iteration over the list just changed,
                    // before the for-each iterator can advance on it again.
                    if (TextUtils.equals(orgCode, h.orgCode)) {
                        hospitals.remove(h);
                        break;
                    }
                }
            }
        }

        // When the hospital list is null or empty, no choices are built at all, including the
        // single forced choice for the "choose" entry.
        if (hospitals != null && hospitals.size() > 0) {
            // 从选择医院进入时只使用传入的医院，不支持建卡的医院直接提示并关闭
            if (TextUtils.equals(source, "choose")) {
                String title = LocalDataUtil.getInstance().getTitleByCode(hospitalCode);
                // A preset hospital whose code is on the no-card-creation list cannot be used. The
                // dialog is not cancelable, and its button finishes the screen.
                if (hospitalCodes != null && !TextUtils.isEmpty(hospitalCode)
                        && hospitalCodes.contains(hospitalCode)) {
                    showAlertDialog(context, "提示", title + "暂不支持新建捷医电子就诊卡进行预约！", "确定", "",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, null, false);
                } else {
                    // Index "0" matches this item's position as the only entry in `hospitalItems`.
                    selectedHospital = new ChoiceItem("0", title);
                    selectedHospital.dicValue = hospitalCode;
                    hospitalItems.add(selectedHospital);
                    hospitalText.setText(selectedHospital.itemName);
                }
            } else {
                // The counter only advances for items actually added, because `continue` skips the
                // increment. This keeps each index equal to its list position.
                int index = 0;
                for (JieyiHospital h : hospitals) {
                    // Hospitals with no enable flag are skipped entirely. Disabled ones are
                    // offered only to a logged-in user whose `betaAvailable` is true.
                    if (h.enable == null) continue;
                    if (h.enable) {
                        ChoiceItem item = new ChoiceItem("" + index, h.title);
                        item.dicValue = h.code;
                        hospitalItems.add(item);
                    } else {
                        if (AppApplication.currentUser == null) continue;
                        if (AppApplication.currentUser.betaAvailable == null || !AppApplication.currentUser.betaAvailable)
                            continue;
                        ChoiceItem item = new ChoiceItem("" + index, h.title);
                        item.dicValue = h.code;
                        hospitalItems.add(item);
                    }
                    index++;
                }
            }
        }

        sexItems = new ArrayList<>();
        sexItems.add(new ChoiceItem("1", "男"));
        sexItems.add(new ChoiceItem("2", "女"));
        // 默认日期
        Calendar calendar = Calendar.getInstance();
        datePicker =
                new DatePickerDialog(this, 3, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
        // The countdown runs 60 seconds and then calls `resetValidate` to re-enable the code
        // button.
        validCodeTimer = new CountDownTimer(60000, 1) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The 15 ms added before dividing rounds values just under a whole second up. For
                // example, 59990 ms shows as (59990+15)/1000 = 60 seconds.
                validateText.setText("(" + (millisUntilFinished + 15) / 1000 + "秒)");
            }

            @Override
            public void onFinish() {
                resetValidate();
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The request codes 110 and 120 match the ones used when `onClick` opens the
                // hospital and sex pickers.
                case 110:// 医院返回
                    // The picked item replaces the selection wholesale; `SubmintTask` later reads
                    // its index to find the hospital code.
                    selectedHospital = (ChoiceItem) data.getSerializableExtra("result");
                    hospitalText.setText(selectedHospital.itemName);
                    break;
                case 120:// 性别
                    selectedSex = (ChoiceItem) data.getSerializableExtra("result");
                    sexText.setText(selectedSex.itemName);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_hospital:
                String from_ = "from";
                if (!TextUtils.equals(from_, "choose")) {
                    intent = new Intent(context, DicActivity.class);
                    intent.putExtra("title", "预约医院选择");
                    intent.putExtra("data", hospitalItems);
                    intent.putExtra("action", "com.dallavan.mhealthp.my.info.nationality");
                    startActivityForResult(intent, 110);
                }
                break;
            case R.id.rl_sexchoose:
                intent = new Intent(context, DicActivity.class);
                intent.putExtra("title", "性别选择");
                intent.putExtra("data", sexItems);
                intent.putExtra("action", "com.dallavan.mhealthp.my.info.nationality");
                startActivityForResult(intent, 120);
                break;
            case R.id.rl_birthday_choose:
                // When a birthday is already known, from the ID or an earlier pick, the dialog is
                // moved to that date before showing; otherwise it opens on today.
                if (birthYear != -1 && birthMonth != -1 && birthDay != -1) {
                    datePicker.onDateChanged(datePicker.getDatePicker(), birthYear, birthMonth, birthDay);
                }
                datePicker.show();
                break;
            case R.id.tv_validate:
                String mobile = phoneEdit.getText().toString();
                // Only emptiness is checked here. The full phone-format check happens at submit.
                if (TextUtils.isEmpty(mobile)) {
                    showToast("手机号不能为空！");
                    return;
                }
                // A previous code request is cancelled before a new one starts.
                AsyncTaskUtil.cancelTask(validCodeTask);
                validCodeTask = new ValidCodeTask();
                validCodeTask.execute(mobile);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_add_virtual);
        // The extras must be read before `findView` and `initData`, because `initData` branches on
        // `source` and uses `hospitalCode`.
        source = getIntent().getStringExtra("from");
        hospitalCode = getIntent().getStringExtra("hospitalCode");
        findView();
        initData();
    }

    class SubmintTask extends AsyncTask<String, Object, ResultModel<JieyiCard>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        /**
         * Returns the create response only when the card listing succeeded and no duplicate was
         * found. Every other path returns a result with statue 3 and a message.
         */
        @Override
        public ResultModel<JieyiCard> doInBackground(String... params) {
            // 先判断是否已经存在捷医电子卡
            HashMap<String, Object> mCardsParams = new HashMap<>();
            // Existing cards are listed for the logged-in user's own ID number, not for the ID
            // typed into the form.
            mCardsParams.put("identifyNo", AppApplication.currentUser.identifyNo);
            String mCardsURL = "person/listCard";
            ResultModel<List<JieyiCard>> mCards = HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, mCardsURL, mCardsParams);
            ResultModel<JieyiCard> result = new ResultModel<>();
            String errorInfo = "";
            if (mCards != null && mCards.statue == 1) {
                Boolean has = false;
                String idNumber = idEdit.getText().toString().trim();
                // The issuer is derived from the selected hospital's code by indexing
                // `hospitalItems` with the item's index string, so that index must be a valid
                // position.
                String issuerName = LocalDataUtil.getInstance().getOrgCodeByHospitalCode(hospitalItems.get(Integer.parseInt(selectedHospital.index)).dicValue);
                if (mCards.list != null && mCards.list.size() > 0) {
                    for (JieyiCard card : mCards.list) {
                        // A duplicate requires all three to match: the same ID number, an issuer
                        // containing the derived issuer name, and card type "20".
                        if (TextUtils.equals(idNumber, card.identifyNo) && !TextUtils.isEmpty(card.issuer) && card.issuer.contains(issuerName)
                                && TextUtils.equals(card.cardType, "20")) {
                            has = true;
                            break;
                        }
                    }
                    if (has) {
                        errorInfo = "一张身份证在同一家医院只能创建一张闵行捷医电子就诊卡！";
                    }
                }
                if (!has) {
                    HashMap<String, Object> createParams = new HashMap<>();
                    createParams.put("validCode", validateEdit.getText().toString().trim());
                    createParams.put("patientName", nameEdit.getText().toString().trim());
                    createParams.put("identifyNo", idNumber);
                    createParams.put("phone", phoneEdit.getText().toString().trim());
                    createParams.put("gender", selectedSex.index);
                    createParams.put("address", addressEdit.getText().toString());
                    createParams.put("birthday", getFormattedBirthday(birthYear, birthMonth, birthDay));
                    createParams.put("issuer", issuerName);
                    createParams.put("username", AppApplication.currentUser.loginName);
                    String url = "person/createVirtualCard";
                    return HttpApiJieyi.postMapList(context, JieyiCard.class, url, createParams);
                }
            }
            // If the listing failed, the server's listing message is passed on; if a duplicate was
            // found, the local duplicate message is used instead.
            if (TextUtils.isEmpty(errorInfo)) {
                result.message = mCards != null ? mCards.message : null;
            } else {
                result.message = errorInfo;
            }
            result.statue = 3;
            return result;
        }

        @Override
        public void onPostExecute(final ResultModel<JieyiCard> result) {
            dismissProgressDialog();
            boolean condition = false;
            if (result != null) {
                if (result.statue == 1) {
                    condition = true;
                    // With no `from` extra the user must dismiss an explanatory dialog, and the
                    // dismiss listener returns the card. Otherwise a toast is shown and the screen
                    // closes at once.
                    if (TextUtils.isEmpty(source)) {
                        showAlertDialog("提示", "闵行捷医电子就诊卡新建成功！\n请在就诊前前往医院自助机领取实体卡，\n或者在自助机上将闵行捷医电子就诊卡替换为已有实体卡！", "确定", null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                }, null, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {// 对话框dismiss后回退上一个页面
                                        Intent intent_ = new Intent();
                                        // The new card is returned with "from" set to "virtual" so
                                        // the caller can tell where it came from.
                                        intent_.putExtra("card", result.data);
                                        intent_.putExtra("from", "virtual");
                                        setResult(RESULT_OK, intent_);
                                        closeActivity();
                                    }
                                });
                    } else {
                        showToast("创建成功！");
                        Intent i = new Intent();
                        i.putExtra("card", result.data);
                        i.putExtra("from", "virtual");
                        setResult(RESULT_OK, i);
                        closeActivity();
                    }
                } else {
                    // A failure carrying a server message is shown in a dialog; only a null result
                    // or one with no message falls through to the generic retry toast.
                    if (!TextUtils.isEmpty(result.message)) {
                        showAlertDialog("提示", result.message, "", "", null, null);
                        condition = true;
                    }
                }
            }
            if (!condition) {
                showToast("创建失败，请重试！");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks and the countdown are stopped so their callbacks do not update the views of a
        // destroyed screen.
        AsyncTaskUtil.cancelTask(submitTask);
        AsyncTaskUtil.cancelTask(validCodeTask);
        if (validCodeTimer != null) {
            validCodeTimer.cancel();
        }
    }

    /**
     * Cancels the countdown and restores the button's text, enabled state and yellow background.
     */
    public final void resetValidate() {
        if (validCodeTimer != null) {
            validCodeTimer.cancel();
        }
        validateText.setText("获取验证码");
        validateText.setEnabled(true);
        validateText.setBackgroundResource(R.drawable.btn_yellow);
    }

    /**
     * Month is zero-based and padded to two digits after adding one, and the day is padded as
     * given. For example, (1990, 0, 5) gives "1990-01-05" and (1990, 10, 23) gives "1990-11-23".
     */
    public final String getFormattedBirthday(int year, int month, int day) {
        String date = "";
        if (month < 9) {
            date = year + "-0" + (month + 1);
        } else {
            date = year + "-" + (month + 1);
        }
        if (day < 10) {
            date = date + "-0" + day;
        } else {
            date = date + "-" + day;
        }
        return date;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Builds the same padded text as `getFormattedBirthday`, then stores the zero-based month
        // unchanged.
        String date = "";
        if (monthOfYear < 9) {
            date = year + "-0" + (monthOfYear + 1);
        } else {
            date = year + "-" + (monthOfYear + 1);
        }
        if (dayOfMonth < 10) {
            date = date + "-0" + dayOfMonth;
        } else {
            date = date + "-" + dayOfMonth;
        }
        birthdayText.setText(date);
        birthYear = year;
        birthMonth = monthOfYear;
        birthDay = dayOfMonth;
    }

    /**
     * Disables the code button while requesting, and on success starts the countdown that keeps it
     * disabled for 60 seconds.
     */
    class ValidCodeTask extends AsyncTask<String, Object, ResultModel<String>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            validateText.setBackgroundResource(R.drawable.yellow_corners_p);
            validateText.setEnabled(false);
            validateText.setText("获取中...");
        }

        @Override
        public ResultModel<String> doInBackground(String... params) {
            HashMap<String, Object> p = new HashMap<>();
            p.put("path", "1");
            // The phone number typed at click time is sent as the destination.
            p.put("dest", params[0]);
            p.put("echo", false);
            String url = "validCode/apply";
            return HttpApiJieyi.postObject(url, p);
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            // Any failure re-enables the button at once, so the user can retry without waiting for
            // the countdown.
            if (result == null || result.statue != 1) {
                resetValidate();
            }
            boolean condition = false;
            if (result != null) {
                if (result.statue == 1) {
                    condition = true;
                    validCodeTimer.start();
                }
                // On failure the server's message is toasted if present; otherwise the generic
                // retry toast below is shown.
                if (!condition && !TextUtils.isEmpty(result.message)) {
                    showToast(result.message);
                    condition = true;
                }
            }
            if (!condition) {
                showToast("请求失败,请重试！");
            }
        }
    }
}
