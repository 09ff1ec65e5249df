/*
 * Shows the sign-up terms sentence with two tappable phrases and a continue control. init joins
 * five localized strings into one sentence, then places a clickable span and a coloured span over
 * the terms phrase and over the privacy phrase. The offsets are computed from the lengths of the
 * pieces before each phrase. Tapping a phrase opens a title-less dialog that loads terms or
 * privacy HTML from xRefTable into a WebView and closes with its agree button. Continue is
 * forwarded to the listener if one is set.
 */
package com.ixsavel.signup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.xRefData.xRefTable;

public class TermsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView text_terms_conditions,text_continue;


    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private View parentView;
    private Context myContext;
    /**
     * Obtained in init from the fragment context and reused by both popups, so the popups require
     * init to have run first.
     */
    LayoutInflater inflater;
    public TermsFragment() {
        // Required empty public constructor
    }
    public static TermsFragment newInstance(String param1, String param2) {
        TermsFragment fragment = new TermsFragment();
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
        parentView = inflater.inflate(R.layout.fragment_terms, container, false);
        init();
        return parentView;
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void init(){

        myContext = getContext();
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text_terms_conditions = (TextView)parentView.findViewById(R.id.text_terms_conditions);
        text_continue = (TextView)parentView.findViewById(R.id.text_continue);


        // The spaces are added here rather than taken from the resources, so the phrases are
        // separated; the span offsets below count these spaces.
        String csFirstMessage = getResources().getString(R.string.id_by_signing_up_you_agree) + " ";
        String csTerms = getResources().getString(R.string.id_terms);
        String csSecondMessage = " " + getResources().getString(R.string.id_and_that_you_have_read) + " " ;
        String csPrivacyPolicy = getResources().getString(R.string.id_privacy_policy);
        String csThirdMessage = " "+getResources().getString(R.string.id_you_may_receive_email)+" ";
        String csTermsAndConditions = csFirstMessage + csTerms+csSecondMessage+csPrivacyPolicy+csThirdMessage;

        Spannable spannable = new SpannableString(csTermsAndConditions);
        ClickableSpan termsClickable = new ClickableSpan() {
            @Override
                public void onClick(View view) {
                    popupForTermsAndConditions();
                }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyClickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                popupForPrivacyPolicy();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // Offsets are prefix lengths with an exclusive end. If the first message were 10
        // characters including its trailing space and the terms phrase 5, the terms span would
        // cover indexes 10 to 14. The privacy span starts after the first message, the terms
        // phrase and the second message in the same way.
        spannable.setSpan(termsClickable, csFirstMessage.length(), (csFirstMessage + csTerms).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privacyClickable, (csFirstMessage + csTerms+ csSecondMessage).length(), (csFirstMessage + csTerms + csSecondMessage + csPrivacyPolicy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour spans cover exactly the same ranges as the clickable ones, so only the two
        // phrases are coloured.
        spannable.setSpan(new ForegroundColorSpan(CommonMethods.getAppColor(com.facebook.R.color.com_facebook_blue,myContext)),csFirstMessage.length(),(csFirstMessage + csTerms).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(CommonMethods.getAppColor(com.facebook.R.color.com_facebook_blue,myContext)),(csFirstMessage + csTerms+ csSecondMessage).length(),(csFirstMessage + csTerms + csSecondMessage + csPrivacyPolicy).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_terms_conditions.setText(spannable, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the phrases
        // would not respond. The transparent highlight stops the tapped phrase from being shaded.
        text_terms_conditions.setMovementMethod(LinkMovementMethod.getInstance());
        text_terms_conditions.setHighlightColor(Color.TRANSPARENT);

        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener!=null){
                    mListener.continueButtonPressed();
                }
            }
        });

    }


    /**
     * Both popups inflate the same layout with no parent, show the agree button and hide the
     * agreed-comments text. This one keeps the layout's own button label.
     */
    public void popupForTermsAndConditions(){
        View inflatedView = inflater.inflate(R.layout.terms_condition_popup, null);
        final WebView webView = (WebView)inflatedView.findViewById(R.id.webview_terms_conditions);
        TextView text_agreed_comments = (TextView)inflatedView.findViewById(R.id.text_agreed_comments);
        LinearLayout btn_agree_terms = (LinearLayout)inflatedView.findViewById(R.id.btn_agree_terms);
        btn_agree_terms.setVisibility(View.VISIBLE);
        text_agreed_comments.setVisibility(View.GONE);
        final Dialog termsAndConditionDialog = new Dialog(myContext);
        // The no-title feature has to be requested before setContentView, because the platform
        // rejects it once content is set.
        termsAndConditionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsAndConditionDialog.setContentView(inflatedView);
        String csTerms = xRefTable.getTermsAndConditionsText(myContext);
        xRefTable.getTermsAndConditionsText(myContext);

        loadWebView(webView,csTerms);
        btn_agree_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsAndConditionDialog.dismiss();
            }
        });
        termsAndConditionDialog.show();
    }
    public void popupForPrivacyPolicy(){
        View inflatedView = inflater.inflate(R.layout.terms_condition_popup, null);
        final WebView webView = (WebView)inflatedView.findViewById(R.id.webview_terms_conditions);
        TextView text_agreed_comments = (TextView)inflatedView.findViewById(R.id.text_agreed_comments);
        TextView text_agree_terms = (TextView)inflatedView.findViewById(R.id.text_agree_terms);
        LinearLayout btn_agree_terms = (LinearLayout)inflatedView.findViewById(R.id.btn_agree_terms);
        text_agree_terms.setText(getResources().getString(R.string.id_i_agree));
        btn_agree_terms.setVisibility(View.VISIBLE);
        text_agreed_comments.setVisibility(View.GONE);
        final Dialog termsAndConditionDialog = new Dialog(myContext);
        termsAndConditionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsAndConditionDialog.setContentView(inflatedView);

        loadWebView(webView,xRefTable.getPrivacyPolicyText(myContext));
        btn_agree_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsAndConditionDialog.dismiss();
            }
        });
        termsAndConditionDialog.show();

    }
    /**
     * Renders an HTML string with no base URL at half text size. The custom client keeps any link
     * tapped inside the page loading in this same WebView.
     */
    public void loadWebView(WebView webView,String csContent){
        webView.getSettings().setTextZoom(50);
        webView.loadDataWithBaseURL(null,csContent,"text/html","utf-8",null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

    /**
     * continueButtonPressed is the only way this page advances, and it is called only when a
     * listener has been set.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed();
    }
}
