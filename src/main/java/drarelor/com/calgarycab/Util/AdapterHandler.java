package drarelor.com.calgarycab.Util;

/**
 * Lets an adapter hand a changed text back to the screen that owns it.
 */
public interface AdapterHandler {
    /**
     * The adapter calls this with the new text, and the owning screen decides where to show it.
     */
    void updateText(String text);
}
