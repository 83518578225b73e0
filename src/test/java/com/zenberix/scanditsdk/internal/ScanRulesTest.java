/*
 * Robolectric tests that pin down the scanning internals' rules. They cover how a Code is built
 * from engine JSON and scored, and how ScanSession picks its best new code and uses its duplicate
 * and caching windows. They also cover how the diagnostics singleton replaces values and appends
 * events, how LocationHub weighs newer fixes against accuracy and restarts updates, and how a
 * device profile trims focus modes. The diagnostics and LocationHub singletons outlive a single
 * test, so their tests reset them before use.
 */
package com.zenberix.scanditsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;

import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbFocusUtils;
import com.zenberix.scanditsdk.internal.location.LocationHub;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    /**
     * Builds a Code with fixed geometry and the given hint; a null data leaves out both data and
     * symbology, so code("A", 0) yields ...,"hint":0,"data":"A","symbology":"qr"} while code(null,
     * 5) stays undecoded.
     */
    static Code code(String data, int hint) throws JSONException {
        return Code.createFromJSON("{\"center_x\":10,\"center_y\":20,\"size_x\":30,\"size_y\":40,\"angle\":0.5,\"hint\":"
                + hint + (data == null ? "" : ",\"data\":\"" + data + "\",\"symbology\":\"qr\"") + "}");
    }

    @Test
    public void codeFromJsonHintsAndScores() throws Exception {
        // Indexed by hint, so hint 4 must score 1 and hint 5 must score 2; the later session
        // checks lean on this ordering.
        int[] scores = {5, 4, 3, 0, 1, 2, 0, 0}; // engine hints 0..7; 3 and 7 are unknown
        for (int hint = 0; hint < scores.length; hint++) assertEquals("hint " + hint, scores[hint], code(null, hint).getScore());
        assertEquals(Code.Hint.UNKNOWN, code(null, 3).getHint());

        Code located = code(null, 5);
        assertFalse(located.isDecoded());
        assertTrue(located.hasAccurateLocation());
        assertEquals(10, located.getCenter().x);
        assertEquals(40, located.getSize().y);
        assertEquals(0.5, located.getAngle(), 1e-6);
        // Data alone, without a symbology, still leaves the code undecoded.
        assertFalse(Code.createFromJSON("{\"center_x\":1,\"center_y\":1,\"size_x\":1,\"size_y\":1,\"angle\":0,\"hint\":0,\"data\":\"x\"}").isDecoded());
        try {
            // Geometry without a hint is refused with a JSONException rather than given a default
            // hint.
            Code.createFromJSON("{\"center_x\":1,\"center_y\":1,\"size_x\":1,\"size_y\":1,\"angle\":0}");
            fail("a code without hint must be refused");
        } catch (JSONException expected) {
        }

        // The best new code has the highest score; the first wins a tie; score 0 is never picked.
        ScanSession session = new ScanSession(-1);
        Code low = code(null, 4), high = code(null, 5), tie = code(null, 5);
        // Scores here are 1, 2, 2 and 0, so high and tie share the top score and high wins by
        // coming first.
        session.update(Arrays.asList(low, high, tie, code(null, 3)));
        assertSame(high, session.getBestNewCode());
        // Hints 3 and 6 both score 0, so nothing qualifies as best.
        session.update(Arrays.asList(code(null, 3), code(null, 6)));
        assertNull(session.getBestNewCode());
    }

    @Test
    public void sessionDuplicateFilterAndCaching() throws Exception {
        ScanSession session = new ScanSession(-1);
        // A decoded code whose data was seen less than 300 ms earlier is not reported as new.
        session.setCodeDuplicateFilter(300);
        session.update(Arrays.asList(code("A", 0), code(null, 5)));
        assertEquals(2, session.getNewCodes().size()); // undecoded codes are always new
        assertEquals(1, session.getNewlyDecodedCodes().size());
        session.update(Arrays.asList(code("A", 0), code("B", 0)));
        assertEquals("B", session.getNewlyDecodedCodes().get(0).getData());
        // B is first seen now and A repeats within the window, so one new code is left.
        assertEquals(1, session.getNewCodes().size()); // A again within 300 ms is a duplicate

        // 350 ms is past the 300 ms window, so the repeat of A counts as new again.
        Thread.sleep(350);
        session.update(Collections.singletonList(code("A", 0)));
        assertTrue(session.hasNewlyDecodedCodes()); // past the filter A is new again
        assertEquals(3, session.getAllCodes().size()); // -1: the cache keeps every code

        session.setCodeDuplicateFilter(-1);
        // Waiting past the old 300 ms window shows that the -1 setting alone keeps B from being
        // new.
        Thread.sleep(350);
        session.update(Collections.singletonList(code("B", 0)));
        assertFalse(session.hasNewlyDecodedCodes()); // -1: never new again

        // With a 100 ms cache the 150 ms wait expires every earlier code, leaving only this B in
        // getAllCodes.
        session.setCodeCachingDuration(100);
        Thread.sleep(150);
        session.update(Collections.singletonList(code("B", 0)));
        assertTrue(session.hasNewlyDecodedCodes()); // expired codes no longer block it
        assertEquals(1, session.getAllCodes().size());
    }

    @Test
    public void diagnosticsReplaceValuesAndAppendEvents() throws Exception {
        BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
        // The singleton keeps content from earlier tests, so it is emptied before counting.
        diagnostics.clean();
        // One-element array so the listener lambda can increment a captured counter.
        int[] notified = {0};
        diagnostics.setOnNewEventListener(() -> notified[0]++);
        try {
            diagnostics.addValue("camera", "back");
            diagnostics.addValue("camera", 2);
            diagnostics.addEvent("events", "start");
            diagnostics.addEvent("events", "stop");
            diagnostics.addValue("sizes", new int[]{640, 480});
            diagnostics.addEvent("torch", "on");
            JSONObject root = new JSONObject(diagnostics.getPlaintext());
            // The second addValue under "camera" replaced the first, so the string "back" is gone.
            assertEquals(2, root.getJSONObject("camera").getInt("value"));
            assertEquals("stop", root.getJSONArray("events").getJSONObject(1).getString("value"));
            // An array value is stored under a "content" key rather than "value".
            assertEquals(480, root.getJSONObject("sizes").getJSONArray("content").getInt(1));
            diagnostics.addEvent("camera", "closed"); // a value id turns into an event list
            assertEquals("closed", new JSONObject(diagnostics.getPlaintext()).getJSONArray("camera").getJSONObject(0).getString("value"));
            // Seven add calls happened (three addValue, four addEvent), one notification each.
            assertEquals(7, notified[0]);

            diagnostics.clean();
            assertEquals("{}", diagnostics.getPlaintext());
            // clean empties the store without notifying the listener.
            assertEquals(7, notified[0]);
        } finally {
            // Removed so later tests do not call into this test's counter.
            diagnostics.setOnNewEventListener(null);
        }
    }

    /**
     * Sets only provider, time and accuracy; time is what the assertions read back to tell fixes
     * apart.
     */
    static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void locationHubTakesNewerFixUnlessMuchLessAccurate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Drops the cached singleton so a hub left by another test, with its cached fixes, is not
        // reused.
        ReflectionHelpers.setStaticField(LocationHub.class, "sInstance", null);
        LocationHub hub = LocationHub.getInstance();

        Location gps = fix(LocationManager.GPS_PROVIDER, 1000, 10);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        // Between 90 m worse (rejected) and 30 m worse (accepted) lies the accuracy margin within
        // which a newer fix still wins.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 2000, 100));
        assertEquals(1000, hub.getLastKnownLocation(app).getTime()); // newer but 90 m worse
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 2000, 40));
        assertEquals(2000, hub.getLastKnownLocation(app).getTime()); // newer, 30 m worse counts as equal
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 500, 5));
        assertEquals(1000, hub.getLastKnownLocation(app).getTime()); // older
    }

    @Test
    public void locationHubAsksForUpdatesAgainAfterFindingNoProvider() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        ShadowLocationManager locations = shadowOf(manager);
        // Every provider is disabled first so GPS is the only one the hub can find.
        for (String provider : manager.getAllProviders()) locations.setProviderEnabled(provider, false);
        String gps = LocationManager.GPS_PROVIDER;
        locations.setProviderEnabled(gps, true);
        locations.setLastKnownLocation(gps, fix(gps, 1000, 10));
        ReflectionHelpers.setStaticField(LocationHub.class, "sInstance", null);
        LocationHub hub = LocationHub.getInstance();
        // The wall clock runs on here: six minutes pass by moving the hub's last update back.
        Runnable sixMinutesPass = () -> ReflectionHelpers.setField(hub, "mLastUpdate",
                (long) ReflectionHelpers.getField(hub, "mLastUpdate") - 6 * 60 * 1000);

        // First start registers the hub for location updates.
        hub.start(app);
        hub.onLocationChanged(fix(gps, 2000, 10)); // a good fix ends the session, the fix stays cached
        assertFalse(locations.getLocationUpdateListeners().contains(hub));
        // Makes the last update look six minutes old so the next start is not held back by a
        // recent fix.
        sixMinutesPass.run();
        locations.setProviderEnabled(gps, false);
        hub.start(app); // no provider: nothing to ask
        sixMinutesPass.run();
        locations.setProviderEnabled(gps, true);
        // With GPS back and the clock moved on again, start must register once more; the earlier
        // start that found no provider must not block this.
        hub.start(app);
        assertTrue(locations.getLocationUpdateListeners().contains(hub));
    }

    @Test
    public void profileDropsContinuousFocusOnlyForHtcOneX() {
        List<String> modes = Arrays.asList(Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        Application app = RuntimeEnvironment.getApplication();
        // A profile for any other model keeps every mode, in order.
        assertEquals(modes, SbFocusUtils.curateSupportedFocusModes(modes, SbDeviceProfile.create(app, "Pixel 7")));
        // For this model both continuous modes are removed and only auto is kept.
        assertEquals(Collections.singletonList(Camera.Parameters.FOCUS_MODE_AUTO),
                SbFocusUtils.curateSupportedFocusModes(modes, SbDeviceProfile.create(app, "HTC One X")));
    }
}
