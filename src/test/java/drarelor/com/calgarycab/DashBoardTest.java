/*
 * Robolectric tests that drive DashBoard after a login made through TestSupport. The helper open
 * builds the activity and then idles the main looper. The other helpers reach the NavigationView
 * menu, the TextView action views of its items and plain TextViews, and select calls the
 * activity's own item listener. The tests check four things: which drawer entries each user sees,
 * the counters the server fills and how opening an entry clears its counter, what logout does, and
 * what the back key does with an open drawer, a back stack and the home screen.
 */
package drarelor.com.calgarycab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.Activity.LoginActivity;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2, J3, J18, J19 and DashBoard's back key (J20) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {

    @Before
    public void setUp() {
        // JUnit runs this before every test method, so it always runs ahead of the login that each
        // test body makes.
        TestSupport.startServer();
    }

    /**
     * Order matters here: the login must come first so the new activity finds the user's data, and
     * setupActivity then takes DashBoard through create, start and resume.
     */
    static DashBoard open(String user, String pass) throws Exception {
        TestSupport.loginAs(user, pass);
        DashBoard dash = Robolectric.setupActivity(DashBoard.class);
        // The activity can post work to the main looper, and this short idle lets it run before
        // the caller reads any views.
        frames(50);
        return dash;
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs every task that falls due
     * within that span; frames(50) runs whatever was posted with a delay of up to 50 ms.
     */
    static void frames(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Menu drawer(DashBoard dash) {
        // The cast requires nav_view to be a NavigationView.
        return ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * The listener is called directly instead of tapping a row in the drawer, and the 20 ms idle
     * lets the work it posts run.
     */
    static void select(DashBoard dash, int itemId) {
        dash.onNavigationItemSelected(drawer(dash).findItem(itemId));
        frames(20);
    }

    /**
     * Each item passed here must have a TextView as its action view, or the cast fails.
     */
    private static String counter(DashBoard dash, int itemId) {
        return ((TextView) drawer(dash).findItem(itemId).getActionView()).getText().toString();
    }

    /**
     * The failure message is the item's resource entry name, so a failing assertion names the menu
     * entry instead of a bare int id.
     */
    private static void assertShown(DashBoard dash, boolean shown, int... itemIds) {
        for (int id : itemIds) {
            assertEquals(dash.getResources().getResourceEntryName(id), shown, drawer(dash).findItem(id).isVisible());
        }
    }

    private static String text(DashBoard dash, int viewId) {
        return ((TextView) dash.findViewById(viewId)).getText().toString();
    }

    @Test
    public void drawerShowsEntriesOfTheUsersTypeIds() throws Exception {
        DashBoard owner = open("owner", "owner123");   // type id 9
        assertEquals("City Rides", ((Toolbar) owner.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Hi, Omar Owner", text(owner, R.id.textView_uname));
        assertEquals("Welcome, Omar Owner", text(owner, R.id.tv_welcome));
        assertShown(owner, true, R.id.nav_home, R.id.nav_available_drivers, R.id.nav_driver_needed, R.id.nav_policy, R.id.nav_logout);
        assertShown(owner, false, R.id.nav_available_cabs, R.id.nav_cab_needed, R.id.nav_driver_behaviour,
                R.id.nav_accident_detail, R.id.nav_person_list, R.id.nav_direct_scan_slip);

        // A second login in the same test opens a new dashboard, while the owner's activity stays
        // alive.
        DashBoard agent = open("agent", "agent123");   // type id 4
        assertEquals("Hi, Ann Agent", text(agent, R.id.textView_uname));
        assertShown(agent, true, R.id.nav_accident_detail, R.id.nav_driver_behaviour, R.id.nav_person_list, R.id.nav_policy);
        assertShown(agent, false, R.id.nav_home, R.id.nav_available_drivers, R.id.nav_available_cabs,
                R.id.nav_driver_needed, R.id.nav_cab_needed, R.id.nav_direct_scan_slip);
        ((DrawerLayout) agent.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, and the idle lets it settle before the screenshot.
        frames(50);
        TestSupport.screenshot(agent, "dashboard-drawer");
    }

    @Test
    public void countersComeFromTheServerAndClearOnOpening() throws Exception {
        final DashBoard dash = open("supervisor", "super123");
        // The counters arrive asynchronously, so the test waits for one of them first and then
        // reads the other two directly.
        TestSupport.waitFor(() -> counter(dash, R.id.nav_driver_behaviour).equals("2"));
        assertEquals("1", counter(dash, R.id.nav_available_drivers));
        assertEquals("1", counter(dash, R.id.nav_accident_detail));

        select(dash, R.id.nav_driver_behaviour);
        // An opened entry's counter becomes an empty string, not "0".
        assertEquals("", counter(dash, R.id.nav_driver_behaviour));
        // Waiting for the list's adapter lets the opening finish its work before a second
        // dashboard is built.
        TestSupport.waitFor(() -> ((RecyclerView) dash.findViewById(R.id.recycler_View)).getAdapter() != null);

        // Opened again, the dashboard shows what the server now holds.
        final DashBoard again = open("supervisor", "super123");
        // The new activity loads its counters again, so the test waits on a counter that stays
        // nonzero before it checks that the opened one is still empty.
        TestSupport.waitFor(() -> counter(again, R.id.nav_available_drivers).equals("1"));
        assertEquals("", counter(again, R.id.nav_driver_behaviour));
        assertEquals("1", counter(again, R.id.nav_accident_detail));
    }

    @Test
    public void logoutClearsPrefsAndOpensLogin() throws Exception {
        DashBoard dash = open("owner", "owner123");
        select(dash, R.id.nav_logout);
        // getAll() being empty means logout removed every key in the file, not only the login
        // keys.
        assertTrue(dash.getSharedPreferences("mylogin", Context.MODE_PRIVATE).getAll().isEmpty());
        // getNextStartedActivity removes the intent it returns from the shadow's queue of started
        // activities.
        assertEquals(LoginActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dash.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenFinishesOverABackStack() throws Exception {
        final DashBoard dash = open("owner", "owner123");
        final DrawerLayout drawerLayout = (DrawerLayout) dash.findViewById(R.id.drawer_layout);
        // openDrawer with animate set to false opens the drawer at once, while the back press that
        // follows closes it with an animation.
        drawerLayout.openDrawer(GravityCompat.START, false);
        dash.onBackPressed();
        // Robolectric draws nothing by itself; drawing the window moves the drawer's slide on.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        // Each check redraws the decor view onto the 400×800 bitmap until the drawer reports that
        // it is closed.
        TestSupport.waitFor(() -> {
            dash.getWindow().getDecorView().draw(canvas);
            return !drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        // The first back press only closes the drawer and leaves the activity running.
        assertFalse(dash.isFinishing());

        select(dash, R.id.nav_policy);
        // Selecting the policy entry puts exactly one entry on the fragment back stack.
        assertEquals(1, dash.getSupportFragmentManager().getBackStackEntryCount());
        // Even with that entry on the stack, back finishes the activity instead of only popping
        // the entry.
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    /**
     * The removal warning is suppressed because this test installs a SecurityManager, which newer
     * JDKs deprecate for removal.
     */
    @Test
    @SuppressWarnings("removal")
    public void backOnHomeFinishesAndExits() throws Exception {
        DashBoard dash = open("owner", "owner123");
        // System.exit(0) is turned into an exception so that it does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                // Runtime.exit checks a permission named "exitVM." followed by the status, so only
                // exit calls throw here and every other permission check passes.
                if (perm.getName().startsWith("exitVM")) throw new SecurityException(perm.getName());
            }
        });
        try {
            dash.onBackPressed();
            fail("System.exit was not called");
        } catch (SecurityException e) {
            // An exit status of 0 yields the message "exitVM.0".
            assertEquals("exitVM.0", e.getMessage());
        } finally {
            // The manager is removed in finally, so later tests run without it even when the
            // assertion fails.
            System.setSecurityManager(null);
        }
        // The exception stops onBackPressed at the exit call, so a finishing activity shows that
        // finish ran before System.exit.
        assertTrue(dash.isFinishing());
    }
}
