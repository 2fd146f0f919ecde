/*
 * Lists a patient's unpaid hospital fees for one card and hospital, and starts payment for the
 * entry the user taps. PMStayPayAsyncTask builds an unpaid-list request from the card and hospital
 * arguments. It keeps only entries that have fee records and fills the WaterDropListView adapter
 * with them. The adapter calls onPayClick, which either opens SelectSmallProgramDialog or runs
 * PreparePayAsyncTask to create an order. The order is then opened in a success or payment
 * activity with request code 110. onActivityResult chains that result into the payment-record
 * screen (code 120), and returning from that screen reloads the list. The host activity must be
 * PMPayTypeActivity, because its pager and loading dialog are cast and used directly.
 */
package com.dallavan.hcn.jieyi.fragment.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.payment.PMAlreadyPayRecordActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMPaySuccessActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMPayTypeActivity;
import com.dallavan.hcn.jieyi.adapter.payment.JieyiStayPayAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.fragment.BaseFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiFeeRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayCertificate;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPrepare;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPreparePayRequest;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUnPayRequest;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUnpay;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUnpayVo;
import com.dallavan.hcn.jieyi.model.jieyi.YBClinicPayModel;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.app.tanklib.waterdroplistview.WaterDropListView;

public class JieyiStayPayFragment extends BaseFragment implements
	        WaterDropListView.IWaterDropListViewListener, JieyiStayPayAdapter.PaprePayListener{

	    //暂无数据时显示的图标
	    public LinearLayout emptyLayout;
	    public WaterDropListView listView;
	    public JieyiStayPayAdapter adapter;
	    public JieyiCard card;
	    public JieyiHospital hospital;
	    public JieyiUnpayVo unpayVo;
	    public PMStayPayAsyncTask stayPayTask;
	    public PreparePayAsyncTask preparePayTask;
	    /**
	     * Created on the first tap and reused afterwards; each tap gives it new params.
	     */
	    public SelectSmallProgramDialog programDialog;
	    @Nullable
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        rootView = inflater.inflate(R.layout.fragment_jiey_staypay, container, false);
	        hospital = (JieyiHospital) getArguments().getSerializable("hospital");
	        card = (JieyiCard) getArguments().getSerializable("card");
	        return rootView;
	    }

	    @Override
	    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        initViews();

	    }
	    @Override
	    public void onRefresh() {
	        // Reloads only while the host pager shows page 0, so this list is not queried when
	        // another tab is in front.
	        ViewPager vpager = (((PMPayTypeActivity) getActivity()).viewPager);
	        if(vpager != null && vpager.getCurrentItem() == 0){
	            loadStayPay();
	        }
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        // The same page-0 check runs on every resume, so coming back to this tab refreshes the
	        // unpaid list.
	        ViewPager vpager = (((PMPayTypeActivity) getActivity()).viewPager);
	        if(vpager != null && vpager.getCurrentItem() == 0){
	            loadStayPay();
	        }

	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }

	    public final void preparePay(){
	        // Cancels any earlier order task first, so two order requests are not running at the
	        // same time.
	        if(preparePayTask != null){
	            AsyncTaskUtil.cancelTask(preparePayTask);
	            preparePayTask = null;
	        }
	        // Uses the unpayVo field, which onPayClick sets just before calling this method.
	        preparePayTask = new PreparePayAsyncTask(unpayVo);
	        preparePayTask.execute();
	    }

	    public final void loadStayPay() {
	        // A reload cancels any fetch still in flight, so only the newest result fills the
	        // list.
	        AsyncTaskUtil.cancelTask(stayPayTask);
	        stayPayTask = new PMStayPayAsyncTask();
	        stayPayTask.execute();
	    }


	    public final void initViews() {
	        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
	        listView = (WaterDropListView) rootView.findViewById(R.id.waterDropListView);
	        adapter = new JieyiStayPayAdapter(getContext());
	        adapter.setListener(this);
	        listView.setAdapter(adapter);
	        // Only pull-down refresh is used; onLoadMore is empty.
	        listView.setPullLoadEnable(false);
	        listView.setWaterDropListViewListener(this);
	    }

	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        AsyncTaskUtil.cancelTask(stayPayTask);
	        AsyncTaskUtil.cancelTask(preparePayTask);
	    }

	    @Override
	    public void startHint() {

	    }

	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Only successful results are handled; a cancelled payment or record screen leaves the
	        // list unchanged.
	        if(resultCode == Activity.RESULT_OK){
	            switch (requestCode){
	                // Code 110 comes back from either payment path; on success the fragment goes
	                // straight to today's payment records.
	                case 110:
	                    Intent intent = new Intent(getActivity(),PMAlreadyPayRecordActivity.class);
	                    intent.putExtra("hospital",hospital);
	                    intent.putExtra("card",card);
	                    intent.putExtra("type","今日支付记录");
	                    startActivityForResult(intent,120);
	                    break;
	                // Coming back from the records screen (code 120) reloads the unpaid list, so
	                // paid items drop off.
	                case 120:
	                    loadStayPay();
	                    break;
	            }
	        }
	    }

	    /**
	     * 待缴费
	     */
	    class PMStayPayAsyncTask extends AsyncTask<Void,Void,ResultModel<List<JieyiUnpayVo>>>{

	        @Override
	        public void onPreExecute() {
	            super.onPreExecute();
	            ((PMPayTypeActivity)getActivity()).showLoading();
	        }

	        @Override
	        public ResultModel<List<JieyiUnpayVo>> doInBackground(Void... params) {
	            ResultModel<List<JieyiUnpayVo>> result = new ResultModel<>();
	            List<JieyiUnpayVo> payList = new ArrayList<>();
	            //获取待缴费列表
	            JieyiUnPayRequest unPayRequest = new JieyiUnPayRequest();
	            // The query range runs from the current date shifted by -2 in unit "d" (through
	            // DateUtil) to today, both formatted as yyyy-MM-dd.
	            unPayRequest.beginDate = DateUtil.addAndFormat(new Date(),"d",-2,"yyyy-MM-dd");
	            unPayRequest.endDate = DateUtil.formatWithPattern(new Date(),"yyyy-MM-dd");
	            unPayRequest.hospitalCode = hospital.code;
	            JieyiPayCard payCard = new JieyiPayCard();
	            payCard.cardNo = card.cardNo;
	            payCard.cardType = card.cardType;
	            // The card's patientName is sent in the domain field of the card entry.
	            payCard.domain = card.patientName;
	            unPayRequest.cards = new ArrayList<>();
	            unPayRequest.cards.add(payCard);
	            JieyiPayCertificate certificate = new JieyiPayCertificate();
	            certificate.certificateNo = card.identifyNo;
	            certificate.certificateType = "01";
	            certificate.nationality = "CN";
	            unPayRequest.certificates = new ArrayList<>();
	            unPayRequest.certificates.add(certificate);
	            // The response is read without a null check, so this call must return a
	            // ResultModel even when it fails.
	            ResultModel<ArrayList<JieyiUnpay>> payResult = HttpApiJieyi.postObjectListModel(JieyiUnpay.class,"his/unPayList",unPayRequest);
	            if(payResult.statue == 1 && payResult.list != null && payResult.list.size() > 0){
	                for (JieyiUnpay unpay : payResult.list) {
	                    // Skips entries that are null or have no fee records, so every row shown
	                    // has something to pay.
	                    if(unpay != null && unpay.feeRecords != null && unpay.feeRecords.size() > 0){
	                        JieyiUnpayVo unpayVo = new JieyiUnpayVo();
	                        unpayVo.hospitalCode = hospital.code;
	                        unpayVo.unpay = unpay;
	                        unpayVo.card = card;
	                        payList.add(unpayVo);
	                    }
	                }
	            }
	            // A filtered list with no entries is reported as statue 3 with a "no records"
	            // message, not as an empty success.
	            if(payList.size() > 0){
	                result.list = new ArrayList<>();
	                result.list.addAll(payList);
	                result.statue = 1;
	            }else{
	                // This message is shown as a toast in onPostExecute, because statue 3 is not
	                // 1.
	                result.statue = 3;
	                result.message = "暂无记录";
	            }
	            return result;
	        }

	        @Override
	        public void onPostExecute(ResultModel<List<JieyiUnpayVo>> result) {
	            ((PMPayTypeActivity)getActivity()).dismissLoading();
	            // A non-empty success hides the empty placeholder and replaces the adapter's
	            // items.
	            if(result.statue == 1 && result.list != null && result.list.size() > 0){
	                emptyLayout.setVisibility(View.GONE);
	                adapter.setItems(result.list);
	            }else{
	                // Any other outcome clears the list and shows the placeholder; a toast appears
	                // only when there is a message.
	                if(result.statue != 1 && result.message != null && !result.message.equals("")) {
	                    Toast.makeText(hostContext,result.message,Toast.LENGTH_SHORT).show();
	                }
	                emptyLayout.setVisibility(View.VISIBLE);
	                adapter.clear();
	            }
	            // Runs on every outcome to close the pull-down header.
	            listView.stopRefresh();
	        }
	    }

	    /**
	     * 生成订单请求
	     */
	    class PreparePayAsyncTask extends AsyncTask<Void,Void,ResultModel<JieyiPrepare>>{

	        /**
	         * The entry being paid, held by the task so later taps that change the fragment's
	         * field do not affect this request.
	         */
	        public JieyiUnpayVo unpayVo;

	        public PreparePayAsyncTask(JieyiUnpayVo unpayVo) {
	            this.unpayVo = unpayVo;
	        }

	        @Override
	        public void onPreExecute() {
	            super.onPreExecute();
	            ((PMPayTypeActivity)getActivity()).showLoading();
	        }

	        @Override
	        public ResultModel<JieyiPrepare> doInBackground(Void... params) {
	            JieyiPreparePayRequest request = new JieyiPreparePayRequest();
	            request.hospitalCode = unpayVo.hospitalCode;
	            request.cardType = card.cardType;
	            request.cardNo = card.cardNo;
	            // Copies only the listed fields of each fee record into new objects, so the
	            // request carries only those fields.
	            List<JieyiFeeRecord> required = new ArrayList<>();
	            for (JieyiFeeRecord feeRecord : unpayVo.unpay.feeRecords) {
	                JieyiFeeRecord temp = new JieyiFeeRecord();
	                temp.feeNo = feeRecord.feeNo;
	                temp.feeTypeCode = feeRecord.feeTypeCode;
	                temp.feeType = feeRecord.feeType;
	                temp.feeDesc = feeRecord.feeDesc;
	                temp.feeDate = feeRecord.feeDate;
	                temp.totalFee = feeRecord.totalFee;
	                temp.required = feeRecord.required;
	                required.add(temp);
	            }
	            request.patientId = unpayVo.unpay.patientId;
	            request.attach = unpayVo.unpay.attach;
	            request.feeRecords = new ArrayList<>();
	            request.feeRecords.addAll(required);
	            // The card type and number come from the fragment's card, not from the stored
	            // unpayVo.
	            return HttpApiJieyi.postObjectModel(JieyiPrepare.class,"his/preparePay",request);
	        }

	        @Override
	        public void onPostExecute(ResultModel<JieyiPrepare> result) {
	            super.onPostExecute(result);
	            ((PMPayTypeActivity)getActivity()).dismissLoading();
	            // Set once any message has been shown to the user; if it is still false at the
	            // end, the generic failure toast is shown.
	            boolean flag = false;
	            if(result != null){
	                if(result.statue == 1){
	                    // A success counts only when it has a non-empty payOrderID; a success
	                    // without one falls through to the generic failure toast.
	                    if(result.data != null && !TextUtils.isEmpty(result.data.payOrderID)){
	                        flag = true;
	                        // A selfPay of exactly zero needs no payment step, so the success
	                        // screen opens directly; a null selfPay or totalFee takes the payment
	                        // path.
	                        if(result.data.totalFee != null && result.data.selfPay != null
	                                && result.data.selfPay.compareTo(0.0f) == 0) {
	                            Intent intent = new Intent(hostContext,PMPaySuccessActivity.class);
	                            intent.putExtra("from","charge");
	                            startActivityForResult(intent,110);
	                        }else {
	                            // Passes the prepared order and the unpaid entry on to the payment
	                            // activity.
	                            Intent intent = new Intent(hostContext,WXPayEntryActivity.class);
	                            intent.putExtra("prepare",result.data);
	                            intent.putExtra("unpay",unpayVo);
	                            intent.putExtra("from","charge");
	                            startActivityForResult(intent,110);
	                        }
	                    }
	                }else if(!StringUtil.isEmpty(result.message)){
	                    flag = true;
	                    Toast.makeText(hostContext,result.message,Toast.LENGTH_SHORT).show();
	                }
	            }
	            // Covers a null result, a success without an order ID, and an error with no
	            // message.
	            if(!flag){
	                Toast.makeText(hostContext,"订单生成失败，请重试！",Toast.LENGTH_SHORT).show();
	            }
	        }
	    }

	    @Override
	    public void endHint() {

	    }

	    @Override
	    public void onLoadMore() {

	    }

	    @Override
	    public void onPayClick(JieyiUnpayVo unpayVo) {
	        // Saved so that preparePay, and the task it builds, know which entry was tapped.
	        this.unpayVo = unpayVo;
	        // Card types "2" and "3" go through the mini-program dialog; every other type creates
	        // the order here through preparePay.
	        if(TextUtils.equals(card.cardType,"2")
	                || TextUtils.equals(card.cardType,"3")){
	            // Those card types are allowed only when the card's identity number matches the
	            // logged-in user's, after both pass through CommonUtil.normalizeId.
	            if(TextUtils.equals(CommonUtil.normalizeId(AppApplication.currentUser.identifyNo)
	                    , CommonUtil.normalizeId(card.identifyNo))){
	                if(programDialog == null){
	                    programDialog = new SelectSmallProgramDialog(hostContext,7);
	                }
	                programDialog.show();
	                YBClinicPayModel model = new YBClinicPayModel();
	                model.name = this.card.patientName;
	                model.cardNo = this.card.cardNo;
	                model.cardType = this.card.cardType;
	                model.hospitalCode = hospital.code;
	                model.unPay = unpayVo.unpay;
	                // The model also carries the current login token and the patient's unpaid fee
	                // details.
	                model.token = AppApplication.loginToken;
	                model.appointmentType = "zj";
	                try {
	                    // The model is serialized to JSON and URL-encoded as UTF-8 before it goes
	                    // to the dialog; the encoding exception is only printed.
	                    programDialog.setParams(URLEncoder.encode(JSON.toJSONString(model), "utf-8"));
	                } catch (UnsupportedEncodingException e) {
	                    e.printStackTrace();
	                }
	            }else{
	                showToast("非本人账号，无法进行医保支付");
	            }
	        }else {
	            preparePay();
	        }
	    }
	}
