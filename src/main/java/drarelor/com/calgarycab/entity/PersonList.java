/*
 * Holds one person row read from a JSON object, with a getter for each field.
 */
package drarelor.com.calgarycab.entity;

import org.json.JSONObject;

/**
 * Entity for one person of the person list, filled from a JSON object.
 */
public class PersonList {

    /**
     * The JSON keys are all lower case: phoneno1, phoneno2 and cabno fill phoneNo1, phoneNo2 and
     * cabNo, and the rest match the field names.
     */
    String id,name,phoneNo1,phoneNo2,img,email,address,birthdate,cabNo,ddl,tdl,credit;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNo1() {
        return phoneNo1;
    }

    public String getPhoneNo2() {
        return phoneNo2;
    }

    public String getImg() {
        return img;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getCabNo() {
        return cabNo;
    }

    public String getDdl() {
        return ddl;
    }

    public String getTdl() {
        return tdl;
    }

    public String getCredit() {
        return credit;
    }

    public PersonList(JSONObject object)
    {
        // A null object leaves every field null, and the getters return that null as is. With an
        // object, a missing key reads as "" and a JSON null as "null".
        if(object==null) return;

        id = object.optString("id");
        name = object.optString("name");
        phoneNo1 = object.optString("phoneno1");
        phoneNo2 = object.optString("phoneno2");
        img = object.optString("img");
        email = object.optString("email");
        address = object.optString("address");
        birthdate = object.optString("birthdate");
        cabNo = object.optString("cabno");
        ddl = object.optString("ddl");
        tdl = object.optString("tdl");
        credit = object.optString("credit");
    }
}
