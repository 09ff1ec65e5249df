package com.ixsavel.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Limits an amount field to at most nDigitsBeforePoint digits before the decimal point and
 * nDigitsAfterPoint after it; new DecimalDigitsInputFilter(12, 2) accepts "123456789012.34".
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private Pattern pattern;

    public DecimalDigitsInputFilter(int nDigitsBeforePoint, int nDigitsAfterPoint) {
        pattern = Pattern.compile("[0-9]{0," + nDigitsBeforePoint + "}(\\.[0-9]{0," + nDigitsAfterPoint + "})?");
    }

    /**
     * Checks the text as it would read after the edit and rejects the edit (returns "") when it
     * does not fit; null keeps the edit. Grouping commas are not counted, so a formatted amount
     * such as "1,234.50" set from code still passes.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (!pattern.matcher(result.replace(",", "")).matches())
            return "";
        return null;
    }
}
