/*
 * Shows paid-fee groups, where each position holds a list of JieyiPayedRecord. The first record of
 * a group supplies the receipt number, date, collector, hospital title, fee-type list and guide
 * list. The total adds up every record in the group. Rows are cached per position in viewCache
 * rather than recycled from convertView, so each position is inflated once and rebound in place
 * afterwards. Both nested NoScrollListViews get QuickAdapters and are then resized with
 * adjustListViewHeight, which must follow setAdapter. Every group must contain at least one
 * record.
 */
package com.dallavan.hcn.jieyi.adapter.payment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayRecordGuide;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayRecordType;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayedRecord;
import com.dallavan.hcn.jieyi.util.DataUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.adapter.BaseAdapterHelper;
import com.dallavan.hcn.jieyi.util.adapter.QuickAdapter;
import com.dallavan.hcn.jieyi.view.NoScrollListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已缴费记录
 */
public class PMTodayListViewAdapter extends BaseAdapter {

    public Context context;
    public List<List<JieyiPayedRecord>> recordGroups;
    /**
     * Maps position to its inflated row. Entries are added as positions are first shown and are
     * never removed in this class, so the cache grows up to the number of groups.
     */
    public Map<Integer, View> viewCache;//缓存
    public PMTodayListViewAdapter(Context context, List<List<JieyiPayedRecord>> recordGroups) {
        this.context = context;
        this.recordGroups = recordGroups;
        viewCache = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        return recordGroups.size();
    }

    @Override
    public List<JieyiPayedRecord> getItem(int position) {
        return recordGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        // The view passed in by the list is ignored. A position's row comes from the cache after
        // its first inflation, so it keeps whatever state earlier binds left on it.
        if (viewCache.get(position) == null) {//复用解析后的结果
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pm_today, null);
            vHolder.barcodeImage=(ImageView)convertView.findViewById(R.id.iv_barcodes);
            vHolder.receiptNum = (TextView) convertView.findViewById(R.id.tv_receipt_num);
            vHolder.receiptTag = (TextView) convertView.findViewById(R.id.tv_receipt);
            vHolder.totalMoney = (TextView) convertView.findViewById(R.id.tv_total_money_left);
            vHolder.payee = (TextView) convertView.findViewById(R.id.tv_payee);
            vHolder.hospitalName = (TextView) convertView.findViewById(R.id.tv_payHos);
            vHolder.ymd = (TextView) convertView.findViewById(R.id.tv_ymd);
            vHolder.barcodeLayout=(RelativeLayout)convertView.findViewById(R.id.rl_barcode);
            vHolder.feeList = (NoScrollListView) convertView.findViewById(R.id.lv_listview);
            vHolder.guideList = (NoScrollListView) convertView.findViewById(R.id.ns_guide_list);
            convertView.setTag(vHolder);
            viewCache.put(position, convertView);
        } else {
            convertView = viewCache.get(position);
            vHolder = (ViewHolder) convertView.getTag();
        }
        final List<JieyiPayedRecord> jieyiPayedRecords = recordGroups.get(position);
        // get(0) throws on an empty group, so every group must contain at least one record.
        final JieyiPayedRecord record = jieyiPayedRecords.get(0);
        String invoiceNo = "";
        // The float parse only rejects negative numbers. For example "-1" gives an empty invoice,
        // and "00123" is shown as it is. Text that is not a number, such as "A12", throws
        // NumberFormatException, which is logged, leaving invoiceNo empty.
        try {
            if (record.invoiceNo == null || Float.parseFloat(record.invoiceNo) < 0) {
                invoiceNo="";
            } else {
                invoiceNo = record.invoiceNo;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // An empty invoice hides both the number and its label.
        if (TextUtils.isEmpty(invoiceNo)) {
            vHolder.receiptNum.setVisibility(View.GONE);
            vHolder.receiptTag.setVisibility(View.GONE);
        }else {
            vHolder.receiptNum.setText(invoiceNo);
        }
        vHolder.ymd.setText(record.payedDate);
        vHolder.payee.setText(record.tollCollectorName);
        // The hospital title is looked up by the record's hospitalCode through the LocalDataUtil
        // singleton.
        vHolder.hospitalName.setText(LocalDataUtil.getInstance().getTitleByCode(record.hospitalCode));
        // Only the first record's types are listed, each as its feeType with a "￥" before its
        // totalFee.
        vHolder.feeList.setAdapter(new QuickAdapter<JieyiPayRecordType>(context, R.layout.item_payed_fee, record.types) {
            @Override
            public void convert(BaseAdapterHelper helper, JieyiPayRecordType item) {
                helper.setText(R.id.tv_type, item.feeType);
                helper.setText(R.id.tv_fee, "￥" + item.totalFee);
            }
        });
        //计算对账户总金额
        BigDecimal bigDecimal = BigDecimal.ZERO;
        // Every record in the group adds its totalFee through DataUtil.parseBigDecimal. For
        // example, records of 10.00 and 5.50 sum to 15.50, which DataUtil.formatDecimal then
        // formats after a "￥" prefix.
        for (JieyiPayedRecord jieyiPayedRecord : jieyiPayedRecords) {
            bigDecimal = bigDecimal.add(DataUtil.parseBigDecimal(jieyiPayedRecord.totalFee));
        }
        vHolder.totalMoney.setText("￥" + DataUtil.formatDecimal(bigDecimal));
        // Must follow setAdapter, because the height is measured from the fee adapter's rows.
        adjustListViewHeight(vHolder.feeList);
        List<JieyiPayRecordGuide> guides = record.guides;
        // When the first record has no guides, the guide list is left as it is.
        if (guides != null && guides.size() > 0) {
            List<JieyiPayRecordGuide> filterGuide = new ArrayList<JieyiPayRecordGuide>();
            for (JieyiPayRecordGuide jieyiPayRecordGuide : record.guides) {
                if (!JieyiTextUtil.isEmptyValue(jieyiPayRecordGuide.address)) {
                    // The address is split on ";" into entries. The count i starts at the number
                    // of entries and drops by one for each entry whose second ":"-separated part
                    // is empty. The guide is kept while i stays above zero. For example,
                    // "A::1;B:2" has two entries and one is dropped, so the guide is kept.
                    // String.split drops trailing empty parts, so an entry like "A:" splits into
                    // one part and is not counted as empty.
                    String[] split = jieyiPayRecordGuide.address.split(";");
                    boolean isTrue = true;
                    if (split != null && split.length > 0) {
                        int i = split.length;
                        String[] split1;
                        for (String str : split) {
                            split1 = str.split(":");
                            if (split1 != null && split1.length > 1) {
                                if (TextUtils.isEmpty(split1[1])) {//去除null的情况
                                    i = i - 1;
                                }
                            }
                        }
                        isTrue = i <= 0 ? false : true;
                    }
                    if (isTrue) {
                        filterGuide.add(jieyiPayRecordGuide);
                    }
                }
            }
            // The kept guides show their itemName and their raw address in the same item layout
            // used for fees.
            vHolder.guideList.setAdapter(new QuickAdapter<JieyiPayRecordGuide>(context, R.layout.item_payed_fee, filterGuide) {
                @Override
                public void convert(BaseAdapterHelper helper, JieyiPayRecordGuide item) {
                    helper.setText(R.id.tv_type, item.itemName);
                    helper.setText(R.id.tv_fee, item.address);
                }
            });
            adjustListViewHeight(vHolder.guideList);//重新调整
        }
        return convertView;
    }

    public interface OnClickShowDialog {
    }

    public class ViewHolder {
        public ImageView barcodeImage;
        public RelativeLayout barcodeLayout;
        public TextView receiptTag;
        public TextView receiptNum;
        public TextView totalMoney;
        public TextView ymd;
        public TextView payee;
        public TextView hospitalName;
        public NoScrollListView feeList;
        public NoScrollListView guideList;
    }
    /**
     * Measures each row of the list's adapter with unspecified size specs, then sets the layout
     * height to the sum plus one divider between each pair of rows. For example, two 40px rows
     * with 1px dividers give 81px. With no adapter the height is left unchanged.
     */
    public final void adjustListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
