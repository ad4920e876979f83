/*
 * Drives FileListActivity under Robolectric over the documents folder from MediaStorage. Files are
 * written straight to disk, and the activity is opened through the intent that the component API's
 * toFileList starts. Rows are read back by laying the RecyclerView out at a fixed 480x800 size.
 * setUp empties FileProvider's static root cache and clears MediaPrefs' files for the root before
 * each test. The static helpers write, names, row and find are also used by FileReceiverTest and
 * UploadFilesActivityTest.
 */
package com.lanreno.file.files;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanreno.component.ComponentManager;
import com.lanreno.file.ConfigHolder;
import com.lanreno.file.R;
import com.lanreno.media.storage.MediaStorage;
import com.lanreno.media.util.MediaPrefs;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = MediaStorage.getDocumentsDir(app);
        // FileProvider keeps its roots in a static cache: each test has new folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        MediaPrefs.clearFiles(root.getAbsolutePath());
    }

    /**
     * Creates the folder and any missing parents, then writes the file's own name as its content,
     * so every file has distinct, non-empty bytes that later tests can compare. An existing file
     * of that name is overwritten.
     */
    public static File write(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileWriter writer = new FileWriter(file);
        writer.write(name);
        writer.close();
        return file;
    }

    /**
     * Checks that toFileList really starts FileListActivity, then builds the activity from that
     * same intent so its extras reach it. Idling the main looper lets work posted during setup run
     * before the test reads the screen.
     */
    private FileListActivity open() {
        ComponentManager.getInstance().getFileTransferApi().toFileList();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), started.getComponent().getClassName());
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static List<String> names(RecyclerView list) {
        // A RecyclerView creates child rows only after measure and layout; without these calls
        // getChildCount stays 0. Only rows that fit in 800 pixels exist, in layout order rather
        // than sorted order, which is why callers sort the names.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the whole row, the direct child of the list, whose subtree holds a TextView with
     * exactly this text. A missing row fails the test with its name.
     */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), TextView.class, name) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The first view of the type under view, with the text when one is given, else with children. */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // The casts follow the isInstance check, so a null text needs T to be a ViewGroup type and
        // a given text needs a TextView type. With null text an empty container is passed over;
        // for example find(swiped, SwipeMenuView.class, null) skips a menu view that has no items
        // yet.
        if (type.isInstance(view) && (text == null ? ((ViewGroup) view).getChildCount() > 0
                : text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // The search is depth-first with children in index order. The instanceof test in the loop
        // condition stops it at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsRootFilesSwipeDeletesOneAndClearsAll() throws IOException {
        // The root gets notes.txt, cells.png, a dot file, and folder sub holding deep.txt.
        // incrementUnread sets the flag so the test can see that opening the list clears it.
        File text = write(root, "notes.txt");
        write(root, "cells.png");
        write(root, ".hidden");
        write(new File(root, "sub"), "deep.txt");
        UnreadUtils.incrementUnread(app);

        FileListActivity activity = open();
        assertFalse(UnreadUtils.hasUnread(app));
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> shown = names(list);
        Collections.sort(shown);
        // Three names: the dot file is not listed, sub appears as one entry, and deep.txt inside
        // it is not listed.
        assertEquals("[cells.png, notes.txt, sub]", shown.toString());

        // The swipe menu's only item is delete: the file goes from disk and from the list.
        SwipeMenuLayout swiped = (SwipeMenuLayout) row(list, "notes.txt");
        // The menu slides open by animation, so the looper runs for a second. computeScroll then
        // applies the scroller's position by hand, which drawing would normally do, so the menu
        // item is in place to be clicked.
        swiped.smoothOpenRightMenu();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        swiped.computeScroll();
        find(swiped, SwipeMenuView.class, null).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(text.exists());
        // Two rows remain: cells.png and sub.
        assertEquals(2, names(list).size());

        // Clearing asks first; OK removes everything under the root, sub-folders too.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns true only when the menu has a clear item and it was
        // handled.
        assertTrue(menu.performIdentifierAction(R.id.menu_clear, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is removed while the dialog waits: cells.png, the dot file and sub are still on
        // disk.
        assertEquals(3, root.listFiles().length);
        // The OK button is found by its text.
        find(dialog.getWindow().getDecorView(), Button.class, app.getString(R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();
        // Zero entries means the unlisted dot file and the sub folder with its contents are gone
        // too.
        assertEquals(0, root.listFiles().length);
        assertFalse(dialog.isShowing());
        assertEquals(0, names(list).size());
    }

    @Test
    public void emptyRootOffersNoClearMenu() {
        FileListActivity activity = open();
        // No files were written, so the toolbar menu has no clear item at all.
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_clear));
    }

    @Test
    public void theMenuKeyWorksWithNoStorageConfig() {
        // With no config and an activity built without the component API's intent, the menu key
        // must not make the activity finish.
        ConfigHolder.setConfig(null);
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void clearingALongListLeavesNoRows() throws IOException {
        // Thirty rows do not fit in 800 pixels, so scrolling to the last one makes the list bind
        // late rows and recycle early ones. After clearing, a new layout must still show no rows.
        for (int i = 0; i < 30; i++) {
            write(root, "f" + i + ".txt");
        }
        FileListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.list);
        names(list);
        list.scrollToPosition(29);
        names(list);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_clear, 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, app.getString(R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, names(list).size());
    }
}
