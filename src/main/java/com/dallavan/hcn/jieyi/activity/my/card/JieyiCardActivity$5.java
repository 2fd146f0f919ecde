package com.dallavan.hcn.jieyi.activity.my.card;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dallavan.hcn.jieyi.R;

/**
 * Menu listener for adding a card. The activity field must be set before any click.
 */
public class JieyiCardActivity$5 implements PopupMenu.OnMenuItemClickListener {
    public JieyiCardActivity activity;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.card_no_real:
                intent = new Intent(activity.context, MyCardAddVirtualActivity.class);
                // The request codes are handled in onActivityResult: 120 for a virtual card, 110
                // for a real one.
                activity.startActivityForResult(intent, 120);
                break;
            case R.id.card_real:
                intent = new Intent(activity.context, MyCardAddActivity.class);
                activity.startActivityForResult(intent, 110);
                break;
        }
        return false;
    }
}
