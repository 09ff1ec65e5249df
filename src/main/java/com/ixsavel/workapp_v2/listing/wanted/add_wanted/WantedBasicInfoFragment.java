/*
 * First step of adding a wanted listing: it collects a title, a description and a visibility
 * option, checks them, and passes the updated WantedInformation to the listener. The owner must
 * call setInitValues before the user types or presses continue, because the title watcher and
 * getWantedInfoForBasic write into that object. onCreateView runs init to wire the views, so
 * updateScreenData works only after the view exists. The same object is changed in place and
 * passed on.
 */
package com.ixsavel.workapp_v2.listing.wanted.add_wanted;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.wanted.WantedInformation;

public class WantedBasicInfoFragment extends Fragment implements View.OnClickListener{

    /**
     * Set to the host activity in init. Used for dialogs, the input language and the visibility
     * layout.
     */
    Context myContext;
    WantedInformation wantedInformation;
    TextView text_continue ;
    EditText edit_title, edit_description;
    View FragmentView;
    /**
     * Created in initVisibilitySpinner. moveToNextScreen and getWantedInfoForBasic read its
     * current selection.
     */
    ListingVisibilityLayout listingVisibilityLayout = null;


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    public WantedBasicInfoFragment()
    {

    }

    /**
     * The two strings are stored in the fragment arguments, so they survive when the system
     * recreates the fragment.
     */
    public static WantedBasicInfoFragment newInstance(String param1, String param2)
    {
        WantedBasicInfoFragment fragment = new WantedBasicInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FragmentView = inflater.inflate(R.layout.fragment_wanted_basic, container, false);
        init();
        return FragmentView;
    }



    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the object and does not fill the fields. Use updateScreenData for that.
     */
    public void setInitValues(WantedInformation wantedInformation)
    {
        this.wantedInformation = wantedInformation ;
    }

    /**
     * Needs init to have run, since it writes into the edit fields and the visibility layout.
     * Visibility is restored only when the listing has an option.
     */
    public void updateScreenData(WantedInformation wantedInformation)
    {
        this.wantedInformation = wantedInformation ;

        edit_title.setText(wantedInformation.csName);
        edit_description.setText(wantedInformation.csDescription);

        if ( wantedInformation.visibilityOption != null)
            listingVisibilityLayout.loadVisibilityOption(wantedInformation.visibilityOption.csOptionID );
    }

    public void init()
    {
        myContext = getActivity();

        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue ) ;
        edit_title = (EditText) FragmentView.findViewById(R.id.edit_title);
        edit_description = FragmentView.findViewById(R.id.edit_description);
        // The helper's returned EditText replaces the field, so all later reads use that instance.
        edit_description = CommonMethods.getVerticalScrollableEdittext(edit_description, getContext());

        text_continue.setOnClickListener(this);

        edit_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each edit records the keyboard's current input language on the listing, so the
                // language active at the last title change is the one kept.
                wantedInformation.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                wantedInformation.csListingLanguage = CommonMethods.getInputLanguage(myContext) ;
            }
        });

        // Runs after the fields are wired, because it looks up its container in FragmentView.
        initVisibilitySpinner();
    }

    /**
     * Builds the visibility picker over the id_visibility_layout view and sets its title from
     * resources.
     */
    public void initVisibilitySpinner()
    {
        listingVisibilityLayout = new ListingVisibilityLayout(myContext) ;
        View vListingVisibility = FragmentView.findViewById(R.id.id_visibility_layout) ;
        listingVisibilityLayout.ListingVisibilityInit(vListingVisibility);
        listingVisibilityLayout.setVisibilityTitle( myContext.getResources().getString(R.string.id_listing_visibility) );
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId() ;

        // Only the continue button is registered with this listener.
        if (id == R.id.text_continue) {
            moveToNextScreen(true);
        }
    }

    /**
     * The checks run in order: both fields empty, then title, then description, then visibility.
     * The first failure shows one message and stops. For example, title "Plumber" with a blank
     * description shows the description prompt and nothing is sent. When all checks pass, the
     * fields go into wantedInformation, which goes to continueButtonPressed when isContinue is
     * true, and to onUpdate otherwise.
     */
    public void moveToNextScreen(boolean isContinue) {
        // Input is trimmed, so text made only of spaces counts as empty.
        String enteredTitle = edit_title.getText().toString().trim();
        String enteredDetail = edit_description.getText().toString().trim();

        if( enteredTitle.length() <= 0 && enteredDetail.toString().length() <= 0 ) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), myContext);
            return;
        }
        else if( enteredTitle.length() <= 0 ) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
            return;
        }
        else if (enteredDetail.length() <= 0 ) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
            return;
        }
        else if( listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1") )
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            return;
        }

        wantedInformation = getWantedInfoForBasic();

        if ( isContinue ) {
            mListener.continueButtonPressed(wantedInformation);
        }
        else {
            mListener.onUpdate(wantedInformation);
        }
    }

    /**
     * Copies the trimmed title, the description and the selected visibility into the held object
     * and returns that same object. It does no validation itself.
     */
    public WantedInformation getWantedInfoForBasic()
    {
        String enteredTitle = edit_title.getText().toString().trim();
        String enteredDetail = edit_description.getText().toString().trim() ;

        wantedInformation.csName = enteredTitle ;
        wantedInformation.csDescription = enteredDetail ;

        wantedInformation.visibilityOption = listingVisibilityLayout.selectedProfileVisibility ;

        return wantedInformation ;
    }

    /**
     * continueButtonPressed is called when moveToNextScreen gets true, and onUpdate when it gets
     * false.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed( WantedInformation wantedInformation );
        void onUpdate( WantedInformation wantedInformation );
    }
}
