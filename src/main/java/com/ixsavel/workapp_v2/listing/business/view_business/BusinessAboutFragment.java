package com.ixsavel.workapp_v2.listing.business.view_business;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;

/**
 * A simple {@link Fragment} subclass showing the about text of a business.
 * Use the {@link BusinessAboutFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusinessAboutFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context myContext;

    TextView textAbout;
    String csAboutText = "";

    public BusinessAboutFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BusinessAboutFragment.
     */
    public static BusinessAboutFragment newInstance(String param1, String param2) {
        BusinessAboutFragment fragment = new BusinessAboutFragment();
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
        parentView = inflater.inflate(R.layout.fragment_business_about, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }

    /**
     * Only stores the text. init applies it once the view exists.
     */
    public void setInitValues(String csAboutText)
    {
        this.csAboutText = csAboutText;
    }
    public void init()
    {
        myContext = getContext();
        textAbout = (TextView) parentView.findViewById(R.id.textAbout);
        setAboutText();
    }

    /**
     * Requires onCreateView to have run, since it writes to textAbout.
     */
    public void updateScreenData(String csAboutText)
    {
        this.csAboutText = csAboutText;
        setAboutText();
    }

    public void setAboutText()
    {
        textAbout.setText(csAboutText);
        // Line count is only known after layout, so measure on the next loop pass
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final int line = textAbout.getLineCount();
                Logger.errorLog("TextView Height = " + textAbout.getMeasuredHeight());
                Logger.errorLog("Line Count = " + line);

                // Reports (lines + 1) × 20 dp. For example, 4 lines give five times dpToPx(20).
                // Nothing is reported if no listener is set yet.
                if(mListener!=null)
                    mListener.updatedHeight(line * CommonMethods.dpToPx(20,myContext) + CommonMethods.dpToPx(20,myContext));
            }
        });
    }
    /**
     * Callbacks through which this fragment reports interaction events
     * and its content height.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void updatedHeight(int pxHeight);
    }

}
