package drarelor.com.calgarycab.entity;

import org.json.JSONObject;

/**
 * Entity for one notice (policy P, notification N or question Q), filled from a JSON object.
 * A JSON null "isagree" reads as the text "null".
 */
public class NotificationEntity {

    String id,title,message,ntype,isaccepted,isagree,edate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getNtype() {
        return ntype;
    }

    public String getIsaccepted() {
        return isaccepted;
    }

    public String getIsagree() {
        return isagree;
    }

    public String getEdate() {
        return edate;
    }

    public NotificationEntity(JSONObject object)
    {
        // A null object leaves every field null, while a missing key reads as "".
        if(object==null) return;

        id = object.optString("id");
        title = object.optString("title");
        message = object.optString("message");
        ntype = object.optString("ntype");
        // isaccepted and the other fields read as "" when their key is absent.
        isaccepted = object.optString("isaccepted");
        isagree = object.optString("isagree");
        edate = object.optString("edate");
    }
}
