/*
 * Base screen for choosing several items from a list passed in by intent and returning them to the
 * caller. onCreate reads the extras, clears every item's isChoice flag and re-marks the items that
 * match an earlier ChoiceResult, and then findView builds the action bar before the adapter is
 * attached. Tapping 完成 rebuilds choiceResult and returns it under "data" with RESULT_OK, or shows
 * a toast when nothing was picked.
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
import com.app.tanklib.model.sf.SFRelationVo;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsMulChoiceActivity extends BaseActivity {
    public ListView listView;
    public MulChoiceAdapter adapter;
    public ArrayList<ChoiceItem> dataList;
    public ChoiceResult choiceResult;
    public String title;
    /**
     * Taken from the "index" extra, and -1 when that extra is absent.
     */
    public int index;
    public ArrayList<SFRelationVo> hc;
    public ArrayList<String> fx;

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
                // A null result, or one of type 0, is replaced by a new type-2 result, and clear()
                // drops earlier entries so that only what the adapter gathers next is counted.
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

        // getExtras() is dereferenced directly, so the launching intent must carry extras, and a
        // missing data list becomes an empty one.
        title = intent.getExtras().getString("title");
        dataList = (ArrayList<ChoiceItem>) intent.getSerializableExtra("data");
        if (dataList == null) dataList = new ArrayList<>();
        choiceResult = (ChoiceResult) intent.getSerializableExtra("choiceResult");
        index = intent.getIntExtra("index", -1);
        hc = (ArrayList<SFRelationVo>) intent.getSerializableExtra("hc");
        fx = (ArrayList<String>) intent.getSerializableExtra("fx");
        for (ChoiceItem vo : dataList) {
            vo.isChoice = false;
        }
        // Marks each item whose index equals the index of any earlier result. For example, items
        // indexed 1, 2 and 3 with one earlier result indexed 2 leave only item 2 checked.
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
        // findView needs title already set, and it has to run before the adapter is attached
        // because it assigns listView.
        findView();
        adapter = new MulChoiceAdapter(this, dataList, hc, fx);
        listView.setAdapter(adapter);
    }
}
