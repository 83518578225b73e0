package drarelor.com.calgarycab.Util;

import android.widget.EditText;

import java.util.regex.Pattern;

public class Validation {
    private static final String REQUIRED_MSG = "This Field is Required..!";

    // Sets the required error on an empty (trimmed) field and clears it otherwise.
    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    // Clears the error; a required field must have text that matches the regex.
    public static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        // An optional field always passes, even with text that does not match.
        if (required && !hasText(editText)) return false;
        // Pattern.matches needs the whole trimmed text to match, not just part of it.
        if (required && !Pattern.matches(regex, text)) {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }
}
