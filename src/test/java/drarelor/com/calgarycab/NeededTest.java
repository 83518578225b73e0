/*
 * Robolectric tests of the two "needed" posts against the local server started from its seed. An
 * owner posts a driver-needed request for one of his cabs, and a driver posts a cab-needed
 * request; each time a second login then opens a fresh dashboard and expects the drawer counter
 * raised by one and the new row first in the list. A third test checks that a blank field stops
 * the post. The helpers share the dash field, so start must run before select, view, fill or list.
 */
package drarelor.com.calgarycab;

import static drarelor.com.calgarycab.ListsTest.row;
import static drarelor.com.calgarycab.ListsTest.text;
import static drarelor.com.calgarycab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.Fragements.AvailableCabsFragement;
import drarelor.com.calgarycab.Fragements.AvailableDriversFragement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/** J9 driver needed (a cab owner), J10 cab needed (a driver). */
@RunWith(RobolectricTestRunner.class)
public class NeededTest {

    /**
     * Replaced by every start call, so after a second login all helpers act on the second user's
     * dashboard.
     */
    DashBoard dash;

    @Before
    public void setUp() {
        // Reseeds before each test, so the counts asserted below (2 in the seed, 3 after one post)
        // never carry over from another test.
        TestSupport.startServer();
    }

    /** Logs in and starts the dashboard. */
    private void start(String user, String pass) throws Exception {
        // The login prefs are written before the activity is built and set up, so the dashboard
        // starts as this user.
        TestSupport.loginAs(user, pass);
        dash = Robolectric.buildActivity(DashBoard.class).setup().get();
    }

    private void select(int navId) {
        NavigationView nav = (NavigationView) dash.findViewById(R.id.nav_view);
        dash.onNavigationItemSelected(nav.getMenu().findItem(navId));
        // Fragment transactions run on the main looper, so it is advanced before view() looks for
        // the new fragment.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private View view(int id) {
        // Searches only the fragment now in content_frame; if none is there, current is null and
        // the next line throws.
        Fragment current = dash.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return current.getView().findViewById(id);
    }

    private void fill(String area, String availability, String date, String comment) {
        ((EditText) view(R.id.et_area)).setText(area);
        ((EditText) view(R.id.et_availability)).setText(availability);
        ((EditText) view(R.id.et_date)).setText(date);
        ((EditText) view(R.id.et_comment)).setText(comment);
    }

    /** Waits for the drawer counter of this entry to read the text. */
    private void waitCounter(int navId, String count) {
        NavigationView nav = (NavigationView) dash.findViewById(R.id.nav_view);
        // The counter is the menu item's action view, so its text is compared as shown, e.g. "3"
        // for the seed's 2 plus one post.
        TextView counter = (TextView) nav.getMenu().findItem(navId).getActionView();
        waitFor(() -> count.equals(counter.getText().toString()));
    }

    private RecyclerView list(Class<?> fragment) {
        // Needs both the right fragment type and at least one laid-out row, since rows appear only
        // after the server answers; otherwise waitFor fails after 20 s.
        waitFor(() -> fragment.isInstance(dash.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                && ((RecyclerView) view(R.id.recycler_View)).getChildCount() > 0);
        return (RecyclerView) view(R.id.recycler_View);
    }

    @Test
    public void ownersPostShowsHisCabToDrivers() throws Exception {
        start("owner", "owner123");
        select(R.id.nav_driver_needed);
        assertEquals("Driver Needed", dash.getSupportActionBar().getTitle());
        Spinner cabs = (Spinner) view(R.id.spinner_cab);
        // The spinner gets its adapter only when the owner's cab list has arrived, so the checks
        // wait for it.
        waitFor(() -> cabs.getAdapter() != null && cabs.getSelectedView() != null);
        assertEquals(2, cabs.getAdapter().getCount());
        assertEquals("101", ((TextView) cabs.getSelectedView()).getText().toString());
        // Index 1 picks the owner's second cab; the driver's list later shows its model and year.
        cabs.setSelection(1);
        fill("Beltline", "Evenings", "2024-06-01", "Honda needs a night driver");
        view(R.id.btn_submit).performClick();
        // The post is asynchronous; its answer shows in a dialog, which is the sign it was stored.
        waitFor(() -> "Your request is posted.".equals(TestSupport.dialogText()));

        // A driver sees the raised counter (seed 2) and the cab at the top of the list.
        start("driver", "driver123");
        // Waits before selecting: the count comes from the server after the new dashboard starts.
        waitCounter(R.id.nav_available_cabs, "3");
        select(R.id.nav_available_cabs);
        // Row 0, because a new post is placed first in the list.
        View cab = row(list(AvailableCabsFragement.class), 0);
        assertEquals("Omar Owner", text(cab, R.id.button_cab_list));
        assertEquals("Honda Accord", text(cab, R.id.cabModel));
        assertEquals("2020", text(cab, R.id.year));
        assertEquals("Beltline", text(cab, R.id.area));
    }

    @Test
    public void driversPostListsOpenCabsAndShowsHimToOwners() throws Exception {
        start("driver", "driver123");
        select(R.id.nav_cab_needed);
        assertEquals("Cab Needed", dash.getSupportActionBar().getTitle());
        fill("Airport", "Full time", "2024-06-02", "Licensed for 5 years");
        view(R.id.btn_submit).performClick();
        RecyclerView open = (RecyclerView) view(R.id.rv_cab_no);
        // The answer to the post lists the cabs with no driver; two are expected, in seed order.
        waitFor(() -> "Your request is posted.".equals(TestSupport.dialogText()) && open.getChildCount() == 2);
        assertEquals("101", text(row(open, 0), R.id.btn_cabNo));
        assertEquals("204", text(row(open, 1), R.id.btn_cabNo));
        ListsTest.assertOwnNames(open, R.id.btn_cabNo, "101", "204");

        // An owner sees the raised counter (seed 2) and the driver at the top of the list.
        start("owner", "owner123");
        waitCounter(R.id.nav_available_drivers, "3");
        select(R.id.nav_available_drivers);
        View driver = row(list(AvailableDriversFragement.class), 0);
        assertEquals("Dan Driver", text(driver, R.id.button_driver_list));
        assertEquals("Airport", text(driver, R.id.area));
        assertEquals("5 Years", text(driver, R.id.experience));
        assertEquals("204", text(driver, R.id.lastCab));
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        start("driver", "driver123");
        select(R.id.nav_cab_needed);
        // A single space counts as empty: the date field alone gets the required error.
        fill("Airport", "Full time", " ", "Licensed for 5 years");
        view(R.id.btn_submit).performClick();
        assertEquals("This Field is Required..!", String.valueOf(((EditText) view(R.id.et_date)).getError()));
        assertNull(((EditText) view(R.id.et_area)).getError());

        // Nothing was posted: no answer arrives and the driver list is still the seed's.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNull(TestSupport.dialogText());
        select(R.id.nav_available_drivers);
        RecyclerView drivers = list(AvailableDriversFragement.class);
        // Still the seed's two rows with the seed's first driver on top, so nothing reached the
        // server.
        assertEquals(2, drivers.getAdapter().getItemCount());
        assertEquals("Raj Patel", text(row(drivers, 0), R.id.button_driver_list));
    }
}
