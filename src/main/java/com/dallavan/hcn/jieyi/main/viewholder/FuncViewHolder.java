/*
 * Renders the fixed entry rows at the top of a contact list: a verification reminder row and a "my
 * computer" row. It also keeps the verification row's unread badge current. Refreshing the
 * verification row shows the current unread system message count and registers the holder with
 * ReminderManager. It also stores a weak reference in a static list, so unregisterCallbacks can
 * detach every registered holder in one pass. FuncItem supplies the two singleton items, their
 * order and their click routing: the verification row opens the system message screen, and the
 * computer row opens a P2P session with the current account.
 */
package com.dallavan.hcn.jieyi.main.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.IMCache;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.main.activity.SystemMessageActivity;
import com.dallavan.hcn.jieyi.main.helper.SystemMessageUnreadManager;
import com.dallavan.hcn.jieyi.main.reminder.ReminderItem;
import com.dallavan.hcn.jieyi.main.reminder.ReminderManager;
import com.dallavan.hcn.jieyi.session.SessionHelper;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 联系人列表入口项ViewHolder
 */
public class FuncViewHolder extends AbsContactViewHolder<FuncViewHolder.FuncItem> implements ReminderManager.UnreadNumChangedCallback {
    public TextView nameText;
    public ImageView iconView;
    public TextView unreadBadge;

    public Set<ReminderManager.UnreadNumChangedCallback> unreadCallbacks = new HashSet<>();

    // 已注册的红点回调，便于统一反注册
    public static ArrayList<WeakReference<ReminderManager.UnreadNumChangedCallback>> weakCallbacks = new ArrayList<>();

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, final FuncItem item) {
        // Rows are matched by identity, which works because FuncItem exposes exactly two shared
        // instances.
        if (item == FuncItem.verifyItem) {
            nameText.setText("验证提醒");
            iconView.setImageResource(R.drawable.icon_verify_remind);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);

            // 注册监听
            updateUnreadBadge(SystemMessageUnreadManager.getInstance().getUnreadCount());
            // Registration runs on every refresh of the verification row, and each run appends
            // another weak reference. unregisterCallbacks later walks all of them.
            ReminderManager.getInstance().registerUnreadNumChangedCallback(this);
            weakCallbacks.add(new WeakReference<ReminderManager.UnreadNumChangedCallback>(this));
        } else if (item == FuncItem.computerItem) {
            nameText.setText("我的电脑");
            iconView.setImageResource(R.drawable.ic_my_computer);
        }

        if (item != FuncItem.verifyItem) {
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            unreadBadge.setVisibility(View.GONE); // 其他类型item没有验证提醒功能
        }
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        // Inflating with a null parent means the root element's layout params are not resolved
        // against any parent here.
        View view = layoutInflater.inflate(R.layout.func_contacts_item, null);
        iconView = (ImageView) view.findViewById(R.id.img_head);
        nameText = (TextView) view.findViewById(R.id.tv_func_name);
        unreadBadge = (TextView) view.findViewById(R.id.tab_new_msg_label);
        return view;
    }

    /**
     * The badge shows only when num > 0 and the row's label is the verification text. A callback
     * reaching a holder bound to another row, or a count of 0, hides it. For example, num = 3 on
     * the verification row shows "3".
     */
    public final void updateUnreadBadge(int num) {
        // 验证提醒项
        if ((num > 0) && nameText.getText().toString().equals("验证提醒")) {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setText(num + "");
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnreadNumChanged(ReminderItem item) {
        // Only reminder items with id 1 change the badge; every other reminder is ignored.
        if (item.getId() != 1) {
            return;
        }

        updateUnreadBadge(item.getUnread());
    }

    /**
     * 取消通讯录未读数注册
     */
    public static void unregisterCallbacks() {
        // Each entry is unregistered and then removed through the iterator. This avoids a
        // ConcurrentModificationException and leaves the static list empty afterwards.
        for (Iterator<WeakReference<ReminderManager.UnreadNumChangedCallback>> it = weakCallbacks.iterator(); it.hasNext(); ) {
            ReminderManager.getInstance().unregisterUnreadNumChangedCallback(it.next().get());
            it.remove();
        }
    }

    /**
     * 联系人列表顶部项数据
     */
    public static final class FuncItem extends AbsContactItem {

        // 验证提醒
        public static final FuncItem verifyItem = new FuncItem();
        // 我的电脑
        public static final FuncItem computerItem = new FuncItem();

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String belongsGroup() {
            return null;
        }

        /**
         * 获取FuncItem 列表
         */
        public static List<AbsContactItem> getItems() {
            // Builds a new list on each call, with the verification row first and the computer row
            // second.
            List<AbsContactItem> items = new ArrayList<>();
            items.add(verifyItem);
            items.add(computerItem);
            return items;
        }

        /**
         * 点击事件响应函数
         */
        public static void onItemClick(Context context, AbsContactItem item) {
            // Compared by identity; any item other than the two singletons does nothing.
            if (item == verifyItem) {
                SystemMessageActivity.start(context);
            } else if (item == computerItem) {
                // Opens a one-to-one session whose target is the logged-in account itself.
                SessionHelper.startP2PSession(context, IMCache.getAccount());
            }
        }
    }


}
