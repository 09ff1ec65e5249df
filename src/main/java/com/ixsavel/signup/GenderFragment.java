/*
 * Shows a two-choice selection screen in a signup flow. Tapping either image stores the choice,
 * swaps both images to their on/off drawables and reports the choice to the listener at once. The
 * continue view reports the stored choice without changing it. The listener must be attached
 * through setListener before the page becomes visible or any view is clicked, because those
 * callbacks use it without a null check.
 */
package com.ixsavel.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

public class GenderFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Current selection, reported by the continue view; it stays true unless setInitValues or a
     * tap on the female image changes it.
     */
    boolean isMale = true;
    boolean isFirstTime = true;
    ImageView img_male, img_female;
    TextView text_continue;
    LinearLayout btn_continue;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    /**
     * parentContext is the fragment's own context; myContext is the application context, used to
     * load the selection drawables.
     */
    private Context parentContext, myContext;

    public GenderFragment() {

    }

    /**
     * Seeds the selection that the continue view reports if the user never taps an image.
     */
    public void setInitValues(boolean isMaleValue) {
        isMale = isMaleValue;
    }

    /**
     * Stores the strings in the arguments bundle rather than in fields, so onCreate can read them
     * back from getArguments.
     */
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
        // Arguments are absent when the fragment is built with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_gender, container, false);
        // init looks up every child view through parentView, so parentView must be assigned first.
        init();
        return parentView;
    }

    /**
     * The only listener call here that is null-checked.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Whenever this page becomes visible the keyboard is hidden, which needs mListener already
        // set.
        if (isVisibleToUser) {
            mListener.hideSoftKeyBoard();
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }


    public void init() {
        parentContext = getContext();
        // getActivity() must be non-null, so init only works while the fragment is attached.
        myContext = getActivity().getApplicationContext();
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        img_male = (ImageView) parentView.findViewById(R.id.imgMale);
        img_female = (ImageView) parentView.findViewById(R.id.imgFemale);

        img_male.setOnClickListener(this);
        img_female.setOnClickListener(this);
        text_continue.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // The keyboard is hidden on every click, before the clicked view is examined.
        mListener.hideSoftKeyBoard();
        switch (viewID) {
            // Both images are reset so exactly one shows its on drawable, then the choice is
            // reported, so one tap both selects and continues.
            case R.id.imgMale:
                isMale = true;
                img_male.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.male_on, myContext));
                img_female.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.female_off, myContext));
                mListener.continueButtonPressed(isMale);
                break;

            case R.id.imgFemale:
                isMale = false;
                img_male.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.male_off, myContext));
                img_female.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.female_on, myContext));
                mListener.continueButtonPressed(isMale);
                break;

            // Reports the stored value unchanged: the default true, the setInitValues value, or
            // the last tapped image.
            case R.id.text_continue:
                mListener.continueButtonPressed(isMale);
                break;
        }

    }


    /**
     * Callbacks the host implements to receive the choice and to manage the keyboard.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void continueButtonPressed(boolean isMale);

        void hideSoftKeyBoard();
    }

}
