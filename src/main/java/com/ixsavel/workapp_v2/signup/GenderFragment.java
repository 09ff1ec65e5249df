/*
 * Lets the user pick male or female during signup and passes the choice to the host. Tapping
 * either image swaps both images to show the selection and reports it at once. Continue reports
 * the current value, which is male by default or whatever setInitValues set. Every tap first asks
 * the listener to hide the keyboard, so setListener must be called before any click.
 */
package com.ixsavel.workapp_v2.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;

public class GenderFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Context myContext;

    private OnFragmentInteractionListener mListener;
    private View parentView;

    TextView text_continue;
    ImageView img_male,img_female;
    private Context parentContext;
    View navigation;
    /**
     * Defaults to male; tapping Continue without choosing reports true unless setInitValues set
     * false.
     */
    boolean isMale=true;
    boolean isFirstTime=true;

    public GenderFragment() {

    }


    public void setInitValues(boolean _isMale){
        isMale=_isMale;

    }

    public static GenderFragment newInstance(String param1, String param2) {
        GenderFragment fragment = new GenderFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentView=inflater.inflate(R.layout.fragment_gender, container, false);
        init();
        navigationBarInit();

        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Hides the keyboard each time the host marks this page visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){

            mListener.hideSoftKeyBoard();
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener=listener;

    }

    public void init(){

        parentContext=getContext();
        myContext=getActivity().getApplicationContext();

        text_continue=parentView.findViewById(R.id.text_continue);
        img_male=parentView.findViewById(R.id.imgMale);
        img_female=parentView.findViewById(R.id.imgFemale);

        img_male.setOnClickListener(this);
        img_female.setOnClickListener(this);
        text_continue.setOnClickListener(this);

    }



    public void navigationBarInit(){
        navigation=parentView.findViewById(R.id.navigation);

        SmallBottomNavigationBar navInstance = SmallBottomNavigationBar.get(myContext);
        navInstance.navigationBarInit(getActivity(),navigation);
        navInstance.setEventName("REGISTER_REG");
        navInstance.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The keyboard is hidden before any click is handled, whichever view was tapped.
        mListener.hideSoftKeyBoard();

        switch (id){

            // Selecting shows the chosen image's "on" drawable and the other one's "off" drawable,
            // then reports the choice at once without waiting for Continue.
            case R.id.imgMale:{

                isMale=true;
                img_male.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.male_on,myContext));
                img_female.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.female_off,myContext));
                mListener.continueButtonPressed(isMale);
            }
            break;

            case R.id.imgFemale:{

                isMale=false;
                img_male.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.male_off,myContext));
                img_female.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.female_on,myContext));
                mListener.continueButtonPressed(isMale);
            }
            break;


            // Reports the current value unchanged, so Continue after a tap repeats the same value
            // the tap already sent.
            case R.id.text_continue:{
                mListener.continueButtonPressed(isMale);
            }
            break;


        }

    }




    /**
     * continueButtonPressed receives true for male and false for female; hideSoftKeyBoard is
     * called on visibility and on every click.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(boolean isMale);
        void hideSoftKeyBoard();
    }



}
