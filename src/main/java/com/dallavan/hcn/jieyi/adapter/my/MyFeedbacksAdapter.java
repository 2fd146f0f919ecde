/*
 * Binds a list of feedback entries to list rows, each showing the creation date, the body, up to
 * three attached pictures and, when there is one, the reply. getView inflates a row only when
 * there is none to recycle, caches its child views in a ViewHold stored as the row's tag, and on
 * every bind sets the visibility of the picture strip and the reply area again. Picture taps go to
 * the PicClick listener, which has to be set through setPicClickListener before any picture is
 * tapped.
 */
package com.dallavan.hcn.jieyi.adapter.my;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiFeedback;
import com.dallavan.hcn.jieyi.util.BitmapUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：我的建议Adapter<br>
 */
public class MyFeedbacksAdapter extends BaseAdapter {
	/**
	 * Backing list is held by reference, not copied; getCount and getView read it directly, so
	 * changes made by the caller show after notifyDataSetChanged.
	 */
	public List<JieyiFeedback> feedbacks;
	public Context context;
	public LayoutInflater inflater;
	/**
	 * Receives picture taps; it stays null until setPicClickListener is called.
	 */
	public PicClick picClickListener;

	public MyFeedbacksAdapter(Activity context, List<JieyiFeedback> feedbacks) {
		this.feedbacks = feedbacks;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return feedbacks.size();
	}

	@Override
	public Object getItem(int position) {
		return feedbacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold holder = null;
		// A null convertView means there is no row to recycle: inflate one, look up its views once
		// and keep them in the tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHold();
			convertView = inflater.inflate(R.layout.my_feedbacks_item, null);
			holder.pic1View = (ImageView) convertView.findViewById(R.id.iv_pic1);
			holder.pic2View = (ImageView) convertView.findViewById(R.id.iv_pic2);
			holder.pic3View = (ImageView) convertView.findViewById(R.id.iv_pic3);
			holder.answerContentView = (TextView) convertView.findViewById(R.id.tv_answer_content);
			holder.answerTimeView = (TextView) convertView.findViewById(R.id.tv_answer_time);
			holder.bodyView = (TextView) convertView.findViewById(R.id.tv_suggest_content);
			holder.createDateView = (TextView) convertView.findViewById(R.id.tv_suggest_time);
			holder.picContainer = (LinearLayout) convertView.findViewById(R.id.ll_pics);
			holder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_responce_statue);
			holder.dividerView = convertView.findViewById(R.id.v_divider);
			holder.backgroundView = convertView.findViewById(R.id.v_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		// Archive strings are kept raw for the click callback; only the image loads use the built
		// URLs.
		final List<String> archives = feedbacks.get(position).archives;
		if (archives != null && archives.size() > 0) {
			List<String> pics = new ArrayList<String>();
			for (String url : archives) {
				StringBuilder builder = new StringBuilder();
				// Each archive string is appended to the URL from HttpApiJieyi.buildUrl for
				// "publish/archive/", followed by ".jpg"; archive "a1" gives that prefix plus
				// "a1.jpg".
				builder.append(HttpApiJieyi.buildUrl("publish/archive/", -1, true))
						.append(url)
						.append(".jpg");
				pics.add(builder.toString());
			}
			holder.picContainer.setVisibility(View.VISIBLE);
			// The count decides which of the three slots show. With two archives, slots 1 and 2
			// load images with add_picture as the placeholder and slot 3 is hidden; a recycled row
			// needs the hide call or it would keep another row's picture.
			if (archives.size() == 1) {
				BitmapUtil.loadImage(context, holder.pic1View, pics.get(0), R.drawable.add_picture);
				holder.pic1View.setVisibility(View.VISIBLE);
				holder.pic2View.setVisibility(View.GONE);
				holder.pic3View.setVisibility(View.GONE);
			} else if (archives.size() == 2) {
				BitmapUtil.loadImage(context, holder.pic1View, pics.get(0), R.drawable.add_picture);
				BitmapUtil.loadImage(context, holder.pic2View, pics.get(1), R.drawable.add_picture);
				holder.pic1View.setVisibility(View.VISIBLE);
				holder.pic2View.setVisibility(View.VISIBLE);
				holder.pic3View.setVisibility(View.GONE);
			} else if (archives.size() == 3) {
				BitmapUtil.loadImage(context, holder.pic1View, pics.get(0), R.drawable.add_picture);
				BitmapUtil.loadImage(context, holder.pic2View, pics.get(1), R.drawable.add_picture);
				BitmapUtil.loadImage(context, holder.pic3View, pics.get(2), R.drawable.add_picture);
				holder.pic1View.setVisibility(View.VISIBLE);
				holder.pic2View.setVisibility(View.VISIBLE);
				holder.pic3View.setVisibility(View.VISIBLE);
			}
			// Listeners are replaced on every bind so a recycled row reports this position's
			// archives; the index passed is the slot number, 0 to 2.
			holder.pic1View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					picClickListener.onPicClick(archives, 0);
				}
			});
			holder.pic2View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					picClickListener.onPicClick(archives, 1);
				}
			});
			holder.pic3View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					picClickListener.onPicClick(archives, 2);
				}
			});
		} else {
			// With no archives the whole strip is hidden, whatever slot state a recycled row left
			// behind.
			holder.picContainer.setVisibility(View.GONE);
		}
		holder.createDateView.setText(feedbacks.get(position).createDate);
		holder.bodyView.setText(feedbacks.get(position).body);
		// The reply area and divider show only when JieyiTextUtil.isEmptyValue judges the reply
		// non-empty; hiding them covers recycled rows that had a reply.
		if (JieyiTextUtil.isEmptyValue(feedbacks.get(position).reply)) {
			holder.replyLayout.setVisibility(View.GONE);
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.replyLayout.setVisibility(View.VISIBLE);
			holder.dividerView.setVisibility(View.VISIBLE);
			holder.answerContentView.setText(feedbacks.get(position).reply);
		}
		holder.backgroundView.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * Callback for picture taps, given the feedback's raw archive list and the index of the tapped
	 * slot.
	 */
	public static interface PicClick {
		void onPicClick(List<String> pics, Integer index);
	}

	public void setPicClickListener(PicClick picClickListener) {
		this.picClickListener = picClickListener;
	}

	/**
	 * Per-row cache of child views, stored as the row's tag.
	 */
	private class ViewHold {
		public ImageView pic1View;
		public ImageView pic2View;
		public ImageView pic3View;
		public TextView createDateView;
		public TextView bodyView;
		public TextView answerTimeView;
		public TextView answerContentView;
		public LinearLayout picContainer;
		public RelativeLayout replyLayout;
		public View dividerView;
		public View backgroundView;
	}

}
