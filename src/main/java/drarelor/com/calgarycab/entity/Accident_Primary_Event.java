/*
 * Holds one primary accident event's id, name and image URL, read from a JSON object.
 */
package drarelor.com.calgarycab.entity;

import org.json.JSONObject;

/**
 * Entity for one primary accident event, filled from a JSON object.
 */
public class Accident_Primary_Event {

    String id,eventname,img_url;

    public String getId() {
        return id;
    }

    public String getEventname() {
        return eventname;
    }

    public String getImg_url() {
        return img_url;
    }

    public Accident_Primary_Event(JSONObject object)
    {
        // A null object leaves all three fields null; with an object, missing keys read as empty
        // strings.
        if(object==null) return;

        id = object.optString("id");
        eventname = object.optString("eventname");
        img_url = object.optString("img_url");
    }
}
