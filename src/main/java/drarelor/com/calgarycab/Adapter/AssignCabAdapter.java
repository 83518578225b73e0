/*
 * Shows one button per AssignCab record, labelled with that record's cab number. The list given to
 * the constructor is held, not copied, so addItem and clear act on the caller's list. The row's
 * image view is looked up but never set in onBindViewHolder, so it shows whatever the layout gives
 * it.
 */
package drarelor.com.calgarycab.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.entity.AssignCab;

import java.util.ArrayList;

public class AssignCabAdapter extends RecyclerView.Adapter<AssignCabAdapter.DataObjectHolder>
{
    Context context;
    private ArrayList<AssignCab> mDataset;
    /**
     * Static, so one listener is shared by every instance of this adapter.
     */
    private static MyClickListener myClickListener;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Button btn_cabNo;
        public ImageView img;

        public DataObjectHolder(View itemView) {
            super(itemView);
            btn_cabNo=(Button)itemView.findViewById(R.id.btn_cabNo);
            img=(ImageView) itemView.findViewById(R.id.imgView);
        }

        @Override
        public void onClick(View v)
        {

        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public AssignCabAdapter(ArrayList<AssignCab> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
        // With stable ids on, rows are keyed by getItemId, which returns the position.
        setHasStableIds(true);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assign_cab_adapter, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        holder.btn_cabNo.setText(mDataset.get(position).getCabNo());


    }

    public void addItem(AssignCab assignCab, int index) {
        mDataset.add(index, assignCab);
        // index must be from 0 to getItemCount() inclusive or ArrayList throws.
        notifyItemInserted(index);
    }

    public AssignCab getItem(int index)
    {
        return mDataset.get(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void clear() {
        // No notify call is made, so rows already shown stay until the adapter is next notified.
        mDataset.clear();
    }
    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it changes for every item after an insertion point.
        return position;
    }
    @Override
    public int getItemViewType(int position)
    {
        // Returning the position gives every row its own view type, so holders are never shared
        // between positions.
        return position;
    }
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
