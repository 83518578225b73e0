/*
 * Shows a list of accident records, one row per AccidentDetails, and sends a tap on a row's name
 * button to a supervisor screen inside the hosting DashBoard. onBindViewHolder fills the row's
 * text views and stores the record's id, date, name and completion flag on the holder. The click
 * listener writes those values to the "mylogin" preferences, then replaces the activity's
 * content_frame. A flag of "1" opens SupervisorDetailFragement; any other value resets the saved
 * primary-event keys and opens SupervisorForm. The list given to the constructor is held, not
 * copied, so addItem and clear change the caller's list as well.
 */
package drarelor.com.calgarycab.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.Fragements.SupervisorDetailFragement;
import drarelor.com.calgarycab.Fragements.SupervisorForm;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.entity.AccidentDetails;

import java.util.ArrayList;

public class AccidentDetailsAdapter extends RecyclerView.Adapter<AccidentDetailsAdapter.DataObjectHolder>
{
    /**
     * The same object as context, cast once so the click listener can reach its support
     * FragmentManager.
     */
    DashBoard myActivity;
    Context context;
    private ArrayList<AccidentDetails> mDataset;
    /**
     * Static, so one listener is shared by every instance of this adapter and each
     * setOnItemClickListener call replaces it for all of them.
     */
    private static MyClickListener myClickListener;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Button btn_Name;
        TextView location,date,accident_type,passengers,relief_cab,comment;
        /**
         * Set on each bind from the bound record and read by the click listener created in that
         * same bind.
         */
        String acc_id,acc_date,name,iscomplete;

        public DataObjectHolder(View itemView) {
            super(itemView);
            btn_Name=(Button)itemView.findViewById(R.id.button_accident_list);
            date=(TextView)itemView.findViewById(R.id.date);
            location=(TextView)itemView.findViewById(R.id.location);
            accident_type=(TextView)itemView.findViewById(R.id.type);
            passengers=(TextView)itemView.findViewById(R.id.passenger);
            relief_cab=(TextView)itemView.findViewById(R.id.cab);
            comment=(TextView)itemView.findViewById(R.id.comment);

        }

        @Override
        public void onClick(View v)
        {

        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public AccidentDetailsAdapter(ArrayList<AccidentDetails> myDataset, Context context) {
        mDataset = myDataset;
        // The cast requires the context to be a DashBoard; any other Context throws
        // ClassCastException when the adapter is built.
        this.myActivity=(DashBoard)context;
        this.context = context;
        // With stable ids on, RecyclerView keys rows by getItemId, which here is the position
        // itself.
        setHasStableIds(true);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragement_accident_detail, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        holder.btn_Name.setText(mDataset.get(position).getName());
        holder.location.setText(mDataset.get(position).getLocation());
        holder.date.setText(mDataset.get(position).getDate());
        holder.accident_type.setText(mDataset.get(position).getType());
        holder.passengers.setText(mDataset.get(position).getPassengers());
        holder.relief_cab.setText(mDataset.get(position).getCab());
        holder.comment.setText(mDataset.get(position).getComment());
        holder.acc_id=mDataset.get(position).getAcc_id();
        holder.acc_date=mDataset.get(position).getDate();
        holder.name=mDataset.get(position).getName();
        holder.iscomplete=mDataset.get(position).getIscomplete();


        // Each bind installs a new listener over the old one, so the button always acts on the
        // values last stored on this holder.
        holder.btn_Name.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // Preferences file "mylogin" in private mode; the next screen reads the
                // selected accident from the acc_id, acc_date and acc_name keys.
                SharedPreferences sharedPreferences = context.getSharedPreferences("mylogin", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("acc_id", holder.acc_id);
                editor.putString("acc_date", holder.acc_date);
                editor.putString("acc_name", holder.name);
                // commit writes synchronously before returning, so the three keys are stored
                // before the fragment transaction below starts.
                editor.commit();
                // iscomplete must be non-null, because equals is called on it. Only the exact
                // string "1" counts as complete; "0", "" or "true" all take the form branch.
                if(holder.iscomplete.equals("1")){
                    SupervisorDetailFragement supervisorDetailFragment = new SupervisorDetailFragement();
                    FragmentManager fragmentManager = myActivity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, supervisorDetailFragment);
                    // The back stack entry lets Back pop the new fragment and show this list
                    // again.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }else {
                    // The literal string "null" is what Accident_Primary_Event_Adapter reads as
                    // "nothing saved", so the form opens with no event ticked.
                    editor.putString("primary event","null");
                    editor.putString("primary event name","null");
                    editor.commit();
                    SupervisorForm supervisorForm = new SupervisorForm();
                    FragmentManager fragmentManager = myActivity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, supervisorForm);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });


    }

    /**
     * index must be from 0 to getItemCount() inclusive or ArrayList throws; items at and after
     * index shift down by one.
     */
    public void addItem(AccidentDetails accidentDetails, int index) {
        mDataset.add(index, accidentDetails);
        notifyItemInserted(index);
    }

    public AccidentDetails getItem(int index)
    {
        return mDataset.get(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * No notify call is made here, so rows already on screen stay until the adapter is next
     * notified.
     */
    public void clear() {
        mDataset.clear();
    }
    @Override
    public long getItemId(int position)
    {
        // Because the id is the position, an item's id changes whenever another item is inserted
        // before it.
        return position;
    }
    @Override
    public int getItemViewType(int position)
    {
        // Returning the position gives every row its own view type, so RecyclerView only reuses a
        // holder for the same position.
        return position;
    }
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
