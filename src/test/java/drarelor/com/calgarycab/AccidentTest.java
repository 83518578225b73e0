/*
 * End-to-end Robolectric tests of the accident flows inside DashBoard, run against the local
 * RideServer that setUp starts and logs into as a supervisor. Helpers find the fragment in
 * content_frame and its views, open the accident list through the navigation handler, and tap rows
 * by accident id. Other helpers open the supervisor form with its primary-event list and answer
 * the form's camera intent with a rotated JPEG. Server replies arrive asynchronously, so each step
 * waits with waitFor until the expected fragment or view state appears. Two tests destroy the
 * dashboard before a pending answer runs, to check that the late answer is handled without showing
 * anything.
 */
package drarelor.com.calgarycab;

import static drarelor.com.calgarycab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import drarelor.com.calgarycab.Activity.Accident_Primary_Event_Activity;
import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.Adapter.AccidentDetailsAdapter;
import drarelor.com.calgarycab.Adapter.Accident_Primary_Event_Adapter;
import drarelor.com.calgarycab.Fragements.AccidentDetailFragement;
import drarelor.com.calgarycab.Fragements.SupervisorDetailFragement;
import drarelor.com.calgarycab.Fragements.SupervisorForm;
import drarelor.com.calgarycab.Util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.RideServer;

/** J12-J15: accident list, supervisor form (and its back key), supervisor detail, primary events. */
@RunWith(RobolectricTestRunner.class)
public class AccidentTest {

    /**
     * Kept so tests can drive the activity through pause, stop and destroy; dash is the live
     * activity it created.
     */
    ActivityController<DashBoard> controller;
    DashBoard dash;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.loginAs("supervisor", "super123");
    }

    /**
     * All view lookups go through whichever fragment currently fills content_frame, so they follow
     * navigation and must be repeated after it.
     */
    private Fragment current() {
        return dash.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) view(id)).setText(value);
    }

    /** Opens the accident list from the drawer and waits for its rows. */
    private RecyclerView openList() {
        openDashBoard();
        return showList();
    }

    private void openDashBoard() {
        // setup() runs create, start and resume, leaving the activity visible.
        controller = Robolectric.buildActivity(DashBoard.class).setup();
        dash = controller.get();
    }

    /** Pulls the list to refresh; the reload starts 200 ms later. */
    private void refresh() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(R.id.swiperefreshrecycler);
        // Calls the listener held in the layout's private mListener field directly, then advances
        // the main looper 200 ms so the delayed reload actually starts.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The accident with this index in the server stand-in's data. */
    private static JSONObject serverAccident(int index) throws Exception {
        // Reads RideServer's static data object; changing it changes what the server answers on
        // the next request.
        JSONObject db = ReflectionHelpers.getStaticField(RideServer.class, "db");
        return db.getJSONArray("accidents").getJSONObject(index);
    }

    private RecyclerView showList() {
        selectList();
        return listShown();
    }

    private void selectList() {
        NavigationView nav = (NavigationView) dash.findViewById(R.id.nav_view);
        // Invokes the activity's drawer handler with the accident menu item instead of opening the
        // drawer.
        dash.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_accident_detail));
    }

    private RecyclerView listShown() {
        // At least one laid-out row means the server answer has arrived and been bound.
        waitFor(() -> current() instanceof AccidentDetailFragement
                && ((RecyclerView) view(R.id.recycler_View)).getChildCount() > 0);
        return (RecyclerView) view(R.id.recycler_View);
    }

    /** Taps the name button of the accident with this id (seed: "1" open, "2" complete). */
    private void tapAccident(RecyclerView list, String accId) {
        AccidentDetailsAdapter adapter = (AccidentDetailsAdapter) list.getAdapter();
        // Child i is taken as adapter position i, so the wanted row must be among the children
        // laid out from position 0.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getAcc_id().equals(accId)) {
                list.getChildAt(i).findViewById(R.id.button_accident_list).performClick();
                return;
            }
        }
        throw new AssertionError("no accident " + accId);
    }

    /** Opens the form of the open accident and waits for the primary events. */
    private RecyclerView openForm() {
        tapAccident(openList(), "1");
        // The event adapter must be attached before the events button is tapped.
        waitFor(() -> current() instanceof SupervisorForm
                && ((RecyclerView) view(R.id.rv_primary_event)).getAdapter() != null);
        view(R.id.btn_primary_event).performClick();
        RecyclerView events = (RecyclerView) view(R.id.rv_primary_event);
        waitFor(() -> events.getChildCount() > 0);
        return events;
    }

    /** Taps the row of the named event. */
    private void toggle(RecyclerView events, String name) {
        Accident_Primary_Event_Adapter adapter = (Accident_Primary_Event_Adapter) events.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getEventname().equals(name)) {
                // Scrolling makes the row get a view holder; the wait covers the layout pass that
                // binds it.
                events.scrollToPosition(i);
                final int pos = i;
                waitFor(() -> events.findViewHolderForAdapterPosition(pos) != null);
                events.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_chckmark).performClick();
                return;
            }
        }
        throw new AssertionError("no event " + name);
    }

    /**
     * Stands in for the camera app: the form's capture intent is answered by writing a 200x100
     * JPEG (left half red, right half blue) turned by EXIF "rotate 90" to its output file.
     */
    private File takePhoto() throws Exception {
        // Both permissions are granted before the tap so the form can go on to launch the capture
        // intent.
        shadowOf(dash.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(R.id.btn_photo).performClick();
        // The capture request is taken from the shadow instead of reaching a camera app.
        Intent camera = shadowOf(dash).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writing to the EXTRA_OUTPUT path puts the picture where the form expects to read it.
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap shot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Fills x 100..200, the right half, so the left half stays red.
        new Canvas(shot).drawRect(100, 0, 200, 100, blue);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        }
        ExifInterface exif = new ExifInterface(out.getPath());
        // Only the EXIF tag says "rotate 90"; the pixels stay 200x100, so an upright result proves
        // the app applied the rotation itself.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // RESULT_OK with no data, since the image travels through the output file.
        shadowOf(dash).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> view(R.id.myviewpager).getVisibility() == View.VISIBLE);
        return out;
    }

    /** The shot upright: 90 degrees clockwise, so it stands tall with the red half on top. */
    private static void assertUpright(Drawable drawable) {
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        // A rotated 200x100 shot is 100x200, so height must exceed width.
        assertTrue(b.getHeight() > b.getWidth());
        // Turning clockwise moves the left (red) half to the top, so a point a quarter down is red
        // and one three quarters down is blue; 200 leaves room for JPEG colour loss.
        assertTrue(Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() / 4)) > 200);
        assertTrue(Color.blue(b.getPixel(b.getWidth() / 2, b.getHeight() * 3 / 4)) > 200);
    }

    @Test
    public void listOpensDetailOfCompleteAndFormOfOpenAccident() {
        RecyclerView list = openList();
        assertEquals("Accident Detail", dash.getSupportActionBar().getTitle());
        // The seed holds two accidents for this supervisor.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Dan Driver", ((TextView) row.findViewById(R.id.button_accident_list)).getText().toString());
        assertEquals("Macleod Trail & 34 Ave SE", ((TextView) row.findViewById(R.id.location)).getText().toString());
        // Pull to refresh loads the list again.
        RecyclerView.Adapter before = list.getAdapter();
        refresh();
        waitFor(() -> list.getAdapter() != before && list.getChildCount() == 2);
        // Accident "2" is complete, so it opens the read-only detail with its report.
        tapAccident(list, "2");
        waitFor(() -> current() instanceof SupervisorDetailFragement && text(R.id.tv_report).length() > 0);
        // The list has to be shown again first, since the old RecyclerView belongs to the replaced
        // fragment.
        tapAccident(showList(), "1");
        waitFor(() -> current() instanceof SupervisorForm);
        assertEquals("Supervisor Form", dash.getSupportActionBar().getTitle());
    }

    @Test
    public void reboundRowKeepsItsNameAndOpensItsAccident() {
        RecyclerView list = openList();
        ListsTest.assertOwnNames(list, R.id.button_accident_list, "Dan Driver", "Raj Patel");
        tapAccident(list, "2");
        waitFor(() -> current() instanceof SupervisorDetailFragement);
    }

    @Test
    public void userWithoutAccidentsSeesServerMessage() throws Exception {
        // Replaces setUp's supervisor login, so this user has no accidents at first.
        TestSupport.loginAs("agent", "agent123");
        dash = Robolectric.buildActivity(DashBoard.class).setup().get();
        selectList();
        waitFor(() -> current() instanceof AccidentDetailFragement && view(R.id.nohistory).getVisibility() == View.VISIBLE);
        assertEquals("No accident found", text(R.id.nohistory));
        // Then the agent is given accident 3 at the server: a pull to refresh shows the list.
        serverAccident(2).put("supervisor", "5");
        refresh();
        RecyclerView list = (RecyclerView) view(R.id.recycler_View);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view(R.id.nohistory).getVisibility());
    }

    @Test
    public void failedLoadClosesItsDialogAndIsDroppedOnceTheDashBoardIsGone() throws Exception {
        // With the server stopped the list request fails.
        RideServer.stop();
        openDashBoard();
        selectList();
        waitFor(() -> "Cannot connect to Internet...Please check your connection!".equals(ShadowToast.getTextOfLatestToast()));
        // The failure must not leave a progress dialog showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(View.GONE, view(R.id.ProgressBar01).getVisibility());
        // Opened again, the list fails after the user has closed the dashboard: nothing is shown.
        selectList();
        // Runs the fragment transaction now so the second request starts before the sleep.
        dash.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(1000);   // the request fails; its failure waits on the main looper meanwhile
        dash.onBackPressed();
        // The dashboard is destroyed before the main looper delivers the queued failure.
        controller.pause().stop().destroy();
        // Lets the queued failure run; the single toast shows it added no second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void emptySubmitShowsFieldErrors() {
        openForm();
        // Submitting with nothing filled in.
        view(R.id.btn_Submit).performClick();
        for (int id : new int[]{R.id.editText_location, R.id.editText_whether, R.id.editText_type,
                R.id.editText_vehicle, R.id.editText_how, R.id.et_Img}) {
            // Each required field, the image field included, carries the same error text.
            assertEquals("This Field is Required..!", String.valueOf(((EditText) view(id)).getError()));
        }
        // The image field is made visible so its error can be seen.
        assertEquals(View.VISIBLE, view(R.id.et_Img).getVisibility());
        assertEquals("Slip contains error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherEventShowsItsFieldWhichIsRequired() {
        RecyclerView events = openForm();
        assertEquals(View.GONE, view(R.id.editText_event_other).getVisibility());
        // Ticking this event shows its free-text field, which then becomes required.
        toggle(events, "Other/Specify");
        assertEquals(View.VISIBLE, view(R.id.editText_event_other).getVisibility());
        view(R.id.btn_Submit).performClick();
        assertEquals("This Field is Required..!", String.valueOf(((EditText) view(R.id.editText_event_other)).getError()));
        // Unticking hides the field again and leaves the events text empty.
        toggle(events, "Other/Specify");
        assertEquals(View.GONE, view(R.id.editText_event_other).getVisibility());
        assertEquals("", text(R.id.editText_events));
    }

    @Test
    public void photoIsTurnedUprightAndPaged() throws Exception {
        openForm();
        takePhoto();
        ViewPager pager = (ViewPager) view(R.id.myviewpager);
        // One photo makes one pager page, and the button changes to "Add More".
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Add More", text(R.id.btn_photo));
        // The first page's first child is the image the photo is shown in.
        ImageView shown = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertUpright(shown.getDrawable());
    }

    private void fillForm(RecyclerView events) {
        type(R.id.editText_location, "Elbow Drive");
        type(R.id.editText_whether, "Snow");
        type(R.id.editText_type, "Rear-end");
        type(R.id.editText_vehicle, "2");
        type(R.id.editText_how, "Slid on ice");
        ((Spinner) view(R.id.spinner_severity)).setSelection(1);
        toggle(events, "Rollover");
    }

    @Test
    public void submitStoresReportShownByDetail() throws Exception {
        RecyclerView events = openForm();
        fillForm(events);
        toggle(events, "Other/Specify");
        type(R.id.editText_event_other, "Deer");
        takePhoto();
        view(R.id.btn_Submit).performClick();
        waitFor(() -> current() instanceof AccidentDetailFragement);
        // The server's answer pops up (under the list's "Please Wait.." dialog).
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "Accident report submitted successfully.".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        RecyclerView list = listShown();
        // Item 0 is accident "1", now marked complete by the submit.
        assertEquals("1", ((AccidentDetailsAdapter) list.getAdapter()).getItem(0).getIscomplete());
        tapAccident(list, "1");
        waitFor(() -> current() instanceof SupervisorDetailFragement && text(R.id.tv_report).length() > 0);
        String report = text(R.id.tv_report);
        // The report must contain each filled-in field; the Other/Specify text shows in
        // parentheses after its event name.
        for (String line : new String[]{"Occurred on: 2024-05-10", "Location: Elbow Drive", "Weather: Snow",
                "Accident type: Rear-end", "Total vehicles: 2", "Severity: Injury",
                "Primary events: Rollover, Other/Specify (Deer)", "How it happened: Slid on ice"}) {
            assertTrue(report, report.contains(line));
        }
        ViewGroup photos = (ViewGroup) view(R.id.ll_photos);
        // One photo taken, so one image in the report.
        assertEquals(1, photos.getChildCount());
        ImageView photo = (ImageView) photos.getChildAt(0);
        // The image loads asynchronously, so the test waits for its drawable.
        waitFor(() -> photo.getDrawable() != null);
        // The photo sent is the one ExifUtil turned upright (it carries no EXIF of its own).
        assertUpright(photo.getDrawable());
    }

    @Test
    public void submitAnsweredAfterTheDashBoardIsGoneIsDropped() throws Exception {
        RecyclerView events = openForm();
        fillForm(events);
        takePhoto();
        // Cleared so the final wait can only pass on this submit's answer.
        Config.MESSAGE_RESP = null;
        view(R.id.btn_Submit).performClick();
        // The server stores the report; its answer waits on the main looper, which does not run
        // until the user has closed the dashboard.
        for (int i = 0; !"1".equals(serverAccident(0).optString("iscomplete")); i++) {
            assertTrue(i < 1000);
            Thread.sleep(20);
        }
        // The dashboard is finished and destroyed before the queued answer can run on the main
        // looper.
        dash.finish();
        controller.pause().stop().destroy();
        // The answer still reaches Config.MESSAGE_RESP with the dashboard gone.
        waitFor(() -> "Accident report submitted successfully.".equals(Config.MESSAGE_RESP));
    }

    @Test
    public void resetClearsFieldsAndPhotos() throws Exception {
        openForm();
        type(R.id.editText_location, "Elbow Drive");
        type(R.id.editText_how, "Slid on ice");
        File shot = takePhoto();
        view(R.id.btn_Reset).performClick();
        // Reset deletes the photo file as well as clearing the form.
        assertFalse(shot.exists());
        assertEquals("", text(R.id.editText_location));
        assertEquals("", text(R.id.editText_how));
        assertEquals("Add Photos", text(R.id.btn_photo));
        assertEquals(View.GONE, view(R.id.myviewpager).getVisibility());
        // After reset the image is required again.
        view(R.id.btn_Submit).performClick();
        assertEquals("This Field is Required..!", String.valueOf(((EditText) view(R.id.et_Img)).getError()));
    }

    @Test
    public void backKeyReturnsToList() {
        openForm();
        // Both the down and up events are sent, as a real key press would.
        dash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        listShown();
        // Back on the form returns to the list instead of finishing the activity.
        assertFalse(dash.isFinishing());
    }

    @Test
    public void primaryEventActivityListsEventsAndSavesToggles() {
        Context app = RuntimeEnvironment.getApplication();
        // A saved "[2]" under "primary event" in the "mylogin" preferences preselects event 2.
        app.getSharedPreferences("mylogin", 0).edit().putString("primary event", "[2]").commit();
        Accident_Primary_Event_Activity activity = Robolectric.buildActivity(Accident_Primary_Event_Activity.class,
                new Intent(app, Accident_Primary_Event_Activity.class)).setup().get();
        RecyclerView events = (RecyclerView) activity.findViewById(R.id.rv_primary_event);
        // Six rows once all six seed events are bound.
        waitFor(() -> events.getChildCount() == 6);
        // Seed events 1..6 in order; the saved "2" shows ticked.
        assertEquals("checked", events.getChildAt(1).findViewById(R.id.ll_chckmark).getTag());
        assertEquals("unchecked", events.getChildAt(0).findViewById(R.id.ll_chckmark).getTag());
        // Ticking event 1 and unticking event 2 must save exactly "[1]".
        events.getChildAt(0).findViewById(R.id.ll_chckmark).performClick();
        events.getChildAt(1).findViewById(R.id.ll_chckmark).performClick();
        assertEquals("[1]", app.getSharedPreferences("mylogin", 0).getString("primary event", null));
        // The choose button closes the activity.
        activity.findViewById(R.id.btn_choose).performClick();
        assertTrue(activity.isFinishing());
    }
}
