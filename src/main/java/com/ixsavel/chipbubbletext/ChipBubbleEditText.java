/*
 * Turns an EditText into a chip editor. initialize fills the field with the selected contacts'
 * user names, each followed by ", ". It then attaches a click listener that deletes the tapped
 * chip and a TextWatcher that redraws chips once an entry is closed with a comma. setChips splits
 * the text on commas, appends an AppContact for any entry beyond the end of selectedAppContacts,
 * and overlays each entry with ImageSpans whose pictures come from getBitmapDrawable. The contact
 * list is shared with the caller and changed in place. setListener must be called before any chip
 * is drawn or removed, because both paths call the listener.
 */
package com.ixsavel.chipbubbletext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.workapp.R;

import java.util.ArrayList;
import java.util.EventListener;

public class ChipBubbleEditText {

    private EditText edit_text;

    private int threshold;

    /**
     * Style used for every chip. The constructor sets its defaults, and setChipColor and
     * setChipTextSize can change it before chips are drawn.
     */
    private ChipPropery chipPropery;
    ArrayList<AppContact> appContacts = new ArrayList<AppContact>();
    /**
     * Index i of this list is meant to match the i-th comma-separated entry of the text. The
     * constructor replaces it with the caller's own list object, so additions and removals here
     * are seen by the caller.
     */
    ArrayList<AppContact> selectedAppContacts = new ArrayList<AppContact>();


    /**
     * Kinds of bitmap piece a chip is built from: START shows the entry text, SPACE a blank, END
     * the trailing icon, and EMPTY a transparent cell over the separating comma.
     */
    static private interface DrawableTag {
        public static final int TYPE_START = 1;
        public static final int TYPE_SPACE = 2;
        public static final int TYPE_END = 3;
        public static final int TYPE_EMPTY = 4;
    }

    /**
     * Receives the whole selectedAppContacts list after each redraw and after each chip removal.
     */
    public interface AppEditContactClickListener extends EventListener {
        public void onEditAppContactSendAllClick(ArrayList<AppContact> appContacts);
    }

    private AppEditContactClickListener appEditContactClickListener = null;

    private Context context;

    public ChipBubbleEditText(Context context, EditText editText, int threshold, ArrayList<AppContact> selectedAppContacts) {
        this.context = context;
        this.edit_text = editText;
        this.threshold = threshold;
        chipPropery = new ChipPropery();
        // An ARGB string parsed later with Color.parseColor; its zero alpha leaves chips unfilled
        // until setChipColor supplies another color.
        chipPropery.setChipColor("#00FFFFFF");
        // Passed to TextView.setTextSize, which reads it in scaled pixels.
        chipPropery.setChipTextSize(18);
        this.selectedAppContacts = selectedAppContacts;
    }

    public void setChipColor(String chipColor) {
        chipPropery.setChipColor(chipColor);
    }

    public void setChipTextSize(float textSize) {
        chipPropery.setChipTextSize(textSize);
    }

    /**
     * Last text the watcher saw, with trailing whitespace removed; comparing against it lets the
     * watcher ignore the change made by its own setChips call.
     */
    private String original = "";
    /**
     * 1 when the latest change left the trimmed text unchanged, which suppresses redrawing; 0
     * otherwise.
     */
    private int error = 0;

    public void initialize() {
        String contactName = "";
        // Builds "name1, name2, ", so each name after the first starts with a space and the text
        // ends with ", ".
        for (int i = 0; i < selectedAppContacts.size(); i++) {
            contactName += selectedAppContacts.get(i).csUserName + ", ";
        }
        // The text is set before the listeners below are attached, so the watcher does not see it
        // and these names are not turned into chips here.
        edit_text.setText(contactName);
        edit_text.setSingleLine(true);
        edit_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = edit_text.getSelectionStart();
                String textData = edit_text.getText().toString();
                // A cursor one character before a comma is moved onto it. Positions 0 or at the
                // end send the cursor to the end instead.
                if (index > 0 && index < textData.length()) {
                    if (index + 1 > 0 && index + 1 < textData.length()) {
                        if (textData.charAt(index + 1) == ',') {
                            index = index + 1;
                        }
                    }
                }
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
                        edit_text.setSelection(edit_text.length());
                    }
                    if (found == true) {
                        // The number of commas before the chip is its index in the contact list.
                        int getNextIndex = textData.substring(0, firstIndex).split(",", -1).length - 1;
                        StringBuilder string_builder = new StringBuilder(textData);
                        // Example: in "ann, bob," with the cursor on the comma at 8, firstIndex is
                        // 4, getNextIndex is 1 and name is " bob"; removing 4..8 leaves "ann,".
                        String name = string_builder.substring(firstIndex, index);
                        string_builder = string_builder.replace(firstIndex, index + 1, "");
                        textData = string_builder.toString();
                        int length = 0;
                        if (textData.length() > 0) {
                            length = textData.length();
                            char lastForwardIndex = textData.charAt(length - 1);

                            // setChips needs a trailing comma, because the last entry's EMPTY span
                            // covers the character right after it.
                            if (lastForwardIndex != ',') {
                                textData += ",";
                            }
                        }
                        edit_text.setText("");

                        // If the removed chip was the only one, the field stays empty and no
                        // redraw happens.
                        if (textData.toString().length() > 0) {
                            setChips(context, textData, edit_text, chipPropery);
                        }
                        // The contact is removed only when the entry at that position still
                        // matches by name, ignoring case and surrounding spaces. When setChips ran
                        // above it already notified the listener before this removal, so the
                        // listener is called a second time with the chip gone.
                        if (getNextIndex < selectedAppContacts.size()
                                && selectedAppContacts.get(getNextIndex).getContactName().trim().equalsIgnoreCase(name.trim())) {
                            selectedAppContacts.remove(getNextIndex);
                            appEditContactClickListener.onEditAppContactSendAllClick(selectedAppContacts);
                        }
                    }

                } else {
                    edit_text.setSelection(edit_text.length());
                }

            }
        });

        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trailing whitespace is ignored, so typing a space after a comma counts as no
                // change.
                String s1 = s.toString().replaceAll("\\s+$", "");

                // 1 when the trimmed text is exactly one character shorter than the last one seen,
                // as after a single backspace; it must be computed before original is overwritten
                // below.
                int length_before = original.length() - 1 == s1.length() ? 1 : 0;
                // An unchanged trimmed text sets error, which keeps setChips from running again
                // when its own setText re-enters this watcher.
                if (original.equals(s1)) {
                    error = 1;
                } else {
                    original = s1;
                    error = 0;
                }

                if (s1.length() > 0) {
                    // A trailing comma means the last entry is finished, so the whole text is
                    // redrawn as chips and the cursor is put at the end.
                    if (s1.charAt(s1.length() - 1) == ',') {
                        if (error == 0) {
                            String chipData = s.toString().replaceAll("\\s+$", "");
                            setChips(context, chipData, edit_text, chipPropery);
                            edit_text.setSelection(edit_text.length());
                        }

                    } else {

                        // After a one-character deletion that leaves an unfinished entry, the text
                        // is split at the last comma. The part up to it is set alone, which
                        // re-enters the watcher and redraws it as chips, and the rest is appended
                        // as plain text. Example: deleting the final comma of "ann,bob," gives
                        // mainString "ann," and leftString "bob". With no comma at all, mainString
                        // is empty and the whole text comes back as plain text.
                        if (length_before == 1) {
                            int indexData = original.lastIndexOf(",");
                            String mainString = original.substring(0, indexData + 1);
                            String leftString = original.substring(indexData + 1, original.length());
                            edit_text.setText(mainString);
                            edit_text.append(leftString);
                            edit_text.setSelection(edit_text.length());
                        }

                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Scans from the end toward the start; each replacement swaps one character for
                // one, so the positions still to visit stay valid.
                int start = s.length();
                boolean replace = false;
                for (int i = start; i > 0; i--) {
                    // A newline is turned into a comma, which closes the entry.
                    if (s.subSequence(i - 1, i).toString().equals("\n")) {
                        s.replace(i - 1, i, ",");
                        replace = true;
                    }
                    // A comma at the very start is blanked out, since it would close an empty
                    // entry.
                    if (i == 1 && s.subSequence(i - 1, i).toString().equals(",")) {
                        s.replace(i - 1, i, " ");
                        replace = true;
                    }
                    // The second of two adjacent commas is blanked, so no empty entry appears
                    // between them; e.g. "ann,," becomes "ann, ".
                    if (i > 1 && i < s.length() + 1 && s.subSequence(i - 1, i).toString().equals(",")) {

                        if (s.subSequence(i - 2, i - 1).toString().equals(",")) {
                            s.replace(i - 1, i, " ");
                            replace = true;
                        }

                    }
                }

                // After any cleanup the text is redrawn: trailing spaces are dropped and a comma
                // is added if missing, because setChips needs one. A text left empty is cleared
                // instead.
                if (replace == true) {
                    String s1 = s.toString().replaceAll("\\s+$", "");
                    if (s1.length() > 0) {
                        if (s1.charAt(s1.length() - 1) != ',') {
                            s1 += ",";
                        }
                        setChips(context, s1, edit_text, chipPropery);
                    } else {
                        edit_text.setText("");
                    }
                    edit_text.setSelection(edit_text.length());
                }
            }
        });


    }

    /**
     * Returns 1 if a comma is found at positions 1..index, otherwise 0.
     */
    public int getCommaIndex(String data, int index) {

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

    /**
     * Must be set before the field is edited or clicked, since setChips and the chip-removal path
     * call the listener directly.
     */
    public void setListener(AppEditContactClickListener listener) {
        appEditContactClickListener = listener;
    }
    //select chips and add to the text view


    public void setChips(Context context, CharSequence text, EditText autoCompleteTextView, ChipPropery chipPropery) {
        // Spans are laid onto a copy of the whole text, so the commas stay in the string and only
        // their display changes.
        SpannableStringBuilder string = new SpannableStringBuilder(text);
        // split drops trailing empty strings, so the comma that ends the text yields no extra
        // entry. That final comma must be present, since the last entry's EMPTY span covers it.
        String[] strings = text.toString().split(",");
        int i = 0;
        int location = 0;
        for (String aString : strings) {
            // Only entries past the end of selectedAppContacts get a new AppContact, built from
            // the raw entry text including any leading space. Entries already covered, the last
            // one included, leave the list as is. Example: with two contacts and "ann, bob, cy,",
            // only " cy" is added.
            if (i == strings.length - 1 || i >= selectedAppContacts.size()) {

                if ((selectedAppContacts.size() - 1) >= i) {

                } else {
                    AppContact appContact = new AppContact("", aString, "", "", AppContact.ContactOptions.eEmail);
                    selectedAppContacts.add(appContact);

                }
            }
            i++;
            // Entries of three or more characters: the START image of the full entry covers all
            // but the last two characters, a SPACE image the next one and the END image the last.
            // E.g. "bob" at location 0 gets START on 0..1, SPACE on 1..2, END on 2..3 and EMPTY on
            // the comma at 3..4.
            if (aString.length() > 2) {

                BitmapDrawable start = getBitmapDrawable(context, aString, false, DrawableTag.TYPE_START, chipPropery);
                string.setSpan(new ImageSpan(start), location, location + aString.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                BitmapDrawable space = getBitmapDrawable(context, " ", false, DrawableTag.TYPE_SPACE, chipPropery);
                string.setSpan(new ImageSpan(space), location + aString.length() - 2, location + aString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                BitmapDrawable end = getBitmapDrawable(context, "", true, DrawableTag.TYPE_END, chipPropery);
                string.setSpan(new ImageSpan(end), location + aString.length() - 1, location + aString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                BitmapDrawable empty = getBitmapDrawable(context, " ", false, DrawableTag.TYPE_EMPTY, chipPropery);
                string.setSpan(new ImageSpan(empty), location + aString.length(), location + aString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (aString.length() > 1) {

                BitmapDrawable start = getBitmapDrawable(context, aString, false, DrawableTag.TYPE_START, chipPropery);
                string.setSpan(new ImageSpan(start), location, location + aString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                BitmapDrawable end = getBitmapDrawable(context, "", true, DrawableTag.TYPE_END, chipPropery);
                string.setSpan(new ImageSpan(end), location + aString.length() - 1, location + aString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                BitmapDrawable empty = getBitmapDrawable(context, " ", false, DrawableTag.TYPE_EMPTY, chipPropery);
                string.setSpan(new ImageSpan(empty), location + aString.length(), location + aString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {

                BitmapDrawable start = getBitmapDrawable(context, aString, true, DrawableTag.TYPE_START, chipPropery);
                string.setSpan(new ImageSpan(start), location, location + aString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                BitmapDrawable empty = getBitmapDrawable(context, " ", false, DrawableTag.TYPE_EMPTY, chipPropery);
                string.setSpan(new ImageSpan(empty), location + aString.length(), location + aString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            autoCompleteTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Skips past the entry and its comma, keeping location on the next entry's first
            // character.
            location += aString.length() + 1;
        }
        // Setting the text re-enters the TextWatcher, whose comparison with original stops a
        // second redraw of the same text.
        autoCompleteTextView.setText(string);
        appEditContactClickListener.onEditAppContactSendAllClick(selectedAppContacts);

    }

    /**
     * Draws one chip piece by laying out an unattached TextView at its natural size and capturing
     * it as a bitmap; type and only_first_letter choose its padding, background and icon.
     */
    private static BitmapDrawable getBitmapDrawable(final Context context,
                                                    final String string, boolean only_first_letter, int type, ChipPropery chipPropery) {
        final TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.parseColor(chipPropery.getChipColor()));
        textView.setTextSize(chipPropery.getChipTextSize());
        textView.setText(string);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(0, 1, 0, 5);
        // START pieces get 10 pixels of left padding and the background resource tinted with the
        // chip color; the cast requires that resource to be a GradientDrawable.
        if (type == DrawableTag.TYPE_START && only_first_letter) {
            textView.setPadding(10, 1, 0, 5);
            textView.setBackgroundResource(R.drawable.textview_background_all_corners_flat);
            GradientDrawable drawable = (GradientDrawable) textView.getBackground();
            drawable.setColor(Color.parseColor(chipPropery.getChipColor()));

        } else if (type == DrawableTag.TYPE_START) {
            textView.setPadding(10, 1, 0, 5);
            textView.setBackgroundResource(R.drawable.textview_background_all_corners_flat);

            GradientDrawable drawable = (GradientDrawable) textView.getBackground();
            drawable.setColor(Color.parseColor(chipPropery.getChipColor()));
        } else if (only_first_letter) {
            textView.setPadding(0, 1, 0, 5);
            textView.setBackgroundResource(R.drawable.textview_background_all_corners_flat);
            GradientDrawable drawable = (GradientDrawable) textView.getBackground();
            drawable.setColor(Color.parseColor(chipPropery.getChipColor()));
        } else if (type == DrawableTag.TYPE_EMPTY) {
            textView.setPadding(0, 1, 0, 5);
            textView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        } else {
            textView.setPadding(0, 1, 0, 5);
        }
        // The platform presence_offline icon is placed right of the text whenever
        // only_first_letter is set.
        if (only_first_letter) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_offline, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Unspecified specs let the view take whatever size its text, padding and icon need.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        final Bitmap b = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        c.translate(-textView.getScrollX(), -textView.getScrollY());
        textView.draw(c);
        // The returned image comes from the drawing cache, copied so its pixels outlive
        // destroyDrawingCache.
        textView.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = textView.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        textView.destroyDrawingCache();
        final BitmapDrawable bmpDrawable = new BitmapDrawable(context.getResources(), viewBmp);
        // Bounds equal to the intrinsic size let ImageSpan draw the picture at its natural width
        // and height.
        bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());

        return bmpDrawable;
    }


}
