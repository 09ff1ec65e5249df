/*
 * Reacts to taps on a MultiAutoCompleteTextView whose text holds comma-terminated entries. It
 * reads the cursor position. When the cursor lies on an entry's comma, or on the character just
 * before it, the handler finds where that entry starts and then empties the whole field. Any other
 * cursor position is moved to the end of the text.
 */
package com.ixsavel.chipbubbletext;

import android.content.Context;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

public class ChioBubbleOnClickListner implements View.OnClickListener {

    /**
     * The field whose selection and text the click handler reads and resets.
     */
    private MultiAutoCompleteTextView autoCompleteTextView;

    private ChipPropery chipPropety;

    private Context context;

    /**
     * Initializer with three parameters.
     */
    public ChioBubbleOnClickListner(Context _context, MultiAutoCompleteTextView _autoCompleteTextView, ChipPropery chipPropery) {
        this.autoCompleteTextView = _autoCompleteTextView;
        context = _context;
        this.chipPropety = chipPropery;
    }


    /**
     * Clears the text when a chip's trailing comma is clicked, otherwise moves the cursor to the end.
     */
    @Override
    public void onClick(View view) {

        int index = autoCompleteTextView.getSelectionStart();
        String textData = autoCompleteTextView.getText().toString();
        // A cursor on the character just before a comma is shifted onto that comma, so tapping an
        // entry's last letter still hits its separator; e.g. in "ann,bob," a cursor at 6 becomes
        // 7.
        if (index > 0 && index < textData.length()) {
            if (index + 1 > 0 && index + 1 < textData.length()) {
                if (textData.charAt(index + 1) == ',') {
                    index = index + 1;
                }
            }
        }
        // Position 0 and the very end of the text fail this test and fall through to moving the
        // cursor to the end.
        if (index > 0 && index < textData.length()) {
            boolean found = false;
            char character = textData.charAt(index);
            int firstIndex = 0;
            if (character == ',') {

                // find the start of the chip that ends at this comma
                for (int i = index; i >= 0 && i < textData.length(); ) {
                    i--;
                    if (i < 0) {
                        break;
                    }
                    if (textData.charAt(i) == ',') {
                        firstIndex = i + 1;
                        break;
                    }
                }
                found = true;
            } else {
                autoCompleteTextView.setSelection(autoCompleteTextView.length());
            }
            if (found == true) {
                getCommaIndex(textData, firstIndex);
                StringBuilder string_builder = new StringBuilder(textData);
                // Removes the entry and its comma from the local copy, e.g. 4..7 of "ann,bob,"
                // leaves "ann,".
                string_builder = string_builder.replace(firstIndex, index + 1, "");
                textData = string_builder.toString();
                int length = 0;
                if (textData.length() > 0) {
                    length = textData.length();
                    char lastForwardIndex = textData.charAt(length - 1);
                }
                autoCompleteTextView.setText("");
            }


        } else {
            autoCompleteTextView.setSelection(autoCompleteTextView.length());

        }

    }



    /**
     * Returns 1 if a comma is found at positions 1..index, otherwise 0.
     */
    public int getCommaIndex(String data, int index) {

        // Scanning starts at position 1, so a comma at position 0 is never counted; the last pass
        // reads data.charAt(index), so index must be below data.length().
        int comma_index = 0;
        for (int i = 0; i >= 0 && i < index; ) {
            i++;
            if (i < 0) {
                comma_index = -1;
                break;
            }
            if (data.charAt(i) == ',') {
                comma_index = 1;
                break;
            }
        }
        return comma_index;
    }

}
