/*
 * Builds a form to bind a physical card to the logged-in account. findView builds the form, loads
 * the card types from ModelCache and picks the first one. The card-type row opens a single-choice
 * dialog that updates selectedCardType. submit checks the three fields, then starts SubmitTask.
 * SubmitTask takes the trimmed field values when it is created. In the background it lists the
 * account's cards, refuses a card number already there, and otherwise binds the card;
 * onPostExecute turns the outcome into a result or a toast.
 */
package com.dallavan.hcn.jieyi.activity.my.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.cache.ModelCache;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adds a physical visit card (实体就诊卡) to the logged-in account: patient name, ID number, card
 * type and card number, sent to person/bindCard once person/listCard shows the card is not bound
 * yet. On success the caller gets RESULT_OK with the bound card in "card".
 */
public class MyCardAddActivity extends BaseActivity implements View.OnClickListener {
    public EditText nameEdit;
    public EditText idEdit;
    public EditText cardNoEdit;
    public RelativeLayout cardTypeLayout;
    public TextView cardTypeText;

    /**
     * findView reads entry 0, so this list must have at least one card type.
     */
    public ArrayList<ChoiceItem> cardTypes;
    /**
     * Always one of the cardTypes entries, first entry 0 and then the dialog pick; its index is
     * sent as cardType.
     */
    public ChoiceItem selectedCardType;
    /**
     * Holds the latest submission; it is cancelled before a new one starts and in onDestroy.
     */
    public SubmitTask submitTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_add);
        findView();
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("添加实体就诊卡");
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
        // The text button on the action bar is the only way to submit.
        actionBar.setRefreshTextView("提交", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                submit();
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        nameEdit = (EditText) findViewById(R.id.et_name);
        idEdit = (EditText) findViewById(R.id.et_id);
        cardNoEdit = (EditText) findViewById(R.id.et_card_no);
        cardTypeLayout = (RelativeLayout) findViewById(R.id.rl_card_type);
        cardTypeLayout.setOnClickListener(this);
        cardTypeText = (TextView) findViewById(R.id.tv_card_type);

        cardTypes = ModelCache.getInstance().getBasicCardTypes();
        selectedCardType = cardTypes.get(0);
        cardTypeText.setText(selectedCardType.itemName);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_card_type) {
            String[] names = new String[cardTypes.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = cardTypes.get(i).itemName;
            }
            new AlertDialog.Builder(this).setTitle("卡类型选择")
                    .setSingleChoiceItems(names, cardTypes.indexOf(selectedCardType), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // names was built in cardTypes order, so which is also the position in
                            // cardTypes.
                            selectedCardType = cardTypes.get(which);
                            cardTypeText.setText(selectedCardType.itemName);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Checks the fields in on-screen order; the first empty one gets a toast and the focus.
     */
    public final void submit() {
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            showToast("姓名不能为空，请输入");
            nameEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(idEdit.getText().toString().trim())) {
            showToast("身份证不能为空，请输入");
            idEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(cardNoEdit.getText().toString().trim())) {
            showToast("卡号不能为空，请输入");
            cardNoEdit.requestFocus();
            return;
        }
        // Cancels an earlier submission still running, so a double tap binds only once.
        AsyncTaskUtil.cancelTask(submitTask);
        submitTask = new SubmitTask();
        submitTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(submitTask);
    }

    /**
     * Refuses a card number the account already lists, else binds the card with person/bindCard.
     */
    class SubmitTask extends AsyncTask<Void, Void, ResultModel<JieyiCard>> {
        /**
         * These initializers run on the UI thread when new SubmitTask() is called, so the request
         * uses the form as it was at submit time, and doInBackground never touches the views.
         */
        String name = nameEdit.getText().toString().trim();
        String idNo = idEdit.getText().toString().trim();
        String cardNo = cardNoEdit.getText().toString().trim();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<JieyiCard> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            // Lists the cards bound to the logged-in account's identifyNo.
            map.put("identifyNo", AppApplication.currentUser.identifyNo);
            ResultModel<List<JieyiCard>> cards = HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", map);
            ResultModel<JieyiCard> result = new ResultModel<>();
            // When listing fails, its statue and message are copied over, so onPostExecute shows
            // the server message or else the generic failure toast.
            if (cards == null || cards.statue != 1) {
                result.statue = cards == null ? 0 : cards.statue;
                result.message = cards == null ? null : cards.message;
                return result;
            }
            if (cards.list != null) {
                for (JieyiCard card : cards.list) {
                    // Compares the trimmed input with each listed number. TextUtils.equals treats
                    // two nulls as equal and one null as unequal. A match gives statue 3, which is
                    // not success, so only the message toast appears.
                    if (TextUtils.equals(card.cardNo, cardNo)) {
                        result.statue = 3;
                        result.message = "该卡已绑定！";
                        return result;
                    }
                }
            }
            // A fresh map for the bind request: identifyNo is the account, otherIdentifyNo is the
            // ID number typed in the form.
            map = new HashMap<>();
            map.put("identifyNo", AppApplication.currentUser.identifyNo);
            map.put("cardNo", cardNo);
            map.put("cardType", selectedCardType.index);
            map.put("otherIdentifyNo", idNo);
            map.put("patientName", name);
            return HttpApiJieyi.postMapList(context, JieyiCard.class, "person/bindCard", map);
        }

        @Override
        public void onPostExecute(ResultModel<JieyiCard> result) {
            dismissProgressDialog();
            // Success needs statue 1 and a returned card; that card goes back to the caller under
            // "card".
            if (result != null && result.statue == 1 && result.data != null) {
                showToast("保存卡成功");
                Intent intent = new Intent();
                intent.putExtra("card", result.data);
                setResult(RESULT_OK, intent);
                closeActivity();
            } else if (result != null && !TextUtils.isEmpty(result.message)) {
                showToast(result.message);
            } else {
                showToast("绑卡失败，请重试！");
            }
        }
    }
}
