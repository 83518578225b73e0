/*
 * Shows one card per person in a RecyclerView: name on a button, phone numbers, a remote photo and
 * optional rows for e-mail, birth date, address and two licence fields. The constructor reads the
 * signed-in user's comma-separated type ids from the "mylogin" preferences, and onBindViewHolder
 * uses them to decide whether the birth-date row may appear. Each position has its own view type
 * and its position as item id, so a holder is only ever rebound to the same position. Tapping the
 * photo switches it between a small right-aligned box and full size, and the state is tracked per
 * holder.
 */
package drarelor.com.calgarycab.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import drarelor.com.calgarycab.R;
import drarelor.com.calgarycab.Util.Config;
import drarelor.com.calgarycab.entity.PersonList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonListAdapter extends RecyclerView.Adapter<PersonListAdapter.DataObjectHolder> {
    /**
     * Kept by reference, not copied, so addItem and clear change the caller's list, and updateList
     * swaps in a different list.
     */
    private ArrayList<PersonList> mDataset;
    /**
     * Static, so setOnItemClickListener on any instance replaces the listener for every instance
     * of this adapter.
     */
    private static MyClickListener myClickListener;
    Context context;
    /**
     * Whole ids from the preference string; contains() compares complete elements, so "14" matches
     * the id 14 but not 140.
     */
    List<String> typeid;
    String utypeid;
    /**
     * @param myDataSet contains the data to populate views to be used by RecyclerView.
     */
    public PersonListAdapter(ArrayList<PersonList> myDataSet, Context context) {

        mDataset = myDataSet;
        this.context = context;
        SharedPreferences sharedPreferences=context.getSharedPreferences("mylogin", Context.MODE_PRIVATE);
        utypeid=sharedPreferences.getString(Config.U_TYPEID_SHARED_PREF,null);
        // Example: a stored value of "2,14" gives the list ["2","14"]; a value with no comma gives
        // a single-element list.
        typeid=Arrays.asList(utypeid.split(","));
        // Works with getItemId below, where each id is simply the row's position.
        setHasStableIds(true);
    }

    /**
     * @param clickListener Add ClickListener to RecyclerView.
     */
    public void setOnItemClickListener(MyClickListener clickListener) {
        this.myClickListener = clickListener;
    }

    /**
     * Holds the views for one card together with the string values last bound to them, which
     * onBindViewHolder reads back for its empty and "0" checks.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView_phoneNo1,textView_email,textView_address,textView_birthdate,textView_cabNo,textView_id,textView_ddl,textView_tdl,textView_credit;
       String  phone1, phone2;
        String mail;
        String address;
        String birthDate;
        String cabNo,ddl,tdl,credit;
        Button btn;
        ImageView imageView;
        LinearLayout ll_mail,ll_birthDate,ll_address,ll_ddl,ll_tdl;
        /**
         * Starts false, so the first tap on the photo enlarges it; it belongs to the holder, so
         * each card remembers its own state.
         */
        boolean isImageFitToScreen;


        public DataObjectHolder(View itemView) {
            super(itemView);
            textView_phoneNo1 = (TextView) itemView.findViewById(R.id.pr_contact);
            textView_id = (TextView) itemView.findViewById(R.id.pr_id);
            textView_cabNo = (TextView) itemView.findViewById(R.id.pr_cabNo);
            textView_email = (TextView) itemView.findViewById(R.id.pr_email);
            textView_birthdate = (TextView) itemView.findViewById(R.id.pr_birthdate);
            textView_address = (TextView) itemView.findViewById(R.id.pr_address);
            textView_ddl = (TextView) itemView.findViewById(R.id.pr_ddl);
            textView_tdl = (TextView) itemView.findViewById(R.id.pr_tdl);
            textView_credit = (TextView) itemView.findViewById(R.id.pr_credit);
            btn = (Button) itemView.findViewById(R.id.button_person_list);
            ll_mail=(LinearLayout)itemView.findViewById(R.id.ll_mail);
            ll_birthDate=(LinearLayout)itemView.findViewById(R.id.ll_bithdate);
            ll_address=(LinearLayout)itemView.findViewById(R.id.ll_address);
            ll_ddl=(LinearLayout)itemView.findViewById(R.id.ll_ddl);
            ll_tdl=(LinearLayout)itemView.findViewById(R.id.ll_tdl);
            imageView=(ImageView)itemView.findViewById(R.id.iv_profile);

        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * index must lie between 0 and the current size, or ArrayList.add throws; only the single
     * inserted row is announced to the RecyclerView.
     */
    public void addItem(PersonList dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }


    /** Convert DP to pixel in Java */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline. Example: at 480 dpi the factor is 3, so
        // 105 dp becomes 315 px and 85 dp becomes 255 px.
        return dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    @Override
    public PersonListAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_list_adapter, parent, false);
        // viewType is ignored; every position inflates the same layout.
        return new PersonListAdapter.DataObjectHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final PersonListAdapter.DataObjectHolder holder, final int position) {
        try {
            holder.btn.setText(mDataset.get(position).getName());
            holder.phone1=mDataset.get(position).getPhoneNo1();
            holder.phone2=mDataset.get(position).getPhoneNo2();
            // Example: "555-1234" and "555-9876" appear on two lines, while an empty second number
            // leaves only the first.
            if(!holder.phone2.equals("")){
                holder.textView_phoneNo1.setText(holder.phone1+"\n"+holder.phone2);
            }else {
                holder.textView_phoneNo1.setText(holder.phone1);
            }

            // The image path from the entity is appended to the fixed host; SIZE_ORIGINAL in
            // override asks Glide to load the original size, and SOURCE caches the downloaded
            // data.
            Glide.with(context)
                    .load("https://taxi-portal.example/"+mDataset.get(position).getImg())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(holder.imageView);

            holder.mail=mDataset.get(position).getEmail();
            holder.textView_email.setText(holder.mail);
            holder.textView_id.setText(mDataset.get(position).getId());
            holder.address=mDataset.get(position).getAddress();
            holder.textView_address.setText(holder.address);
            holder.birthDate=mDataset.get(position).getBirthdate();
            holder.textView_birthdate.setText(holder.birthDate);
            holder.cabNo=mDataset.get(position).getCabNo();
            holder.textView_cabNo.setText(holder.cabNo);
            holder.ddl=mDataset.get(position).getDdl();
            holder.textView_ddl.setText(holder.ddl);
            holder.tdl=mDataset.get(position).getTdl();
            holder.textView_tdl.setText(holder.tdl);
            holder.credit=mDataset.get(position).getCredit();
            holder.textView_credit.setText(holder.credit);
            // Overrides the text set just above, so a cab number of "0" appears as N/A; the same
            // is done for credit.
            if(holder.cabNo.equals("0")){
                holder.textView_cabNo.setText("N/A");
            }
            if(holder.credit.equals("0")){
                holder.textView_credit.setText("N/A");
            }
            // Each optional row is hidden first and shown only when its value is there, so a
            // holder kept for its position through updateList drops the previous person's rows.
            holder.ll_mail.setVisibility(View.GONE);
            holder.ll_birthDate.setVisibility(View.GONE);
            holder.ll_address.setVisibility(View.GONE);
            holder.ll_ddl.setVisibility(View.GONE);
            holder.ll_tdl.setVisibility(View.GONE);
            if(!holder.mail.equals("")){
                holder.ll_mail.setVisibility(View.VISIBLE);
            }
            if(!holder.birthDate.equals("")){
                // The row needs both a non-empty birth date and at least one of these ids in the
                // user's type list; otherwise it stays hidden from the reset above.
                if (typeid.contains("3") || typeid.contains("4") || typeid.contains("14") || typeid.contains("15")
                        || typeid.contains("16")) {
                    holder.ll_birthDate.setVisibility(View.VISIBLE);
                }
            }

            if(!holder.address.equals("")){
                holder.ll_address.setVisibility(View.VISIBLE);
            }

            if(!holder.ddl.equals("")){
                holder.ll_ddl.setVisibility(View.VISIBLE);
            }
            if(!holder.tdl.equals("")){
                holder.ll_tdl.setVisibility(View.VISIBLE);
            }

            // A new listener is set on every bind and replaces the previous one, so it always acts
            // on this holder.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built before the branch but only used when shrinking back: 105 by 85 dp,
                    // converted to pixels for the current density.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)convertDpToPixel(105, context), (int)convertDpToPixel(85, context));
                    if (holder.isImageFitToScreen) {
                        holder.isImageFitToScreen=false;
                        // A 20 dp right margin plus ALIGN_PARENT_RIGHT restores the thumbnail at
                        // the card's right edge.
                        params.setMargins(0, 0, (int)convertDpToPixel(20, context), 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        holder.imageView.setLayoutParams(params);
                    }else{
                        holder.isImageFitToScreen=true;
                        // Expanded state: the photo fills its RelativeLayout parent in both
                        // directions.
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        holder.imageView.setLayoutParams(params2);
                    }
                }
            });

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    public PersonList getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return mDataset.get(position);
    }
    public void clear() {
        // Empties the backing list in place; unlike addItem and updateList it sends no change
        // notification.
        mDataset.clear();
    }
    public void updateList(ArrayList<PersonList> data,int mode) {
        // The new list replaces the old reference rather than being merged, and
        // notifyDataSetChanged rebinds every visible row.
        mDataset = data;
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        // The position itself is the stable id, so an id always names a slot, not a particular
        // person.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Because every position has a distinct view type, RecyclerView never hands a holder made
        // for one position to another; memory grows with the number of rows created.
        return position;
    }
}
