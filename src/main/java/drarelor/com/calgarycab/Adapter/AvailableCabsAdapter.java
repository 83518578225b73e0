/*
 * Shows a list of available cabs, one card per AvailableCabs record, with the cab name on a button
 * and the record's other details in text views. A record with an empty comment has both the
 * comment text and its label hidden. The list given to the constructor is held, not copied, so
 * addItem and clear act on the caller's list.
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
import drarelor.com.calgarycab.entity.AvailableCabs;

import java.util.ArrayList;

public class AvailableCabsAdapter extends RecyclerView.Adapter<AvailableCabsAdapter.DataObjectHolder>
{
    Context context;
    private ArrayList<AvailableCabs> mDataset;
    /**
     * Static, so one listener is shared by every instance of this adapter.
     */
    private static MyClickListener myClickListener;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Button btn_cabName;
        /**
         * comment shows the record's comment text and tv_Comment is its label; the two are hidden
         * together.
         */
        TextView phoneno,area,date,availability,cabModel,year,comment,tv_Comment;

        public DataObjectHolder(View itemView) {
            super(itemView);
            btn_cabName=(Button)itemView.findViewById(R.id.button_cab_list);
            phoneno=(TextView)itemView.findViewById(R.id.phone);
            area=(TextView)itemView.findViewById(R.id.area);
            date=(TextView)itemView.findViewById(R.id.date);
            availability=(TextView)itemView.findViewById(R.id.availibility);
            cabModel=(TextView)itemView.findViewById(R.id.cabModel);
            year=(TextView)itemView.findViewById(R.id.year);
            comment=(TextView)itemView.findViewById(R.id.comment);
            tv_Comment=(TextView)itemView.findViewById(R.id.tv_comment);

        }

        @Override
        public void onClick(View v)
        {

        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public AvailableCabsAdapter(ArrayList<AvailableCabs> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
        // With stable ids on, rows are keyed by getItemId, which returns the position.
        setHasStableIds(true);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragement_available_cabs_adapter, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        holder.btn_cabName.setText(mDataset.get(position).getName());
        holder.phoneno.setText(mDataset.get(position).getPhoneno());
        holder.area.setText(mDataset.get(position).getArea());
        holder.date.setText(mDataset.get(position).getDate());
        holder.availability.setText(mDataset.get(position).getAvailability());
        holder.cabModel.setText(mDataset.get(position).getCabmodel());
        holder.year.setText(mDataset.get(position).getYear());
        holder.comment.setText(mDataset.get(position).getComment());
        // getComment must be non-null, since isEmpty is called on it. Nothing here sets the two
        // views back to VISIBLE; because each position has its own view type, a holder is only
        // rebound to the same position.
        if(mDataset.get(position).getComment().isEmpty()){
            holder.tv_Comment.setVisibility(View.GONE);
            holder.comment.setVisibility(View.GONE);
        }


    }

    /**
     * index must be from 0 to getItemCount() inclusive; items from index onward shift down by one.
     */
    public void addItem(AvailableCabs availableCabs, int index) {
        mDataset.add(index, availableCabs);
        notifyItemInserted(index);
    }

    public AvailableCabs getItem(int index)
    {
        return mDataset.get(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * No notify call is made, so rows already shown stay until the adapter is next notified.
     */
    public void clear() {
        mDataset.clear();
    }
    @Override
    public long getItemId(int position)
    {
        // The id is the position, so every item after an insertion point gets a new id.
        return position;
    }
    @Override
    public int getItemViewType(int position)
    {
        // Returning the position gives every row its own view type, so RecyclerView never reuses a
        // holder across positions.
        return position;
    }
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
