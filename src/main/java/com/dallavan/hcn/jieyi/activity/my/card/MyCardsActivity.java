/*
 * Shows the current user's cards in a pull-to-refresh list, and lets the user delete a card, make
 * one the default, or open one of two add-card screens from the action bar. GetDataTask first
 * queries the person record to learn the default card number, then fetches the card list and hands
 * both to the adapter. That number is kept in defaultCard and checked on each row tap.
 * DefaultCardTask and DelTask make the remote change and, on success, update the adapter in place
 * without reloading. Each task is kept in a field so onDestroy can cancel it.
 */
package com.dallavan.hcn.jieyi.activity.my.card;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.MyCardAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.cache.ModelCache;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCardsActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener, AdapterView.OnItemClickListener{

    /**
     * Fixed values sent as "dest" and "path" in the validCode apply request inside
     * DefaultCardTask; they do not depend on the user or the card.
     */
    private static final String VALID_CODE_NO = "13800000000";
    private static final String VALID_CODE_TYPE = "0";
	ProgressBar emptyProgress;
	WaterDropListView waterDropListView;
	MyCardAdapter adapter;
	public LayoutInflater mLayoutInflater;
	
	DelTask delTask;
	DefaultCardTask defaultCardTask;
	/**
	 * Card number of the current default. It stays null until the person query in GetDataTask
	 * returns a non-empty list, and DefaultCardTask replaces it after a successful update.
	 */
	String defaultCard;
	GetDataTask getDataTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_waterlist_nodriver);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findView();
		// Without a network nothing is requested at start; loading then only happens through
		// pull-down refresh or the error button.
		if (CommonUtil.isNetworkAvailable(this)) {
			getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("卡管理");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				back();
			}
			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});
		actionBar.addAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				showPopupMenu(view);
			}
			@Override
			public int getDrawable() {
				return R.drawable.btn_add;
			}
		});

		emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
		adapter = new MyCardAdapter(this);
		waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
		waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		waterDropListView.setAdapter(adapter);
		waterDropListView.setWaterDropListViewListener(this);
		// Only pull-down refresh is used, which is why onLoadMore is left empty.
		waterDropListView.setPullLoadEnable(false);
		waterDropListView.setOnItemClickListener(this);
		mEmptyLayout = new EmptyLayout(baseContext, waterDropListView);
		mEmptyLayout.setEmptyViewRes(R.layout.my_view_empty);
		mEmptyLayout.setEmptyMessage("暂无卡信息",R.id.textViewMessage);
		mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
	}
	
	/**
	 * Builds a new GetDataTask on each retry, because an AsyncTask instance can only be executed
	 * once.
	 */
	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	};
	
	/**
	 * Asks for confirmation, showing the holder name, the card type name from ModelCache and the
	 * card number. Only the confirm button starts DelTask; either button closes the dialog.
	 */
	public void performDelete(final JieyiCard vo,final int position){
		String cardType = ModelCache.getInstance().getCardName(vo.cardType);

		this.showDialog("", "确定删除"+vo.patientName+cardType+vo.cardNo+"吗？", "确定", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delTask = new DelTask(vo);
						delTask.execute();
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is one less than the list position, so the row at position 1 reads
		// adapter item 0.
		final JieyiCard card = adapter.getItem(position-1);
		// TextUtils.equals treats two nulls as equal and null against a value as unequal. While
		// defaultCard is still null, every card with a number takes the set-default path.
		if (!TextUtils.equals(card.cardNo, defaultCard)) {
			// Cards of type "20" are refused with a single-button dialog, and no task is started.
			if(TextUtils.equals(card.cardType, "20")){
				showDialog("", "闵行捷医电子就诊卡不能设置为默认卡。\n请到相应医院替换/领取实体卡", "确定", "", null, null);
			}else {
				String cardType 	= ModelCache.getInstance().getCardName(card.cardType);
			    
				showDialog("", "将"+card.patientName+cardType+card.cardNo+"设置为默认卡", "确定", "取消",  
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any earlier request still held in the field is passed to cancelTask
						// before the field is replaced by the new one.
						AsyncTaskUtil.cancelTask(defaultCardTask);
						defaultCardTask = new DefaultCardTask(card);
						defaultCardTask.execute();
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} else {
			showToast("已是默认就诊卡！");
		}
	}

	@Override
	public void onRefresh() {
		// Each pull-down creates a fresh task and overwrites the field; the previous task is not
		// cancelled here.
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public void onLoadMore() {}
	
	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiCard>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<JieyiCard>> doInBackground(Void... params) {
			// Runs two requests one after the other on the background thread. If the person query
			// fails or returns no rows, defaultCard keeps its previous value and the card list is
			// still fetched.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("loginName", AppApplication.currentUser.loginName);
			ResultModel<ArrayList<JieyiUser>> modelUser = HttpApiJieyi.postMapModel(JieyiUser.class,"pay/person/query", map);
			if(modelUser!=null && modelUser.statue == 1 
					&& modelUser.list!=null && modelUser.list.size()>0){
				defaultCard = modelUser.list.get(0).defaultCard;
			}
			
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("identifyNo", AppApplication.currentUser.identifyNo);
			return HttpApiJieyi.postMapModel(JieyiCard.class, "pay/person/listCard", para);
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<JieyiCard>> result) {
			super.onPostExecute(result);

			// A null result or a non-1 statue shows the error view. Statue 1 with no cards shows
			// the empty view. stopRefresh runs after every branch, so the pull indicator always
			// ends.
			if (result != null) {
				if(result.statue == 1){
                    if(result.list!=null&&result.list.size()>0){
                    	adapter.addData(result.list, defaultCard);
                    }else{
                        showEmptyView();
                    }
				}else{
                    showErrorView();
				}
			}else{
                showErrorView();
			}
			waterDropListView.stopRefresh();
		}
	}
	
	private class DefaultCardTask extends AsyncTask<Void, Void, ResultModel<JieyiUser>> {

	    JieyiCard card;
	    
	    public DefaultCardTask(JieyiCard c){
	        card = c;
	    }
	    
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<JieyiUser> doInBackground(Void... params) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			// Setting the default takes two steps. A valid code is applied for, and the code
			// echoed back in data is sent with the new default card. If the first step fails or
			// returns no data, null comes back and the "设置失败" toast is shown.
			para.put("path", VALID_CODE_TYPE);
			para.put("dest", VALID_CODE_NO);
			para.put("echo", true);
			ResultModel<String> validCodeModel = HttpApiJieyi.postObject("pay/validCode/apply", para);

			if(null!=validCodeModel && validCodeModel.statue == 1){
				if(null!=validCodeModel.data){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("loginName", AppApplication.currentUser.loginName);
					map.put("validCode", validCodeModel.data);
					map.put("defaultCard", card.cardNo);
					return HttpApiJieyi.postObjectModel(JieyiUser.class,"pay/person/update", map);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(ResultModel<JieyiUser> result) {
			// The title spinner is stopped before the result is checked, so it ends on success, on
			// server error and on a null result.
			actionBar.endTitleRefresh();
			super.onPostExecute(result);

			if (result != null) {
				if(result.statue == 1){
					Toast.makeText(baseContext, "设置成功", Toast.LENGTH_SHORT).show();
					// The adapter and defaultCard are updated together. Later taps then compare
					// against the new default without a reload.
					adapter.setDefault(card);
		            defaultCard = card.cardNo; 
				}else{
					result.showToast(baseContext);
				}
			} else {
				Toast.makeText(baseContext, "设置失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class DelTask extends AsyncTask<Void, Void, ResultModel<JieyiCard>> {

	    JieyiCard card;
	    
	    public DelTask(JieyiCard c){
	        card = c;
	    }
	    
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<JieyiCard> doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The removal request identifies the card by the user's identifyNo together with the
			// card's number and type.
			map.put("identifyNo", AppApplication.currentUser.identifyNo);
			map.put("cardNo", card.cardNo);
			map.put("cardType", card.cardType);
			
			return HttpApiJieyi.postObjectModel(JieyiCard.class, "pay/person/removeCard", map);
		}

		@Override
		protected void onPostExecute(ResultModel<JieyiCard> result) {
			actionBar.endTitleRefresh();
			super.onPostExecute(result);
			
			if (result != null) {
				if(result.statue == 1){
					Toast.makeText(baseContext, "删除成功", Toast.LENGTH_SHORT).show();
					// Only the local row is removed. The empty view appears when the last card
					// goes, because GetDataTask is not rerun here.
					adapter.remove(card);
					if(adapter.getCount()==0){
						showEmptyView();
					}
				}else{
					result.showToast(baseContext);
				}
			} else {
				Toast.makeText(baseContext, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Anchors the menu to the tapped action-bar view. The two items open the physical-card and
	 * virtual-card add screens.
	 */
	private void showPopupMenu(View view) {
		// View当前PopupMenu显示的相对View的位置
		PopupMenu popupMenu = new PopupMenu(this, view);
		// menu布局
		popupMenu.getMenuInflater().inflate(R.menu.menu_card_add, popupMenu.getMenu());
		// menu的item点击事件
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.card_real://实体就诊卡
					Intent intent = new Intent(baseContext, MyCardAddActivity.class);
					startActivity(intent);
					break;
				case R.id.card_no_real://虚拟就诊卡
					Intent intent2 = new Intent(baseContext, MyCardAddVirtualActivity.class);
					startActivity(intent2);
					break;
				default:
					break;
				}
				// Returns false for every item, including ones not matched by the switch.
				return false;
			}
		});
		popupMenu.show();
	}
	
    /**
     * Cancels all three task fields, so a result that arrives later is not delivered to views of a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getDataTask);
        AsyncTaskUtil.cancelTask(delTask);
        AsyncTaskUtil.cancelTask(defaultCardTask);
    }
}
