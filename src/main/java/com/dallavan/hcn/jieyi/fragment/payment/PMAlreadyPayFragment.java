/*
 * Shows a fixed list (from PMListViewAlreadyPayAdapter) that opens PMAlreadyPayRecordActivity for
 * the hospital and card it was given as arguments. The list is set up while the view is created:
 * the view lookup first, then the adapter, then the click listener.
 */
package com.dallavan.hcn.jieyi.fragment.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.payment.PMAlreadyPayRecordActivity;
import com.dallavan.hcn.jieyi.adapter.payment.PMListViewAlreadyPayAdapter;
import com.dallavan.hcn.jieyi.fragment.BaseFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;

public class PMAlreadyPayFragment extends BaseFragment implements
        View.OnClickListener {

    public View mView;
    public ListView listView;
    public PMListViewAlreadyPayAdapter adapter;
    public JieyiCard card;
    public JieyiHospital hospital;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_pm_alreadypay, container, false);
        hospital = (JieyiHospital) getArguments().getSerializable("hospital");
        card = (JieyiCard) getArguments().getSerializable("card");
        // Must run before bindAdapter and setItemClickListener, because it creates both listView
        // and adapter.
        initListView();
        bindAdapter();
        setItemClickListener();
        return mView;
    }

    /**
     * 条目点击事件
     */
    public final void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),PMAlreadyPayRecordActivity.class);
                intent.putExtra("hospital",hospital);
                intent.putExtra("card",card);
                // Row 0 asks for today's payment records and row 1 for the history; any other row
                // sends no type extra.
                if(position == 0){
                    intent.putExtra("type","今日支付记录");
                }else if(position == 1){
                    intent.putExtra("type","历史记录");
                }

               // Started without a request code, so closing the records screen reports nothing
               // back to this fragment.
               startActivity(intent);

            }
        });
    }


    /**
     * 给listview绑定adapter
     */
    public final void bindAdapter() {
        listView.setAdapter(adapter);
    }


    /**
     * 初始化listview
     */
    public final void initListView() {
        listView = (ListView) mView.findViewById(R.id.lv_listview);
        // Built from the activity; no items are passed to it here.
        adapter = new PMListViewAlreadyPayAdapter(getActivity());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void startHint() {

    }

    @Override
    public void endHint() {
        
    }
}
