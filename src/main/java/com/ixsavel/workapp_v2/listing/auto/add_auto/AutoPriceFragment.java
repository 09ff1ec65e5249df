/*
 * Shows the price step of an auto listing, using an AutoPriceView bound to the shared
 * AutoInformation. The host calls setInitValues before the view is created and setListener before
 * Continue can be tapped. On Continue, the values edited in the view are read back and passed to
 * the host as the next step or as an update. updateScreenData can replace the listing at any time
 * and refreshes the view once it exists.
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

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.auto.auto_fragment_view.AutoPriceView;

public class AutoPriceFragment extends Fragment implements View.OnClickListener {

    private String mParam1;
    private String mParam2;

    View FragmentView;
    AutoPriceView autoPriceView;
    TextView text_continue;
    Context myContext;
    private OnFragmentInteractionListener mListener;
    AutoInformation autoInformation;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public AutoPriceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AutoPriceFragment.
     */
    public static AutoPriceFragment newInstance(String param1, String param2) {
        AutoPriceFragment fragment = new AutoPriceFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FragmentView = inflater.inflate(R.layout.fragment_auto_price, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    public void setInitValues(AutoInformation autoInformation) {
        this.autoInformation = autoInformation;
    }

    public void updateScreenData(AutoInformation autoInfo) {
        autoInformation = autoInfo;
        // Before the view exists, only the field is replaced; ViewInit later binds the view to it.
        if (autoPriceView != null)
            autoPriceView.UpdateView(autoInfo);
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void continueButtonPressed(AutoInformation autoInformation);

        void onUpdate(AutoInformation autoInformation);
    }

    public void init() {
        myContext = getActivity();
        text_continue = FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        ViewInit();
    }

    public void ViewInit() {
        // The view uses the host activity as its context and is bound to whatever listing
        // setInitValues or updateScreenData last stored.
        autoPriceView = new AutoPriceView(myContext);
        View price_view = FragmentView.findViewById(R.id.auto_price_view);
        autoPriceView.InfoInit(price_view, autoInformation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
        }
    }

    public void moveToNextScreen(final boolean isContinueClicked) {
        // The stored listing is overwritten with the view's copy, so the host receives the values
        // as edited on screen.
        autoInformation = autoPriceView.getAutoInformation();
        if (isContinueClicked) {
            // mListener is not checked here, so setListener must have been called first.
            mListener.continueButtonPressed(autoInformation);
        } else {
            mListener.onUpdate(autoInformation);
        }
    }

    /**
     * Reads from the view, not from the stored field, so it needs the view to have been created.
     */
    public AutoInformation getAutoInfoForPrice() {
        return autoPriceView.getAutoInformation();
    }


}
