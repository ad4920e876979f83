/*
 * Shows the non-hidden files in the storage root taken from ConfigHolder. A tapped file opens
 * through FileIntents with the configured authority, and a swiped file is deleted through
 * MediaPrefs. A toolbar menu item, offered only when files were listed, asks for confirmation and
 * then removes all files under the root. mDataList is the list the adapter displays, so positions
 * from the click and delete listeners index it directly. Opening the screen also resets the unread
 * counter that FileReceiver increments.
 */
package com.lanreno.file.files;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.flyco.dialog.d.b_2;
import com.lanreno.file.ConfigHolder;
import com.lanreno.file.R;
import com.lanreno.file.StorageConfig;
import com.lanreno.file.adapter.FileListAdapter;
import com.lanreno.file.util.FileIntents;
import com.lanreno.media.util.MediaPrefs;
import com.lanreno.recyclerview.SwipeMenuListHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends AppCompatActivity {

    private SwipeMenuListHelper<File> mSuperRecycler = null;
    /**
     * Same list instance the adapter shows; it is replaced once in initViews before the adapter is
     * built.
     */
    private List<File> mDataList = null;
    private String mRootPath = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        initViews(this);
    }

    private void initViews(Activity activity) {
        StorageConfig storageConfig = ConfigHolder.getConfig();
        // Without a config the screen stays empty: no adapter, no toolbar setup, and the unread
        // count is left unchanged.
        if (storageConfig == null) {
            return;
        }

        mRootPath = storageConfig.getRootPath();
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) activity.findViewById(R.id.list);
        mDataList = new ArrayList<>();

        mDataList = MediaPrefs.listFiles(mRootPath, new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.isHidden();
            }
        });
        mSuperRecycler = new FileListAdapter(this, recyclerView, mDataList);
        mSuperRecycler.enableDeleteMenu();
        mSuperRecycler.list();

        mSuperRecycler.setOnItemClickListener(new SwipeMenuListHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The config is read again at tap time rather than reused from initViews.
                StorageConfig storageConfig = ConfigHolder.getConfig();
                if (storageConfig != null) {
                    String authority = storageConfig.getAuthority();
                    FileIntents.openFile(FileListActivity.this, authority, mDataList.get(position));
                }
            }
        });

        mSuperRecycler.setOnItemDeleteListener(new SwipeMenuListHelper.OnItemDeleteListener() {
            @Override
            public boolean onItemDelete(int position) {
                // The boolean result of deleting the file by its absolute path is returned to the
                // helper.
                return MediaPrefs.deleteFile(mDataList.get(position).getAbsolutePath());
            }
        });

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setTitle(R.string.files_list);

        // Viewing the list counts as having seen the new files, so the counter goes back to zero.
        UnreadUtils.clearUnread(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The clear menu is added only if there is at least one file when the menu is created
        // (none without a StorageConfig, where initViews lists nothing).
        if (mDataList != null && !mDataList.isEmpty()) {
            getMenuInflater().inflate(R.menu.menu_clear, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_clear) {
            clear();
        }
        return true;
    }

    private void clear() {
        final b_2 dialog = new b_2(this);
        dialog.X(1)
                .y(getString(R.string.tip_clear_all))
                .c(new String[]{getString(R.string.ok)})
                .show();
        dialog.a(new com.flyco.dialog.b.a() {
            @Override
            public void gE() {
                // The listed files are emptied and dismiss is called only when
                // MediaPrefs.clearFiles reports success; on false nothing changes on screen.
                if (MediaPrefs.clearFiles(mRootPath)) {
                    mSuperRecycler.clear();
                    dialog.dismiss();
                }
            }
        });
    }

    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // Up navigation is shown but the action bar title is hidden here; initViews sets the
        // toolbar title after this call.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon simply finishes the activity.
                finish();
            }
        });
    }
}
