/*
 * Holds one accident record parsed from JSON, with every value kept as a string. The constructor
 * fills all nine fields in one pass, and the getters and setters then read or replace single
 * fields with no checks or conversion.
 */
package drarelor.com.calgarycab.entity;

import org.json.JSONObject;

public class AccidentDetails {

    /**
     * All fields are package-private strings; after parsing, a key absent from the JSON leaves an
     * empty string rather than null.
     */
    String name,acc_id,date,location,type,passengers,cab,iscomplete,comment;

    public void setName(String name) {
        this.name = name;
    }

    public String getAcc_id() {
        return acc_id;
    }

    public void setAcc_id(String acc_id) {
        this.acc_id = acc_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPassengers(String passengers) {
        this.passengers = passengers;
    }

    public void setCab(String cab) {
        this.cab = cab;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }

    public String getPassengers() {
        return passengers;
    }

    public String getCab() {
        return cab;
    }

    public String getIscomplete() {
        return iscomplete;
    }

    public void setIscomplete(String iscomplete) {
        this.iscomplete = iscomplete;
    }

    public String getComment() {
        return comment;
    }

    public AccidentDetails(JSONObject object)
    {
        // With a null object every field stays null, so callers must handle both null and empty
        // values.
        if(object==null) return;

        name = object.optString("name");
        // The record identifier comes from the JSON key "id", not "acc_id"; likewise type,
        // passengers and cab below read differently named keys.
        acc_id = object.optString("id");
        date = object.optString("date");
        location = object.optString("location");
        type = object.optString("acctype");
        passengers = object.optString("taxipassenger");
        cab = object.optString("reliefcab");
        comment = object.optString("comment");
        iscomplete = object.optString("iscomplete");
    }
}
