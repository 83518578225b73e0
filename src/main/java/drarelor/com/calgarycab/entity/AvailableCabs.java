/*
 * Holds one available-cab listing parsed from JSON as strings. The constructor reads eight keys
 * and substitutes "N/A" for area, cab model and year when they come back empty, so those three
 * always show a placeholder after parsing. The other fields keep the empty string. Setters
 * overwrite values without applying that substitution.
 */
package drarelor.com.calgarycab.entity;

import org.json.JSONObject;

public class AvailableCabs {

    String name,phoneno,area,cabmodel,availability,date,year,comment;

    public String getName() {
        return name;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public String getArea() {
        return area;
    }

    public String getCabmodel() {
        return cabmodel;
    }

    public String getAvailability() {
        return availability;
    }

    public String getDate() {
        return date;
    }

    public String getYear() {
        return year;
    }

    public String getComment() {
        return comment;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCabmodel(String cabmodel) {
        this.cabmodel = cabmodel;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public AvailableCabs(JSONObject object)
    {
        // Returning early on null skips the "N/A" defaults, leaving every field null.
        if(object==null) return;

        name = object.optString("name");
        phoneno = object.optString("phoneno");

        area = object.optString("area");
        // optString yields an empty string for a missing key, so a JSON object without "area" ends
        // with area equal to "N/A".
        if(area.isEmpty())
            area = "N/A";

        cabmodel = object.optString("cabmodel");
        if(cabmodel.isEmpty())
            cabmodel = "N/A";

        availability = object.optString("availability");
        // Availability and date are copied verbatim, with no placeholder or format check.
        date = object.optString("date");

        year = object.optString("year");
        if(year.isEmpty())
            year = "N/A";

        comment = object.optString("comment");
    }
}
