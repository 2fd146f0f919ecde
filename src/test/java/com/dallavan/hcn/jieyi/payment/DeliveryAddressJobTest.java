/*
 * Exercises the delivery address list and edit screens for a fresh account per test. Rows are read
 * from the SlideRecyclerView's BaseQuickAdapter data, while row() forces a measure and layout so a
 * view holder exists to click. Adding walks through the form's field checks in order, then taps
 * the region picker's levels one by one with pick(); save() waits for the form to finish. The
 * second test opens the list with "from" set to "pay" and checks that tapping a row returns the
 * chosen address with result code 3.
 */
package com.dallavan.hcn.jieyi.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.address.AddressEditActivity;
import com.dallavan.hcn.jieyi.activity.address.AddressListActivity;
import com.dallavan.hcn.jieyi.model.jieyi.AddressModel;
import com.dallavan.hcn.jieyi.view.SlideRecyclerView;
import com.dallavan.hcn.jieyi.view.jdaddressselector.ISelectAble;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses (地址管理): add with the region picker, edit, delete; the checkout picks one. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressJobTest {

    /**
     * Every test starts from a new account, which is why the first assertion can expect an empty
     * list.
     */
    @Before
    public void setUp() throws Exception {
        PaySupport.signInWithCard("1");
    }

    private static SlideRecyclerView list(Activity a) {
        return a.findViewById(R.id.srv_address);
    }

    @SuppressWarnings("unchecked")
    private static List<AddressModel.ResultBean> rows(Activity a) {
        // getData is the adapter's backing list, so its size follows each reload without laying
        // out views.
        return ((BaseQuickAdapter<AddressModel.ResultBean, ?>) list(a).getAdapter()).getData();
    }

    /** The laid-out row view at position i. */
    private static View row(Activity a, int i) {
        // A RecyclerView creates view holders only during layout, so without this measure and
        // layout findViewHolderForAdapterPosition would return null; only positions that fit in
        // the 1080×1600 box get holders.
        SlideRecyclerView rv = list(a);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1600);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps the picker entry of that region code (and name) once its level shows. */
    private static void pick(ListView levels, String code, String name) {
        // Each region level loads asynchronously, so the scan returns null until an entry with
        // both this code and name exists. Both must match because two levels are named 上海市: code
        // 310000 at the first level and 310100 at the second.
        PaySupport.await("region " + name, () -> {
            for (int i = 0; levels.getAdapter() != null && i < levels.getAdapter().getCount(); i++) {
                ISelectAble region = (ISelectAble) levels.getAdapter().getItem(i);
                if (code.equals(region.getId()) && name.equals(region.getName())) {
                    // The click passes no view, with position i used as the id as well.
                    levels.performItemClick(null, i, i);
                    return true;
                }
            }
            return null;
        });
    }

    private static AddressEditActivity openEdit(Activity from) {
        // Reads the intent the list (or its row) just started, asserting it targets the edit
        // screen before building that screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(AddressEditActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddressEditActivity.class, next).setup().get();
    }

    private static void save(AddressEditActivity edit) {
        // The form finishes itself once the save request succeeds, so finishing is the signal that
        // the server accepted it, checked before the toast.
        edit.findViewById(R.id.ll_save_address).performClick();
        PaySupport.await("saved", () -> edit.isFinishing() ? true : null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addEditAndDeleteAnAddress() {
        AddressListActivity a = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        // Lets the initial list request finish, so the emptiness check sees the loaded state
        // rather than the pre-request one.
        PaySupport.settle();
        assertTrue(rows(a).isEmpty());

        // add: the form checks its fields in order
        a.findViewById(R.id.ll_new_address).performClick();
        AddressEditActivity add = openEdit(a);
        // With every field empty the first check fails on the name.
        add.findViewById(R.id.ll_save_address).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_receiver)).setText("顾明");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13912345678");
        // With name and phone filled, the next check to fail is the missing region.
        add.findViewById(R.id.ll_save_address).performClick();
        assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.rl_area).performClick();
        // The region picker is shown as a dialog, fetched as the latest one Robolectric recorded.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        ListView levels = picker.findViewById(R.id.util_selector_list);
        // Three taps walk province, city, then district; each tap loads the next level into the
        // same list.
        pick(levels, "310000", "上海市");
        pick(levels, "310100", "上海市");
        pick(levels, "310104", "徐汇区");
        // The area label updates after the last level is picked, so it is polled.
        PaySupport.await("area chosen", () -> "上海市徐汇区".equals(((TextView) add.findViewById(R.id.tv_area)).getText().toString()) ? true : null);
        ((EditText) add.findViewById(R.id.et_address)).setText("漕溪北路100号");
        save(add);

        // Saving makes the list reload, which adds exactly one row.
        PaySupport.await("list reloaded", () -> rows(a).size() == 1 ? true : null);
        String shown = TestSupport.texts(row(a, 0));
        // The account's only address is shown with the 默认 marker.
        assertTrue(shown, shown.contains("顾明") && shown.contains("13912345678") && shown.contains("上海市徐汇区漕溪北路100号") && shown.contains("默认"));

        // edit: the form comes back filled; change the receiver
        row(a, 0).findViewById(R.id.iv_edit).performClick();
        // The edit icon starts the same edit screen, which then loads the address detail.
        AddressEditActivity edit = openEdit(a);
        EditText receiver = edit.findViewById(R.id.et_receiver);
        // Fields fill only after the detail request returns, so the receiver is polled before the
        // address field is read.
        PaySupport.await("detail loaded", () -> "顾明".equals(receiver.getText().toString()) ? true : null);
        assertEquals("漕溪北路100号", ((EditText) edit.findViewById(R.id.et_address)).getText().toString());
        receiver.setText("顾晓明");
        save(edit);
        // Editing changes the existing row instead of adding one, so the size stays 1.
        PaySupport.await("edited row", () -> "顾晓明".equals(rows(a).get(0).getReceiverName()) ? true : null);
        assertEquals(1, rows(a).size());

        // delete from the row's slide menu
        row(a, 0).findViewById(R.id.tv_delete).performClick();
        // The row's slide-menu delete removes it from the list and shows 删除成功.
        PaySupport.await("deleted", () -> rows(a).isEmpty() ? true : null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // onEvent(null) makes the list reload; after settling it must still be empty, showing the
        // delete reached the server.
        a.onEvent(null);
        PaySupport.settle();
        assertTrue("gone on the server too", rows(a).isEmpty());
    }

    @Test
    public void checkoutPicksAnAddressFromTheList() {
        AddressListActivity a = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        PaySupport.settle();
        a.findViewById(R.id.ll_new_address).performClick();
        AddressEditActivity add = openEdit(a);
        ((EditText) add.findViewById(R.id.et_receiver)).setText("顾明");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13912345678");
        add.findViewById(R.id.rl_area).performClick();
        ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.util_selector_list);
        pick(levels, "310000", "上海市");
        pick(levels, "310100", "上海市");
        pick(levels, "310101", "黄浦区");
        ((EditText) add.findViewById(R.id.et_address)).setText("南京东路1号");
        // This test only needs a non-empty area label, not a particular text.
        PaySupport.await("area chosen", () -> ((TextView) add.findViewById(R.id.tv_area)).getText().length() > 0 ? true : null);
        save(add);

        // "from" set to "pay" opens the list in picking mode, as the checkout does.
        Intent fromPay = new Intent(a, AddressListActivity.class).putExtra("from", "pay");
        AddressListActivity choose = Robolectric.buildActivity(AddressListActivity.class, fromPay).setup().get();
        PaySupport.await("listed", () -> rows(choose).size() == 1 ? true : null);
        // In picking mode the row's delete menu is hidden.
        assertEquals("no delete menu when picking", View.GONE, row(choose, 0).findViewById(R.id.ll_delete).getVisibility());
        row(choose, 0).findViewById(R.id.rl_item).performClick();
        // Tapping a row finishes the list at once with result code 3.
        assertTrue(choose.isFinishing());
        assertEquals(3, shadowOf(choose).getResultCode());
        // The chosen address comes back as a Serializable extra under "address"; null or another
        // address fails the test.
        AddressModel.ResultBean picked = (AddressModel.ResultBean) shadowOf(choose).getResultIntent().getSerializableExtra("address");
        if (picked == null || !"南京东路1号".equals(picked.getAddressDetail())) {
            fail("the picked address comes back to the checkout");
        }
    }
}
