/*
 * Lists the company's people. ServerListFragement posts the "personlist" action and passes the
 * returned "result" array to buildAdapter, which wraps each row in a PersonList for
 * PersonListAdapter.
 */
package drarelor.com.calgarycab.Fragements;

import android.support.v7.widget.RecyclerView;

import drarelor.com.calgarycab.Adapter.PersonListAdapter;
import drarelor.com.calgarycab.entity.PersonList;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Persons of the company ("personlist"); the adapter shows each row by the viewer's type ids.
 */
public class PersonListFragement extends ServerListFragement {
    @Override
    protected String title() {
        return "Person List";
    }

    @Override
    protected String url() {
        return "https://taxidispatch.example/service/person/index.php";
    }

    @Override
    protected String action() {
        return "personlist";
    }

    @Override
    protected RecyclerView.Adapter buildAdapter(JSONArray jsonArray) {
        ArrayList<PersonList> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for a row that is not an object; PersonList then leaves all
            // its fields null, and the row is still listed.
            list.add(new PersonList(jsonArray.optJSONObject(i)));
        }
        return new PersonListAdapter(list, getContext());
    }
}
