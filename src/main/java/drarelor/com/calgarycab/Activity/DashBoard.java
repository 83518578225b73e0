/*
 * Main screen holding a drawer menu and a content frame; the drawer items shown depend on the
 * comma-separated user type ids saved in the "mylogin" preferences, and each drawer choice puts a
 * fragment in the frame. onCreate builds the toolbar and drawer, shows the home fragment and reads
 * the saved values. It may then swap in the notifications or slip-scan fragment, and it sends two
 * POST requests on one shared Volley queue. The policy reply can open PolicyActivity, and the
 * counter reply writes per-page counts onto drawer items through setMenuCounter. Opening one of
 * the four counted pages changes the action and pagename fields and sends a counter request that
 * clears that page on the server, while the options menu badge shows the saved "counter"
 * preference.
 */
package drarelor.com.calgarycab.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import drarelor.com.calgarycab.Fragements.AccidentDetailFragement;
import drarelor.com.calgarycab.Fragements.AvailableCabsFragement;
import drarelor.com.calgarycab.Fragements.AvailableDriversFragement;
import drarelor.com.calgarycab.Fragements.CabNeeded;
import drarelor.com.calgarycab.Fragements.DirectScanSlipsFragement;
import drarelor.com.calgarycab.Fragements.DriverBehaviourFragement;
import drarelor.com.calgarycab.Fragements.DriverNeeded;
import drarelor.com.calgarycab.Fragements.Home;
import drarelor.com.calgarycab.Fragements.Logout;
import drarelor.com.calgarycab.Fragements.NotificationsFragment;
import drarelor.com.calgarycab.Fragements.PersonListFragement;
import drarelor.com.calgarycab.Fragements.PolicyFragment;
import drarelor.com.calgarycab.Notification.NotificationCountSetClass;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Config;
import drarelor.com.calgarycab.Util.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "tag";
    /**
     * Header profile image view; assigned only when a usable image address is stored.
     */
    ImageView imageView;
    /**
     * The "mylogin" preferences, kept so onPrepareOptionsMenu can reread the notification counter
     * each time the menu is prepared.
     */
    SharedPreferences sharedPreferences;
    /**
     * Drawer view; it is set before any request is sent, which setMenuCounter depends on when a
     * counter reply arrives.
     */
    NavigationView navigationView;
    /**
     * Saved user values read once in onCreate; resp_key and uid go with both requests, and utypeid
     * goes only with the policy request.
     */
    String uid, resp_key, utypeid, img, name, isOpen;
    /**
     * utypeid split on commas; entries are compared as exact strings and are not trimmed, so " 9"
     * does not match "9".
     */
    List<String> typeid;
    /**
     * Last value read from the "counter" preference; it decides the notifications screen in
     * onCreate and the badge in onPrepareOptionsMenu.
     */
    int count;
    /**
     * Options menu kept from onCreateOptionsMenu so updateOptionsMenu can redraw the badge; null
     * until the menu is first created.
     */
    private Menu mOptionsMenu;

    /**
     * Action posted by the counter request; it starts as the total-count action, and
     * displaySelectedScreen switches it to the clear action.
     */
    String action = "totalnotificationcounter";
    /**
     * Page whose counter is to be cleared; still empty when onCreate sends its first request.
     */
    String pagename = "";
    Map<String, String> params = new HashMap<>();
    /**
     * Shared queue, created by whichever request method runs first.
     */
    RequestQueue requestQueue;
    /**
     * Result array and current row of the latest counter reply; each reply overwrites them.
     */
    JSONArray jsonArray;
    JSONObject jsonObject;
    JSONObject jsonRow;

    /**
     * Order matters here: the drawer and navigation view must exist before home is shown and
     * before showAllowedItems or any counter reply touches menu items. The saved values must be
     * read before the requests are queued, because their params use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the platform rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("City Rides");
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();


        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

                // Any change in drawer state hides the soft keyboard, so it does not stay up over
                // the drawer.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(drawer.getWindowToken(), 0);
            }

        });


        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Home is committed first, with no back stack entry; running this before the saved values
        // are read is fine because the home case touches none of them.
        displaySelectedScreen(R.id.nav_home);
        navigationView.getMenu().getItem(0).setChecked(true);


        sharedPreferences = this.getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);
        utypeid = sharedPreferences.getString(Config.U_TYPEID_SHARED_PREF, null);
        img = sharedPreferences.getString(Config.U_IMAGE_SHARED_PREF, null);
        name = sharedPreferences.getString(Config.U_NAME_SHARED_PREF, null);
        count = sharedPreferences.getInt("counter", 0);
        isOpen = sharedPreferences.getString(Config.IS_OPEN, null);
        // The user type id is stored as a comma-separated list. For example, "5,9" becomes ["5",
        // "9"], and showAllowedItems checks membership in that list. The stored value must be
        // present, because split is called on it directly.
        typeid = Arrays.asList(utypeid.split(","));

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View navHeader = navigationView.getHeaderView(0);  // Get the header and set the image
        TextView textView_uname = (TextView) navHeader.findViewById(R.id.textView_uname);
        textView_uname.setText("Hi, " + name);

// Set profile image
        if (!img.equals("") && !img.equals("https://rides.example/")) {
            // Reached only when the stored image address is neither empty nor equal to the fixed
            // address it is compared with; otherwise the header keeps its layout image.
            // SIZE_ORIGINAL loads the picture at full size, and SOURCE caches the downloaded data
            // on disk.
            imageView = (ImageView) navHeader.findViewById(R.id.circleView);
            Glide.with(this).load(img).diskCacheStrategy(DiskCacheStrategy.SOURCE).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imageView);
        }

        // Must follow the split above, since it reads typeid.
        showAllowedItems();
        boolean notif = sharedPreferences.getBoolean("notif", false);
        // Notifications replace home only when a nonzero counter was saved, the notif flag is true
        // and the stored open flag is not "open", with no back stack entry. If the first two hold
        // and no open flag is stored, equals throws inside the try and home stays.
        try {
            if (count != 0 && notif && !isOpen.equals("open")) {
                Fragment fragment = new NotificationsFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A slip-scan launch places the slip fragment over whatever was committed above and adds a
        // back stack entry, which changes how onBackPressed behaves. If both extras are present,
        // two such fragments are committed in turn.
        if (getIntent().hasExtra("barcodeslip")) {
            DirectScanSlipsFragement fragement = new DirectScanSlipsFragement();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragement);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        if (getIntent().hasExtra("slip")) {
            DirectScanSlipsFragement fragement = new DirectScanSlipsFragement();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragement);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        // Both requests share one queue and may finish in either order; the counter request
        // carries the initial total action and an empty page name, because the home case left
        // those fields unchanged.
        callApiGetPolicy();
        callApiGetNotificationCount();
    }

    //Api for policy notice
    private void callApiGetPolicy() {
        // Posts a request for this user's policy notices; a status of 1 in the reply opens
        // PolicyActivity over the dashboard. Any other status, or a reply that fails to parse,
        // leaves the screen as it is.
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rides.example/service/notification/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            startActivity(new Intent(getApplicationContext(), PolicyActivity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Each Volley error class maps to one popup text, and the first matching
                    // branch wins; an error of any other type shows nothing.
                    if (error instanceof NetworkError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "Make sure network connection is ON.");
                    } else if (error instanceof ServerError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "The server could not be found. Please try again after some time!!");
                    } else if (error instanceof AuthFailureError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "Cannot connect to Internet...Please check your connection!");
                    } else if (error instanceof ParseError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "Parsing error! Please try again after some time!!");
                    } else if (error instanceof NoConnectionError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "Cannot connect to Internet...Please check your connection!");
                    } else if (error instanceof TimeoutError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "Connection TimeOut! Please check your internet connection.");
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Each request fills its own map, so the counter request, sent at the same
                    // time, cannot mix its keys into this one.
                    Map<String, String> params = new HashMap<>();
                    params.put("key", resp_key);
                    params.put("uid", uid);
                    params.put("utypeid", utypeid);
                    params.put("action", "notificationlist");
                    params.put("ntype", "P");
                    params.put("accepted", "0");
                    return params;
                }
            };
            // A first timeout of 120000 ms, up to 2 retries and the default backoff multiplier of
            // 1, so the timeout doubles on each try: 120 s, then 240 s, then 480 s, for at most
            // three attempts.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // One request queue, built from the application context, serves every request of
            // this screen; it is stopped at destroy.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Method to send request to api  GetNotificationCount
    private void callApiGetNotificationCount() {
        // The action and page name of this request, taken now; a later drawer choice changes
        // the fields but not what this request posts.
        final String action = this.action;
        final String pagename = this.pagename;

        // Posts the captured action and page name; each result row in the reply names a page and
        // its total count, which is shown on the matching drawer item. It runs from onCreate for
        // the totals and from displaySelectedScreen to clear one page.
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rides.example/service/notificationcounter/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                //Creating a json object of the response String
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                // A missing result array makes getJSONArray throw a JSONException,
                                // which is caught below and printed, so no counter changes.
                                if (status == 1) {
                                    jsonArray = jsonObject.getJSONArray("result");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            jsonRow = jsonArray.optJSONObject(i);
                                            // optString returns an empty string for a missing key.
                                            // Example: the row
                                            // {"pagename":"availablecabs","totalcount":"3"} shows
                                            // 3 on the cab item, and a total of "0" clears that
                                            // item's text.
                                            String totalcount = jsonRow.optString("totalcount");
                                            String page_name = jsonRow.optString("pagename");
                                            int total_count = Integer.parseInt(totalcount);

                                            // Any page name other than the three named ones, an
                                            // empty one included, updates the accident item.
                                            if (page_name.equals("availabledrivers"))                   //(available_drivers)
                                                setMenuCounter(R.id.nav_available_drivers, total_count);
                                            else if (page_name.equals("availablecabs"))                   //(available_cabs)
                                                setMenuCounter(R.id.nav_available_cabs, total_count);
                                            else if (page_name.equals("driverbehaviour"))                   //(driver_behaviour)
                                                setMenuCounter(R.id.nav_driver_behaviour, total_count);
                                            else                                                        //(accident)
                                                setMenuCounter(R.id.nav_accident_detail, total_count);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Same mapping from error type to popup text as in the policy request.
                    if (error instanceof NetworkError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "Make sure network connection is ON.");
                    } else if (error instanceof ServerError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "The server could not be found. Please try again after some time!!");
                    } else if (error instanceof AuthFailureError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "Cannot connect to Internet...Please check your connection!");
                    } else if (error instanceof ParseError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "Parsing error! Please try again after some time!!");
                    } else if (error instanceof NoConnectionError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "Cannot connect to Internet...Please check your connection!");
                    } else if (error instanceof TimeoutError) {
                        Utility.initErrorMessagePopupWindow(DashBoard.this, "Connection TimeOut! Please check your internet connection.");
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Volley calls getParams when it sends the request, not when it is queued, so
                    // action and pagename are the values copied when the request was queued.
                    Map<String, String> params = new HashMap<>();
                    params.put("key", resp_key);
                    params.put("uid", uid);
                    params.put("pagename", pagename);
                    params.put("action", action);
                    return params;
                }
            };

            // Same timeout and retry settings as the policy request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only makes items visible and never hides them, so the result is the union over all ids in
     * typeid. Example: ["5","9"] shows home, available drivers and driver needed for 9, plus
     * accident detail, driver behaviour and person list for 5. Items that no id reveals keep the
     * visibility they already had.
     */
    private void showAllowedItems() {

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();

        if (typeid.contains("9")) {
            nav_Menu.findItem(R.id.nav_home).setVisible(true);
            nav_Menu.findItem(R.id.nav_available_drivers).setVisible(true);
            nav_Menu.findItem(R.id.nav_driver_needed).setVisible(true);
        }

        if (typeid.contains("14")) {
            nav_Menu.findItem(R.id.nav_accident_detail).setVisible(true);
            nav_Menu.findItem(R.id.nav_person_list).setVisible(true);
        }
        if (typeid.contains("5") || typeid.contains("4")) {
            nav_Menu.findItem(R.id.nav_accident_detail).setVisible(true);
            nav_Menu.findItem(R.id.nav_driver_behaviour).setVisible(true);
            nav_Menu.findItem(R.id.nav_person_list).setVisible(true);
        }
        if (typeid.contains("10")) {
            nav_Menu.findItem(R.id.nav_home).setVisible(true);
            nav_Menu.findItem(R.id.nav_cab_needed).setVisible(true);
            nav_Menu.findItem(R.id.nav_available_cabs).setVisible(true);
        }
        if (typeid.contains("7")) {
            nav_Menu.findItem(R.id.nav_direct_scan_slip).setVisible(true);
            nav_Menu.findItem(R.id.nav_person_list).setVisible(true);
        }
        if (typeid.contains("3") || typeid.contains("15") || typeid.contains("16")) {
            nav_Menu.findItem(R.id.nav_person_list).setVisible(true);
        }
    }


    /**
     * Back first closes an open drawer. Otherwise, if the fragment back stack has any entry, the
     * activity finishes; with none, it finishes, moves the task to the back and ends the process.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            finish();
        } else {
            finish();
            moveTaskToBack(true);
            System.exit(0);
        }
    }

    /**
     * Keeps the menu for updateOptionsMenu; returning true makes it shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mOptionsMenu = menu;
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    /**
     * Rereads the counter from preferences on every call, so a value saved elsewhere shows here.
     * The badge is set only for a positive count, so a zero count does not change the item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        count = sharedPreferences.getInt("counter", 0);
        MenuItem item = menu.findItem(R.id.notification_count);
        if (count > 0) {
            NotificationCountSetClass.setBadgeCount(this, item, count);
        }
        invalidateOptionsMenu();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the notifications screen in the content frame without adding a back stack
            // entry.
            case R.id.notification_count:
                Fragment fragment = new NotificationsFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Returning true marks the chosen drawer item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        displaySelectedScreen(item.getItemId());
        return true;
    }


    /**
     * Maps a drawer id to its fragment, commits it into the content frame and then closes the
     * drawer. The four counted pages also set action and pagename and send a counter request. An
     * id with no case leaves the frame unchanged and only closes the drawer.
     */
    private void displaySelectedScreen(int itemId) {

        Fragment fragment = null;

        switch (itemId) {
            case R.id.nav_home:
                fragment = new Home();
                break;
            case R.id.nav_available_drivers:
                fragment = new AvailableDriversFragement();
                // The counter of this page is cleared on the server; its answer holds the
                // counts after the change.
                action = "clearnotificationcounter";
                pagename = "availabledrivers";
                callApiGetNotificationCount();
                // Cleared here at once rather than on the reply; when the reply arrives, its rows
                // rewrite whichever items they name.
                setMenuCounter(R.id.nav_available_drivers, 0);
                break;
            case R.id.nav_available_cabs:
                fragment = new AvailableCabsFragement();
                action = "clearnotificationcounter";
                pagename = "availablecabs";
                callApiGetNotificationCount();
                setMenuCounter(R.id.nav_available_cabs, 0);
                break;
            case R.id.nav_driver_behaviour:
                fragment = new DriverBehaviourFragement();
                action = "clearnotificationcounter";
                pagename = "driverbehaviour";
                callApiGetNotificationCount();
                setMenuCounter(R.id.nav_driver_behaviour, 0);
                break;
            case R.id.nav_driver_needed:
                fragment = new DriverNeeded();
                break;
            case R.id.nav_cab_needed:
                fragment = new CabNeeded();
                break;
            case R.id.nav_accident_detail:
                fragment = new AccidentDetailFragement();
                action = "clearnotificationcounter";
                pagename = "accident";
                callApiGetNotificationCount();
                setMenuCounter(R.id.nav_accident_detail, 0);
                break;
            case R.id.nav_direct_scan_slip:
                fragment = new DirectScanSlipsFragement();
                break;
            case R.id.nav_person_list:
                fragment = new PersonListFragement();
                break;
            case R.id.nav_policy:
                fragment = new PolicyFragment();
                break;
            case R.id.nav_logout:
                fragment = new Logout();
                break;
        }
        // Replace removes the current fragment's view. Only non-home screens add a back stack
        // entry, and onBackPressed checks that count to choose between finishing and leaving the
        // app.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            // The home screen is the root and is not added to the back stack
            if (itemId != R.id.nav_home) {
                fragmentTransaction.addToBackStack(null);
            }

            fragmentTransaction.commit();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }


    /*Displays a numberical counter on drawer item*/
    private void setMenuCounter(@IdRes int itemId, int count) {
        // The item must have a TextView as its action view. Counts of 0 or less empty the text
        // instead of showing a number: 5 shows "5", and 0 shows nothing.
        TextView view = (TextView) navigationView.getMenu().findItem(itemId).getActionView();
        if (count > 0) {
            view.setText(String.valueOf(count));
        } else {
            view.setText(null);
        }
    }


    /**
     * Stopping the shared queue halts its dispatchers, so requests still waiting in it are not
     * sent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * Invalidating the menu makes the system call onPrepareOptionsMenu again, which redraws the
     * badge from the saved counter each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }


    /**
     * Lets other code redraw the badge directly; does nothing until the options menu exists, since
     * mOptionsMenu stays null before that.
     */
    public void updateOptionsMenu() {
        if (mOptionsMenu != null)
            onPrepareOptionsMenu(mOptionsMenu);
    }

}
