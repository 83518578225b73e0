/*
 * Shows a list of driver review records as cards in a RecyclerView hosted by the DashBoard
 * activity, and lets the user reply to reviews that have no reply yet. Touching the card's header
 * button hands off to the drawable listener, which opens HistoryActivity for that person. For an
 * unreplied record, the Add button opens a dialog whose Save button posts the comment together
 * with the login uid and key from preferences. A status of 1 in the response replaces the list
 * fragment with a new DriverBehaviourFragement, and any other result shows an error popup. The
 * dialog widgets, comment text, credentials and last response sit in adapter fields shared by
 * every card, not in the holders.
 */
package drarelor.com.calgarycab.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.Activity.HistoryActivity;
import drarelor.com.calgarycab.Fragements.DriverBehaviourFragement;
import drarelor.com.calgarycab.Notification.DrawableClickListener;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Utility;
import drarelor.com.calgarycab.Util.VolleyErrorHelper;
import drarelor.com.calgarycab.entity.DriverBehaviour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DriverBehaviourAdapter extends RecyclerView.Adapter<DriverBehaviourAdapter.DataObjectHolder> {
    /**
     * Outcome of the last save: the response's "status", or 0 when the response cannot be parsed
     * as JSON; only 1 counts as success.
     */
    int status;
    EditText edtComment;
    String str_comment;
    private ArrayList<DriverBehaviour> mDataset;

    Context context;
    DashBoard myActivity;
    private static MyClickListener myClickListener;
    Button btnSave;
    /**
     * A single map reused by every save; getParams writes the same five keys each time, so the map
     * never holds more than those five entries.
     */
    Map<String, String> params = new HashMap<>();
    String uid, resp_key, message;
    TextView addComment;
    RequestQueue requestQueue;
    /**
     * The context is cast to DashBoard, so any other context throws ClassCastException here;
     * myActivity is needed later to swap fragments after a save. The caller's list is held by
     * reference, so the adapter and caller share it.
     */
    public DriverBehaviourAdapter(ArrayList<DriverBehaviour> myDataset, Context context) {
        mDataset = myDataset;
        myActivity = (DashBoard) context;
        this.context = context;
        setHasStableIds(true);

    }

    /**
     * Kept in a static field, so setting it on one adapter replaces it for every instance of this
     * class.
     */
    public void setOnItemClickListener(MyClickListener clickListener) {
        DriverBehaviourAdapter.myClickListener = clickListener;
    }

    /**
     * Caches the views of one card; each tv_ and colon_ view is hidden or shown together with the
     * value view it sits beside in onBindViewHolder.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, date, contact, email, review, description, comment, tv_comment,colon_comment, tv_contact,colon_contact,tv_email,colon_email,tv_customer,colon_customer;
        int isReplied, personType;
        public Button btn_driverName,btn_comment;

        public DataObjectHolder(View itemView) {
            super(itemView);
            btn_driverName = (Button) itemView.findViewById(R.id.btn_behaviour_list);

            btn_comment = (Button) itemView.findViewById(R.id.btn_add);

            name = (TextView) itemView.findViewById(R.id.name);
            tv_customer = (TextView) itemView.findViewById(R.id.tv_cn);
            colon_customer = (TextView) itemView.findViewById(R.id.tv_ccn);
            contact = (TextView) itemView.findViewById(R.id.contact);
            tv_contact = (TextView) itemView.findViewById(R.id.tv_c);
            colon_contact = (TextView) itemView.findViewById(R.id.tv_cc);

            date = (TextView) itemView.findViewById(R.id.date);

            email = (TextView) itemView.findViewById(R.id.email);
            tv_email = (TextView) itemView.findViewById(R.id.tv_ce);
            colon_email = (TextView) itemView.findViewById(R.id.tv_cce);

            review = (TextView) itemView.findViewById(R.id.review);

            description = (TextView) itemView.findViewById(R.id.description);

            tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
            comment = (TextView) itemView.findViewById(R.id.comment);
            colon_comment = (TextView) itemView.findViewById(R.id.tv);
        }

        @Override
        public void onClick(View v) {

        }
    }


    /**
     * Every view type inflates the same card layout; the viewType argument is not used.
     */
    public DriverBehaviourAdapter.DataObjectHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragement_driver_behaviour, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DriverBehaviourAdapter.DataObjectHolder holder, final int position) {
        // The header button shows the record's name, and the body fields are filled straight from
        // the record at this position.
        holder.btn_driverName.setText(mDataset.get(position).getName());

        holder.name.setText(mDataset.get(position).getCustomerName());
        holder.contact.setText(mDataset.get(position).getCustomerContact());
        holder.date.setText(mDataset.get(position).getReviewDate());
        holder.email.setText(mDataset.get(position).getCustomerEmail());
        holder.review.setText(mDataset.get(position).getReview());
        holder.description.setText(mDataset.get(position).getDescription());
        holder.comment.setText(mDataset.get(position).getComment());
        holder.isReplied = mDataset.get(position).getIsReplied();

        // When the drawable listener calls onDrawableClick, HistoryActivity is started with the
        // record's person id under "pid" and its name under "pname". Returning true reports the
        // touch as handled.
        holder.btn_driverName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(holder.btn_driverName) {
            @Override
            public boolean onDrawableClick() {
                Intent mIntent = new Intent(context,HistoryActivity.class);
                mIntent.putExtra("pid",mDataset.get(position).getPersonid());
                mIntent.putExtra("pname",mDataset.get(position).getName());
                context.startActivity(mIntent);
                return true;

            }

        });


        // A replied record shows its comment row, hides the Add button and clears the header's
        // compound drawables.
        if (holder.isReplied == 1) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.btn_comment.setVisibility(View.GONE);
           holder.colon_comment.setVisibility(View.VISIBLE);
            holder.btn_driverName.setCompoundDrawables(null, null, null, null);

        } else {

            // A new listener is attached on each bind and captures this bind's position, which
            // later selects the behaviour id sent with the comment.
            holder.btn_comment.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // The dialog has no title bar and uses the comment layout; show() must run
                    // before findViewById can find the dialog's widgets below.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_comment);
                    dialog.create();
                    dialog.show();

                    // These dialog widgets are stored in adapter fields, so each dialog that is
                    // opened overwrites the references from the previous one.
                    edtComment=(EditText) dialog.findViewById(R.id.et_DF_comment);
                    btnSave=(Button) dialog.findViewById(R.id.btn_DF_comment);
                    addComment =(TextView) dialog.findViewById(R.id.tvcomment);
                    // Touching the drawable on the dialog's heading closes the dialog without
                    // sending anything.
                    addComment.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(addComment) {
                        @Override
                        public boolean onDrawableClick() {
                            dialog.dismiss();
                            return true;

                        }

                    });
                    // The credentials are read again each time a dialog opens; getString returns
                    // null for a missing key, and that null is what goes into the request
                    // parameters.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("mylogin", Context.MODE_PRIVATE);
                    uid = sharedPreferences.getString("uid", null);
                    resp_key = sharedPreferences.getString("key", null);

                    btnSave.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the request is sent; a failure is
                            // shown in a popup instead.
                            dialog.dismiss();
                            try {
                                // The comment is trimmed, but an empty comment is still sent.
                                str_comment = edtComment.getText().toString().trim();
                                StringRequest request = new StringRequest(Request.Method.POST, "https://taxi-dispatch.example/service/behaviour/index.php", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // optString gives "" and optInt gives 0 for a missing
                                            // key. For example, {"status":1} reloads the list,
                                            // while {"message":"x"} leaves status at 0 and shows
                                            // "x" in a popup.
                                            JSONObject jsonRootObject = new JSONObject(response);

                                            message = jsonRootObject.optString("message");
                                            status = jsonRootObject.optInt("status");

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A response that is not valid JSON is treated as a
                                            // failure, and the fixed message below is what the
                                            // popup shows.
                                            status = 0;
                                            message = "Parsing error! Please try again after some time!!";
                                        }

                                        // Reload the behaviour list once the comment is saved
                                        if (status == 1) {
                                            // The new fragment replaces whatever is in
                                            // content_frame and is added to the back stack, so
                                            // Back returns to the list as it was before the save.
                                            DriverBehaviourFragement fr = new DriverBehaviourFragement();
                                            FragmentTransaction ft = myActivity.getSupportFragmentManager().beginTransaction();
                                            ft.replace(R.id.content_frame, fr);
                                            ft.addToBackStack(null);
                                            ft.commit();
                                        } else {
                                            Utility.initErrorMessagePopupWindow(context, message);
                                        }

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A popup is shown only when the helper returns a non-null
                                        // message; otherwise the failure is silent.
                                        String msg = VolleyErrorHelper.getMessage(error, context);
                                        if (msg != null)
                                            Utility.initErrorMessagePopupWindow(context, msg);
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {

                                        params.put("uid", uid);
                                        params.put("key", resp_key);
                                        params.put("action", "addcomment");
                                        // The behaviour id comes from the position captured when
                                        // this card was last bound.
                                        params.put("behaviourid", mDataset.get(position).getId());
                                        params.put("comment", str_comment);
                                        return params;
                                    }
                                };
                                // One request queue serves every save of this list.
                                if (requestQueue == null)
                                    requestQueue = Volley.newRequestQueue(context);
                                requestQueue.add(request);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            // An unreplied record hides its comment row. The Add button is not made visible here
            // and keeps the visibility set by the layout.
            holder.comment.setVisibility(View.GONE);
            holder.tv_comment.setVisibility(View.GONE);
            holder.colon_comment.setVisibility(View.GONE);
        }
        holder.personType = mDataset.get(position).getPersonType();

        // For person type 8, the customer name, contact and email are hidden together with their
        // labels and separators. Other types leave these views as the layout sets them.
        if(holder.personType == 8)
        {
            holder.tv_customer.setVisibility(View.GONE);
            holder.colon_customer.setVisibility(View.GONE);
            holder.tv_contact.setVisibility(View.GONE);
            holder.colon_contact.setVisibility(View.GONE);
            holder.tv_email.setVisibility(View.GONE);
            holder.colon_email.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.contact.setVisibility(View.GONE);
            holder.email.setVisibility(View.GONE);
        }

    }

    /**
     * The index must be between 0 and the list size inclusive; otherwise ArrayList.add throws
     * IndexOutOfBoundsException.
     */
    public void addItem(DriverBehaviour dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public DriverBehaviour getItem(int index) {
        return mDataset.get(index);
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    /**
     * Empties the shared list without calling any notify method.
     */
    public void clear() {
        mDataset.clear();
    }
    @Override
    public long getItemId(int position) {
        // Stable ids are on, but the id is just the position, so an item's id changes when items
        // are inserted before it.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position
        // and keeps the visibility changes made when it was bound there.
        return position;
    }
}
