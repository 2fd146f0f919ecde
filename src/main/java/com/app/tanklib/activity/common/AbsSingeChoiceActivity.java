/*
 * Base screen for picking one item from a list passed in by intent. onCreate resets every item's
 * flag, re-marks the item chosen before and installs a click listener that returns the tapped item
 * at once, with no confirm step. Subclasses provide the back action.
 */
package com.app.tanklib.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.tanklib.R;
import com.app.tanklib.activity.BaseActivity;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ChoiceResult;

import java.util.ArrayList;

public abstract class AbsSingeChoiceActivity extends BaseActivity {

    public ListView listView;
    public SingeChoiceAdapter adapter;
    public ArrayList<ChoiceItem> dataList;
    public ChoiceResult choiceResult;
    public String title;

    public abstract void setActionBarBackAction();

    public void findView() {
        listView = (ListView) findViewById(R.id.listView);
        findActionBar();
        actionBar.setTitle(title);
        setActionBarBackAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_list);
        Intent intent = getIntent();
        title = intent.getExtras().getString("title");
        dataList = (ArrayList<ChoiceItem>) intent.getSerializableExtra("data");
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        choiceResult = (ChoiceResult) intent.getSerializableExtra("choiceResult");
        for (ChoiceItem vo : dataList) {
            vo.isChoice = false;
        }
        if (choiceResult != null) {
            ChoiceItem result = choiceResult.result;
            if (result != null) {
                // indexOf matches through ChoiceItem.equals, and when no entry matches nothing is
                // marked.
                int index = dataList.indexOf(result);
                if (index != -1) {
                    dataList.get(index).isChoice = true;
                }
            }
        }
        findView();
        adapter = new SingeChoiceAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }

    /**
     * Created with the activity, so it already exists when onCreate hands it to listView.
     */
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null or type-0 result becomes a new type-1 result. The tapped item is added,
            // stored under "data" in the launching intent and returned with RESULT_OK before the
            // screen finishes.
            if (choiceResult == null || choiceResult.type == 0) {
                choiceResult = new ChoiceResult(1);
            }
            choiceResult.addResult(dataList.get(position));
            getIntent().putExtra("data", choiceResult);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    };
}
