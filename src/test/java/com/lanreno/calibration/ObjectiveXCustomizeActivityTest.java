/*
 * Robolectric test of the screen that edits the list of objectives. It adds one through the add
 * dialog and deletes one through the row's swipe menu. It then checks the order ObjectiveXStore
 * keeps, that a new screen shows the stored list, and that clear restores the four defaults.
 */
package com.lanreno.calibration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanreno.calibration.prefs.ObjectiveXStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

@RunWith(RobolectricTestRunner.class)
public class ObjectiveXCustomizeActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search that returns the first EditText met under a view, or null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void objectivesAddedAndDeletedPersist() {
        ObjectiveXCustomizeActivity activity = Robolectric.buildActivity(ObjectiveXCustomizeActivity.class).setup().get();
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) activity.findViewById(R.id.recycler_view);
        // The screen starts with the four defaults listed at the end: 4X, 10X, 40X and 100X.
        assertEquals(4, list.getAdapter().getItemCount());

        // empty input is refused and keeps the dialog open; "60" is stored as "60X"
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(true, dialog.isShowing());
        findEditText(dialog.getWindow().getDecorView()).setText("60");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Lets the dismissal posted by the click run before the dialog's state is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(false, dialog.isShowing());
        assertEquals(5, list.getAdapter().getItemCount());

        // swipe the first row open and press its Delete
        list.smoothOpenRightMenu(0);
        // One second of looper time lets the menu-opening animation run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.computeScroll(); // what drawing would do: finish the opening scroll
        ((ViewGroup) row.itemView.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // Deleting row 0 removed 4X, and the added 60X sits at the end of the stored order.
        assertEquals(Arrays.asList("10X", "40X", "100X", "60X"), ObjectiveXStore.getObjectives());
        ObjectiveXCustomizeActivity reopened = Robolectric.buildActivity(ObjectiveXCustomizeActivity.class).setup().get();
        // A new screen reads the stored list, so four rows remain.
        assertEquals(4, ((RecyclerView) reopened.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // switching user forgets them
        ObjectiveXStore.clear();
        // After clear the list is the four defaults again, in the same order as at the start.
        assertEquals(Arrays.asList("4X", "10X", "40X", "100X"), ObjectiveXStore.getObjectives());
    }
}
