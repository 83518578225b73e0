/*
 * Holds one driver record parsed from JSON, plus a selection flag and a cab number that are set
 * only through setters. The constructor reads id, name, phone, area, availability, date, comment,
 * experience and last cab. It turns an empty area, experience or last cab into "N/A" and appends "
 * Years" to a non-empty experience. Cab model and year are not read from JSON, so they stay null
 * unless their setters are called.
 */
package drarelor.com.calgarycab.entity;

import org.json.JSONObject;

public class AvailableDrivers
{
    String id,name, phoneno, area, cabmodel, availability, date, year, comment,experience,lastcab;

    /**
     * Not filled from JSON; stays null until setCabNo is called.
     */
    String cabNo;

    /**
     * Starts false for every new instance, including one built from a null object.
     */
    private boolean isSelected = false;

    public AvailableDrivers(JSONObject object)
    {
        // A null object leaves all string fields null and skips the "N/A" and " Years" handling.
        if(object==null) return;

        id = object.optString("id");
        name = object.optString("name");
        phoneno = object.optString("phoneno");

        area = object.optString("area");
        if(area.isEmpty())
            area = "N/A";

        availability = object.optString("availability");
        date = object.optString("date");

        comment = object.optString("comment");

        experience = object.optString("experience");
        if(experience.isEmpty())
            experience = "N/A";
        else
        {
            // For example, an "experience" value of "5" becomes "5 Years"; the JSON text is not
            // checked to be numeric.
            experience = experience +" Years";
        }

        lastcab = object.optString("lastcab");
        if(lastcab.isEmpty())
            lastcab = "N/A";
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }


    public void setCabNo(String cabNo)
    {
        this.cabNo = cabNo;
    }

    public String getCabNo()
    {
        return cabNo;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getId() {
        return id;
    }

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

    /**
     * Stores the value as given, without the " Years" suffix the constructor adds.
     */
    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setLastcab(String lastcab) {
        this.lastcab = lastcab;
    }

    public String getAvailability() {
        return availability;
    }

    public String getExperience() {
        return experience;
    }

    public String getLastcab() {
        return lastcab;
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
}
