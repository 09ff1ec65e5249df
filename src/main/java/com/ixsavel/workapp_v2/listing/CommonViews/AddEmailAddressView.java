/*
 * A single row for entering one email address. It has a clear button that is visible only while
 * the field has text, and a remove button that reports the row's index to an EmailListener. The
 * owner sets that index with setLayoutIndex and reads the trimmed address with getEmail.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.workapp.R;

import java.util.EventListener;

public class AddEmailAddressView  extends RelativeLayout implements View.OnClickListener{
    Context myContext;
    ImageView btnClearText;
    ImageView btnDelete;
    TextView editEmail;
    /**
     * Defaults to 0 until setLayoutIndex is called; this is the value passed to onDeleteClicked.
     */
    int layoutIndex = 0;
    View emailAddressView;
    private AddEmailAddressView.EmailListener emailListener = null;

    public AddEmailAddressView(Context context) {
        super(context);
        this.myContext = context;
        LayoutInflater inflater = (LayoutInflater) this.myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When no inflater service is available, a different layout is inflated, but init still
        // looks up the same view ids.
        if (inflater != null) {
            emailAddressView = inflater.inflate(R.layout.email_adress_view_v2, this, true);
        } else {
            emailAddressView = inflate(myContext, R.layout.layout_no_listing, this);
        }
        init();
    }

    public void setEmailListener(AddEmailAddressView.EmailListener emailListener){
        this.emailListener = emailListener;
    }

    void init(){
        editEmail = (TextView) emailAddressView.findViewById(R.id.editEmail);
        btnDelete = (ImageView) emailAddressView.findViewById(R.id.imageRemove);
        btnDelete.setOnClickListener(this);
        btnClearText = (ImageView) emailAddressView.findViewById(R.id.btnClearText);
        btnClearText.setOnClickListener(this);
        btnClearText.setVisibility(GONE);
        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field's current text rather than the callback arguments to decide
                // whether the clear button is shown.
                if (editEmail.getText().toString().length() > 0)
                    btnClearText.setVisibility(VISIBLE);
                else
                    btnClearText.setVisibility(GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Focus is requested as soon as the row is built, so a newly added row takes input.
        editEmail.requestFocus();
    }

    public String getEmail(){
        return editEmail.getText().toString().trim();
    }

    public void changeEmailTextColor(){
        // Only turns the text red; nothing in this class sets it back.
        editEmail.setTextColor(Color.RED);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageRemove) {
            // Needs setEmailListener to have been called first, because the listener is used
            // without a null check.
            emailListener.onDeleteClicked(layoutIndex);
        } else if (id == R.id.btnClearText) {
            editEmail.setText("");
        }
    }

    public interface EmailListener extends EventListener {
        public void onDeleteClicked(int index);
    }

    public void setLayoutIndex(int index){
        layoutIndex = index;
    }
}
