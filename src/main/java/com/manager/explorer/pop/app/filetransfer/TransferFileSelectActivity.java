/*
 * Builds a pager of six file-picking tabs and a send button that stays hidden until some tab has
 * ticks. Each tab reports changes through the select listener callbacks or onFilesLoaded, and each
 * of these recounts the ticks across all tabs and updates the button. Pressing the button gathers
 * the path of every ticked item from every tab, in tab order, and passes the list to
 * FileTransferSendActivity.startSendService.
 */
package com.manager.explorer.pop.app.filetransfer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.view.FileTransferPage;
import com.manager.fs.FileItem;

import controlfile.AppSelectFragment;
import controlfile.BaseActivity;
import controlfile.BaseSelectFragment;
import controlfile.DocumentSelectFragment;
import controlfile.ImageSelectFragment;
import controlfile.MusicSelectFragment;
import controlfile.SdcardFileSelectFragment;
import controlfile.VideoSelectFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where the files to send are picked, one tab a kind of file. Sending left the Wi-Fi network the
 * phone was on; leaving this screen joins it again.
 */
public class TransferFileSelectActivity extends BaseActivity implements BaseSelectFragment.SelectListener {
    /**
     * Holds the tabs in page order; both the recount and the send read this list, so a tab left
     * out of it is neither counted nor sent.
     */
    private final List<BaseSelectFragment> fragments = new ArrayList<BaseSelectFragment>();
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_select_file);
        setTitle(getString(R.string.file_transfer_select_title));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_top));
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        // Hidden at first, since nothing is ticked until a tab reports a change.
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths are added in tab order, apps first, with no check for the same path coming
                // from two tabs.
                ArrayList<String> paths = new ArrayList<String>();
                for (BaseSelectFragment fragment : fragments) {
                    for (FileItem item : fragment.getSelectedItems()) {
                        paths.add(item.getPath());
                    }
                }
                FileTransferSendActivity.startSendService(TransferFileSelectActivity.this, true, paths);
            }
        });
        fragments.add(new AppSelectFragment());
        fragments.add(new ImageSelectFragment());
        fragments.add(new MusicSelectFragment());
        fragments.add(new VideoSelectFragment());
        fragments.add(new DocumentSelectFragment());
        fragments.add(new SdcardFileSelectFragment());
        // The titles come from a resource array and are matched to the tabs by position, so the
        // array must list them in the same order as the fragments added above.
        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.transfer_select_tabs));
        ViewPager pager = (ViewPager) findViewById(R.id.activity_file_viewpager);
        // A limit equal to the tab count keeps every page once it is created, instead of tearing
        // down pages far from the one shown.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setAdapter(new FileTransferPagerAdapter(getSupportFragmentManager(), fragments, titles));
        ((TabLayout) findViewById(R.id.activity_file_tabLayout)).setupWithViewPager(pager);
    }

    /**
     * Shows the send button, with the count, while any tab has files ticked.
     */
    public void refreshSelectionState() {
        int count = 0;
        for (BaseSelectFragment fragment : fragments) {
            // A tab whose adapter is not set yet has no list to count, so it is skipped and adds
            // nothing.
            if (fragment.getAdapter() != null) {
                count += fragment.getSelectedCount();
            }
        }
        confirmButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // The label is set even while the button is hidden, then with a count of zero.
        confirmButton.setText(getString(R.string.transfer_send_count, count));
    }

    /**
     * A folder tab listed its files again: the ticks it restored count too.
     */
    public void onFilesLoaded() {
        refreshSelectionState();
    }

    @Override
    public void onItemSelected(int fileType) {
        refreshSelectionState();
    }

    @Override
    public void onSelectionDone() {
        refreshSelectionState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileTransferPage.restoreWifiConfig();
    }
}
