/*
 * Adapts the library's single-choice list to a "result" extra, used both ways. onCreate turns an
 * incoming "result" into the "choiceResult" extra before the base class starts. The wrapped
 * listener writes the picked item back under "result" on the same intent.
 */
package com.dallavan.hcn.jieyi.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.app.tanklib.activity.common.AbsSingeChoiceActivity;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ChoiceResult;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;

/**
 * Dictionary picker (ID type, sex, nation, hospital, ...). Callers pass "title", "data" (the
 * ChoiceItem list) and optionally "result" (the current ChoiceItem, shown as chosen); a tap returns
 * RESULT_OK with the picked ChoiceItem under "result".
 */
public class DicActivity extends AbsSingeChoiceActivity {

    {
        // This initializer runs after the base constructor, so listener already holds the base
        // handler; it is kept as choose and called after the pick is stored.
        final AdapterView.OnItemClickListener choose = listener;
        listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is put on this activity's own intent before the base handler runs, so
                // "result" is set by the time that handler acts.
                getIntent().putExtra("result", dataList.get(position));
                choose.onItemClick(parent, view, position, id);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        ChoiceItem current = (ChoiceItem) intent.getSerializableExtra("result");
        // A "choiceResult" extra the caller already passed is never replaced; one is built from
        // "result" only when it is missing.
        if (current != null && !intent.hasExtra("choiceResult")) {
            ChoiceResult choiceResult = new ChoiceResult(1);
            choiceResult.result = current;
            intent.putExtra("choiceResult", choiceResult);
        }
        // Called after the extra is added, so the base class sees the current choice when it
        // builds the list.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setActionBarBackAction() {
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                // Going back finishes without setting a result or data.
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
    }
}
