/*
 * An EditText that regroups a decimal amount with thousands commas as the user types. It registers
 * itself as its own TextWatcher. afterTextChanged detaches the watcher, works out the new text,
 * writes it back with the cursor at the end and reattaches the watcher, so its own setText does
 * not call it again. getAmountText gives the current text with the commas removed.
 */
package com.ixsavel.utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import java.text.DecimalFormat;

public class AmountEditText extends EditText implements TextWatcher {

    private final String TAG = "AmountEditText";

    /**
     * The last text written back. Whenever an edit is rejected, this is restored, so it always
     * holds the last accepted value.
     */
    private String lastValue = "";

    public AmountEditText(Context context) {
        super(context);
        initThnings();
    }

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThnings();
    }

    public AmountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThnings();
    }

    private void initThnings() {
        this.addTextChangedListener(this);
        this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Log.v(TAG, "beforeTextChanged: ");
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Log.v(TAG, "onTextChanged: number = " + charSequence);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.v(TAG, "afterTextChanged: ");

        this.removeTextChangedListener(this);

        try {
            String tempVal = editable.toString();
            // If the text equals the last value or has 15 or more characters, lastValue stays
            // unchanged, so the setText below rolls an over-long edit back to the previous text.
            if (tempVal.equals(lastValue) || editable.length() >= 15)
                ;
            else {

                if (tempVal.endsWith(".")) {
                    lastValue = tempVal;
                } else {
                    lastValue = getFormatedNumber(tempVal);
                }
            }

        } catch (Exception e) {
            // When parsing fails, for example on a second dot as in "1.2.3", lastValue is left as
            // it was and the edit is undone.
            Log.e(TAG, "onTextChanged: Exception = " + e.getMessage());
        }

        this.setText(lastValue);

        // The cursor moves to the end because the regrouped text can be longer or shorter than
        // what was typed.
        this.setSelection(lastValue.length());

        this.addTextChangedListener(this);


    }

    /**
     * Commas are stripped before parsing. Only the whole part is grouped and the fraction is kept
     * as typed, so "1234.7" becomes "1,234.7".
     */
    public String getFormatedNumber(String num) {
        // Remove existing commas
        String text = num.replace(",", "");

        // Parse as a number and format it with grouping commas
        if (!TextUtils.isEmpty(text)) {

            // The double is used only to check the number and take its whole part. For example,
            // "1234567" is cast to 1234567 and grouped as "1,234,567", with no fraction to append.
            double priceIntValue = Double.parseDouble(text);
            int dot = text.indexOf('.');
            String fraction = dot >= 0 ? text.substring(dot) : "";
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            num = formatter.format((long) priceIntValue) + fraction;
        }

        return num;
    }

    /**
     * Removes the grouping commas so the text can be parsed; for example, "1,234.7" gives
     * "1234.7".
     */
    public String getAmountText() {
        return getText().toString().trim().replace(",", "");
    }
}
