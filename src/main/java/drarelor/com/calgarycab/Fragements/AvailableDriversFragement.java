/*
 * Supplies ServerListFragement with the title, endpoint and action for drivers looking for a cab,
 * and builds the list adapter from the returned array.
 */
package drarelor.com.calgarycab.Fragements;

import android.support.v7.widget.RecyclerView;

import drarelor.com.calgarycab.Adapter.AvailableDriversAdapter;
import drarelor.com.calgarycab.entity.AvailableDrivers;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Drivers who posted that they need a cab, from the server's "availabledrivers" list.
 */
public class AvailableDriversFragement extends ServerListFragement {
    @Override
    protected String title() {
        return "Available Drivers";
    }

    @Override
    protected String url() {
        return "https://taxidispatch.example/service/driver/index.php";
    }

    @Override
    protected String action() {
        return "availabledrivers";
    }

    @Override
    protected RecyclerView.Adapter buildAdapter(JSONArray jsonArray) {
        ArrayList<AvailableDrivers> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // One AvailableDrivers per array element, in server order; an empty array gives an
            // empty list.
            list.add(new AvailableDrivers(jsonArray.optJSONObject(i)));
        }
        return new AvailableDriversAdapter(list, getContext());
    }
}
