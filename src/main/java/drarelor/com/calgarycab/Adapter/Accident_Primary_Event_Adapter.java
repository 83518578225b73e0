/*
 * Shows a list of primary-event images, each with a tick box, and keeps the ids of ticked events
 * in the "mylogin" preferences under "primary event". The constructor restores those ids,
 * onBindViewHolder ticks the rows whose id is among them, and each tap flips one box, updates the
 * id and name lists, sends the names to adapterhandler and saves the ids again. Ids are stored as
 * ArrayList.toString() text and parsed back by stripping brackets and spaces and splitting on
 * commas.
 */
package drarelor.com.calgarycab.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import drarelor.com.calgarycab.Activity.DashBoard;
import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.AdapterHandler;
import drarelor.com.calgarycab.entity.Accident_Primary_Event;

import java.util.ArrayList;
import java.util.Arrays;

public class Accident_Primary_Event_Adapter extends RecyclerView.Adapter<Accident_Primary_Event_Adapter.DataObjectHolder>
{
    /**
     * The ids of ticked events; onBindViewHolder reads this list to decide which rows start
     * ticked.
     */
    ArrayList<String> selected_Event;
    ArrayList<String> selected_Event_Name;
    DashBoard myActivity;
    Context context;
    SharedPreferences.Editor editor;
    final SharedPreferences sharedPreferences;
    private ArrayList<Accident_Primary_Event> mDataset;
    /**
     * Static, so one listener is shared by every instance of this adapter class.
     */
    private static MyClickListener myClickListener;
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_primary_event,iv_checkmark;
        LinearLayout ll_chckmark;

        public DataObjectHolder(View itemView) {

            super(itemView);
            iv_primary_event=(ImageView) itemView.findViewById(R.id.iv_primary_event);
            iv_checkmark=(ImageView) itemView.findViewById(R.id.iv_chckmark);
            ll_chckmark=(LinearLayout)itemView.findViewById(R.id.ll_chckmark);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public void setOnItemClickListener(Accident_Primary_Event_Adapter.MyClickListener myClickListener) {

        this.myClickListener = myClickListener;
    }

    public Accident_Primary_Event_Adapter(ArrayList<Accident_Primary_Event> myDataset, Context context) {

        mDataset = myDataset;
        this.context = context;
        selected_Event=new ArrayList<>();
        selected_Event_Name=new ArrayList<>();
        // The prefs are read through the context, so any activity may host this adapter.
        sharedPreferences = context.getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        // The default is the string "null", not Java null, and that string means nothing is saved;
        // AccidentDetailsAdapter writes the same string before opening the form.
        String event=sharedPreferences.getString("primary event","null");
        if(!event.equals("null")){
            // Example: a saved "[3, 7]" becomes "3,7" after these replacements and splits into
            // ["3", "7"]. An id that contains a space or a comma would not come back unchanged.
            event=event.replace("[","");
            event=event.replace("]","");
            event=event.replace(" ","");
            // Names are not restored, so selected_Event_Name holds only names toggled since this
            // adapter was built.
            selected_Event=new ArrayList<>(Arrays.asList(event.split(",")));
        }

        setHasStableIds(true);
        Log.v("tags","Saved Event: "+event);
    }

    @Override
    public Accident_Primary_Event_Adapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.primary_event, parent, false);

        return new Accident_Primary_Event_Adapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final Accident_Primary_Event_Adapter.DataObjectHolder holder, final int position) {

        // Each record's image path is appended to a fixed base address, and Picasso loads the
        // result into the row's image view.
        Picasso.with(context).load("https://fleet.example/"+mDataset.get(position).getImg_url()).into(holder.iv_primary_event);
        // The tag holds the tick state that the click listener reads. It is reset to "unchecked"
        // on every bind and then set from selected_Event.
        holder.ll_chckmark.setTag("unchecked");
        if(selected_Event.contains(mDataset.get(position).getId())){
            holder.iv_checkmark.setBackgroundResource(R.drawable.tick1);
            holder.ll_chckmark.setTag("checked");
        }

        holder.ll_chckmark.setOnClickListener(new View.OnClickListener() {
            public AdapterHandler adapterhandler;

            @Override
            public void onClick(View v) {
                // The tag, not selected_Event, decides which way the toggle goes. The listener
                // uses the position captured when the row was bound.
                if(holder.ll_chckmark.getTag().equals("checked")){
                    holder.iv_checkmark.setBackgroundResource(R.drawable.plain);
                    holder.ll_chckmark.setTag("unchecked");
                    // remove(Object) drops the first matching entry. Ids and names are removed by
                    // value in the same way that they were added.
                    selected_Event.remove(mDataset.get(position).getId());
                    selected_Event_Name.remove(mDataset.get(position).getEventname());

                }else {
                    holder.iv_checkmark.setBackgroundResource(R.drawable.tick1);
                    holder.ll_chckmark.setTag("checked");
                    selected_Event.add(mDataset.get(position).getId());
                    selected_Event_Name.add(mDataset.get(position).getEventname());
                }
                // Only the names go to the handler, as toString() text such as "[A, B]"; below,
                // only the ids are saved.
                setTextData(selected_Event_Name.toString());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("primary event", selected_Event.toString());
                // Saving on every tap keeps the preference in step with the ticks, so an adapter
                // built later from it restores them.
                editor.commit();

            }
        });


    }
    /**
     * Assigned from outside the adapter; while it is null, setTextData does nothing.
     */
    public AdapterHandler adapterhandler;

    public void setTextData(String text) {
        // Read once into a local, so the null check and the call use the same reference.
        AdapterHandler ahandler = adapterhandler;
        if (ahandler != null) {
            ahandler.updateText(text);
        }
    }

    /**
     * index must be from 0 to getItemCount() inclusive; later items shift down by one.
     */
    public void addItem(Accident_Primary_Event accident_primary_event, int index) {
        mDataset.add(index, accident_primary_event);
        notifyItemInserted(index);
    }

    public Accident_Primary_Event getItem(int index)
    {
        return mDataset.get(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void clear() {
        // Only the record list is emptied; selected_Event and the saved preference keep their ids.
        mDataset.clear();
    }
    @Override
    public long getItemId(int position)
    {
        // The id equals the position, so it shifts when items are inserted earlier in the list.
        return position;
    }
    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type, so a holder is reused only for the same position.
        return position;
    }
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
