/*
 * Builds the signup terms screen. onCreateView inflates the layout and calls init, then
 * navigationBarInit. init builds one sentence with two tappable links, for the terms and the
 * privacy policy, which open TermsAndConditionsActivity with different flags; it also wires the
 * continue button to the listener. The two popup methods show the same dialog layout filled with
 * HTML from xRefTable through loadWebView. The popups depend on inflater and parentContext, which
 * init sets, so init must already have run.
 */
package com.ixsavel.workapp_v2.signup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;
import com.ixsavel.workapp_v2.settings.TermsAndConditionsActivity;
import com.ixsavel.xRefData.xRefTable;

public class TermsFragment extends Fragment {

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set only through setListener; while it is null, taps on continue and onButtonPressed calls
     * do nothing.
     */
    private OnFragmentInteractionListener mListener;
    private View parentView;

    /**
     * parentContext is the fragment's own context and is used to build the dialogs; myContext is
     * the application context and is used for intents, colours and the inflater.
     */
    private Context parentContext;
    private Context myContext;

    LayoutInflater inflater;

    TextView text_terms_conditions, text_continue;

    View navigation;

    public TermsFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments Bundle, which the framework restores when it re-creates
     * the fragment.
     */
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
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        parentView = inflater.inflate(R.layout.fragment_terms, container, false);

        // init must run before navigationBarInit, which reads the myContext that init assigns.
        init();

        navigationBarInit();

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from TermsAndConditionsActivity.
        CommonMethods.hideSoftKeyboard(getActivity());
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The host implements this interface; continueButtonPressed fires from the text_continue click
     * in init.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed();
    }

    public void init() {

        parentContext = getContext();

        // getActivity() must be non-null here; this holds when init is called from onCreateView.
        myContext = getActivity().getApplicationContext();
        inflater = (LayoutInflater) myContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        text_terms_conditions = (TextView) parentView.findViewById(R.id.text_terms_conditions);
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);

        // The parts are padded with spaces so that span offsets can be computed from concatenated
        // lengths. For example, if firstPart has 10 characters and firstLink has 5, the terms span
        // covers 10 to 15. If secondPart then has 8 and secondLink has 7, the privacy span covers
        // 23 to 30.
        String firstPart = getResources().getString(R.string.id_by_signing_up_you_agree) + " ";
        String firstLink = getResources().getString(R.string.id_terms);
        String secondPart = " " + getResources().getString(R.string.id_and_that_you_have_read) + " ";
        String secondLink = getResources().getString(R.string.id_privacy_policy);
        String thirdPart = " " + getResources().getString(R.string.id_you_may_receive_email) + " ";

        // Only firstLink and secondLink become links; the other three parts stay plain text.
        String text = firstPart + firstLink + secondPart + secondLink + thirdPart;

        Spannable spannable = new SpannableString(text);

        // Tapping the terms link opens the activity with isPrivacyPolicy false.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(myContext, TermsAndConditionsActivity.class);
                intent.putExtra("isFromRegistration", true);
                intent.putExtra("isPrivacyPolicy", false);
                startActivity(intent);
            }

            // Keeps the link colour that ClickableSpan applies but removes the underline.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // Turn the underline off
            }
        };

        // Same as the terms link, except that isPrivacyPolicy is true.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(myContext, TermsAndConditionsActivity.class);
                intent.putExtra("isFromRegistration", true);
                intent.putExtra("isPrivacyPolicy", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // Turn the underline off
            }
        };

        // EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from joining the link.
        spannable.setSpan(clickableSpan1, firstPart.length(), (firstPart + firstLink).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(clickableSpan2, (firstPart + firstLink + secondPart).length(), (firstPart + firstLink + secondPart + secondLink).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The colour spans use the same bounds as the clickable spans, so exactly the tappable
        // text is coloured.
        spannable.setSpan(new ForegroundColorSpan(CommonMethods.getAppColor(com.facebook.R.color.com_facebook_blue, myContext)), firstPart.length(), (firstPart + firstLink).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(CommonMethods.getAppColor(com.facebook.R.color.com_facebook_blue, myContext)), (firstPart + firstLink + secondPart).length(), (firstPart + firstLink + secondPart + secondLink).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text_terms_conditions.setText(spannable, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, a ClickableSpan inside a TextView never receives taps.
        text_terms_conditions.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the background highlight that is shown while a link is pressed.
        text_terms_conditions.setHighlightColor(Color.TRANSPARENT);

        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.continueButtonPressed();
                }
            }
        });
    }

    public void navigationBarInit() {
        navigation = parentView.findViewById(R.id.navigation);
        // The bar is taken from myContext, tagged with the REGISTER_REG event name, and set to the
        // eNone option.
        SmallBottomNavigationBar bar = SmallBottomNavigationBar.get(myContext);
        bar.navigationBarInit(getActivity(), navigation);
        bar.setEventName("REGISTER_REG");
        bar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    /**
     * Depends on inflater and parentContext from init; the parent is null because the view becomes
     * dialog content.
     */
    public void popupForTermsAndConditions() {
        View layout = inflater.inflate(R.layout.terms_condition_popup, null);

        final WebView webView = (WebView) layout.findViewById(R.id.webview_terms_conditions);

        TextView comment = (TextView) layout.findViewById(R.id.text_agreed_comments);
        LinearLayout btn_agree = (LinearLayout) layout.findViewById(R.id.btn_agree_terms);

        // The agree button is shown and the comment hidden; the button only dismisses the dialog.
        btn_agree.setVisibility(View.VISIBLE);
        comment.setVisibility(View.GONE);

        final Dialog termsAndConditionDialog = new Dialog(parentContext);
        // requestWindowFeature must come before setContentView, or the framework throws.
        termsAndConditionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsAndConditionDialog.setContentView(layout);

        loadWebView(webView, xRefTable.getTermsAndConditionsText(myContext));

        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsAndConditionDialog.dismiss();
            }
        });

        termsAndConditionDialog.show();
    }

    public void popupForPrivacyPolicy() {
        View layout = inflater.inflate(R.layout.terms_condition_popup, null);

        final WebView webView = (WebView) layout.findViewById(R.id.webview_terms_conditions);

        TextView comment = (TextView) layout.findViewById(R.id.text_agreed_comments);
        TextView btn_agree_text = (TextView) layout.findViewById(R.id.text_agree_terms);
        LinearLayout btn_agree = (LinearLayout) layout.findViewById(R.id.btn_agree_terms);

        // Differs from the terms popup only in relabelling the button with id_i_agree and loading
        // the privacy policy text.
        btn_agree_text.setText(getResources().getString(R.string.id_i_agree));

        btn_agree.setVisibility(View.VISIBLE);
        comment.setVisibility(View.GONE);

        final Dialog termsAndConditionDialog = new Dialog(parentContext);
        termsAndConditionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsAndConditionDialog.setContentView(layout);

        loadWebView(webView, xRefTable.getPrivacyPolicyText(myContext));

        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsAndConditionDialog.dismiss();
            }
        });

        termsAndConditionDialog.show();
    }

    public void loadWebView(WebView webView, String htmlData) {
        // setTextZoom takes a percentage, so 50 draws text at half the default size of 100.
        webView.getSettings().setTextZoom(50);
        // With a null base URL, the HTML string itself becomes the page content.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Loads each tapped link inside the same WebView; returning true tells the WebView that the
     * client has handled the navigation.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
