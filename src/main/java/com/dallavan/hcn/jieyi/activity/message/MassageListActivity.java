/*
 * Hosts a MessageFragment in the container view below an action bar titled "消息" whose back button
 * closes the activity. Before the fragment is added, it receives a Bundle with the boolean "key1"
 * set to true.
 */
package com.dallavan.hcn.jieyi.activity.message;

import android.os.Bundle;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.fragment.MessageFragment;

public class MassageListActivity extends BaseActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_massage_list);
		findView();
	}

	public void findView()
	{
		findActionBar();
		actionBar.setTitle("消息");
		// 处理左事件
		actionBar.setBackAction(new BsoftActionBar.Action()
		{

			@Override
			public void performAction(View view)
			{
				closeActivity();
			}

			@Override
			public int getDrawable()
			{
				return R.drawable.btn_back;
			}
		});
		MessageFragment frag = new MessageFragment();
		Bundle b = new Bundle();
		b.putBoolean("key1",true);
		frag.setArguments(b);
		addFragment(fragmentManager, frag, R.id.container);
	}
}
