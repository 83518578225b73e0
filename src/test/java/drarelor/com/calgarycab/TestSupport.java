package drarelor.com.calgarycab;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import drarelor.com.calgarycab.Util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import server.RideServer;

/** Shared steps of the screen tests: the server stand-in, a login, waiting for answers. */
public final class TestSupport {

    /**
     * Starts the server stand-in from its seed. Also pauses frames: DashBoard invalidates its menu
     * on every prepare, so frames run only as waitFor advances the clock.
     */
    public static void startServer() {
        RideServer.start();
        ShadowChoreographer.setPaused(true);
    }

    /** Logs in at the server stand-in and stores the "mylogin" prefs as LoginActivity does. */
    public static void loginAs(String user, String pass) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://rides.example/service/login/").openConnection();
        c.setDoOutput(true);
        String body = "action=login&username=" + URLEncoder.encode(user, "UTF-8")
                + "&password=" + URLEncoder.encode(pass, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String answer;
        try (InputStream in = c.getInputStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A failed login gives an empty array as result, so this throws a JSONException instead of
        // storing prefs.
        JSONObject result = new JSONObject(answer).getJSONObject("result");
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the prefs are in place before the activity is built.
        context.getSharedPreferences("mylogin", Context.MODE_PRIVATE).edit()
                .putString("uid", result.getString("uid"))
                .putString("key", result.getString("key"))
                .putString(Config.U_TYPEID_SHARED_PREF, result.getString("utypeid"))
                .putString(Config.U_NAME_SHARED_PREF, result.getString("name"))
                .putString(Config.U_IMAGE_SHARED_PREF, result.getString("image"))
                .commit();
    }

    /** Runs the main looper, 20 ms of its clock at a time, until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The clock moves before the first check, so even a condition that is already true
            // costs one 20 ms step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                // A real sleep gives the server threads time to answer, because idleFor advances
                // only the looper clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps waiting until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met within 20 s");
    }

    /** The message of the latest AlertDialog, or null when none was shown. */
    public static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog with a null message gives "null", not null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Writes a PNG of the activity's window to target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Throws if the window has not been laid out, because a width or height of 0 is refused.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is ignored; an existing folder is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
