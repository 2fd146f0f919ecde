package com.app.tanklib.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.app.tanklib.R;
import com.app.tanklib.view.BsoftActionBar;

/**
 * Base of the library's own screens: keeps the activity as baseContext and finds the title bar.
 */
public abstract class BaseActivity extends FragmentActivity {
    public Context baseContext;
    public BsoftActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = this;
    }

    /**
     * Call after setContentView: the layout holds a BsoftActionBar with id actionbar.
     */
    public void findActionBar() {
        actionBar = (BsoftActionBar) findViewById(R.id.actionbar);
    }
}
