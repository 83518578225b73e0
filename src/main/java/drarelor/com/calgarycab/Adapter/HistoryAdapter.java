/*
 * Shows a read-only list of driver review records with the same card layout as the behaviour list,
 * putting the review date in the header button instead of a name. Binding follows the same
 * visibility rules: replied records show the comment row and hide the Add button and the date row,
 * and person type 8 hides the customer details. The adapter makes no network calls and opens no
 * dialog.
 */
package drarelor.com.calgarycab.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.entity.DriverBehaviour;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.DataObjectHolder> {

    Context context;
    private static MyClickListener myClickListener;
    private ArrayList<DriverBehaviour> mDataset;

    /**
     * The list is held by reference and shared with the caller; stable ids are switched on.
     */
    public HistoryAdapter(ArrayList<DriverBehaviour> myDataset, Context context) {
        this.mDataset = myDataset;
        this.context = context;
        setHasStableIds(true);

    }

    /**
     * Stored statically, so the last adapter to set it replaces it for every instance of this
     * class.
     */
    public void setOnItemClickListener(MyClickListener clickListener) {
        HistoryAdapter.myClickListener = clickListener;
    }

    /**
     * Same widget cache as the behaviour card, plus the hdate and hcolon views of the date row.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name,hdate,hcolon, date, contact, email, review, description, comment, tv_comment, colon_comment, tv_contact, colon_contact, tv_email, colon_email, tv_customer, colon_customer;
        public Button btn_driverName, btn_comment;
        int isReplied, personType;


        public DataObjectHolder(View itemView) {
            super(itemView);
            btn_driverName = (Button) itemView.findViewById(R.id.btn_behaviour_list);
            btn_comment = (Button) itemView.findViewById(R.id.btn_add);

            name = (TextView) itemView.findViewById(R.id.name);
            hdate = (TextView) itemView.findViewById(R.id.hdate);
            hcolon = (TextView) itemView.findViewById(R.id.hcolon);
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
     * Every view type inflates the same card layout; viewType is ignored.
     */
    public HistoryAdapter.DataObjectHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragement_driver_behaviour, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final HistoryAdapter.DataObjectHolder holder, final int position) {
        // The header button shows the review date. The separate date view is never given text
        // here, and for replied records its row is hidden instead.
        holder.btn_driverName.setText(mDataset.get(position).getReviewDate());

        holder.name.setText(mDataset.get(position).getCustomerName());
        holder.contact.setText(mDataset.get(position).getCustomerContact());
        holder.email.setText(mDataset.get(position).getCustomerEmail());
        holder.review.setText(mDataset.get(position).getReview());
        holder.description.setText(mDataset.get(position).getDescription());
        holder.comment.setText(mDataset.get(position).getComment());
        holder.isReplied = mDataset.get(position).getIsReplied();

        // There is no else branch, so an unreplied record keeps the layout's visibility for the
        // Add button and comment row, and no click listener is attached to that button.
        if (holder.isReplied == 1) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.btn_comment.setVisibility(View.GONE);
            holder.colon_comment.setVisibility(View.VISIBLE);
            // Clearing the compound drawables removes the header button's drawable for replied
            // records.
            holder.btn_driverName.setCompoundDrawables(null, null, null, null);
            holder.date.setVisibility(View.GONE);
            holder.hcolon.setVisibility(View.GONE);
            holder.hdate.setVisibility(View.GONE);
        }

        holder.personType = mDataset.get(position).getPersonType();

        // For person type 8, the customer name, contact and email are hidden together with their
        // labels and separators.
        if (holder.personType == 8) {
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
     * The index must be between 0 and the list size inclusive; otherwise ArrayList.add throws.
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
     * Empties the shared list without notifying the RecyclerView.
     */
    public void clear() {
        mDataset.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
