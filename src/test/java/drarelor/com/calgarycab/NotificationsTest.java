/*
 * Robolectric tests of a supervisor's notices against the reseeded local server. The first test
 * checks that a pending policy opens the policy screen at start, which finishes once the policy is
 * agreed to. The second test opens the notification list from the toolbar, reads each notice's
 * state, and checks the badge count stored in the "mylogin" prefs. It then answers a question and
 * expects that count to drop. The third test checks that the policy page lists only policy
 * notices. The tall screen qualifier gives the list room to lay out every row that row() searches.
 */
package drarelor.com.calgarycab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.Activity.PolicyActivity;
import drarelor.com.calgarycab.Util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4 pending policies, J5 notifications and the badge, J6 policy list. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h800dp")
public class NotificationsTest {

    @Before
    public void setUp() {
        // Reseeds before each test, so the answered Yes and the counts do not leak between tests.
        TestSupport.startServer();
    }

    /**
     * Gives null when the activity has no list view; row() checks for that.
     */
    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_View);
    }

    /** The row showing the notice with this title, or null. */
    private static View row(Activity activity, String title) {
        RecyclerView list = list(activity);
        // Searches only the child views the list has laid out, not its adapter items, so a row
        // that is not laid out reads as null, the same as a missing title.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.msg_title)).getText().toString().equals(title)) return row;
        }
        return null;
    }

    private static String state(View row) {
        TextView accepted = (TextView) row.findViewById(R.id.accepted);
        // A hidden status label gives "", which is how an unanswered notice is recognised;
        // otherwise the label and time text are joined with no separator.
        return accepted.isShown() ? accepted.getText() + "" + ((TextView) row.findViewById(R.id.datetime)).getText() : "";
    }

    private static boolean shown(View row, int viewId) {
        // isShown is false also when a parent is hidden, not only the view itself.
        return row.findViewById(viewId).isShown();
    }

    @Test
    public void policyScreenOpensAtStartAndClosesAfterAgree() throws Exception {
        final DashBoard dash = DashBoardTest.open("supervisor", "super123");
        // Robolectric only records the started activity, so the test builds PolicyActivity itself
        // from the captured intent.
        TestSupport.waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(dash).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());

        final PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> row(policy, "Safety Policy") != null);
        // Only one policy is pending in the seed.
        assertEquals(1, list(policy).getAdapter().getItemCount());
        View agree = row(policy, "Safety Policy").findViewById(R.id.btn_agree);
        assertTrue(agree.isShown());
        agree.performClick();
        // The screen closes only after the server answers the agree click, so the test waits for
        // it.
        TestSupport.waitFor(policy::isFinishing);
    }

    @Test
    public void noticesShowTheirStatesAndRecordAYes() throws Exception {
        final DashBoard dash = DashBoardTest.open("supervisor", "super123");
        Toolbar toolbar = (Toolbar) dash.findViewById(R.id.toolbar);
        // Before the list is opened the icon is plain; the badge is a LayerDrawable.
        assertFalse(toolbar.getMenu().findItem(R.id.notification_count).getIcon() instanceof LayerDrawable);
        toolbar.getMenu().performIdentifierAction(R.id.notification_count, 0);
        // Waits for the question notice, since the list fills only after the server answers.
        TestSupport.waitFor(() -> row(dash, "Extra Shift") != null);
        assertEquals("Notifications", toolbar.getTitle());
        assertEquals("Accepted on 2024-04-02 09:15:00", state(row(dash, "Uniform Policy")));
        assertEquals("Approved on 2024-04-10 14:30:00", state(row(dash, "Training Day")));
        assertEquals("Rejected on 2024-04-12 08:05:00", state(row(dash, "Holiday Roster")));
        assertTrue(shown(row(dash, "Safety Policy"), R.id.btn_agree));
        assertEquals("", state(row(dash, "Office Closed")));
        assertFalse(shown(row(dash, "Office Closed"), R.id.btn_agree));
        assertTrue(shown(row(dash, "Extra Shift"), R.id.yes));

        // Two notices await an answer (the policy and the question): stored and shown as the badge.
        SharedPreferences prefs = dash.getSharedPreferences("mylogin", 0);
        // The two pending notices are the policy and the question.
        assertEquals(2, prefs.getInt("counter", 0));
        assertEquals("open", prefs.getString(Config.IS_OPEN, null));
        assertTrue(toolbar.getMenu().findItem(R.id.notification_count).getIcon() instanceof LayerDrawable);
        TestSupport.screenshot(dash, "notifications");

        row(dash, "Extra Shift").findViewById(R.id.yes).performClick();
        // Looks the row up again on each check, because the list may rebind a new view after the
        // answer.
        TestSupport.waitFor(() -> row(dash, "Extra Shift") != null && state(row(dash, "Extra Shift")).startsWith("Approved on "));
        assertFalse(shown(row(dash, "Extra Shift"), R.id.yes));
        // Answering the question leaves only the policy pending.
        assertEquals(1, prefs.getInt("counter", 0));
    }

    @Test
    public void policyListShowsOnlyPolicyNoticesWithTheirStates() throws Exception {
        final DashBoard dash = DashBoardTest.open("supervisor", "super123");
        DashBoardTest.select(dash, R.id.nav_policy);
        TestSupport.waitFor(() -> row(dash, "Uniform Policy") != null);
        assertEquals("Policy", ((Toolbar) dash.findViewById(R.id.toolbar)).getTitle());
        // Two of the supervisor's notices are policies; the others are filtered out.
        assertEquals(2, list(dash).getAdapter().getItemCount());
        assertEquals("Accepted on 2024-04-02 09:15:00", state(row(dash, "Uniform Policy")));
        assertTrue(shown(row(dash, "Safety Policy"), R.id.btn_agree));
        ListsTest.assertOwnNames(list(dash), R.id.msg_title, "Safety Policy", "Uniform Policy");
        assertEquals("Accepted on 2024-04-02 09:15:00", state(row(dash, "Uniform Policy")));
        // An accepted policy shows its state instead of the agree button.
        assertFalse(shown(row(dash, "Uniform Policy"), R.id.btn_agree));
    }
}
