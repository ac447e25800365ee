package com.manager.explorer.pop.esclasses;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * A screen whose layout has a toolbar (id toolbar) as its action bar, showing the title and a
 * back arrow that closes the screen.
 */
public abstract class BaseActivity3 extends BaseActivity {
    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
