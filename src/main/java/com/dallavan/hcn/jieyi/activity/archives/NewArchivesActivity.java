/*
 * Runs an online patient-archive form: it prefills name, ID number, card type, phone, card number,
 * gender and birthday from the card passed in the starting intent, then lets the user change the
 * open fields. Card type and gender are picked in a dictionary activity whose result comes back
 * through onActivityResult, and the birthday is picked in a date dialog. Household and contact
 * addresses are picked level by level in a bottom selector that loads each level over the network.
 * On submit the form is checked field by field, then one background request creates the archive
 * and the activity closes on success.
 */
package com.dallavan.hcn.jieyi.activity.archives;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.DicActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.cache.ModelCache;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.NewAddressModel;
import com.dallavan.hcn.jieyi.model.jieyi.QueryArchivesModel;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;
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

/**
 * Region codes picked in the address selector are kept in the residence fields for the household
 * address and in the current fields for the contact address, and are sent only when the form is
 * submitted.
 */
public class NewArchivesActivity extends BaseActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
	private LinearLayout container;
	private RelativeLayout birthdayLayout,cardTypeLayout;
	private ChoiceItem cardType;
	private String cardTypeIndex;
	private NoMenuEditText nameEdit,identifyCardEdit,cardNoEdit,phoneEdit,fullAddressEdit;
	private TextView cardTypeText,sexText,birthdayText,submitText,domicileAddressText,contactAddressText;
	private DatePickerDialog datePickerDialog;
	/**
	 * -1 means no birthday is known yet; month is zero-based, as in DatePicker.
	 */
	private int birthYear=-1,birthMonth=-1,birthDay=-1;
	private CreateArchivesTask createTask;
	private JieyiCard card;
	private ArrayList<ChoiceItem> genderItems;
	private ChoiceItem gender;
	private String genderIndex,birthday,phone,personName,idCard;
	private RelativeLayout genderLayout;
	private RelativeLayout domicileAddressLayout,contactAddressLayout;
	private GetAddressTask addressTask;
	private BottomDialog bottomDialog;
	/**
	 * Passed to showAddressSelector to choose which group of address fields a selection fills and
	 * which text view shows it.
	 */
	private final int addressTypeDomicile=0,addressTypeContact=1;
	private String residenceProvince,currentProvince;
	private String residenceCity,currentCity;
	private String residenceDistrict,currentDistrict;
	private String residenceTownShip,currentTownShip;
	private String residenceAddress,currentAddress;
	private String orgCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_archives);
		// findView reads this card's fields directly, so the intent must carry a card whose
		// identifyNo is non-null; orgCode is sent as hospitalCode.
		card= (JieyiCard) getIntent().getSerializableExtra("cardVo");
		orgCode=getIntent().getStringExtra("orgCode");
		// findView must run first because initListeners attaches listeners to container and
		// submitText, which findView looks up.
		findView();
		initListeners();
	}

	public void findView(){
		findActionBar();
		actionBar.setTitle("在线建档");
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



		container = (LinearLayout) findViewById(R.id.ll_container);
		nameEdit= (NoMenuEditText) findViewById(R.id.et_name);
		identifyCardEdit= (NoMenuEditText) findViewById(R.id.et_identify_card);
		cardTypeLayout= (RelativeLayout) findViewById(R.id.rl_card_type_choose);
		cardTypeLayout.setOnClickListener(this);
		sexText= (TextView) findViewById(R.id.tv_sex);
		birthdayText= (TextView) findViewById(R.id.tv_birthday);
		submitText= (TextView) findViewById(R.id.tv_submit);
		phoneEdit= (NoMenuEditText) findViewById(R.id.et_phone);
		cardTypeText= (TextView) findViewById(R.id.tv_card_type);
		birthdayLayout= (RelativeLayout) findViewById(R.id.rl_birthday_choose);
		birthdayLayout.setOnClickListener(this);
		genderLayout= (RelativeLayout) findViewById(R.id.rl_gender_choose);
		genderLayout.setOnClickListener(this);
		domicileAddressLayout= (RelativeLayout) findViewById(R.id.rl_domicile_address_choose);
		domicileAddressLayout.setOnClickListener(this);
		contactAddressLayout= (RelativeLayout) findViewById(R.id.rl_contact_address_choose);
		contactAddressLayout.setOnClickListener(this);
		domicileAddressText= (TextView) findViewById(R.id.tv_domicile_address);
		contactAddressText= (TextView) findViewById(R.id.tv_contact_address);
		fullAddressEdit= (NoMenuEditText) findViewById(R.id.et_full_address);
		cardNoEdit= (NoMenuEditText) findViewById(R.id.et_card_no);




		nameEdit.setText(this.card.patientName);
		identifyCardEdit.setText(this.card.identifyNo);
		// A recognised identifyType fixes the card type and makes its row unclickable; any other
		// value leaves cardType null, so the user must pick it from the dictionary before
		// submitting.
		if(!TextUtils.isEmpty(card.identifyType)){
			if(TextUtils.equals("1",this.card.identifyType)){
				cardType=new ChoiceItem("1", "居民二代身份证(居住证)");
			}else if (TextUtils.equals("1001",this.card.identifyType)){
				cardType=new ChoiceItem("1001", "港澳居民往来内地通行证(回乡证)");
			}else if (TextUtils.equals("1002",this.card.identifyType)){
				cardType=new ChoiceItem("1002", "台湾居民来往大陆通行证(台胞证)");
			}else if (TextUtils.equals("98",this.card.identifyType)){
				cardType=new ChoiceItem("4", "外国人永居证");
			}else if (TextUtils.equals("4",this.card.identifyType)){
				cardType=new ChoiceItem("4", "护照(中国大陆)");
			}else if (TextUtils.equals("11",this.card.identifyType)){
				cardType=new ChoiceItem("11", "出生证明");
			}
			if(cardType!=null&&!TextUtils.isEmpty(cardType.itemName)){
				cardTypeText.setText(cardType.itemName);
				cardTypeLayout.setClickable(false);
			}
		}
		if(!TextUtils.isEmpty(card.phone)){
			phoneEdit.setText(this.card.phone);
		}
		if(!TextUtils.isEmpty(card.cardNo)){
			cardNoEdit.setText(this.card.cardNo);
		}

		// Any gender other than 1, including null, is shown and stored as 女 with index 2.
		if(card.gender!=null&&card.gender==1){
			sexText.setText("男");
			gender=new ChoiceItem("1","男");
		}else{
			sexText.setText("女");
			gender=new ChoiceItem("2","女");
		}

		// Only 15- or 18-character ID numbers are parsed, and only when the extractor finds them
		// valid. The month is stored minus one for the zero-based picker. For example, a March
		// birth is stored as 2 and formatDate prints it as 03.
		if(this.card.identifyNo.length()==15||this.card.identifyNo.length()==18){
			IdcardInfoExtractor ex = new IdcardInfoExtractor(this.card.identifyNo);
			if(ex.validator!=null){
				birthYear=ex.getBirthYear();
				birthMonth=ex.getBirthMonth()-1;
				birthDay=ex.getBirthDay();
				birthdayText.setText(formatDate(birthYear, birthMonth, birthDay));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks change nothing. Request codes 100 and 110 match the ones onClick uses to
		// start the dictionary.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 100://选择证件类型
					cardType = (ChoiceItem) data.getSerializableExtra("result");
					cardTypeText.setText(cardType.itemName);
					break;
				case 110://性别选择
					gender = (ChoiceItem) data.getSerializableExtra("result");
					sexText.setText(gender.itemName);
					break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.rl_card_type_choose://选择证件类型
				intent = new Intent(context, DicActivity.class);
				intent.putExtra("data", ModelCache.getInstance().getCardTypes());
				intent.putExtra("title", "证件类型");
				startActivityForResult(intent, 100);
				break;
			case R.id.rl_gender_choose:
				intent=new Intent(context, DicActivity.class);
				intent.putExtra("title", "性别选择");
				// genderItems is built in initListeners, which onCreate calls before any click can
				// happen.
				intent.putExtra("data",genderItems);
				intent.putExtra("action", "com.dallavan.mhealthp.my.info.nationality");
				startActivityForResult(intent,110);
				break;
			case R.id.rl_birthday_choose:
				if(datePickerDialog==null){
					Calendar calendar=Calendar.getInstance();
					// The dialog is built once and reused, and dates after today cannot be picked.
					// The birthday taken from the ID card, or the one picked last, is preselected
					// each time the dialog opens.
					datePickerDialog = new DatePickerDialog(this,DatePickerDialog.THEME_HOLO_LIGHT,this,
							calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
				}
				// The stored birthday is applied only when all three parts are set, so the dialog
				// opens on today otherwise.
				if(birthYear!=-1&&birthMonth!=-1&&birthDay!=-1){
					datePickerDialog.onDateChanged(datePickerDialog.getDatePicker(), birthYear, birthMonth, birthDay);
				}
				datePickerDialog.show();
				break;
			case R.id.rl_domicile_address_choose:
				showAddressSelector(addressTypeDomicile);
				break;
			case R.id.rl_contact_address_choose:
				showAddressSelector(addressTypeContact);
				break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// submitArchive reads the birthday back from this text. The stored fields preselect the
		// picked date when the dialog opens again.
		birthYear=year;
		birthMonth=monthOfYear;
		birthDay=dayOfMonth;
		birthdayText.setText(formatDate(year, monthOfYear, dayOfMonth));
	}

	private void initListeners(){
		// The listener returns false, so the touch still reaches the container while the keyboard
		// is hidden.
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});
		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitArchive();
			}
		});
		// The indices 1 and 2 match the ones findView uses for the prefilled gender.
		genderItems=new ArrayList<>();
		genderItems.add(new ChoiceItem("1", "男"));
		genderItems.add(new ChoiceItem("2", "女"));
	}

	/**
	 * 提交建档信息
	 */
	private void submitArchive(){
		// The indexes are copied only when a choice exists. A null choice leaves the field
		// unchanged, which is null on a first submit, so the empty check below catches it.
		if(cardType!=null){
			cardTypeIndex=cardType.index;
		}
		if(gender!=null){
			genderIndex=gender.index;
		}
		birthday=birthdayText.getText().toString();
		phone=phoneEdit.getText().toString();
		personName=nameEdit.getText().toString();
		idCard=identifyCardEdit.getText().toString();
		residenceAddress=domicileAddressText.getText().toString();

		// Checks run in order and the first one that fails shows its toast and stops. The text 请选择
		// in the birthday or address views is treated as nothing chosen.
		if(TextUtils.isEmpty(cardTypeIndex)){
			showToast("请选择证件类型");
			return;
		}
		if(TextUtils.isEmpty(genderIndex)){
			showToast("请选择性别");
			return;
		}
		if(TextUtils.equals("请选择",birthday)){
			showToast("请选择出生日期");
			return;
		}
		if(TextUtils.isEmpty(phone)){
			showToast("请输入手机号");
			return;
		}
		if(TextUtils.equals("请选择",residenceAddress)){
			showToast("请选择户籍地址");
			return;
		}
		if(TextUtils.equals("请选择",contactAddressText.getText().toString())){
			showToast("请选择联系地址");
			return;
		}
		if(TextUtils.isEmpty(fullAddressEdit.getText().toString())){
			showToast("请输入详细地址");
			return;
		}
		// The contact address sent is the selected region names followed by the typed detail. For
		// example, region text A plus detail B gives AB. The household address sent is only the
		// region text.
		currentAddress=contactAddressText.getText().toString()+fullAddressEdit.getText().toString();
		createTask=new CreateArchivesTask();
		createTask.execute();
	}

	/**
	 * 建档请求
	 */
	private class CreateArchivesTask extends AsyncTask<Void,Void,ResultModel<QueryArchivesModel>>{
		/**
		 * Creates the archive with one POST, showing the progress dialog from before the request
		 * until the response arrives.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
		@Override
		public ResultModel<QueryArchivesModel> doInBackground(Void...params) {
			HashMap<String,Object> request=new HashMap<>();
			request.put("hospitalCode",orgCode);
			request.put("cardNo",card.cardNo);
			// cardType is always sent as 0. cardTypeCode is 07 only when the card's own cardType
			// is 95, and 01 for every other value, including null.
			request.put("cardType","0");
			if(TextUtils.equals("95",card.cardType)){
				request.put("cardTypeCode","07");
			}else{
				request.put("cardTypeCode","01");
			}
			request.put("personName",personName);
			// The values come from the fields submitArchive filled just before execute, so this
			// task must only be started from there.
			request.put("idCardType",cardTypeIndex);
			request.put("idCard",idCard);
			request.put("sexCode", genderIndex);
			request.put("birthday",birthday);
			request.put("mobileNumber",phone);
			request.put("residenceAddressProvince",residenceProvince);//户籍地址
			request.put("residenceAddressCity",residenceCity);
			request.put("residenceAddressDistrict",residenceDistrict);
			request.put("residenceAddressTownShip",residenceTownShip);
			request.put("residenceAddress",residenceAddress);
			request.put("currentAddressProvince",currentProvince);//居住地址
			request.put("currentAddressCity",currentCity);
			request.put("currentAddressDistrict",currentDistrict);
			request.put("currentAddressTownShip",currentTownShip);
			request.put("currentAddress",currentAddress);
			request.put("ywly","11");
			String url= URLUtil.getBaseUrl();
			return HttpApiJieyi.postMapList(context,QueryArchivesModel.class, url+ "manageCard/archives/create", request, 4);
		}
		@Override
		public void onPostExecute(ResultModel<QueryArchivesModel> result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// Success needs statue 1, a body, and code 00000. In that case the activity finishes,
			// and otherwise the server message or a generic failure toast is shown.
			if(result.statue==1&&result.data!=null){
				if(TextUtils.equals("00000",result.data.getCode())){
					showToast("建档成功，请继续预约操作");
					finish();
				}else{
					showToast(result.data.getMsg());
				}
			}else{
				showToast("建档失败");
			}
		}
	}

	/**
	 * Each call builds a new four-level selector and dialog and replaces bottomDialog, so the
	 * listener below dismisses the dialog opened last.
	 */
	private void showAddressSelector(final int type) {
		Selector selector = new Selector(this, 4);
		selector.setDataProvider(new DataProvider() {
			@Override
			public void provideData(int currentLevel, String code, DataReceiver receiverData) {
				// A running lookup is cancelled before the next one starts, so only the latest
				// level's request feeds its receiver.
				if (AsyncTaskUtil.isTaskRunning(addressTask)) {
					AsyncTaskUtil.cancelTask(addressTask);
					addressTask = null;
				}
				//省级数据无需code请求
				if(currentLevel==0){
					// Level 0 asks with an empty code to get provinces. Deeper levels pass the
					// code of the item picked one level up.
					addressTask = new GetAddressTask(currentLevel,"",receiverData);
				}else {
					addressTask = new GetAddressTask(currentLevel,code,receiverData);
				}
				addressTask.execute();
			}
		});
		selector.setSelectedListener(new SelectedListener() {
			@Override
			public void onAddressSelected(ArrayList<ISelectAble> selectedItem) {
				// Names are joined with no separator, and a null or nameless item adds nothing.
				// Indexes 0 to 3 store the province, city, district and township codes, and a null
				// item stores an empty code.
				StringBuffer address = new StringBuffer();
				for (int i = 0; i < selectedItem.size(); i++) {
					if (selectedItem.get(i) != null && !TextUtils.isEmpty(selectedItem.get(i).getName()))
						address.append(selectedItem.get(i).getName());
					//省
					if (i == 0) {
						if (type == addressTypeDomicile) {
							residenceProvince=selectedItem.get(i)==null?"":selectedItem.get(i).getId();
							Log.e("addressId","residenceAddressProvince="+residenceProvince);
						}else if (type == addressTypeContact) {
							currentProvince=selectedItem.get(i)==null?"":selectedItem.get(i).getId();
							Log.e("addressId","currentAddressProvince="+currentProvince);
						}
					} else if (i == 1) {
						if (type == addressTypeDomicile) {
							residenceCity=selectedItem.get(i)==null?"":selectedItem.get(i).getId();
							Log.e("addressId","residenceAddressCity="+residenceCity);
						}else if (type == addressTypeContact) {
							currentCity=selectedItem.get(i)==null?"":selectedItem.get(i).getId();
							Log.e("addressId","currentAddressCity="+currentCity);
						}
					} else if (i == 2) {
						if (type == addressTypeDomicile) {
							residenceDistrict=selectedItem.get(i)==null?"":selectedItem.get(i).getId();
							Log.e("addressId","residenceAddressDistrict="+residenceDistrict);
						}else if (type == addressTypeContact) {
							currentDistrict=selectedItem.get(i)==null?"":selectedItem.get(i).getId();
							Log.e("addressId","currentAddressDistrict="+currentDistrict);
						}
					}else if (i == 3) {
						if (type == addressTypeDomicile) {
							residenceTownShip=selectedItem.get(i)==null?"":selectedItem.get(i).getId();
							Log.e("addressId","residenceAddressTownShip="+residenceTownShip);
						}else if (type == addressTypeContact) {
							currentTownShip=selectedItem.get(i)==null?"":selectedItem.get(i).getId();
							Log.e("addressId","currentAddressTownShip="+currentTownShip);
						}
					}
				}
				// Any type other than the household type writes the contact text.
				if (type == addressTypeDomicile) {
					domicileAddressText.setText(address.toString());
				}else {
					contactAddressText.setText(address.toString());
				}
				bottomDialog.dismiss();
			}
		});

		bottomDialog = new BottomDialog(this);
		bottomDialog.init(this, selector);
		bottomDialog.show();
	}

	/**
	 * Loads one level of regions for the selector and hands the result to the receiver it was
	 * built with. The level decides how items are wrapped.
	 */
	private class GetAddressTask extends AsyncTask<Void,Void,ResultModel<NewAddressModel>> {
		private DataProvider.DataReceiver receiver;
		private String code;
		private int level;

		public GetAddressTask(int level,String code, DataProvider.DataReceiver receiver) {
			this.receiver = receiver;
			this.code = code;
			this.level = level;
		}
		@Override
		public ResultModel<NewAddressModel> doInBackground(Void... arg0) {
			HashMap<String, Object> request = new HashMap<>();
			// The code is the parent region's code, empty for provinces.
			request.put("code", code);
			String url= URLUtil.getBaseUrl();
			return HttpApiJieyi.postMapList(context,NewAddressModel.class, url+"manageCard/archives/getStandardAddress", request, 4);
		}

		@Override
		public void onPostExecute(ResultModel<NewAddressModel> result) {
			super.onPostExecute(result);
			// When the request fails or the code is not 00000, the receiver gets nothing. A
			// successful empty body sends an empty list instead.
			if (result.statue == 1&&result.data!=null&&TextUtils.equals("00000",result.data.getCode())) {
				if(result.data.getBody().size()>0){
					receiver.send(toSelectItems(result.data.getBody(),level));
				}else{
					ArrayList<ISelectAble> selectedAddress = new ArrayList<>();
					receiver.send(selectedAddress);
				}
			}
		}
	}
	/**
	 * Each item's region name is its display name at every level, and its region code is its id.
	 * That id becomes the code for the next level's request and the value stored on selection.
	 */
	private ArrayList<ISelectAble> toSelectItems(List<NewAddressModel.BodyBean> originData, final int level) {
		ArrayList<ISelectAble> result = new ArrayList<>();
		for (final NewAddressModel.BodyBean item:originData) {
			result.add(new ISelectAble() {
				@Override
				public String getName() {
					if(level==1){//市
						return item.getRegionName();
					}else if(level==2){//县
						return item.getRegionName();
					}else if(level==3){//乡镇
						return item.getRegionName();
					}
					return item.getRegionName();//省
				}

				@Override
				public String getId() {
					return item.getRegionCode();
				}
			});
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard when the activity leaves the foreground.
		hideSoftInput();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// createTask is null when the form was never submitted, and only this task is handed to
		// cancelTask here.
		AsyncTaskUtil.cancelTask(createTask);
	}

	/**
	 * 格式化日期字符串
	 */
	private String formatDate(int year,int monthOfYear,int dayOfMonth){
		// Pads month and day to two digits and adds one to the zero-based month. For example,
		// (1990, 8, 5) becomes 1990-09-05 because 8 is below 9 and 5 below 10, while (1990, 9, 12)
		// becomes 1990-10-12.
		String date="";
		if(monthOfYear<9){
			date=year+"-0"+(monthOfYear+1);
		}else{
			date=year+"-"+(monthOfYear+1);
		}
		if(dayOfMonth<10){
			date+="-0"+dayOfMonth;
		}else{
			date+="-"+dayOfMonth;
		}
		return date;
	}
}
