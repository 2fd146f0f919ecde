/*
 * Lists the user's cards, each row showing card type, patient, card number, a default-card mark
 * and a nested list of hospital names. The names come from the card's comma-separated issuer
 * codes, which are deduplicated in order and mapped to titles through LocalDataUtil;
 * fitListViewHeight then sizes the nested list to hold all its rows. Deletion is handed to the
 * OnCardDeleteClickListener the caller sets. setDefault and remove change only the adapter's state
 * and then refresh.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.StringUtils;
import com.dallavan.hcn.jieyi.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class MyCardAdapter extends BaseAdapter {

    /**
     * Stored by reference from addData, so remove also changes the caller's list. Null means no
     * rows.
     */
    public List<JieyiCard> cards;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Compared with each card's cardNo to decide which row shows the default icon.
     */
    public String defaultCardNo;
    public  OnCardDeleteClickListener deleteListener;

    /**
     * Called with the tapped card and its row position; the adapter does not remove the card
     * itself.
     */
    public interface OnCardDeleteClickListener {
        void onDelete(JieyiCard card, int position);
    }

    public MyCardAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows with cards and marks defaultCardNo as the default card.
     */
    public void addData(ArrayList<JieyiCard> cards, String defaultCardNo) {
        this.cards = cards;
        this.defaultCardNo = defaultCardNo;
        notifyDataSetChanged();
    }

    /**
     * Only moves the default mark, and the card must be non-null.
     */
    public void setDefault(JieyiCard card) {
        defaultCardNo = card.cardNo;
        notifyDataSetChanged();
    }

    /**
     * Removes by equals, so only the first matching card goes. The list is refreshed even when
     * nothing was removed.
     */
    public void remove(JieyiCard card) {
        if (cards != null) {
            cards.remove(card);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public JieyiCard getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_mycard_item, null);
            holder.cardText = (TextView) convertView.findViewById(R.id.cardtext);
            holder.hospitalList = (NoScrollListView) convertView.findViewById(R.id.lv_hostpital);
            holder.cardNumText = (TextView) convertView.findViewById(R.id.cardnum);
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainView);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.patientText = (TextView) convertView.findViewById(R.id.tv_patient);
            holder.defaultIcon = (ImageView) convertView.findViewById(R.id.iv_card_default);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置填充内容
        final JieyiCard card = cards.get(position);
        String cardType = CardUtil.getCardTypeName(card);
        holder.cardText.setText(cardType);
        holder.patientText.setText(card.patientName);
        String issuer = card.issuer;
        // Collects the display titles. It stays empty when issuer is empty, which gives a nested
        // list with no rows and a height of zero.
        List<String> sourceList = new ArrayList<>();
        if (!StringUtils.isEmpty(issuer)) {
            //通过split将字符串按逗号拆分为数组
            String[] issuerList = issuer.split(",");
            //创建新的list集合
            List<String> newIssuer = new ArrayList<>();
            // 将所有元素放到新的集合中
            if (issuerList != null && issuerList.length > 0) {
                // Drops repeated codes while keeping first-seen order; for example, "A,B,A" yields
                // A, B.
                for (int i = 0; i < issuerList.length; i++) {

                    // 判断newIssuer 的list集合中有没有这个元素，没有才添加进去
                    if (!newIssuer.contains(issuerList[i])) {
                        newIssuer.add(issuerList[i]);
                    }
                }
            }
            // 去重后按机构编码取名称，加入展示列表
            if (newIssuer.size() > 0) {
                for (int i = 0; i < newIssuer.size(); i++) {
                    String str = newIssuer.get(i);
                    // Codes without a title are skipped, so the nested list can have fewer rows
                    // than there are codes.
                    String selectImportance = LocalDataUtil.getInstance().getTitleByOrgCode(str);
                    if (!StringUtils.isEmpty(selectImportance)) {
                        sourceList.add(selectImportance);
                    }
                }
            }
        }
        // TextUtils.equals also treats two nulls as equal, so a card with no number is marked
        // default when no default is set.
        if(TextUtils.equals(defaultCardNo, card.cardNo)) {
            //如果是默认卡则显示默认的图标
            holder.defaultIcon.setVisibility(View.VISIBLE);
        } else {
            holder.defaultIcon.setVisibility(View.GONE);
        }
        holder.cardNumText.setText("NO " + card.cardNo);
        // Made visible on every bind because rows are recycled; the check below hides it again for
        // card type "20".
        holder.deleteIcon.setVisibility(View.VISIBLE);
        // A new ArrayAdapter is created on each bind. fitListViewHeight must run after setAdapter
        // because it reads the adapter back from the list.
        ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<>( context, R.layout.my_card_list_item, R.id.tv_item_card,sourceList);
        holder.hospitalList.setAdapter(hospitalAdapter);
        fitListViewHeight(holder.hospitalList);
        //该类型的卡不显示删除按钮
        if (TextUtils.equals(card.cardType, "20"))
            holder.deleteIcon.setVisibility(View.GONE);
        // 添加删除按键的监听
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener == null) return;
                // position is captured at bind time and is refreshed when notifyDataSetChanged
                // rebinds the row.
                deleteListener.onDelete(card, position);
            }
        });
        return convertView;
    }

    // 按所有子项的高度设置ListView的高度
    public final void fitListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Height is the sum of item heights plus divider × (count − 1). For example, 3 rows of 40
        // px with a 1 px divider give 122. Each row is measured with measure(0, 0), that is,
        // without the list's real width. With no rows, the result is zero.
        if (listAdapter == null) {
            // With no adapter there is nothing to measure, so the height stays as laid out.
            return;
        }
        // 自定义高度 = 所有元素的高度
        int totalHeight = 0;
        // 累加每一项的高度
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            //获取第i项的View
            View listItem = listAdapter.getView(i, null, listView);
            //测量子项View 的宽高
            listItem.measure(0, 0);
            //统计所有子项的总高度 getMeasuredHeight() 返回子项View的高度
            totalHeight += listItem.getMeasuredHeight();

        }
        //获取listView的参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView 的高度是所有子项高度(总的) + 分隔线的高度
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // setLayoutParams requests a new layout, so the changed height takes effect.
        listView.setLayoutParams(params);
    }

    private static class ViewHolder {
        public TextView cardText;
        public TextView cardNumText;
        public LinearLayout mainLayout;
        public ImageView deleteIcon;
        public NoScrollListView  hospitalList;
        public TextView patientText;
        public ImageView defaultIcon;
    }

}
