package com.nd.overseas.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only the characters an e-mail address may hold as the player types.
 */
public class EmailInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "@._+-".indexOf(c) >= 0) {
                kept.append(c);
            }
        }
        // null keeps the input as typed.
        return kept.length() == end - start ? null : kept;
    }
}
