/*
 * Backs the message list in `MessageDetailActivity`. Each message is shown inside a
 * `FlingRightView` that is built once per position and kept in `viewCache`, instead of reusing the
 * list's `convertView`. Because rows persist, `getCheckedIds` and `clearSelection` can read the
 * check boxes of every row built so far, not just the visible ones. Each check box is tagged with
 * its message ID. `enterEditMode` triggers a refresh, and `getView` then reveals or hides each
 * row's holder. A tap on a row's `publicLayout` opens a screen chosen by the message's `action`.
 */
package com.dallavan.hcn.jieyi.adapter.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.JieyiAppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.app.queue.JieyiQueueActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.message.MessageDetailActivity;
import com.dallavan.hcn.jieyi.activity.my.MyFeedbacksActivity;
import com.dallavan.hcn.jieyi.activity.navigation.NavigationActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.view.FlingRightView;
import com.dallavan.hcn.jieyi.view.flowLayout.LinkTextView;
import com.dramevan.hlmodule.c.BSINCPManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表的适配器
 */
public class MessageDetailAdapter extends BaseAdapter{
	public LayoutInflater inflater;
	public MessageDetailActivity activity;
	public List<JieyiMsg> messages;
	/**
	 * Every `getView` call appends the returned row, so the same row can appear here more than
	 * once.
	 */
	public List<FlingRightView> itemViews;// 保存所有的FlingRightView

	public int margin;
	/**
	 * Keyed by position and never cleared by `setMessages`, so a position keeps its first row and
	 * holder and only rebinds the new message into them.
	 */
	public Map<Integer, View> viewCache;// 按位置保存所有的条目视图
	public boolean editMode = false;
	public LongClick listener;
	public List<Object> checkedTags;

	public boolean selectAll = false;

	public MessageDetailAdapter(ArrayList<JieyiMsg> msg,
								MessageDetailActivity activity) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		itemViews = new ArrayList<>();
		checkedTags = new ArrayList<>();
		viewCache = new HashMap<>();
		// Converts 15dp to pixels and rounds; for example, a display density of 2.0 gives 30.
		margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,activity.getResources().getDisplayMetrics()));
		if (messages == null) {
			messages = new ArrayList<>();
		}
		if (msg != null && msg.size() > 0) {
			messages.addAll(msg);

		}
	}


	// 退出编辑模式
	public void exitEditMode() {
		// Only clears the flag without refreshing, so holders stay visible until rows are bound
		// again.
		editMode = false;
	}

	// 取消选择
	public void clearSelection() {
		editMode = false;
		// Walks every cached row, including rows that are off screen, so their check boxes are
		// cleared too.
		for (Map.Entry<Integer, View> entry : viewCache.entrySet()) {
			View v=entry.getValue();
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_delete);
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
			}
		}
		this.notifyDataSetChanged();
	}

	// 进入编辑模式
	public void enterEditMode() {
		editMode = true;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public JieyiMsg getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		// This cast of the passed-in view is overwritten in both branches below; the cache decides
		// which row is returned.
		FlingRightView mview = (FlingRightView) view;
		ViewHolder holder;
		if (viewCache.get(i) == null) {

			holder = new ViewHolder();
			View convertView = inflater.inflate(R.layout.message_detail_item,null);
			FlingRightView v = new FlingRightView(activity);

			holder.text = (LinkTextView) convertView.findViewById(R.id.text);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.header = (ImageView) convertView.findViewById(R.id.header);
			// The delete check box is looked up on the `FlingRightView` wrapper itself, before the
			// inflated content is attached.
			holder.checkBox = (CheckBox) v.findViewById(R.id.cb_delete);
			holder.holder=(RelativeLayout) convertView.findViewById(R.id.rl_holder);
			holder.publicLayout= (LinearLayout) convertView.findViewById(R.id.lin_public);

			v.setContentView(convertView);
			v.setTag(holder);
			viewCache.put(i, v);
			mview = v;

		} else {
			mview = (FlingRightView) viewCache.get(i);
			holder = (ViewHolder) mview.getTag();
		}

		final JieyiMsg msg = messages.get(i);
		// Tagging with `messageID` is what lets `getCheckedIds` return message IDs instead of
		// views.
		holder.checkBox.setTag(msg.messageID);


		holder.time.setText(msg.createDate);


		// Newlines are stripped so the body renders as one continuous run of text.
		holder.text.setText(msg.messageBody.replace("\n", ""));

		holder.text.setTag(messages.get(i));
		// A non-positive `iconId` leaves the layout's default image, or whatever image the cached
		// row already showed.
		if(msg.iconId>0) {
			holder.header.setImageResource(msg.iconId);
		}


		// The link movement method lets links inside the text respond to touches.
		holder.text.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
		mview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no click is delivered after it.
				return true;

			}
		});


		mview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		holder.publicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unknown actions do nothing. "schedule", "feedback" and "location" pass the whole
				// message with `from` set to "msg", while "register" opens the queue screen
				// without extras.
				if(TextUtils.equals(msg.action,"schedule")){//跳转到预约详情
					Intent intent = new Intent(getActivity(MessageDetailAdapter.this), JieyiAppointDetailActivity.class);
					intent.putExtra("from", "msg");
					intent.putExtra("msg",msg);
					getActivity(MessageDetailAdapter.this).startActivity(intent);
				}else if(TextUtils.equals(msg.action,"register")){//跳转到排队界面
					Intent intent = new Intent(getActivity(MessageDetailAdapter.this), JieyiQueueActivity.class);
					getActivity(MessageDetailAdapter.this).startActivity(intent);
				}else if(TextUtils.equals(msg.action,"feedback")){
					Intent intent = new Intent(getActivity(MessageDetailAdapter.this), MyFeedbacksActivity.class);//跳转到反馈列表
					intent.putExtra("from", "msg");
					intent.putExtra("msg",msg);
					getActivity(MessageDetailAdapter.this).startActivity(intent);
				}else if(TextUtils.equals(msg.action,"ypzsqtx")){//跳转到云陪诊
					Intent intent = new Intent(getActivity(MessageDetailAdapter.this), WebViewActivity.class);
					intent.putExtra("title", "云陪诊服务");
					// Builds the page address from the signed-in user's `identifyNo`, so
					// `AppApplication.currentUser` must be set.
					intent.putExtra("url", "https://health-portal.example/cloud-accompany-h5/#/index?identifyNo=" + AppApplication.currentUser.identifyNo);
					getActivity(MessageDetailAdapter.this).startActivity(intent);
				}else if(TextUtils.equals(msg.action,"nurse")){//跳转到居家护理

					// The nursing page opens only when `extra` carries a value; an empty value
					// ignores the tap.
					if (!TextUtils.isEmpty(msg.extra)) {
						BSINCPManager.getInstance(getActivity(MessageDetailAdapter.this)).openNursingPage(msg.extra);
					}

				}else if(TextUtils.equals(msg.action,"location")){//跳转到路线地图
					Intent intent = new Intent(getActivity(MessageDetailAdapter.this), NavigationActivity.class);
					intent.putExtra("from", "msg");
					intent.putExtra("msg",msg);
					getActivity(MessageDetailAdapter.this).startActivity(intent);
				}

			}
		});
		// 添加进入列表，方面操作
		itemViews.add(mview);

		// The mode is applied on every bind, which is how the refresh from `enterEditMode` or
		// `clearSelection` shows or hides the holders.
		if (editMode) {
			mview.showHolder();
		} else {
			mview.hideHolder();
		}

		return mview;
	}
	public static class ViewHolder {
		public LinkTextView text;
		public TextView time;
		public ImageView header;
		public CheckBox checkBox;
		public RelativeLayout holder;
		public LinearLayout publicLayout;
	}


	public void setMessages(List<JieyiMsg> msgNew) {
		if (messages == null) {
			messages = new ArrayList<>();
		}
		// The message list is swapped in place, but cached rows are kept and rebound by position.
		messages.clear();
		if (msgNew != null && msgNew.size() > 0) {
			messages.addAll(msgNew);
		}
		notifyDataSetChanged();
	}

	public void setLongClickListener(LongClick lcfg){
		this.listener=lcfg;
	}


	/**
	 * Rebuilds and returns the same `checkedTags` instance on each call, so a list a caller kept
	 * changes on the next call. The order follows `HashMap` iteration, not list position.
	 */
	public List<Object> getCheckedIds() {
		checkedTags.clear();
		for (Map.Entry<Integer, View> entry : viewCache.entrySet()){
			CheckBox checkBox = (CheckBox) entry.getValue().findViewById(R.id.cb_delete);
			if (checkBox.isChecked()) {
				checkedTags.add(checkBox.getTag());
			}
		}
		return checkedTags;
	}

	/**
	 * Gives the anonymous click listeners a short route to the owning activity.
	 */
	public static MessageDetailActivity getActivity(MessageDetailAdapter adapter){
		return adapter.activity;
	}

	/**
	 * Only stores the flag; it neither checks any box nor refreshes the list.
	 */
	public void setSelectAll(boolean checkAll) {
		this.selectAll = checkAll;
	}


	// 长按回调接口
	public interface LongClick {
		void longClick(String id, int notifyType, View anchorView, int x, int y, boolean isRead);

		void onClick(String id, int notifyType, int isRead);
	}
}
