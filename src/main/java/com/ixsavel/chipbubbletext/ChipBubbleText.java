/*
 * Turns a MultiAutoCompleteTextView into a comma-separated recipient field, drawing each entry as
 * bitmap chip spans and keeping a parallel list of selected contacts in which the Nth token
 * matches the Nth list entry. The constructor seeds that list, and initialize attaches the
 * suggestion adapter, an item-pick handler, a click handler that removes the tapped chip, and a
 * text watcher that reacts to backspaces and stray commas. These paths mostly end in setChips,
 * which redraws every chip from the text and hands the whole list to the registered listener. The
 * eContactType mode, shared by all handlers and the filter, narrows suggestions and edits once a
 * group or a contact is picked. setListener must be called before the field is edited, because the
 * handlers call the listener without checking it.
 */
package com.ixsavel.chipbubbletext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.message.classes.ChatContactInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the view, the selection list and the mode that every handler below reads and changes; all
 * of them run on the thread that delivers the view's events.
 */
public class ChipBubbleText {

    private Context context;
    private MultiAutoCompleteTextView multiAutoCompleteTextView;
    /**
     * Characters the user must type before suggestions appear; initialize passes it to
     * setThreshold.
     */
    private int threshold;
    InputFilter groupFilter;
    /**
     * Source searched by the adapter's filter; each entry holds either an appContact or a
     * groupInfo, and the filter turns matching groups into group contacts.
     */
    ArrayList<ChatContactInfo> chatContactInfos = new ArrayList<>();
    /**
     * Filled only by autocomplete from the server reply and cleared at the start of each call; the
     * dropdown adapter reads chatContactInfos, not this list.
     */
    ArrayList<AppContact> appContacts = new ArrayList<>();
    /**
     * Ordered to match the comma tokens in the text, so a token's position is its index here;
     * entries are matched by index when a chip is removed.
     */
    private ArrayList<AppContact> selectedAppContacts = new ArrayList<>();

    /**
     * Receives the full selection list after each change; it stays null until setListener is
     * called.
     */
    private appContactClickListener appContactClickListener = null;
    private ChipPropery chipPropery;
    /**
     * Last accepted text with trailing whitespace removed; the watcher compares new text with it
     * to spot a one-character deletion and to reject growth in group mode.
     */
    private String original = "";
    /**
     * Set to 1 when the text did not change since the last accepted value, which stops
     * onTextChanged from rebuilding chips; set to 0 on any accepted change.
     */
    private int error = 0;

    boolean isGroup = false;
    boolean isEmailAllow = false;
    /**
     * eAll accepts both kinds of suggestion; eGroup is set when a group is picked and blocks
     * typing; eContact is set when a contact or a raw token is added and hides groups from
     * suggestions.
     */
    public ContactOptions eContactType = ContactOptions.eAll;

    public enum ContactOptions {
        eContact,
        eGroup,
        eAll
    }

    /**
     * Stores the view, suggestion source and threshold, gives chips a colour with alpha 00 (fully
     * transparent) and text size 15, then loads forwardList as the starting selection.
     */
    public ChipBubbleText(Context context,
                          MultiAutoCompleteTextView multiAutoCompleteTextView,
                          int threshold, ArrayList<ChatContactInfo> chatContactInfos, ArrayList<AppContact> forwardList) {
        // initialize chip color and chip text size

        this.context = context;
        this.multiAutoCompleteTextView = multiAutoCompleteTextView;
        this.chatContactInfos = chatContactInfos;
        this.threshold = threshold;

        chipPropery = new ChipPropery();
        chipPropery.setChipColor("#00FFFFFF");
        chipPropery.setChipTextSize(15.0f);

        // No watcher is attached until initialize runs, so clearing the text inside
        // updateSelectedList fires none of this class's handlers here.
        updateSelectedList(forwardList);

    }

    /**
     * Replaces the selection with a new list holding forwardList's entries in order and empties
     * the field; no chips are drawn, and setInitialContacts writes the names afterwards. A null
     * forwardList throws in the loop.
     */
    public void updateSelectedList(ArrayList<AppContact> forwardList) {
        selectedAppContacts.clear();
        selectedAppContacts = null;
        multiAutoCompleteTextView.setText("");
        selectedAppContacts = new ArrayList<>();

        for (AppContact appContact : forwardList) {
            selectedAppContacts.add(appContact);
        }
    }

    public void setIsEmailAllow(boolean isEmailAllow) {
        this.isEmailAllow = isEmailAllow;
    }

    // Argument would be like "#F75010"
    public void setChipColor(String chipColor){
        chipPropery.setChipColor(chipColor);
    }

    // It is the text size of chip
    public void setChipTextSize(float chipTextSize){
        chipPropery.setChipTextSize(chipTextSize);
    }

    /**
     * Writes one "name, " entry per selected contact in list order: groups and emails by user
     * name, contacts by first and last name, other types as an empty entry. For a contact "A B"
     * and a group "G" the text is "A B, G, ". Once initialize has run, the watcher trims this to
     * "A B, G,", and because the text ends in a comma it draws the chips.
     */
    public void setInitialContacts() {
        String s = "";
        for (int i = 0; i < selectedAppContacts.size(); i++) {
            AppContact appContact = selectedAppContacts.get(i);

            String str = "";
            if(appContact.eContactOptions == AppContact.ContactOptions.eGroup || appContact.eContactOptions == AppContact.ContactOptions.eEmail) {
                str = appContact.csUserName;
            } else if(appContact.eContactOptions == AppContact.ContactOptions.eContact) {
                str = selectedAppContacts.get(i).csFirstName + " " + selectedAppContacts.get(i).csLastName;
            } else {
                str = "";
            }
            s = s + str + ", ";

        }
        multiAutoCompleteTextView.setText(s);
    }

    /**
     * Replaces the view's filters with one that rejects an insertion when the whole inserted text
     * occurs inside blockCharacterSet.
     */
    private void disableSpecialChar(AutoCompleteTextView autoCompleteTextView, final String blockCharacterSet)
    {
        autoCompleteTextView.setFilters(new InputFilter[]{
                new InputFilter()
                {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                    {
                        // The test compares the whole inserted sequence, not single characters:
                        // with "," a typed comma is dropped, but pasted "a,b" is not contained in
                        // "," and passes.
                        if (source != null && blockCharacterSet.contains("" + source))
                        {
                            return "";
                        }
                        // Returning null keeps the inserted text unchanged, as the InputFilter
                        // contract specifies.
                        return null;
                    }
                }});
    }


    /**
     * Must run after the constructor, and setListener must be called before the user edits, since
     * each handler here reports through the listener.
     */
    public void initialize() {

        final ContactsAutocompleteAdapter contactsAutocompleteAdapter = new ContactsAutocompleteAdapter(context, android.R.layout.simple_dropdown_item_1line);
        // With CommaTokenizer, suggestions are queried only for the text after the last comma.
        multiAutoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        multiAutoCompleteTextView.setThreshold(threshold); //number of characters typed before suggestions show
        multiAutoCompleteTextView.setAdapter(contactsAutocompleteAdapter);//setting the adapter data into the AutoCompleteTextView
        multiAutoCompleteTextView.setSingleLine(true);
        // When emails are not allowed, typed commas are dropped, so new tokens are only closed by
        // picking a suggestion or by the newline-to-comma change in afterTextChanged.
        if (!isEmailAllow) {
            disableSpecialChar(multiAutoCompleteTextView, ",");
        }

        // Replaces the partial text after the last comma with the picked name plus a comma. For
        // "Ann,Bo", split gives ["Ann","Bo"], st becomes "Ann," and the text becomes "Ann,Bob,".
        // setText runs the watcher at once, and its setChips appends a raw eEmail entry for the
        // new last token. That entry is removed at 177 and replaced by the picked contact, so the
        // list stays aligned with the tokens.
        multiAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                // Get the Selected Item
                AppContact appContact = (AppContact) parent.getItemAtPosition(pos);

                // Put Selected item into MultiAutoCompleteTextView...
                String staticString = multiAutoCompleteTextView.getText().toString();
                // split drops trailing empty strings, and the loop skips the last element, which
                // is the partial text being replaced.
                String[] strings = staticString.split(",");
                String st = "";
                for (int i = 0; i < strings.length - 1; i++) {
                    st = st + strings[i] + ",";
                }

                String s = st + appContact.getContactName() + ",";
                multiAutoCompleteTextView.setText(s);
                if (selectedAppContacts.size() > 0) {
                    selectedAppContacts.remove(selectedAppContacts.size() - 1);
                }
                // Picking a group switches to group mode, where the watcher rejects further typing
                // and the filter offers only groups; other types leave the mode unchanged.
                if (appContact.eContactOptions == AppContact.ContactOptions.eGroup) {
                    eContactType = ContactOptions.eGroup;
                } else if (appContact.eContactOptions == AppContact.ContactOptions.eContact) {
                    eContactType = ContactOptions.eContact;
                }
                selectedAppContacts.add(appContact);
                appContactClickListener.onAppContactSendAllClick(selectedAppContacts);
            }
        });

        // Removes the chip whose cross was tapped. The cross image covers the token's last
        // character, so a tap just before the comma is moved onto the comma. For "Ann,Bob," with
        // the cursor at 6, the character at 7 is ',' and the cursor becomes 7. The walk back finds
        // the comma at 3, so startIndex is 4, index is 1 and removable is "Bob". Deleting 4..7
        // leaves "Ann,".
        multiAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int selectionStartCursor = multiAutoCompleteTextView.getSelectionStart();
                String text = multiAutoCompleteTextView.getText().toString();
                if (selectionStartCursor > 0 && selectionStartCursor < text.length()) {
                    if (selectionStartCursor + 1 > 0 && selectionStartCursor + 1 < text.length()) {
                        if (text.charAt(selectionStartCursor + 1) == ',') {
                            selectionStartCursor = selectionStartCursor + 1;
                        }
                    }
                }

                if (selectionStartCursor > 0 && selectionStartCursor < text.length()) {
                    int startIndex = 0;
                    boolean isStartIndex = false;
                    char character = text.charAt(selectionStartCursor);
                    if (character == ',') {
                        // walk back to the comma before the clicked chip, or to the start of the text
                        for (int i = selectionStartCursor; i >= 0 && i < text.length(); ) {
                            i = i - 1;
                            if (i >= 0) {
                                if (text.charAt(i) == ',') {
                                    startIndex = i + 1;
                                    isStartIndex = true;
                                    break;
                                }
                            } else {
                                isStartIndex = true;
                                startIndex = 0;
                                break;
                            }
                        }
                    } else {
                        // A tap that does not resolve to a chip's comma only moves the cursor to
                        // the end; isStartIndex stays false, so nothing is removed.
                        multiAutoCompleteTextView.setSelection(multiAutoCompleteTextView.length());
                    }

                    if (isStartIndex) {
                        // The number of commas before the chip is its index in the contact list.
                        int index = text.substring(0, startIndex).split(",", -1).length - 1;
                        StringBuilder stringBuilder = new StringBuilder(text);
                        CharSequence removable = stringBuilder.subSequence(startIndex, selectionStartCursor);

                        // The end is one past the cursor so that the chip's trailing comma is
                        // deleted along with its name.
                        stringBuilder.replace(startIndex, selectionStartCursor + 1, "");

                        text = stringBuilder.toString();
                        // setChips needs a trailing comma, because each token's last span covers
                        // the character after it.
                        if (text.length() > 0 && text.charAt(text.length() - 1) != ',') {
                            text = text + ",";
                        }

                        // Clearing the field and then setChips each run the watcher again;
                        // setChips finishes with setText.
                        multiAutoCompleteTextView.setText("");

                        // When the last chip is removed, the field is left empty and no spans are
                        // built.
                        if (text.toString().length() > 0) {
                            setChips(context, text, multiAutoCompleteTextView, chipPropery);
                        }

                        // The list entry is removed only when the contact at the chip's index
                        // has the removed name (trimmed, case-insensitive). In the example,
                        // index 1 holds "Bob" and is removed.
                        if (index < selectedAppContacts.size()
                                && selectedAppContacts.get(index).getContactName().equalsIgnoreCase(removable.toString().trim())) {
                            selectedAppContacts.remove(index);
                            // An empty selection restores eAll, so groups and contacts are both
                            // suggested again.
                            if (selectedAppContacts.size() <= 0) {
                                eContactType = ContactOptions.eAll;
                            }
                            appContactClickListener.onAppContactSendAllClick(selectedAppContacts);
                        }
                    }

                } else {
                    multiAutoCompleteTextView.setSelection(multiAutoCompleteTextView.length());
                }

            }
        });

        /**To clear selected appcontact, if previous character is "," and we doing backspace**/
        multiAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            // True when the current change shortened the trimmed text by exactly one character,
            // meaning a single backspace.
            boolean isHandled = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Trailing spaces are trimmed, so a text ending in ", " is compared and chipped as
                // if it ended in ",".
                s = s.toString().replaceAll("\\s+$", "");
                // A one-character deletion from text that ended in a comma means a chip's comma
                // was erased, so the last list entry goes. Example: "Ann,Bob," becomes "Ann,Bob",
                // with length 7 = 8 - 1 and the comma at 7, so Bob is dropped.
                if (original.length() - 1 == s.length()) {
                    int commaIndex = original.lastIndexOf(",");
                    if (commaIndex == original.length() - 1) {
                        if (selectedAppContacts.size() > 0) {
                            selectedAppContacts.remove(selectedAppContacts.size() - 1);
                            if (eContactType == ContactOptions.eGroup) {
                                eContactType = ContactOptions.eAll;
                            }
                            appContactClickListener.onAppContactSendAllClick(selectedAppContacts);
                        }
                    }
                    isHandled = true;
                } else {
                    isHandled = false;
                }

                // setChips' own setText arrives here with unchanged text; error 1 then stops a
                // rebuild, which would otherwise re-enter this method without end.
                if (original.equals(s)) {
                    error = 1;
                } else {
                    // In group mode longer text is rejected: s goes back to the old value, and
                    // when that ends in a comma, setChips at 322 rewrites the field to it.
                    // Example: "Team," plus a typed "x" becomes "Team," again.
                    if (original.length() < s.length() && eContactType == ContactOptions.eGroup) {
                        s = original;
                        error = 0;
                    } else {
                        original = s.toString();
                        error = 0;
                    }

                }

                if (s.length() > 0) {
                    if (s.charAt(s.length() - 1) != ',') {
                        // After a backspace has erased a chip's comma, the remaining chips are
                        // redrawn and the last name is left as plain, editable text. For
                        // "Ann,Bob": setText("Ann,") re-enters this watcher and draws the Ann
                        // chip, then append adds "Bob" without a chip. These nested calls also
                        // update original and isHandled.
                        if (isHandled == true) {
                            int charLocation = original.lastIndexOf(",");

                            String str1 = original.substring(0, charLocation + 1);
                            String str2 = original.substring(charLocation + 1, original.length());
                            multiAutoCompleteTextView.setText(str1);
                            multiAutoCompleteTextView.append(str2);
                            multiAutoCompleteTextView.setSelection(multiAutoCompleteTextView.length());

                            // An empty field after this rewrite resets the mode to eAll.
                            if (multiAutoCompleteTextView.getText().length() <= 0) {
                                eContactType = ContactOptions.eAll;
                            }
                        }

                    } else {
                        // A changed text ending in a comma means each token is complete, so every
                        // chip is redrawn from the text.
                        if (error == 0) {
                            String text = s.toString().replaceAll("\\s+$", "");
                            setChips(context, text, multiAutoCompleteTextView, chipPropery);
                            multiAutoCompleteTextView.setSelection(multiAutoCompleteTextView.length());
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Scans from the end toward the start: each newline becomes a comma, a comma in
                // first place becomes a space, and a comma right after another comma becomes a
                // space. Example: "Ann,,Bob," becomes "Ann, Bob,". Each replace edits the Editable
                // and so runs this watcher again.
                int count = s.length();
                boolean isCommaRemove = false;
                while (count > 0) {
                    CharSequence subSequence = s.subSequence(count - 1, count);
                    if (subSequence.toString().equals("\n")) {
                        s.replace(count - 1, count, ",");
                        isCommaRemove = true;
                    }
                    if (count == 1) {
                        subSequence = s.subSequence(count - 1, count);
                        if (subSequence.toString().equals(",")) {
                            isCommaRemove = true;
                            s.replace(count - 1, count, " ");
                        }
                    }


                    // Keeps count - 1 a valid index of s before both neighbours are read.
                    if ((count > 1) && (count < s.length() + 1)) {
                        CharSequence subSequence1 = s.subSequence(count - 1, count);
                        if (subSequence1.toString().equals(",")) {
                            CharSequence subSequence2 = s.subSequence(count - 2, count - 1);

                            if (subSequence2.toString().equals(",")) {
                                s.replace(count - 1, count, " ");
                                isCommaRemove = true;
                            }
                        }
                    }
                    count--;
                }

                // After any fix-up, the text is trimmed and given a trailing comma so that
                // setChips can span each token; if nothing is left, the field is cleared.
                if (isCommaRemove) {
                    String str = s.toString().replaceAll("\\s+$", "");
                    if (str.length() > 0) {
                        if (str.charAt(str.length() - 1) != ',') {
                            str += ",";
                        }
                        setChips(context, str, multiAutoCompleteTextView, chipPropery);
                    } else {
                        multiAutoCompleteTextView.setText("");
                    }


                    multiAutoCompleteTextView.setSelection(multiAutoCompleteTextView.length());
                }

                // Group mode is restored whenever the first selected entry is a group, even after
                // handlers above set another mode.
                if (selectedAppContacts != null && selectedAppContacts.size() > 0) {
                    if (selectedAppContacts.get(0).eContactOptions == AppContact.ContactOptions.eGroup) {
                        eContactType = ContactOptions.eGroup;
                    }
                }
            }
        });
    }

    // Returns 1 if a comma occurs in positions 1..startIndex, otherwise 0
    public int getCommaIndex(String str, int startIndex) {
        // The counter is raised before each read, so index 0 is never checked but index startIndex
        // is. Example: ("a,b", 1) reads ',' and returns 1, ("ab,", 1) reads 'b' and returns 0. A
        // startIndex at or past the string length throws.
        int commaIndex = 0;
        for (int i = 0; i >= 0 && i < startIndex; ) {

            i = i + 1;
            if (i < 0) {
                commaIndex = -1;
                break;
            }
            if (str.charAt(i) == ',') {
                commaIndex = 1;
                break;
            }
        }

        return commaIndex;
    }

    /**
     * Must be set before any handler runs, since every change is reported through this listener
     * without a null check.
     */
    public void setListener(appContactClickListener listener) {
        appContactClickListener = listener;
    }

    /**
     * Sends a PUT to the base URL plus "/sgu" with {"data":{"query":query},"lang":code} and waits
     * for the reply on the calling thread. On status 200 it builds one contact per "data" element,
     * "user" types as contacts and all others as groups. It skips the signed-in user's id and
     * entries already selected. Any exception is printed, and appContacts keeps whatever was added
     * before the failure.
     */
    public void autocomplete(String query) {
        appContacts.clear();
        HttpAppRequest httpAppRequest = new HttpAppRequest(context);

        try {
            JSONObject jsonPerams = new JSONObject();
            JSONObject jsonQuery = new JSONObject();
            JSONObject results = new JSONObject();
            jsonQuery.put("query", query);
            jsonPerams.put("data", jsonQuery);
            jsonPerams.put("lang", CommonMethods.getLangCode());

            AppResponse sguHttpResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/sgu", jsonPerams.toString(), true);
            if (sguHttpResponse.getStatusCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(sguHttpResponse.getContent()));
                StringBuffer responseStringBuffer = new StringBuffer("");
                // A line separator follows every line, including the last; JSONObject parsing
                // ignores the trailing whitespace.
                String encoding = System.getProperty("line.separator");
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        responseStringBuffer.append(line + encoding);
                    }
                } finally {
                    reader.close();
                }
                String response = responseStringBuffer.toString();
                results = new JSONObject(response);
                JSONArray data_obj = results.getJSONArray("data");
                for (int i = 0; i < data_obj.length(); i++) {
                    JSONObject object = data_obj.getJSONObject(i);
                    String channelId = object.getString("userid");
                    String csUserName = object.getString("username");
                    String csFirstName = object.getString("firstname");
                    String csLastName = object.getString("lastname");
                    String type = object.getString("type");
                    AppContact appContact;

                    // Entries whose id equals the current user's id, ignoring case, are never
                    // offered.
                    if(!channelId.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                        if (type.equalsIgnoreCase("user")) {

                            appContact = new AppContact(channelId, csUserName, csFirstName, csLastName, AppContact.ContactOptions.eContact);

                        } else {
                            appContact = new AppContact(channelId, csUserName, csFirstName, csLastName, AppContact.ContactOptions.eGroup);
                        }

                        if (!isContactAlreadyAdded(appContact)) {
                            // eAll keeps both kinds, eContact keeps only contacts, and eGroup adds
                            // nothing.
                            if (eContactType == ContactOptions.eAll) {

                                appContacts.add(appContact);

                            } else if (eContactType == ContactOptions.eContact && appContact.eContactOptions == AppContact.ContactOptions.eContact) {

                                appContacts.add(appContact);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A match needs the same user id, ignoring case, and the same type, so a group and a contact
     * that share an id are both accepted.
     */
    public boolean isContactAlreadyAdded(AppContact appContact) {
        boolean isSame = false;
        for (AppContact ap : selectedAppContacts) {
            if (ap.csUserID.equalsIgnoreCase(appContact.csUserID) && ap.eContactOptions == appContact.eContactOptions) {
                isSame = true;
                break;
            } else {
                isSame = false;
            }

        }
        return isSame;
    }

    /**
     * Splits text on commas and spans each token from a running cursor that advances by the token
     * length plus one for its comma, then sets the spanned text and notifies the listener. The
     * text must end in a comma, or the last spacer span runs past its end. For "Ann,Bob," the
     * tokens are "Ann" at 0 and "Bob" at 4.
     */
    public void setChips(Context context, CharSequence text,
                         MultiAutoCompleteTextView multiAutoCompleteTextView, ChipPropery property) {
        //we create a SpannableStringBuilder

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        //here we split our string into tokens (by comma)
        String[] chips = text.toString().split(",");
        int cursor = 0;
        int index = 0;
        //we get a bitmap of each token iterating with the tokens
        for (String token : chips) {
            //here i need to create a particular behaviour for the last span..
            if ((index == chips.length - 1) || index >= selectedAppContacts.size()) {

                AppContact appContact = new AppContact("", token, "", "", AppContact.ContactOptions.eEmail);
                // A token with no selected contact at its index, such as each name of a pasted
                // "Ann,Bob,", is stored from its raw text as an eEmail contact.
                if ((selectedAppContacts.size() - 1 < index)) {
                    selectedAppContacts.add(appContact);
                    // Once a raw token is stored, groups are left out of suggestions.
                    eContactType = ContactOptions.eContact;
                }
            }
            index++;
            // A token longer than two characters gets four spans. For "Bob" at cursor 4: the
            // whole-name bitmap over 4..5, a plain spacer over 5..6, the cross bitmap over 6..7
            // and a transparent spacer over the comma at 7..8. A two-character token gets three
            // spans and a shorter one gets two.
            if (token.length() > 2) // if is the middle space we need to draw four different chips
            {
                // first chip
                BitmapDrawable bitmapDrawable = null;
                bitmapDrawable = getBitmapDrawable(context, token, false, 1, property);
                ImageSpan imageSpan = new ImageSpan(bitmapDrawable);
                ssb.setSpan(imageSpan, cursor, cursor + token.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // second chip
                bitmapDrawable = getBitmapDrawable(context, " ", false, 2, property);
                imageSpan = new ImageSpan(bitmapDrawable);
                ssb.setSpan(imageSpan, cursor + token.length() - 2, cursor + token.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // third chip
                bitmapDrawable = getBitmapDrawable(context, "", true, 3, property);
                imageSpan = new ImageSpan(bitmapDrawable);
                ssb.setSpan(imageSpan, cursor + token.length() - 1, cursor + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // fourth chip
                bitmapDrawable = getBitmapDrawable(context, " ", false, 4, property);
                imageSpan = new ImageSpan(bitmapDrawable);
                ssb.setSpan(imageSpan, cursor + token.length(), cursor + token.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            // if is the first space
            else if (token.length() > 1) {
                // first chip
                BitmapDrawable bitmapDrawable = null;
                bitmapDrawable = getBitmapDrawable(context, token, false, 1, property);
                ImageSpan imageSpan = new ImageSpan(bitmapDrawable);
                ssb.setSpan(imageSpan, cursor, cursor + token.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // second chip
                bitmapDrawable = getBitmapDrawable(context, "", true, 3, property);
                imageSpan = new ImageSpan(bitmapDrawable);
                ssb.setSpan(imageSpan, cursor + token.length() - 1, cursor + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // third chip
                bitmapDrawable = getBitmapDrawable(context, " ", false, 4, property);
                imageSpan = new ImageSpan(bitmapDrawable);
                ssb.setSpan(imageSpan, cursor + token.length(), cursor + token.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            //single chip span
            else {
                BitmapDrawable bitmapDrawable = getBitmapDrawable(context, token, true, 1, property);
                ImageSpan imageSpan = new ImageSpan(bitmapDrawable);
                ssb.setSpan(imageSpan, cursor, cursor + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // second chip
                bitmapDrawable = getBitmapDrawable(context, " ", false, 4, property);
                imageSpan = new ImageSpan(bitmapDrawable);
                ssb.setSpan(imageSpan, cursor + token.length(), cursor + token.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // make the chip spans clickable
            multiAutoCompleteTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // move cursor past the token and its comma
            cursor = cursor + token.length() + 1;

        }
        // setText re-enters onTextChanged with unchanged text, which sets error to 1, so chips are
        // not rebuilt again.
        multiAutoCompleteTextView.setText(ssb);

        // The listener gets the whole list after every redraw, including entries added in the loop
        // above.
        appContactClickListener.onAppContactSendAllClick(selectedAppContacts);
    }



    /**
     * Lays out an off-screen TextView and renders it into a bitmap for an ImageSpan. Position 1
     * with the cross gives a fully rounded chip, position 1 alone a left-rounded piece, any other
     * piece with the cross a right-rounded piece, position 4 a transparent gap, and the rest a
     * plain middle piece. With forDrawableRight, the presence_offline icon is drawn on the right
     * as the cross. An unparsable chip colour makes Color.parseColor throw.
     */
    private static BitmapDrawable getBitmapDrawable(Context context, String text, boolean forDrawableRight, int position, ChipPropery property) {
        // Dynamic chip creation

        TextView view = new TextView(context);

        view.setBackgroundColor(Color.parseColor(property.getChipColor()));
        view.setTextColor(CommonMethods.getAppColor(android.R.color.white,context));
        view.setTextSize(property.getChipTextSize());

        view.setText(text);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(0, 1, 0, 5);
        //creating text view for chip
        if (position == 1 && forDrawableRight) {
            view.setPadding(10, 1, 5, 5);
            // for single chip
            view.setBackgroundResource(R.drawable.textview_background_all_corners_round);
            // The rounded backgrounds are cast to GradientDrawable so that the chip colour can be
            // set on them; this cast needs those drawables to be shape resources.
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            drawable.setColor(Color.parseColor(property.getChipColor()));
        } else if (position == 1) {
            view.setPadding(10, 1, 5, 5);
            // for left chip
            view.setBackgroundResource(R.drawable.textview_background_left_corners_round);
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            drawable.setColor(Color.parseColor(property.getChipColor()));
        } else if (forDrawableRight) {
            // for right chip
            view.setPadding(0, 1, 5, 5);
            view.setBackgroundResource(R.drawable.textview_background_right_corners_round);
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            drawable.setColor(Color.parseColor(property.getChipColor()));
        }else if(position == 4){
            /*Space for right side*/
            view.setPadding(0, 1, 5, 5);
            view.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
        else {
            // for middle chip
            view.setPadding(0, 1, 5, 5);
        }

        if (forDrawableRight) {
            // set cross image to chip
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_offline, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // An UNSPECIFIED spec measures the view at its natural size, and layout is needed before
        // getWidth and getHeight return that size.
        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        // The returned bitmap is a copy of the drawing cache, so destroying the cache afterwards
        // leaves the chip image intact.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();
        // Dynamic chip creation end

        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), viewBmp);
        // Bounds set to the bitmap's intrinsic size give the ImageSpan its width and height in the
        // line.
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
        return bitmapDrawable;
    }

    /**
     * Counts every selected entry, including raw eEmail entries added by setChips.
     */
    public int getContactListSize() {
        return selectedAppContacts.size();
    }

    /**
     * ChipBubbleText reports each selection change through onAppContactSendAllClick, passing the
     * whole list.
     */
    public interface appContactClickListener extends EventListener {
        public void onAppContactClick(AppContact appContact);

        public void onAppContactSendAllClick(ArrayList<AppContact> appContacts);

        public void onAppContactRemoveClick(int position);
    }


    /**
     * Shows the contacts chosen by its own filter; getCount, getItem and getView all read
     * resultList, which publishResults replaces.
     */
    class ContactsAutocompleteAdapter extends ArrayAdapter<AppContact> implements Filterable {
        private ArrayList<AppContact> resultList;

        public ContactsAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public AppContact getItem(int index) {

            // An index past the current results returns null rather than throwing.
            if (index < resultList.size())
                return resultList.get(index);

            else
                return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row shows getContactName in the location_description view of
            // search_location_row.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
            TextView descr = (TextView) row.findViewById(R.id.location_description);

            AppContact appContact;
            if (resultList.size() > position)
                appContact = resultList.get(position);
            else
                appContact = null;


            if (appContact != null) {
                descr.setText(appContact.getContactName());
            }

            return row;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        // A new list, so the list the dropdown shows is not changed on this worker thread.
                        ArrayList<AppContact> filteredContacts = new ArrayList<>();
                        for (ChatContactInfo chatContactInfo : chatContactInfos) {
                            if (chatContactInfo.appContact != null && (eContactType == ContactOptions.eContact || eContactType == ContactOptions.eAll)) {
                                if (chatContactInfo.appContact.csFirstName.contains(constraint.toString())
                                        || chatContactInfo.appContact.csLastName.contains(constraint.toString())
                                        || chatContactInfo.appContact.csUserName.contains(constraint.toString())) {
                                    filteredContacts.add(chatContactInfo.appContact);
                                }
                            } else if (chatContactInfo.groupInfo != null && (eContactType == ContactOptions.eGroup || eContactType == ContactOptions.eAll)) {
                                // A matching group is suggested as a group contact named by its group name.
                                if (chatContactInfo.groupInfo.csGroupName.contains(constraint.toString())) {
                                    filteredContacts.add(new AppContact(chatContactInfo.groupInfo.csGroupID, chatContactInfo.groupInfo.csGroupName, "", "", AppContact.ContactOptions.eGroup));
                                }
                            }
                        }

                        // Assign the data to the FilterResults
                        filterResults.values = filteredContacts;
                        filterResults.count = filteredContacts.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The adapter takes the new list here, on the UI thread.
                    if (results != null && results.values != null)
                        resultList = (ArrayList<AppContact>) results.values;
                    // Zero results invalidate the data set, which hides the dropdown; otherwise
                    // the list is refreshed.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }

                }
            };
            return filter;
        }
    }

    /**
     * Each override only calls the ArrayList method with the same signature, so instances behave
     * like a plain ArrayList.
     */
    public class MyArrayList<E> extends ArrayList<E> {
        @Override
        public boolean add(E element) {
            return super.add(element);
        }

        @Override
        public void add(int index, E element) {
            super.add(index, element);
        }

        @Override
        public E remove(int index) {
            return super.remove(index);
        }
    }
}
