/*
 * Binds each saved delivery address to a list row, showing receiver, phone, a joined address
 * string and a default badge. Clicks on the delete text, the whole item and the edit icon are
 * registered as child clicks, so the hosting screen receives them through BaseQuickAdapter's
 * child-click listener.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.text.TextUtils;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.AddressModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AddressAdapter extends BaseQuickAdapter<AddressModel.ResultBean, BaseViewHolder> {

  public String deleteToken;

  public AddressAdapter(int layoutId, String deleteToken) {
    super(layoutId);
    this.deleteToken = deleteToken;
  }

  @Override
  public void convert(BaseViewHolder helper, AddressModel.ResultBean bean) {
    helper.setText(R.id.tv_name,bean.getReceiverName());
    helper.setText(R.id.tv_phone,bean.getMobilePhone());
    // Province, district and detail are joined with no separator, and getRegion() must be
    // non-null.
    helper.setText(R.id.tv_address, bean.getRegion().getProvince() + bean.getRegion().getDistrict() + bean.getAddressDetail());
    // Only a default flag equal to "1" shows the badge; any other value, including null, hides it.
    if(TextUtils.equals("1",bean.getDefaultAddress())){
      helper.setVisible(R.id.tv_default,true);
    }else {
      helper.setGone(R.id.tv_default,false);
    }
    // The divider line is hidden only on the last row.
    if(helper.getAdapterPosition() == getData().size()-1){
      helper.setGone(R.id.v_line,false);
    }else {
      helper.setVisible(R.id.v_line,true);
    }
    // A non-empty deleteToken hides the delete area; a null or empty token shows it.
    if(!TextUtils.isEmpty(deleteToken)){
      helper.setGone(R.id.ll_delete, false);
    }else{
      helper.setVisible(R.id.ll_delete, true);
    }
    helper.addOnClickListener(R.id.tv_delete);
    helper.addOnClickListener(R.id.rl_item);
    helper.addOnClickListener(R.id.iv_edit);
  }
}
