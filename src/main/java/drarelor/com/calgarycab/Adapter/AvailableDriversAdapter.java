/*
 * Shows a list of available drivers, one card per AvailableDrivers record, with the driver's name
 * on a button and the record's other details, such as experience and last cab, in text views. A
 * record with an empty comment has both the comment text and its label hidden. The list given to
 * the constructor is held, not copied, so addItem and clear act on the caller's list.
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
import drarelor.com.calgarycab.entity.AvailableDrivers;

import java.util.ArrayList;

public class AvailableDriversAdapter extends RecyclerView.Adapter<AvailableDriversAdapter.DataObjectHolder>
{
    Context context;
    private ArrayList<AvailableDrivers> mDataset;
    /**
     * Static, so one listener is shared by every instance of this adapter.
     */
    private static MyClickListener myClickListener;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Button btn_driverName;
        /**
         * comment holds the record's comment text and tv_Comment its label; both are hidden
         * together when the comment is empty.
         */
        TextView phoneno,area,date,availability,experience,lastcab,comment,tv_Comment;

        public DataObjectHolder(View itemView) {
            super(itemView);
            btn_driverName=(Button)itemView.findViewById(R.id.button_driver_list);
            phoneno=(TextView)itemView.findViewById(R.id.phone);
            area=(TextView)itemView.findViewById(R.id.area);
            date=(TextView)itemView.findViewById(R.id.date);
            availability=(TextView)itemView.findViewById(R.id.availibility);
            experience=(TextView)itemView.findViewById(R.id.experience);
            lastcab=(TextView)itemView.findViewById(R.id.lastCab);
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

    public AvailableDriversAdapter(ArrayList<AvailableDrivers> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
        // With stable ids on, rows are keyed by getItemId, which returns the position.
        setHasStableIds(true);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragement_available_drivers_adapter, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        holder.btn_driverName.setText(mDataset.get(position).getName());
        holder.phoneno.setText(mDataset.get(position).getPhoneno());
        holder.area.setText(mDataset.get(position).getArea());
        holder.date.setText(mDataset.get(position).getDate());
        holder.availability.setText(mDataset.get(position).getAvailability());
        holder.experience.setText(mDataset.get(position).getExperience());
        holder.lastcab.setText(mDataset.get(position).getLastcab());
        holder.comment.setText(mDataset.get(position).getComment());
        // getComment must be non-null, since isEmpty is called on it. Only this branch changes
        // visibility; with one view type per position, a holder is only rebound to the same
        // position.
        if(mDataset.get(position).getComment().isEmpty()){
            holder.tv_Comment.setVisibility(View.GONE);
            holder.comment.setVisibility(View.GONE);
        }


    }

    /**
     * index must be from 0 to getItemCount() inclusive; items from index onward shift down by one.
     */
    public void addItem(AvailableDrivers availableDrivers, int index) {
        mDataset.add(index, availableDrivers);
        notifyItemInserted(index);
    }

    public AvailableDrivers getItem(int index)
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
