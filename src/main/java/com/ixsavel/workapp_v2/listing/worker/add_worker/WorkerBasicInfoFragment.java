/*
 * Shows the first worker-editing screen, where the name, description and visibility of a shared
 * WorkerInformation are entered. The host must call setInitValues and setListener before continue
 * is pressed, because moveToNextScreen writes into that object and calls the listener without null
 * checks. onCreateView inflates the layout and init binds the fields and builds the visibility
 * picker, so updateScreenData only works after the view exists. Continue validates the inputs,
 * writes them into the object and reports it through continueButtonPressed; when the method is
 * called with false it reports through onUpdate instead.
 */
package com.ixsavel.workapp_v2.listing.worker.add_worker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.worker.WorkerInformation;

public class WorkerBasicInfoFragment extends Fragment implements View.OnClickListener
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    TextView text_continue;

    EditText edit_Name;
    EditText edit_description;

    WorkerInformation workerInformation;

    private OnFragmentInteractionListener mListener;
    View FragmentView;
    Context myContext;

    ListingVisibilityLayout listingVisibilityLayout = null;


    public static WorkerBasicInfoFragment newInstance(String param1, String param2) {
        WorkerBasicInfoFragment fragment = new WorkerBasicInfoFragment();
        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FragmentView = inflater.inflate(R.layout.fragment_worker_basic, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }

    /**
     * Keeps the caller's object itself, so the values written later by this fragment land in the
     * host's copy.
     */
    public void setInitValues(WorkerInformation workerInformation)
    {
        this.workerInformation = workerInformation ;
    }

    /**
     * The view fields are still null until init has run, so this must be called after
     * onCreateView.
     */
    public void updateScreenData(WorkerInformation workerInformation)
    {
        this.workerInformation = workerInformation ;

        edit_Name.setText(workerInformation.csName);
        edit_description.setText(workerInformation.csDescription);

        // With no visibility option on the object, the picker keeps whatever it showed before.
        if(workerInformation.visibilityOption != null) {
            listingVisibilityLayout.loadVisibilityOption(workerInformation.visibilityOption.csOptionID);
        }

    }


    public void init()
    {
        myContext = getActivity();

        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue);
        edit_Name = (EditText)FragmentView.findViewById(R.id.edit_Name);
        edit_description = (EditText)FragmentView.findViewById(R.id.edit_description);
        // The field is replaced by the instance the helper returns, so later reads use that
        // instance.
        edit_description = CommonMethods.getVerticalScrollableEdittext(edit_description, getContext());

        text_continue.setOnClickListener(this);

        initVisibilitySpinner();
    }

    public void initVisibilitySpinner()
    {
        // moveToNextScreen and getBasicWorkerInformation read selectedProfileVisibility from the
        // layout built here.
        listingVisibilityLayout = new ListingVisibilityLayout(myContext);
        View view = FragmentView.findViewById(R.id.id_visibility_layout);
        listingVisibilityLayout.ListingVisibilityInit(view);
        listingVisibilityLayout.setVisibilityTitle(myContext.getResources().getString(R.string.id_listing_visibility));
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if(id == R.id.text_continue)
            moveToNextScreen(true);
    }

    /**
     * The checks run in a fixed order, so only one message appears: both empty, then name, then
     * description, then visibility. For example, a name of "  " with the description "Plumber"
     * trims to an empty name and shows only the name message.
     */
    public void moveToNextScreen(boolean continueFlow)
    {
        String csName = edit_Name.getText().toString().trim();
        String csDescription = edit_description.getText().toString().trim();

        // The name and description checks both use the trimmed text.
        if((csName.length() <= 0) && (csDescription.toString().length() <= 0))
        {
            CommonMethods.showMessageBox(
                    "",
                    getResources().getString(R.string.id_please_enter_name_and_description),
                    myContext);
            return;
        }

        if (csName.length() <= 0)
        {
            CommonMethods.showMessageBox(
                    "",
                    getResources().getString(R.string.id_please_enter_name),
                    myContext);
            return;
        }
        if (csDescription.length() <= 0)
        {
            CommonMethods.showMessageBox(
                    "",
                    getResources().getString(R.string.id_please_enter_description),
                    myContext);
            return;
        }
        // An option ID of "-1" means no visibility has been chosen. Calling the method on the
        // literal means a null ID fails the match instead of throwing.
        if(("-1").equalsIgnoreCase(listingVisibilityLayout.selectedProfileVisibility.csOptionID))
        {
            CommonMethods.showMessageBox(
                    "",
                    getResources().getString(R.string.id_select_visibility_option_msg),
                    myContext);
            return;
        }

        // The fields are written only after every check passes, so a rejected press leaves the
        // object as it was.
        workerInformation.csName = csName;
        workerInformation.csDescription = csDescription;
        workerInformation.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;

        // True advances through continueButtonPressed; false reports the edited object in place
        // through onUpdate.
        if(continueFlow)
            mListener.continueButtonPressed(workerInformation);
        else
            mListener.onUpdate(workerInformation);
    }

    /**
     * Copies the current inputs with no validation, so empty text or an unchosen "-1" visibility
     * is stored exactly as it is.
     */
    public WorkerInformation getBasicWorkerInformation()
    {
        String csName = edit_Name.getText().toString().trim();
        String csDescription = edit_description.getText().toString().trim();

        workerInformation.csName = csName;
        workerInformation.csDescription = csDescription;
        workerInformation.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;

        return workerInformation;
    }



    /**
     * Callbacks the host implements to receive the filled-in object.
     */
    public interface OnFragmentInteractionListener {
         void onFragmentInteraction(Uri uri);
         void onUpdate(WorkerInformation workerInformation);
         void continueButtonPressed(WorkerInformation workerInformation);
    }
}
