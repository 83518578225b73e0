/*
 * Shows notification records as cards with a title, a body, a status line and Agree, Yes and No
 * buttons. Which controls appear depends on three string fields, ntype, isaccepted and isagree,
 * each compared by string equality, including the literal text "null". Button taps pass through
 * the holder to one static MyClickListener, which gets the adapter position and the tapped view.
 * The login uid and key are read from preferences once, when the adapter is built.
 */
package drarelor.com.calgarycab.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.entity.NotificationEntity;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.DataObjectHolder> {
    private static String LOG_TAG = "ActiveGigViewAdapter";
    public String id;
    private ArrayList<NotificationEntity> mDataset;
    private static MyClickListener myClickListener;
    Context context;
    String uid, resp_key;

    public NotificationAdapter(ArrayList<NotificationEntity> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;

        // Read once here; getString returns null for a missing key, and later logins do not update
        // these fields.
        SharedPreferences sharedPreferences = context.getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        resp_key = sharedPreferences.getString("key", null);

        setHasStableIds(true);
    }


    /**
     * The listener is static, so the last adapter to set it receives taps from every instance.
     */
    public void setOnItemClickListener(MyClickListener clickListener) {
        NotificationAdapter.myClickListener = clickListener;
        setHasStableIds(true);
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtaccepted, txtdatetime, txtmsgtitle, txtmsgbody;
        public Button btnagree, btnyes, btnno;
        public LinearLayout linearLayout;


        public DataObjectHolder(View itemView) {

            super(itemView);

            txtmsgtitle = (TextView) itemView.findViewById(R.id.msg_title);
            txtdatetime = (TextView) itemView.findViewById(R.id.datetime);
            txtaccepted = (TextView) itemView.findViewById(R.id.accepted);
            txtmsgbody = (TextView) itemView.findViewById(R.id.msg_body);
            btnagree = (Button) itemView.findViewById(R.id.btn_agree);
            btnyes = (Button) itemView.findViewById(R.id.yes);
            btnno = (Button) itemView.findViewById(R.id.no);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.yesno);
            // The holder listens to all three buttons, so the callback has to tell them apart by
            // the view it receives.
            btnagree.setOnClickListener(this);
            btnyes.setOnClickListener(this);
            btnno.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Called for the Agree, Yes and No buttons; throws NullPointerException if no listener
            // was set.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }

    }




    @Override
    public NotificationAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_adapter_layout, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        NotificationEntity dataPojo = mDataset.get(position);

        // A holder marked not recyclable is not returned to the pool, so visibility changes made
        // here never carry over to another item.
        holder.setIsRecyclable(false);
        // Concatenating with "" turns a null title or message into the text "null" rather than
        // throwing.
        holder.txtmsgtitle.setText("" + dataPojo.getTitle());
        holder.txtmsgbody.setText("" + dataPojo.getMessage());



        // An accepted notification hides the Yes and No buttons and their row. equals throws
        // NullPointerException if getIsaccepted returns null.
        if (mDataset.get(position).getIsaccepted().equals("1")) {
            holder.btnyes.setVisibility(View.GONE);
            holder.btnno.setVisibility(View.GONE);
            holder.linearLayout.setVisibility(View.GONE);
        }

        // isagree is compared with the four-letter text "null". For example, isagree "null" with
        // isaccepted "1" shows "Accepted on" followed by a space and the date.
        if (mDataset.get(position).getIsagree().equals("null") && mDataset.get(position).getIsaccepted().equals("1")) {
            holder.txtaccepted.setVisibility(View.VISIBLE);
            holder.txtdatetime.setVisibility(View.VISIBLE);
            holder.txtaccepted.setText("Accepted on");
            holder.txtdatetime.setText(" " + mDataset.get(position).getEdate());
        }


        // Agreement "1" on an accepted notification shows "Approved on" with the date.
        if (mDataset.get(position).getIsagree().equals("1") && mDataset.get(position).getIsaccepted().equals("1")) {
            holder.txtaccepted.setVisibility(View.VISIBLE);
            holder.txtdatetime.setVisibility(View.VISIBLE);
            holder.txtaccepted.setText("Approved on");
            holder.txtdatetime.setText(" " + mDataset.get(position).getEdate());
        }

        // Agreement "0" on an accepted notification shows "Rejected on" with the date.
        if (mDataset.get(position).getIsagree().equals("0") && mDataset.get(position).getIsaccepted().equals("1")) {
            holder.txtaccepted.setVisibility(View.VISIBLE);
            holder.txtdatetime.setVisibility(View.VISIBLE);
            holder.txtaccepted.setText("Rejected on");
            holder.txtdatetime.setText(" " + mDataset.get(position).getEdate());
        }

        // Type "P" shows the Agree button only while isaccepted is "0".
        if (mDataset.get(position).getNtype().equals("P") && mDataset.get(position).getIsaccepted().equals("0")) {
            holder.btnagree.setVisibility(View.VISIBLE);
        }

        // This check runs after the status checks, so type "N" hides every action and status view
        // even if an earlier branch showed it.
        if (mDataset.get(position).getNtype().equals("N")) {
            holder.btnagree.setVisibility(View.GONE);
            holder.linearLayout.setVisibility(View.GONE);
            holder.txtaccepted.setVisibility(View.GONE);
            holder.txtdatetime.setVisibility(View.GONE);
        }

        // This also runs after the accepted check above. For type "Q" with isaccepted "1", the row
        // is hidden at first and then shown again, but its Yes and No buttons stay hidden.
        if (mDataset.get(position).getNtype().equals("Q")) {
            holder.linearLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The index must be between 0 and the list size inclusive; otherwise ArrayList.add throws.
     */
    public void addItem(NotificationEntity dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public NotificationEntity getItem(int index) {
        return mDataset.get(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Empties the shared list without notifying the RecyclerView.
     */
    public void clear() {
        mDataset.clear();
    }

}
