/*
 * Stand-in for the company's server (rides.example, taxidispatch.example, taxi-portal.example,
 * taxi-service.example, taxi-dispatch.example, fleet.example), which cannot be reached from here.
 *
 * HTTPS on port 443 of the address that the hosts setting gives rides.example: stubs/hosts (given
 * to the JVM as jdk.net.hosts.file) maps all six hosts to 127.0.0.1, and the key pair that the
 * build makes with keytool sits beside the trust store (javax.net.ssl.trustStore) as
 * server-key.jks. The data comes from stubs/server/seed.json; the server does the real work on it: passwords and session keys are checked, lists
 * are filtered per user, and what is posted is stored and shows in later answers. Requests are
 * Volley form posts (UTF-8); every answer is {"status":1|0,"message":"...","result":...}.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RideServer {

    private static final String BASE = "https://rides.example/";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String[] PAGES = {"availabledrivers", "availablecabs", "driverbehaviour", "accident"};
    private static final String[] ACCIDENT_KEYS =
            {"id", "name", "date", "location", "acctype", "taxipassenger", "reliefcab", "comment", "iscomplete"};
    private static final String[] SEVERITY = {"", "Fatal", "Injury", "Property"};

    /** Path (without a trailing "/" or "/index.php") to the actions it answers. */
    private static final Map<String, List<String>> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("/service/login", List.of("login"));
        ACTIONS.put("/service/notification", List.of("notificationlist", "notificationreply"));
        ACTIONS.put("/service/notificationcounter", List.of("totalnotificationcounter", "clearnotificationcounter"));
        ACTIONS.put("/service/accident", List.of("getevent", "viewaccident", "accidentrequest", "accidentdetail"));
        ACTIONS.put("/service/behaviour", List.of("viewbehaviour", "history", "addcomment"));
        ACTIONS.put("/service/driver", List.of("availabledrivers", "cabneeded"));
        ACTIONS.put("/service/cab", List.of("availablecabs", "cablist", "driverneeded"));
        ACTIONS.put("/service/person", List.of("personlist"));
        ACTIONS.put("/service/slip", List.of("scanslip"));
    }

    private static HttpsServer server;
    private static JSONObject db;
    /** Session key -> user id. Kept across reloads: a key stays good until the JVM ends. */
    private static final Map<String, String> sessions = new HashMap<>();
    /** Photos posted with accident reports, by file name under /images/. */
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static byte[] placeholder;

    private RideServer() {
    }

    /** Starts the server once per JVM and, on every call, puts the seed data back in place. */
    public static synchronized void start() {
        try {
            File seed = new File("stubs/server/seed.json");
            db = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            uploads.clear();
            if (server != null) return;

            String trust = System.getProperty("javax.net.ssl.trustStore", "target/server-trust.jks");
            File keyFile = new File(new File(trust).getAbsoluteFile().getParentFile(), "server-key.jks");
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keyFile)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("rides.example"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", RideServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "RideServer");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("RideServer could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] img;
                synchronized (RideServer.class) {
                    img = uploads.get(path.substring("/images/".length()));
                }
                if (img == null) img = placeholder();
                boolean jpeg = img.length > 1 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
                send(ex, 200, jpeg ? "image/jpeg" : "image/png", img);
                return;
            }
            String area = path.replaceAll("(/index\\.php)?/*$", "");
            if (!"POST".equals(ex.getRequestMethod()) || !ACTIONS.containsKey(area)) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer;
            synchronized (RideServer.class) {
                answer = answer(area, p).toString();
            }
            send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 48 * 48; i++) img.setRGB(i % 48, i / 48, 0x607d8b);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            placeholder = out.toByteArray();
        }
        return placeholder;
    }

    // ------------------------------------------------------------------ actions

    private static JSONObject answer(String area, Map<String, String> p) throws JSONException {
        String action = p.getOrDefault("action", "");
        if (!ACTIONS.get(area).contains(action)) return fail("Unknown action.");
        if (action.equals("login")) return login(p);

        String uid = p.getOrDefault("uid", "");
        JSONObject user = find("users", "id", uid);
        if (user == null || !uid.equals(sessions.get(p.getOrDefault("key", "")))) {
            return fail("Session expired. Please log in again.");
        }
        switch (action) {
            case "notificationlist": return notificationList(uid, p);
            case "notificationreply": return notificationReply(uid, p);
            case "totalnotificationcounter": return ok("Notification counts", counterList(uid));
            case "clearnotificationcounter": return clearCounter(uid, p);
            case "getevent": return ok("Primary events", db.getJSONArray("events"));
            case "viewaccident": return viewAccident(uid);
            case "accidentrequest": return accidentRequest(uid, p);
            case "accidentdetail": return accidentDetail(uid, p);
            case "viewbehaviour": return listOrFail(db.getJSONArray("behaviours"), b -> true, "No review found.");
            case "history": return listOrFail(db.getJSONArray("behaviours"),
                    b -> b.optString("personid").equals(p.getOrDefault("personid", "")), "No history found.");
            case "addcomment": return addComment(p);
            case "availabledrivers": return listOrFail(db.getJSONArray("availabledrivers"), d -> true, "No driver available.");
            case "cabneeded": return cabNeeded(user, p);
            case "availablecabs": return listOrFail(db.getJSONArray("availablecabs"), c -> true, "No cab available.");
            case "cablist": return cabList(uid);
            case "driverneeded": return driverNeeded(user, p);
            case "personlist": return listOrFail(db.getJSONArray("persons"), x -> true, "No person found.");
            case "scanslip": return scanSlip(p);
            default: return fail("Unknown action.");
        }
    }

    private static JSONObject login(Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("username", "").trim();
        String pass = p.getOrDefault("password", "");
        if (name.isEmpty() || pass.isEmpty()) return fail("Please enter username and password.");
        JSONObject user = find("users", "username", name);
        if (user == null || !user.getString("password").equals(pass)) return fail("Invalid username or password.");

        String key = new BigInteger(130, random).toString(32);
        sessions.put(key, user.getString("id"));
        String image = user.optString("image");
        return ok("Login successful.", new JSONObject()
                .put("uid", user.getString("id"))
                .put("key", key)
                .put("utypeid", user.getString("utypeid"))
                .put("name", user.getString("name"))
                .put("image", image.isEmpty() ? BASE : BASE + image));
    }

    private static JSONArray notices(String uid) throws JSONException {
        JSONObject all = db.getJSONObject("notices");
        if (!all.has(uid)) all.put(uid, new JSONArray());
        return all.getJSONArray(uid);
    }

    /** Optional filters: ntype (P, N, Q) and accepted (0, 1). */
    private static JSONObject notificationList(String uid, Map<String, String> p) throws JSONException {
        String ntype = p.getOrDefault("ntype", "");
        String accepted = p.getOrDefault("accepted", "");
        return listOrFail(notices(uid), n -> (ntype.isEmpty() || ntype.equals(n.optString("ntype")))
                && (accepted.isEmpty() || accepted.equals(n.optString("isaccepted"))), "No notification found.");
    }

    /** nid; isagree "1"/"0" answers a Q notice and is left out when a P notice is agreed to. */
    private static JSONObject notificationReply(String uid, Map<String, String> p) throws JSONException {
        JSONObject n = find(notices(uid), "id", p.getOrDefault("nid", ""));
        if (n == null) return fail("Notification not found.");
        if (n.optString("isaccepted").equals("1")) return fail("This notification is already answered.");
        String agree = p.getOrDefault("isagree", "");
        boolean question = n.optString("ntype").equals("Q");
        if (question && !agree.equals("1") && !agree.equals("0")) return fail("Please answer Yes or No.");
        n.put("isaccepted", "1");
        n.put("isagree", agree.isEmpty() ? JSONObject.NULL : agree);
        n.put("edate", now());
        return ok(question ? "Your answer is saved." : "Thank you for accepting the policy.", n);
    }

    private static JSONObject counters(String uid) throws JSONException {
        JSONObject all = db.getJSONObject("counters");
        if (!all.has(uid)) all.put(uid, new JSONObject());
        return all.getJSONObject(uid);
    }

    private static JSONArray counterList(String uid) throws JSONException {
        JSONArray list = new JSONArray();
        for (String page : PAGES) {
            list.put(new JSONObject().put("pagename", page).put("totalcount", String.valueOf(counters(uid).optInt(page))));
        }
        return list;
    }

    /** Answers with the user's counters after the change, as totalnotificationcounter does. */
    private static JSONObject clearCounter(String uid, Map<String, String> p) throws JSONException {
        String page = p.getOrDefault("pagename", "");
        if (!Arrays.asList(PAGES).contains(page)) return fail("Unknown page.");
        counters(uid).put(page, 0);
        return ok("Counter cleared.", counterList(uid));
    }

    /** Adds 1 to the page counter of every user whose type ids include the given type. */
    private static void raiseCounters(String type, String page) throws JSONException {
        JSONArray users = db.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (Arrays.asList(u.getString("utypeid").split("\\s*,\\s*")).contains(type)) {
                JSONObject c = counters(u.getString("id"));
                c.put(page, c.optInt(page) + 1);
            }
        }
    }

    private static JSONObject viewAccident(String uid) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = db.getJSONArray("accidents");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (!a.optString("supervisor").equals(uid)) continue;
            JSONObject row = new JSONObject();
            for (String k : ACCIDENT_KEYS) row.put(k, a.optString(k));
            list.put(row);
        }
        return list.length() == 0 ? fail("No accident found") : ok("Accidents", list);
    }

    /**
     * SupervisorForm's post: assaccid, occurdate, reportdate, location, weather, acctype,
     * totvehicle, totcollision (severity 1 Fatal, 2 Injury, 3 Property), descr, other_event,
     * eventid (ids joined by commas), accimage (data URIs joined by ",,").
     */
    private static JSONObject accidentRequest(String uid, Map<String, String> p) throws JSONException {
        JSONObject acc = assignedAccident(uid, p.getOrDefault("assaccid", ""));
        if (acc == null) return fail("Accident not found.");
        if (acc.optString("iscomplete").equals("1")) return fail("The report for this accident is already submitted.");

        StringBuilder missing = new StringBuilder();
        for (String k : new String[]{"location", "weather", "acctype", "totvehicle", "descr"}) {
            if (p.getOrDefault(k, "").trim().isEmpty()) missing.append(missing.length() == 0 ? "" : ", ").append(k);
        }
        if (missing.length() > 0) return fail("Please fill in: " + missing + ".");
        String severity = p.getOrDefault("totcollision", "");
        if (!severity.matches("[123]")) return fail("Please choose the severity.");

        JSONArray eventIds = new JSONArray();
        boolean other = false;
        for (String id : p.getOrDefault("eventid", "").split(",")) {
            id = id.trim();
            if (id.isEmpty() || id.equals("null")) continue;
            JSONObject event = find("events", "id", id);
            if (event == null) return fail("Unknown primary event: " + id);
            other |= event.getString("eventname").equals("Other/Specify");
            eventIds.put(id);
        }
        if (eventIds.length() == 0) return fail("Please choose the primary events.");
        if (other && p.getOrDefault("other_event", "").trim().isEmpty()) return fail("Please specify the other event.");

        Map<String, byte[]> photos = new HashMap<>();
        JSONArray names = new JSONArray();
        for (String uri : p.getOrDefault("accimage", "").split(",,")) {
            if (uri.trim().isEmpty()) continue;
            int comma = uri.indexOf(',');
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(uri.substring(comma + 1).trim());
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (!uri.startsWith("data:") || comma < 0 || bytes.length == 0) return fail("A photo could not be read.");
            boolean jpeg = (bytes[0] & 0xff) == 0xff;
            String name = "accident-" + acc.getString("id") + "-" + (names.length() + 1) + (jpeg ? ".jpg" : ".png");
            photos.put(name, bytes);
            names.put("images/" + name);
        }
        if (names.length() == 0) return fail("Please add at least one photo.");

        JSONObject report = new JSONObject();
        for (String k : new String[]{"occurdate", "reportdate", "location", "weather", "acctype", "totvehicle",
                "totcollision", "descr", "other_event"}) {
            report.put(k, p.getOrDefault(k, "").trim());
        }
        report.put("eventid", join(eventIds, ","));
        report.put("photos", names);
        uploads.putAll(photos);
        acc.put("report", report);
        acc.put("iscomplete", "1");
        return ok("Accident report submitted successfully.", new JSONObject().put("id", acc.getString("id")));
    }

    /**
     * accid -> the stored report as one object: id, name, date (of the accident), and the fields
     * as SupervisorForm posted them (occurdate, reportdate, location, weather, acctype, totvehicle,
     * totcollision, descr, other_event, eventid), plus "severity" (Fatal, Injury or Property),
     * "events" (event names joined by ", ") and "photos" (array of full image URLs).
     */
    private static JSONObject accidentDetail(String uid, Map<String, String> p) throws JSONException {
        JSONObject acc = assignedAccident(uid, p.getOrDefault("accid", ""));
        JSONObject report = acc == null ? null : acc.optJSONObject("report");
        if (report == null) return fail("No report found for this accident.");

        JSONObject detail = new JSONObject(report.toString());
        detail.put("id", acc.getString("id")).put("name", acc.optString("name")).put("date", acc.optString("date"));
        detail.put("severity", SEVERITY[Integer.parseInt(report.getString("totcollision"))]);
        JSONArray eventNames = new JSONArray();
        for (String id : report.getString("eventid").split(",")) {
            eventNames.put(find("events", "id", id).getString("eventname"));
        }
        detail.put("events", join(eventNames, ", "));
        JSONArray urls = new JSONArray();
        for (int i = 0; i < report.getJSONArray("photos").length(); i++) {
            urls.put(BASE + report.getJSONArray("photos").getString(i));
        }
        detail.put("photos", urls);
        return ok("Accident report", detail);
    }

    private static JSONObject assignedAccident(String uid, String id) throws JSONException {
        JSONObject acc = find("accidents", "id", id);
        return acc != null && acc.optString("supervisor").equals(uid) ? acc : null;
    }

    private static JSONObject addComment(Map<String, String> p) throws JSONException {
        JSONObject review = find("behaviours", "id", p.getOrDefault("behaviourid", ""));
        if (review == null) return fail("Review not found.");
        String comment = p.getOrDefault("comment", "").trim();
        if (comment.isEmpty()) return fail("Please enter a comment.");
        review.put("comment", comment);
        review.put("isreply", 1);
        return ok("Comment added successfully.", review);
    }

    /** area, availability, date, comment; the rest of the row comes from the poster's profile. */
    private static JSONObject cabNeeded(JSONObject user, Map<String, String> p) throws JSONException {
        String uid = user.getString("id");
        JSONObject row = new JSONObject()
                .put("id", uid)
                .put("name", user.getString("name"))
                .put("phoneno", user.optString("phone"))
                .put("area", p.getOrDefault("area", "").trim())
                .put("availability", p.getOrDefault("availability", "").trim())
                .put("date", p.getOrDefault("date", "").trim())
                .put("comment", p.getOrDefault("comment", "").trim())
                .put("experience", user.optString("experience"))
                .put("lastcab", user.optString("lastcab"));
        putFirst(db.getJSONArray("availabledrivers"), "id", row);
        raiseCounters("9", "availabledrivers");

        JSONArray open = new JSONArray();
        JSONArray cabs = db.getJSONArray("cabs");
        for (int i = 0; i < cabs.length(); i++) {
            if (cabs.getJSONObject(i).optString("driver").isEmpty()) {
                open.put(new JSONObject().put("cabno", cabs.getJSONObject(i).getString("cabno")));
            }
        }
        return ok("Your request is posted.", open);
    }

    private static JSONObject cabList(String uid) throws JSONException {
        JSONArray mine = new JSONArray();
        JSONArray cabs = db.getJSONArray("cabs");
        for (int i = 0; i < cabs.length(); i++) {
            if (cabs.getJSONObject(i).optString("owner").equals(uid)) {
                mine.put(new JSONObject().put("cabno", cabs.getJSONObject(i).getString("cabno")));
            }
        }
        return mine.length() == 0 ? fail("No cab found.") : ok("Your cabs", mine);
    }

    /** cabno (one of the poster's cabs), area, availability, date, comment. */
    private static JSONObject driverNeeded(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject cab = find("cabs", "cabno", p.getOrDefault("cabno", "").trim());
        if (cab == null || !cab.optString("owner").equals(user.getString("id"))) return fail("Please choose one of your cabs.");
        JSONObject row = new JSONObject()
                .put("cabno", cab.getString("cabno"))
                .put("name", user.getString("name"))
                .put("phoneno", user.optString("phone"))
                .put("area", p.getOrDefault("area", "").trim())
                .put("cabmodel", cab.optString("model"))
                .put("availability", p.getOrDefault("availability", "").trim())
                .put("date", p.getOrDefault("date", "").trim())
                .put("year", cab.optString("year"))
                .put("comment", p.getOrDefault("comment", "").trim());
        putFirst(db.getJSONArray("availablecabs"), "cabno", row);
        raiseCounters("10", "availablecabs");
        return ok("Your request is posted.", row);
    }

    private static JSONObject scanSlip(Map<String, String> p) throws JSONException {
        String slip = p.getOrDefault("slipno", "").trim();
        if (slip.isEmpty()) return fail("Please enter a slip number.");
        JSONArray slips = db.getJSONArray("slips");
        for (int i = 0; i < slips.length(); i++) {
            if (slips.getString(i).equals(slip)) return fail("Slip " + slip + " is already scanned.");
        }
        slips.put(slip);
        return ok("Slip " + slip + " saved.", new JSONObject().put("slipno", slip).put("date", now()));
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject ok(String message, Object result) throws JSONException {
        return new JSONObject().put("status", 1).put("message", message).put("result", result);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", 0).put("message", message).put("result", new JSONArray());
    }

    private static JSONObject listOrFail(JSONArray all, Predicate<JSONObject> keep, String none) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (keep.test(all.getJSONObject(i))) list.put(all.getJSONObject(i));
        }
        return list.length() == 0 ? fail(none) : ok("Success", list);
    }

    private static JSONObject find(String table, String key, String value) throws JSONException {
        return find(db.getJSONArray(table), key, value);
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    /** Puts the row at the top, replacing an earlier row with the same key value. */
    private static void putFirst(JSONArray rows, String key, JSONObject row) throws JSONException {
        JSONArray kept = new JSONArray().put(row);
        for (int i = 0; i < rows.length(); i++) {
            if (!rows.getJSONObject(i).optString(key).equals(row.optString(key))) kept.put(rows.get(i));
        }
        while (rows.length() > 0) rows.remove(rows.length() - 1);
        for (int i = 0; i < kept.length(); i++) rows.put(kept.get(i));
    }

    private static String join(JSONArray values, String separator) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length(); i++) sb.append(i == 0 ? "" : separator).append(values.getString(i));
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
