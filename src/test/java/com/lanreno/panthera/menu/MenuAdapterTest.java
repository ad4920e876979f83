/*
 * Checks that MenuAdapter builds its six menu rows with the right title, background colour and
 * visibility, and that it puts count badges on the right rows. Rows are built through getView.
 * Passing an earlier row view back as convertView checks that the adapter rebinds a reused view
 * rather than keeping that view's old state. The badge helper finds the badge view wherever the
 * adapter placed it inside a row.
 */
package com.lanreno.panthera.menu;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanreno.panthera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import q.rorbin.badgeview.QBadgeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Serves only as the parent argument for getView; the rows are never attached to it.
     */
    private final ViewGroup parent = new FrameLayout(app);

    /**
     * Depth-first search of the view tree: returns the view itself if it is a QBadgeView, else the
     * first badge found among its children in child order, else null.
     */
    private static QBadgeView badge(View view) {
        if (view instanceof QBadgeView) {
            return (QBadgeView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                QBadgeView badge = badge(((ViewGroup) view).getChildAt(i));
                if (badge != null) {
                    return badge;
                }
            }
        }
        return null;
    }

    @Test
    public void rowsShowTitlesColoursAndVisibility() {
        MenuAdapter adapter = new MenuAdapter(app);
        // Six rows: positions 0 and 1 start hidden, 2 to 4 are checked for badges or titles below,
        // and 3 is the micro image row.
        assertEquals(6, adapter.getCount());

        View micro = adapter.getView(3, null, parent);
        assertEquals(app.getString(R.string.micro_image), ((TextView) micro.findViewById(R.id.text)).getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.yellow),
                ((ColorDrawable) micro.findViewById(R.id.layout).getBackground()).getColor());
        assertEquals(View.VISIBLE, micro.findViewById(R.id.layout).getVisibility());

        View hidden = adapter.getView(0, null, parent);
        // Row 0 is inflated but its layout is GONE, so it takes up no space in the list.
        assertEquals(View.GONE, hidden.findViewById(R.id.layout).getVisibility());
        // a hidden row's view, recycled for the class interaction entry, shows it
        assertEquals(View.VISIBLE, adapter.getView(2, hidden, parent).findViewById(R.id.layout).getVisibility());
        // Row 1 stays hidden until teaching is switched on, and a row built after
        // setTeachingShow(true) is VISIBLE.
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.layout).getVisibility());
        adapter.setTeachingShow(true);
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.layout).getVisibility());
    }

    @Test
    public void badgesAppearForCountsAndGoAtZero() {
        MenuAdapter adapter = new MenuAdapter(app);
        View help = adapter.getView(4, null, parent);
        // No count has been set yet, so the help row has no badge view at all, not just a hidden
        // one.
        assertNull(badge(help));

        adapter.setUnreadMsgCount(3);
        help = adapter.getView(4, help, parent);
        assertEquals(View.VISIBLE, badge(help).getVisibility());
        assertEquals("3", badge(help).getText().toString());
        adapter.setUnreadMsgCount(120);
        // Counts above 99 are capped in the text: 120 shows as "99+".
        assertEquals("99+", badge(adapter.getView(4, help, parent)).getText().toString());
        adapter.setUnreadMsgCount(0);
        // A zero count hides the badge but keeps it in the tree, so badge(...) still finds it and
        // its visibility is GONE.
        assertEquals(View.GONE, badge(adapter.getView(4, help, parent)).getVisibility());
        // the entry bound to another row view carries its badge there
        adapter.setUnreadMsgCount(5);
        adapter.getView(4, help, parent);
        View recycled = adapter.getView(4, null, parent);
        assertEquals("5", badge(recycled).getText().toString());
        // The old help view still holds a badge, but it is hidden once the count moves to the
        // newer view.
        assertEquals(View.GONE, badge(help).getVisibility());

        // Row 2 has no badge until experiment tips are set; a tip count of 0 later hides it the
        // same way as the unread count.
        assertNull(badge(adapter.getView(2, null, parent)));
        adapter.setExperimentTips(2);
        View experiment = adapter.getView(2, null, parent);
        assertEquals("2", badge(experiment).getText().toString());
        adapter.setExperimentTips(0);
        assertEquals(View.GONE, badge(adapter.getView(2, experiment, parent)).getVisibility());
    }
}
