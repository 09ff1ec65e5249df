/*
 * Shows the contact and address step for a shared WorkerInformation. init builds a ContactLayout,
 * with its phone, name and enquiry sections hidden and email enabled, and an AddressView in the
 * fragment's layout. moveToNextScreen copies both views' current values into the object without
 * checks and hands it to the listener. As with the basic step, setInitValues and setListener must
 * be called before continue is pressed, since neither reference is null-checked.
 */
package com.ixsavel.workapp_v2.listing.worker.add_worker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressView;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.worker.WorkerInformation;

public class WorkerContactFragment extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    TextView text_continue;
    AddressView addressView;
    public ContactLayout contactLayout = null;

    WorkerInformation workerInformation;

    private OnFragmentInteractionListener mListener;
    View FragmentView;
    Context myContext;
    /**
     * Taken from the activity's system service in init and passed to ContactLayout; this is
     * separate from the inflater that onCreateView receives.
     */
    LayoutInflater inflater;


    public static WorkerContactFragment newInstance(String param1, String param2) {
        WorkerContactFragment fragment = new WorkerContactFragment();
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
        FragmentView = inflater.inflate(R.layout.fragment_worker_contact, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }

    public void setInitValues(WorkerInformation workerInformation)
    {
        // Stores the host's object by reference, so this step's writes are visible to the other
        // steps that share it.
        this.workerInformation = workerInformation ;
    }

    /**
     * Needs init to have run, because both helper views are created there; it pushes the stored
     * contact and address values into them.
     */
    public void updateScreenData(WorkerInformation workerInformation)
    {
        this.workerInformation = workerInformation;
        contactLayout.updateContactInfo(workerInformation.contactInfo);
        addressView.updateAddressInfo(workerInformation.addressInfo);
    }


    public void init()
    {
        // The context is read first because the inflater and both helper views are built from it.
        myContext = getActivity();
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                moveToNextScreen(true);
            }
        });

        initContactLayout();
        addressBarInit();
    }

    public void addressBarInit()
    {
        addressView = new AddressView(myContext);
        View view = FragmentView.findViewById(R.id.address_layout);
        addressView.AddressViewInit(view);
    }

    public void initContactLayout()
    {
        contactLayout = new ContactLayout(myContext);
        View view = FragmentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(view, inflater);

        // These sections are hidden before the labels are set, so the labels apply to the layout
        // as this step shows it.
        contactLayout.hideContactPhoneLayout();
        contactLayout.hideContactNameLayout();
        contactLayout.hideEnquiryLayout();

        contactLayout.setEmailEnable();

        // The labels come from string resources, so they follow the device language.
        contactLayout.setPhoneLabel(getResources().getString(R.string.contact_phone));
        contactLayout.setEmailLabel(getResources().getString(R.string.contact_email));
        contactLayout.setWebsiteLabel(getResources().getString(R.string.id_business_website));
    }


    /**
     * Unlike the basic step, nothing is validated here: whatever the two views return, including
     * empty values, is stored and passed on.
     */
    public void moveToNextScreen(boolean continueFlow)
    {
        workerInformation.contactInfo = contactLayout.getContactInfo();
        workerInformation.addressInfo = addressView.getAddressInfo();

        if(continueFlow)
            mListener.continueButtonPressed(workerInformation);
        else
            mListener.onUpdate(workerInformation);
    }


    /**
     * Performs the same copy as moveToNextScreen without calling the listener, so the host can
     * read the values without moving on.
     */
    public WorkerInformation getBasicWorkerInformation()
    {
        workerInformation.contactInfo = contactLayout.getContactInfo();
        workerInformation.addressInfo = addressView.getAddressInfo();
        return workerInformation;
    }


    public interface OnFragmentInteractionListener {
         void onFragmentInteraction(Uri uri);
         void onUpdate(WorkerInformation workerInformation);
         void continueButtonPressed(WorkerInformation workerInformation);
    }
}
