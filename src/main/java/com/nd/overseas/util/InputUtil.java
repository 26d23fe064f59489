package com.nd.overseas.util;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks and marks of input fields.
 */
public class InputUtil {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An invalid field is shown activated (its background may mark it) and takes the focus.
     */
    public static void setInputState(EditText editText, boolean valid) {
        editText.setActivated(!valid);
        if (!valid) {
            editText.requestFocus();
        }
    }
}
