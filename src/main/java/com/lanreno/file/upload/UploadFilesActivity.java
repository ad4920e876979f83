/*
 * Collects files chosen through the system picker into a swipe-deletable list and hands them to
 * TasksService for upload. Picked URIs are resolved to File objects by UriFiles and appended to
 * mDataList, which the adapter displays directly, so every change is followed by a notify call.
 * Send uploads the files whose names are short enough and finishes when nothing remains; otherwise
 * it keeps only the rejected files on screen. Back and outside touches do not close it; only the
 * exit button or a complete send does.
 */
package com.lanreno.file.upload;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.lanreno.common.util.ToastUtils;
import com.lanreno.file.R;
import com.lanreno.file.adapter.FileListAdapter;
import com.lanreno.file.service.TasksService;
import com.lanreno.file.util.FileIntents;
import com.lanreno.file.util.UriFiles;
import com.lanreno.recyclerview.SwipeMenuListHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadFilesActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult so that only picker results are handled.
     */
    private static final int REQUEST_CODE = 33;
    private SwipeMenuListHelper<File> mSuperRecycler = null;
    private List<File> mDataList = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_upload_files);
        initViews(this);
    }

    private void initViews(Activity activity) {
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) activity.findViewById(R.id.list);
        mDataList = new ArrayList<>();
        mSuperRecycler = new FileListAdapter(this, recyclerView, mDataList);
        mSuperRecycler.enableDeleteMenu();
        mSuperRecycler.list();

        activity.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        activity.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        activity.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
            }
        });

        activity.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE == requestCode) {
            handlePickedResult(data);
        }
    }

    private void clear() {
        mDataList.clear();
        // The list is shared with the adapter, so a full refresh is needed after clearing it in
        // place.
        mSuperRecycler.notifyDataSetChanged();
    }

    private void openFilePicker() {
        FileIntents.startFilePicker(this, REQUEST_CODE);
    }

    private void send() {
        List<File> normalPath = new ArrayList<>();
        List<File> longPath = new ArrayList<>();
        for (File file : mDataList) {
            // Names of 48 characters or fewer are sent; a 49-character name goes to longPath and
            // stays in the list.
            if (file.getName().length() < 49) {
                normalPath.add(file);
            } else {
                longPath.add(file);
            }
        }
        ArrayList<String> fileSet = new ArrayList<>();
        for (File sendFile : normalPath) {
            fileSet.add(sendFile.getAbsolutePath());
        }
        // TasksService is started only when at least one file qualifies; a list with only long
        // names starts nothing.
        if (!fileSet.isEmpty()) {
            TasksService.start(this, fileSet);
        }
        if (longPath.isEmpty()) {
            finish();
        } else {
            ToastUtils.show(this, R.string.tip_file_name_too_long);
            mDataList.clear();
            // The same list instance is refilled with only the long-name files, keeping the
            // adapter's reference valid.
            mDataList.addAll(longPath);
            mSuperRecycler.notifyDataSetChanged();
        }
    }

    private void handlePickedResult(Intent data) {
        // A single pick arrives in getData; multiple picks arrive as ClipData, which is read only
        // on API 16 and later.
        Uri uri = data.getData();
        if (uri != null) {
            Uri[] uris = new Uri[]{uri};
            File[] files = UriFiles.resolveFiles(this, uris, false);
            int lastPosition = mDataList.size();
            mDataList.addAll(Arrays.asList(files));
            // New rows start at the old size: with 3 listed and 2 resolved, rows 3 and 4 are
            // inserted and then marked changed.
            mSuperRecycler.notifyItemRangeInserted(lastPosition, mDataList.size() - lastPosition);
            mSuperRecycler.notifyItemRangeChanged(lastPosition, mDataList.size() - lastPosition);
        } else if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                int count = clipData.getItemCount();
                // An empty ClipData adds nothing and sends no notification.
                if (0 < count) {
                    Uri[] uris = new Uri[count];
                    for (int i = 0; i < count; i++) {
                        ClipData.Item clipItem = clipData.getItemAt(i);
                        uris[i] = clipItem.getUri();
                    }
                    File[] files = UriFiles.resolveFiles(this, uris, false);
                    int lastPosition = mDataList.size();
                    mDataList.addAll(Arrays.asList(files));
                    mSuperRecycler.notifyItemRangeInserted(lastPosition, mDataList.size() - lastPosition);
                    mSuperRecycler.notifyItemRangeChanged(lastPosition, mDataList.size() - lastPosition);
                }
            }
        }
    }
}
