/*
 * Base screen for a multiple-choice list whose extra "hc" is a list of strings, and which hands
 * back a ChoiceResult. onCreate loads the title, items, earlier result, index and hc from the
 * intent, resets every item's flag and re-checks the items already chosen. findView then adds a 完成
 * action, which collects the selection through MultipleOneChoiceAdapter and finishes with
 * RESULT_OK, or shows a toast when the selection is empty. Subclasses define the back action.
 */
package com.app.tanklib.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.app.tanklib.R;
import com.app.tanklib.activity.BaseActivity;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ChoiceResult;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsMultipleOneChoiceActivity extends BaseActivity {
    public ListView listView;
    public MultipleOneChoiceAdapter adapter;
    public ArrayList<ChoiceItem> dataList;
    public ChoiceResult choiceResult;
    public String title;
    public int index;
    public ArrayList<String> hc;

    public void findView() {
        listView = (ListView) findViewById(R.id.listView);

        findActionBar();
        actionBar.setTitle(title);
        setActionBarBackAction();
        actionBar.setRefreshTextView("完成", new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.scroll_c;
            }

            @Override
            public void performAction(View view) {
                // Makes sure a type-2 result exists, replacing a null one or one of type 0, and
                // empties it before the adapter's setValue runs, so stale entries never reach the
                // caller.
                if (choiceResult == null || choiceResult.type == 0) {
                    choiceResult = new ChoiceResult(2);
                }
                choiceResult.clear();

                adapter.setValue();
                if (choiceResult == null || StringUtil.isEmpty(choiceResult.getValue())) {
                    Toast.makeText(baseContext, "还未选择！", Toast.LENGTH_SHORT).show();
                    return;
                }
                getIntent().putExtra("data", choiceResult);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    public abstract void setActionBarBackAction();

    public ChoiceResult getResult() {
        return choiceResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_list);
        Intent intent = getIntent();

        // The intent must carry extras, because getExtras() is used without a null check, while an
        // absent "data" list falls back to an empty list.
        title = intent.getExtras().getString("title");
        dataList = (ArrayList<ChoiceItem>) intent.getSerializableExtra("data");
        if (dataList == null) dataList = new ArrayList<>();
        choiceResult = (ChoiceResult) intent.getSerializableExtra("choiceResult");
        index = intent.getIntExtra("index", -1);
        hc = (ArrayList<String>) intent.getSerializableExtra("hc");
        for (ChoiceItem vo : dataList) {
            vo.isChoice = false;
        }
        // Matching compares the index fields with equals, so an item is checked when any earlier
        // result has the same index, and an empty or absent result list leaves all items
        // unchecked.
        if (choiceResult != null) {
            List<ChoiceItem> result = choiceResult.results;
            if (result != null && result.size() > 0) {
                for (ChoiceItem vo : dataList) {
                    for (ChoiceItem child : choiceResult.results) {
                        if (vo.index.equals(child.index)) {
                            vo.isChoice = true;
                            break;
                        }
                    }
                }
            }
        }
        // Runs after the extras are read, because it uses title, and before setAdapter, because it
        // assigns listView.
        findView();
        adapter = new MultipleOneChoiceAdapter(this, dataList, hc);
        listView.setAdapter(adapter);
    }
}
