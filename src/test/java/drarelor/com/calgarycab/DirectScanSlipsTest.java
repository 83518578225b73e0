/*
 * Robolectric tests of the direct scan slips screen, which DashBoard shows in its content frame
 * when opened from the drawer or with the "slip" or "barcodeslip" extra. Before each test the
 * server is started and the scanner user logs in. open builds the activity through a controller
 * kept in a field, and tearDown pauses that controller. The screen's root view is a
 * BelritraSDKBarcodePicker, and search types slip numbers into the search bar of its overlay. The
 * tests check the title, the search hint and the camera request. They also check that a typed slip
 * is saved once and then refused, and that a camera frame the engine locates but does not decode
 * posts nothing.
 */
package drarelor.com.calgarycab;

import static com.zenberix.scanditsdk.BelritraSDKBarcodePickerTest.child;
import static drarelor.com.calgarycab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenberix.scanditsdk.BelritraSDKBarcodePicker;
import com.zenberix.scanditsdk.BelritraSDKBarcodePickerTest;
import com.zenberix.scanditsdk.internal.Code;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKSearchBar;

import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.Fragements.DirectScanSlipsFragement;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J17: direct scan slips, opened from the drawer or by DashBoard's extras. */
@RunWith(RobolectricTestRunner.class)
public class DirectScanSlipsTest {
    /**
     * open sets this controller and tearDown pauses it, so tearDown needs open to have run first.
     */
    ActivityController<DashBoard> controller;
    /**
     * open sets this field, and current reads it.
     */
    DashBoard dash;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.loginAs("scanner", "scan123");
    }

    @After
    public void tearDown() throws Exception {
        controller.pause(); // the screen stops scanning and the camera closes
        BelritraSDKBarcodePickerTest.sync();
    }

    private Fragment current() {
        // Returns whichever fragment occupies content_frame, which is where the scan screen is
        // placed.
        return dash.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens DashBoard with the extra (null: from the drawer) and waits for the scan screen. */
    private BelritraSDKBarcodePicker open(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashBoard.class);
        // Only the key varies between calls; every extra carries the value "1".
        if (extra != null) intent.putExtra(extra, "1");
        // setup takes the activity through create, start, postCreate, resume and making it
        // visible.
        controller = Robolectric.buildActivity(DashBoard.class, intent).setup();
        dash = controller.get();
        if (extra == null) {
            NavigationView nav = (NavigationView) dash.findViewById(R.id.nav_view);
            // The scanner user must see the drawer entry, or the test fails before it selects it.
            assertTrue(nav.getMenu().findItem(R.id.nav_direct_scan_slip).isVisible());
            dash.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_direct_scan_slip));
        }
        // The fragment has to be both of the scan type and resumed before its view is used.
        waitFor(() -> current() instanceof DirectScanSlipsFragement && current().isResumed());
        // The cast relies on the fragment's root view being the picker.
        return (BelritraSDKBarcodePicker) current().getView();
    }

    private void search(BelritraSDKBarcodePicker picker, String slipno) {
        // The search bar's first child is taken as the EditText and its second child as the button
        // that submits the text.
        BelritraSDKSearchBar bar = child((ViewGroup) picker.getOverlayView(), BelritraSDKSearchBar.class);
        ((EditText) bar.getChildAt(0)).setText(slipno);
        bar.getChildAt(1).performClick();
    }

    @Test
    public void opensFromDrawerAndEachExtraAndAsksForCamera() throws Exception {
        // The three passes cover the drawer and both extras, and tearDown runs at the end of each
        // pass so that every screen is closed before the next DashBoard is built.
        for (String extra : new String[]{null, "slip", "barcodeslip"}) {
            BelritraSDKBarcodePicker picker = open(extra);
            assertEquals("Direct Scan Slips", dash.getSupportActionBar().getTitle());
            assertEquals("Slip number", ((EditText) child((ViewGroup) picker.getOverlayView(), BelritraSDKSearchBar.class).getChildAt(0)).getHint().toString());
            // No camera is given in this test, so each opening must request the CAMERA permission.
            assertTrue(Arrays.asList(shadowOf(dash).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
            if (extra == null) {
                // The screenshot is taken once, after layout has given the picker a nonzero width.
                waitFor(() -> picker.getWidth() > 0);
                TestSupport.screenshot(dash, "direct-scan-slips");
            }
            tearDown();
        }
    }

    @Test
    public void typedSlipIsRecordedOnceThenRefused() throws Exception {
        BelritraSDKBarcodePickerTest.giveCamera();
        BelritraSDKBarcodePicker picker = open(null);
        search(picker, "SL-2001");
        // The first search of a slip number brings the "saved" dialog.
        waitFor(() -> "Slip SL-2001 saved.".equals(TestSupport.dialogText()));
        search(picker, "SL-2001");
        // Searching the same number again is refused with the "already scanned" message.
        waitFor(() -> "Slip SL-2001 is already scanned.".equals(TestSupport.dialogText()));
    }

    @Test
    public void cameraCodeReachesEngineButUnlicensedNothingIsPosted() throws Exception {
        BelritraSDKBarcodePickerTest.giveCamera();
        BelritraSDKBarcodePicker picker = open(null);
        // The QR frame reaches the engine, which reports the code as located with high confidence
        // but not decoded.
        Code code = BelritraSDKBarcodePickerTest.sendFrame(BelritraSDKBarcodePickerTest.qrFrame("SL-3001"));
        assertEquals(Code.Hint.LOCATED_WITH_HIGH_CONFIDENCE, code.getHint());
        assertFalse(code.isDecoded());
        // This waits about one second of wall-clock time so that any post from the scan would have
        // finished.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // Had the scan posted SL-3001, the server would now refuse it as already scanned.
        search(picker, "SL-3001");
        // A "saved" reply here shows that the camera frame posted nothing for this slip.
        waitFor(() -> "Slip SL-3001 saved.".equals(TestSupport.dialogText()));
    }
}
