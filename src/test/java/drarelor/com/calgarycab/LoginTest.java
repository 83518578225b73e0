/*
 * Robolectric tests of LoginActivity: setUp starts the server and builds a fresh activity for each
 * test, and login fills both fields and clicks the login button. A password that is only a space
 * marks the field and sends nothing. A wrong password shows the server's message and starts
 * nothing. The right password replaces the earlier stored login values, starts DashBoard and
 * finishes the activity.
 */
package drarelor.com.calgarycab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.Activity.LoginActivity;
import drarelor.com.calgarycab.Util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the login screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // setupActivity takes the activity through create, start and resume, so its views are
        // ready for login.
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    private void login(String user, String pass) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(pass);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void emptyFieldShowsErrorAndSendsNothing() throws Exception {
        // A password of a single space is treated as empty.
        login("owner", " ");
        assertEquals("This Field is Required..!", String.valueOf(((EditText) activity.findViewById(R.id.et_password)).getError()));
        // Only the empty field gets an error; the username keeps none.
        assertNull(((EditText) activity.findViewById(R.id.et_username)).getError());
        // A request would bring back the server's "Please enter username and password." popup.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestSupport.dialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        login("owner", "wrong");
        TestSupport.waitFor(() -> TestSupport.dialogText() != null);
        assertEquals("Invalid username or password.", TestSupport.dialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rightPasswordStoresPrefsAndOpensDashBoard() {
        SharedPreferences prefs = activity.getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        // apply writes these values before the login, and they stand for values an earlier user
        // left behind.
        prefs.edit().putInt("counter", 4).putString("acc_id", "7").apply(); // left by an earlier user
        login("supervisor", "super123");
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity can
        // still read it afterwards.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashBoard.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The earlier keys are gone, so a successful login rewrites the preferences instead of
        // adding to them.
        assertFalse(prefs.contains("counter"));
        assertFalse(prefs.contains("acc_id"));
        assertEquals("3", prefs.getString("uid", null));
        // Only the key's length is checked, because its value comes from the server.
        assertTrue(prefs.getString("key", "").length() > 10);
        assertEquals("5,9", prefs.getString(Config.U_TYPEID_SHARED_PREF, null));
        assertEquals("Sam Super", prefs.getString(Config.U_NAME_SHARED_PREF, null));
        assertEquals("https://rides.example/images/sam.png", prefs.getString(Config.U_IMAGE_SHARED_PREF, null));
    }
}
