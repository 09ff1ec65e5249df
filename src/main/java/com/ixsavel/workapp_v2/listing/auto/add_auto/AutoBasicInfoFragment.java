/*
 * Runs the basic-information step of adding an auto listing. It inflates the step's layout and
 * builds an AutoBasicView over the auto_basic_view child, seeding it with whatever AutoInformation
 * is held at that moment. When continue is pressed, it reads the edited information back from that
 * view and passes it to the listener. setInitValues has to come before onCreateView so the view
 * starts from the right data, and setListener has to come before the continue button is used.
 */
package com.ixsavel.workapp_v2.listing.auto.add_auto;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.auto.auto_fragment_view.AutoBasicView;

public class AutoBasicInfoFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    View FragmentView;
    AutoInformation autoInformation;
    Context myContext;
    TextView text_continue;
    /**
     * Stays null until onCreateView runs init, so updateScreenData and populateAutoType can be
     * called earlier without touching it, while moveToNextScreen and getAutoInfoForBasic need it
     * to exist.
     */
    AutoBasicView autoBasicView = null;

    public AutoBasicInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AutoBasicInfoFragment.
     */
    public static AutoBasicInfoFragment newInstance(String param1, String param2) {
        AutoBasicInfoFragment fragment = new AutoBasicInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Separate from the inflater parameter of onCreateView, which shadows it there; init fills it
     * from the context's layout inflater service so it can be handed to AutoBasicView.
     */
    LayoutInflater inflater = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // FragmentView must be assigned before init runs, because init and basicViewInit look up
        // child views inside it.
        FragmentView = inflater.inflate(R.layout.fragment_auto_basic_info, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public interface OnFragmentInteractionListener {
        void continueButtonPressed(AutoInformation autoInformation);
        void onUpdate(AutoInformation autoInformation);
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Only stores the object; when called before onCreateView, basicViewInit later seeds the view
     * with it.
     */
    public void setInitValues(AutoInformation _autoInformation) {
        autoInformation = _autoInformation;
    }

    /**
     * Before the view exists this only replaces the stored object, and after that it also pushes
     * the new data into the view.
     */
    public void updateScreenData(AutoInformation _autoInformation) {
        autoInformation = _autoInformation;
        if(autoBasicView != null ){
            autoBasicView.UpdateAutoInformation(_autoInformation);
        }
    }

    /**
     * Sets addressInfo on the currently held object in place, so autoInformation must already be
     * non-null.
     */
    public void updateAddressInfo(AddressInfo addressInfo) {
        autoInformation.addressInfo = addressInfo;
    }

    /**
     * The context is read first because the inflater comes from it, and basicViewInit runs last
     * because it needs both the context and the inflater.
     */
    public void init() {
        myContext = getContext();
        inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        basicViewInit();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.text_continue)
        {
            moveToNextScreen(true);
        }
    }

    public void basicViewInit()
    {
        autoBasicView = new AutoBasicView(myContext);
        View pView = FragmentView.findViewById(R.id.auto_basic_view);
        autoBasicView.BasicInfoInit(pView,autoInformation,inflater);
    }

    public void populateAutoType() {
        if (autoBasicView != null) {
            autoBasicView.populateAutoType();
        }
    }

    /**
     * isNext true sends the data to continueButtonPressed and false sends it to onUpdate; if the
     * view returns null, neither listener method is called, but the stored field still becomes
     * null.
     */
    public void moveToNextScreen(boolean isNext)
    {
        autoInformation = autoBasicView.getAutoInformation();
        if(autoInformation != null){
            if(isNext)
                mListener.continueButtonPressed(autoInformation);
            else
                mListener.onUpdate(autoInformation);
        }
    }
    /**
     * Uses getAutoBasicInformation rather than the getAutoInformation call used on continue, and
     * replaces the stored object with its result.
     */
    public AutoInformation getAutoInfoForBasic() {
        autoInformation = autoBasicView.getAutoBasicInformation();
        return autoInformation;
    }
}
