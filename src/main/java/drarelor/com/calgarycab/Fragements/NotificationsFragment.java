/*
 * Lists the user's notices from the notification service in a pull-to-refresh list and posts each
 * answer through the static callApiReply, reloading once the server records it. Each load counts
 * the notices that still need an answer. When no type filter is set, it stores that count and an
 * open flag in the "mylogin" preferences and then asks the DashBoard host to redraw its menu.
 * title and ntype are read on each load, so setting them narrows the list and skips the badge.
 * callApiReply takes any Context and reads the credentials itself, which lets PolicyActivity use
 * it too.
 */
package drarelor.com.calgarycab.Fragements;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.Adapter.NotificationAdapter;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Config;
import drarelor.com.calgarycab.Util.Utility;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;
import drarelor.com.calgarycab.entity.NotificationEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All of the user's notices; Agree, Yes and No are posted and the list reloads. The number of
 * notices still awaiting an answer is stored as the toolbar badge's "counter".
 */
public class NotificationsFragment extends Fragment {
    RecyclerView mRecyclerView;
    /**
     * Its spinner is stopped in both listeners, on success and on failure.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar ProgressBar01;
    /**
     * Shows the server's message in place of the list when no notice comes back.
     */
    TextView nohistory;
    String uid, resp_key;
    /**
     * Read in onCreateView for the action bar title.
     */
    String title = "Notifications";
    // null lists every notice and keeps the badge count; PolicyFragment lists only "P".
    String ntype = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        return inflater.inflate(R.layout.re_cycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);
        nohistory = (TextView) view.findViewById(R.id.nohistory);
        ProgressBar01 = (ProgressBar) view.findViewById(R.id.ProgressBar01);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_View);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshrecycler);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull simply reruns the full load, which also updates the badge again.
                callApiGetNotifications();
            }
        });
        callApiGetNotifications();
    }

    private void callApiGetNotifications() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://rides.example/service/notification/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the user has left the screen. With no
                        // activity, neither the views nor the preferences below can be reached, so
                        // the response is dropped.
                        if (getActivity() == null) return;
                        mSwipeRefreshLayout.setRefreshing(false);
                        ProgressBar01.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray jsonArray = object.optJSONArray("result");
                            // Stays 0 when the list is empty or the status fails, so the badge is
                            // cleared in those cases.
                            int awaiting = 0;
                            if (object.getInt("status") == 1 && jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<NotificationEntity> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Example: notices of types N, P and P with isaccepted 0, 0
                                    // and 1 give awaiting 1, because the first is plain and the
                                    // last is already answered.
                                    NotificationEntity notice = new NotificationEntity(jsonArray.optJSONObject(i));
                                    list.add(notice);
                                    // Plain notices (N) take no answer.
                                    if (notice.getIsaccepted().equals("0") && !notice.getNtype().equals("N"))
                                        awaiting++;
                                }
                                showList(list);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                nohistory.setVisibility(View.GONE);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                nohistory.setVisibility(View.VISIBLE);
                                // A missing "message" throws into the catch after the list is
                                // hidden, so the badge is not updated on that load either.
                                nohistory.setText(object.getString("message"));
                            }
                            // Only the unfiltered list sees every pending notice, so only it
                            // writes the badge count.
                            if (ntype == null) {
                                // The count is stored before updateOptionsMenu is called so that
                                // the redrawn menu can read it. The cast requires DashBoard as the
                                // host activity.
                                getActivity().getSharedPreferences("mylogin", Context.MODE_PRIVATE).edit()
                                        .putInt("counter", awaiting).putString(Config.IS_OPEN, "open").commit();
                                ((DashBoard) getActivity()).updateOptionsMenu();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The same guard as in the success listener: a detached fragment ignores
                        // the failure.
                        if (getActivity() == null) return;
                        mSwipeRefreshLayout.setRefreshing(false);
                        String msg = VolleyErrorHelper.getMessage(error, getContext());
                        if (msg != null)
                            Utility.initErrorMessagePopupWindow(getActivity(), msg);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("key", resp_key);
                params.put("uid", uid);
                params.put("action", "notificationlist");
                if (ntype != null)
                    params.put("ntype", ntype);
                return params;
            }
        };
        // 120 s for the first try plus up to two retries, each retry doubling the timeout under
        // the default multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(request);
    }

    private void showList(ArrayList<NotificationEntity> list) {
        // Each load builds a new adapter, which replaces the previous list entirely.
        final NotificationAdapter adapter = new NotificationAdapter(list, getActivity());
        adapter.setOnItemClickListener(new NotificationAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Agree (a policy) sends no isagree; Yes sends 1 and No 0.
                String isagree = v.getId() == R.id.btn_agree ? null : v.getId() == R.id.yes ? "1" : "0";
                // The position is turned into the notice id here, at the moment the button is
                // pressed.
                callApiReply(getActivity(), adapter.getItem(position).getId(), isagree, new Runnable() {
                    @Override
                    public void run() {
                        // The guard skips the reload if the user left the screen while the reply
                        // was in flight.
                        if (getActivity() != null) callApiGetNotifications();
                    }
                });
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Posts the answer to notice nid (isagree null for a policy agreement) and runs onDone when
     * the server has recorded it; otherwise shows the server's message. Also used by
     * PolicyActivity.
     */
    public static void callApiReply(final Context context, final String nid, final String isagree, final Runnable onDone) {
        // The method is static, so it reads the credentials from the given context's preferences
        // rather than from fragment fields; getParams reads them when the body is built.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://rides.example/service/notification/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any status other than 1 leaves onDone unrun, so the list is not
                            // reloaded and the notice stays as it was.
                            if (object.getInt("status") == 1)
                                onDone.run();
                            else
                                Utility.initErrorMessagePopupWindow(context, object.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String msg = VolleyErrorHelper.getMessage(error, context);
                        if (msg != null)
                            Utility.initErrorMessagePopupWindow(context, msg);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("key", sharedPreferences.getString("key", null));
                params.put("uid", sharedPreferences.getString("uid", null));
                params.put("action", "notificationreply");
                params.put("nid", nid);
                // Leaving isagree out is what marks the reply as a policy agreement.
                if (isagree != null)
                    params.put("isagree", isagree);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(request);
    }
}
