/*
 * Robolectric tests of the list screens that DashBoard opens from its drawer, and of
 * HistoryActivity. open logs in, builds DashBoard and selects a drawer entry. shownList then waits
 * until the RecyclerView of the fragment in content_frame has laid out at least one row, and row
 * scrolls to a position and waits for its view holder. assertOwnNames uses rebind to check that
 * binding one row again leaves every other row's name alone. The tests check the seeded values of
 * each row, "N/A" in place of missing values, hidden empty fields, the comment dialog that reloads
 * the behaviour list, the history opened from a row's icon, and birthdate visibility by type id.
 */
package drarelor.com.calgarycab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.Activity.HistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** J7, J8, J11, J16: available drivers and cabs, driver behaviour with history, person list. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * open assigns this field, and current and the assertions on the title read it.
     */
    DashBoard dash;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private Fragment current() {
        return dash.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Logs in, opens the drawer entry and waits for the rows of its list. */
    private RecyclerView open(String user, String pass, int navId) throws Exception {
        // The login comes before the activity is built, so DashBoard starts with that user's
        // drawer.
        TestSupport.loginAs(user, pass);
        dash = Robolectric.buildActivity(DashBoard.class).setup().get();
        NavigationView nav = (NavigationView) dash.findViewById(R.id.nav_view);
        dash.onNavigationItemSelected(nav.getMenu().findItem(navId));
        return shownList();
    }

    private RecyclerView shownList() {
        // getChildCount counts laid-out row views, not adapter items, so the list is both loaded
        // and laid out once it is above zero.
        TestSupport.waitFor(() -> current().getView() != null
                && ((RecyclerView) current().getView().findViewById(R.id.recycler_View)).getChildCount() > 0);
        return (RecyclerView) current().getView().findViewById(R.id.recycler_View);
    }

    /** The row view at this position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling only requests a layout, so the view holder appears on a later pass; until then
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** Binds the row at this position again, as after a change of its item, and lays the list out. */
    static void rebind(RecyclerView list, int position) {
        // A non-null payload lets RecyclerView bind the same holder again in place instead of
        // binding a separate copy for the change animation.
        list.getAdapter().notifyItemChanged(position, "again");
        // The rebind has been applied once no adapter update is pending and no layout is
        // requested.
        TestSupport.waitFor(() -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
    }

    /** With every row made and the first one bound again, each row's button still shows its own name. */
    static void assertOwnNames(RecyclerView list, int buttonId, String... names) {
        // Scrolling to the last position first makes sure a holder exists for every row before row
        // 0 is bound again; with two names that means row(list, 1), then rebind(list, 0), then
        // reading rows 0 and 1.
        row(list, names.length - 1);
        rebind(list, 0);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(list, i), buttonId));
        }
    }

    @Test
    public void availableDriversShowsSeededRows() throws Exception {
        RecyclerView list = open("owner", "owner123", R.id.nav_available_drivers);
        assertEquals("Available Drivers", dash.getSupportActionBar().getTitle());
        // The seed holds two available drivers.
        assertEquals(2, list.getAdapter().getItemCount());
        View raj = row(list, 0);
        assertEquals("Raj Patel", text(raj, R.id.button_driver_list));
        assertEquals("Downtown", text(raj, R.id.area));
        assertEquals("7 Years", text(raj, R.id.experience));
        assertEquals("102", text(raj, R.id.lastCab));
        assertEquals("Can start Monday", text(raj, R.id.comment));
        TestSupport.screenshot(dash, "available_drivers");
        // Missing values read N/A; an empty comment hides its row.
        View lena = row(list, 1);
        assertEquals("Lena Ortiz", text(lena, R.id.button_driver_list));
        assertEquals("N/A", text(lena, R.id.area));
        assertEquals("N/A", text(lena, R.id.experience));
        // Both the comment's label and its value are hidden for an empty comment.
        assertEquals(View.GONE, visibility(lena, R.id.tv_comment));
        assertEquals(View.GONE, visibility(lena, R.id.comment));
        assertOwnNames(list, R.id.button_driver_list, "Raj Patel", "Lena Ortiz");
    }

    @Test
    public void availableCabsShowsSeededRows() throws Exception {
        RecyclerView list = open("driver", "driver123", R.id.nav_available_cabs);
        assertEquals("Available Cabs", dash.getSupportActionBar().getTitle());
        assertEquals(2, list.getAdapter().getItemCount());
        View kim = row(list, 0);
        assertEquals("Kim Fleet", text(kim, R.id.button_cab_list));
        assertEquals("Toyota Prius", text(kim, R.id.cabModel));
        assertEquals("2016", text(kim, R.id.year));
        assertEquals("Night driver wanted", text(kim, R.id.comment));
        View lee = row(list, 1);
        assertEquals("Lee Taxi", text(lee, R.id.button_cab_list));
        // A missing cab model reads N/A, and an empty comment is hidden.
        assertEquals("N/A", text(lee, R.id.cabModel));
        assertEquals(View.GONE, visibility(lee, R.id.comment));
        assertOwnNames(list, R.id.button_cab_list, "Kim Fleet", "Lee Taxi");
    }

    @Test
    public void addedCommentReloadsBehaviourList() throws Exception {
        RecyclerView list = open("supervisor", "super123", R.id.nav_driver_behaviour);
        assertEquals("Driver Behaviour", dash.getSupportActionBar().getTitle());
        // Seed: row 0 replied, row 1 open, row 2 a dispatcher's review (prtype 8) without customer.
        View replied = row(list, 0);
        assertEquals("Spoke with the driver; fare refunded.", text(replied, R.id.comment));
        // A row that already has a reply hides its add-comment button.
        assertEquals(View.GONE, visibility(replied, R.id.btn_add));
        assertEquals(View.GONE, visibility(row(list, 2), R.id.name));
        View open = row(list, 1);
        assertEquals("Bob Green", text(open, R.id.name));
        assertEquals(View.GONE, visibility(open, R.id.comment));

        // The current fragment is kept so the test can see it being replaced after the comment is
        // sent.
        Fragment before = current();
        open.findViewById(R.id.btn_add).performClick();
        // The latest dialog is the one that the click on the add button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_DF_comment)).setText("Thanked the driver.");
        // The dialog's window must be laid out before any width inside it can be measured.
        TestSupport.waitFor(() -> dialog.getWindow().getDecorView().getWidth() > 0);
        assertTrue(dialog.findViewById(R.id.et_DF_comment).getWidth() > 200); // wide enough to read a comment
        dialog.findViewById(R.id.btn_DF_comment).performClick();

        // The reload puts a new fragment instance in content_frame, so the test waits for one that
        // differs from before and has rows.
        TestSupport.waitFor(() -> current() != before && current().getView() != null
                && ((RecyclerView) current().getView().findViewById(R.id.recycler_View)).getChildCount() > 0);
        // shownList returns the new fragment's RecyclerView, in which row 1 now carries the reply.
        View answered = row(shownList(), 1);
        assertEquals("Thanked the driver.", text(answered, R.id.comment));
        assertEquals(View.VISIBLE, visibility(answered, R.id.comment));
        assertEquals(View.GONE, visibility(answered, R.id.btn_add));
    }

    @Test
    public void behaviourRowsKeepTheirNamesAndCommentButtonsWhenBoundAgain() throws Exception {
        RecyclerView list = open("supervisor", "super123", R.id.nav_driver_behaviour);
        // Row 0 is replied: binding it again must not hide the comment button of the open row 2.
        assertOwnNames(list, R.id.btn_behaviour_list, "Dan Driver", "Dan Driver", "Raj Patel");
        // This is checked after assertOwnNames has bound row 0 again.
        assertEquals(View.VISIBLE, visibility(row(list, 2), R.id.btn_add));
    }

    @Test
    public void refusedCommentShowsTheServersMessage() throws Exception {
        RecyclerView list = open("supervisor", "super123", R.id.nav_driver_behaviour);
        Fragment before = current();
        // Row 1 is the open row, so its add button is visible.
        row(list, 1).findViewById(R.id.btn_add).performClick();
        // An empty comment: the server refuses it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_DF_comment).performClick();
        TestSupport.waitFor(() -> "Please enter a comment.".equals(TestSupport.dialogText()));
        // The same fragment instance shows that a refused comment does not reload the list.
        assertSame(before, current());
    }

    @Test
    public void historyIconOpensThatPersonsHistory() throws Exception {
        RecyclerView list = open("supervisor", "super123", R.id.nav_driver_behaviour);
        // Row 1's name button carries the history icon.
        Button name = (Button) row(list, 1).findViewById(R.id.btn_behaviour_list);
        assertEquals("Dan Driver", name.getText().toString());
        // A touch that ends on the right icon.
        long t = SystemClock.uptimeMillis();
        // getPaddingRight does not include the compound drawable, so width minus padding is the
        // icon's right edge and x falls 2 px inside it; with a width of 300 and a padding of 16, x
        // is 282.
        float x = name.getWidth() - name.getPaddingRight() - 2, y = name.getHeight() / 2f;
        // The down and up events land on the same point 50 ms apart.
        name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        name.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent intent;
        // Started intents are taken off the queue until HistoryActivity turns up, and the loop
        // fails if the queue runs out first.
        do {
            intent = shadowOf(dash).getNextStartedActivity();
            assertNotNull("HistoryActivity not started", intent);
        } while (!intent.getComponent().getClassName().equals(HistoryActivity.class.getName()));
        assertEquals("1001", intent.getStringExtra("pid"));

        // HistoryActivity is built from the intent the click produced, so it receives the same
        // extras.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.recycler_View);
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        assertEquals("Dan Driver", history.getSupportActionBar().getTitle());
        // This person has two seeded reviews, shown with the earlier date first.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("2024-05-03", text(row(rows, 0), R.id.btn_behaviour_list));
        assertEquals("2024-05-05", text(row(rows, 1), R.id.btn_behaviour_list));
        assertOwnNames(rows, R.id.btn_behaviour_list, "2024-05-03", "2024-05-05");
    }

    @Test
    public void historyWithoutReviewsShowsServerMessage() throws Exception {
        TestSupport.loginAs("supervisor", "super123");
        // The intent is built directly with pid and pname, without going through the list.
        Intent intent = new Intent().putExtra("pid", "1003").putExtra("pname", "Lena Ortiz");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        TextView message = (TextView) history.findViewById(R.id.nohistory);
        // With no reviews, the message view is shown and the list is hidden.
        TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No history found.", message.getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.recycler_View).getVisibility());
    }

    @Test
    public void personRowsFollowAdapterRules() throws Exception {
        // The manager user has type id 14.
        RecyclerView list = open("manager", "manager123", R.id.nav_person_list);
        assertEquals("Person List", dash.getSupportActionBar().getTitle());
        View dan = row(list, 0);
        assertEquals("Dan Driver", text(dan, R.id.button_person_list));
        assertEquals("403-555-0101", text(dan, R.id.pr_contact));
        assertEquals("101", text(dan, R.id.pr_cabNo));
        assertEquals(View.VISIBLE, visibility(dan, R.id.ll_mail));
        assertEquals(View.VISIBLE, visibility(dan, R.id.ll_tdl));
        // Type id 14 may see birthdates.
        assertEquals(View.VISIBLE, visibility(dan, R.id.ll_bithdate));
        // Second phone on its own line, "0" shown as N/A, empty fields hidden.
        View raj = row(list, 1);
        // The second phone number is joined to the first with a newline.
        assertEquals("403-555-0121\n403-555-0177", text(raj, R.id.pr_contact));
        assertEquals("N/A", text(raj, R.id.pr_cabNo));
        assertEquals("N/A", text(raj, R.id.pr_credit));
        // Every section whose field is empty is hidden.
        for (int id : new int[] {R.id.ll_mail, R.id.ll_bithdate, R.id.ll_address, R.id.ll_ddl, R.id.ll_tdl}) {
            assertEquals(View.GONE, visibility(raj, id));
        }
        TestSupport.screenshot(dash, "person_list");
    }

    @Test
    public void personBirthdateHiddenForOtherTypeIds() throws Exception {
        // The supervisor sees the mail row but not the birthdate row.
        RecyclerView list = open("supervisor", "super123", R.id.nav_person_list);
        View dan = row(list, 0);
        assertEquals(View.VISIBLE, visibility(dan, R.id.ll_mail));
        assertEquals(View.GONE, visibility(dan, R.id.ll_bithdate));
    }
}
