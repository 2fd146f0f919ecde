/*
 * Fetches the feedback question-type dictionary over HTTP on a background GetTask, parses the JSON
 * with fastjson into a QuestionTypeVo and shows its items in a list. Tapping a row returns that
 * item to the calling activity as the "vo" extra and closes the screen. findView starts the task
 * during onCreate. The task's onPostExecute fills the items field that the click listener reads,
 * and onDestroy cancels the task.
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.my.QuestionTypeAdapter;
import com.dallavan.hcn.jieyi.api.HttpApi;
import com.dallavan.hcn.jieyi.model.ResponseVo;
import com.dallavan.hcn.jieyi.model.my.QuestionTypeItemsVo;
import com.dallavan.hcn.jieyi.model.my.QuestionTypeVo;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * @description 问题类型
 */
public class QuestionTypeActivity extends BaseActivity{
	private ListView lv_listview;
	private QuestionTypeAdapter questionTypeAdapter;
	private GetTask task;
	private int RESUT_CODE=0;
	private List<QuestionTypeItemsVo> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_questiontype);
		
		findView();
		initID();
		initListener();
	}
	
	@Override
	public void findView() {
		findActionBar();
		
		actionBar.setTitle("问题类型");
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

		// The task starts before initID assigns lv_listview. This works because onPostExecute is
		// posted to the main thread, so it can only run after onCreate has returned.
		task=new GetTask();
		task.execute("");
	}

	private void initID() {
		lv_listview=(ListView)findViewById(R.id.lv_listview);
	}

	private void initListener() {
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (items!=null & items.size()>0){
					Intent data=new Intent();
					// position indexes items directly because the adapter is built from the same
					// list. The item must be Serializable for this cast to succeed.
					data.putExtra("vo",(Serializable) items.get(position));
					setResult(RESUT_CODE,data);
					back();
				}
			}
		});
	}

	class GetTask extends AsyncTask<String,Object,QuestionTypeVo>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected QuestionTypeVo doInBackground(String... params) {
			ResponseVo vo=null;
			try {
				// An IOException is only printed, which leaves vo null, so the task returns a null
				// result and the toast branch runs.
				vo= HttpApi.get("http://203.0.113.10:37405/hcn-web/hcn.base.dictionary.HCN_feedbackClassify.dic","","");
			} catch (IOException ex){
				ex.printStackTrace();
			}
			QuestionTypeVo result=null;
			if (vo!=null && vo.responseJson!=null){
				result=paseDate(vo.responseJson);
			}
			return result;
		}

		@Override
		protected void onPostExecute(QuestionTypeVo result) {
			closeLoadingDialog();
			// A null result, missing items or an empty list all show the toast. items then stays
			// null, so taps on the list return nothing.
			if (result!=null && result.items!=null && result.items.size()>0){
				items=result.items;
				questionTypeAdapter=new QuestionTypeAdapter(QuestionTypeActivity.this,result.items);
				lv_listview.setAdapter(questionTypeAdapter);
			}else{
				Toast.makeText(QuestionTypeActivity.this,"暂无问题类型可以选择",Toast.LENGTH_SHORT).show();
			}
		}
	}

	private QuestionTypeVo paseDate(String responseVoJson) {
		return JSON.parseObject(responseVoJson,QuestionTypeVo.class);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(task);
	}
}
