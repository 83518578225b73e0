package drarelor.com.calgarycab.Util;

/**
 * Keys of the "mylogin" preferences and the last server answer of a form post.
 */
public class Config {
    public static final String U_TYPEID_SHARED_PREF = "utypeid";
    public static final String U_IMAGE_SHARED_PREF = "image";
    public static final String U_NAME_SHARED_PREF = "name";
    public static final String IS_OPEN = "isopen";

    /**
     * These are static and shared, so each form post overwrites the last one's values.
     */
    public static int STATUS_RESP;
    public static String MESSAGE_RESP;
}
