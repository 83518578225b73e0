/*
 * Pairs a cab number read from the JSON key "cabno" with a selection flag that starts false and is
 * changed only through setSelected.
 */
package drarelor.com.calgarycab.entity;

import org.json.JSONObject;

public class AssignCab
{
    private String cabNo;
    private boolean isSelected = false;

    public AssignCab(JSONObject object)
    {
        // A null object leaves cabNo null.
        if(object==null) return;

        cabNo = object.optString("cabno");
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
}
