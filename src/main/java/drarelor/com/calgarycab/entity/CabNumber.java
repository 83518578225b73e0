/*
 * Wraps a single cab number read from the JSON key "cabno" and returns it from toString, so the
 * object prints as the bare number.
 */
package drarelor.com.calgarycab.entity;

import org.json.JSONObject;

public class CabNumber
{
    String cabNo;

    public String getCabNo() {
        return cabNo;
    }

    public void setCabNo(String cabNo) {
        this.cabNo = cabNo;
    }

    public CabNumber(JSONObject object)
    {
        if(object==null) return;

        cabNo = object.optString("cabno");
    }

    @Override
    public String toString() {
        return cabNo;
    }
}
