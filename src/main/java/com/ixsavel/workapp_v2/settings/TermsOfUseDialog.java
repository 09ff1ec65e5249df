/*
 * Shows a dialog that cannot be cancelled, telling the user the terms changed, with the terms and
 * privacy policy phrases as tappable links to TermsAndConditionsActivity. The accept text sends
 * the agreement through TermsConditionsApi. Once that succeeds, the version given to the
 * constructor is saved with MyPreferences and the dialog closes. All layout and text setup happens
 * in show.
 */
package com.ixsavel.workapp_v2.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;

public class TermsOfUseDialog extends Dialog {

    private Context myContext;
    /**
     * Terms version recorded as accepted, saved only after the server confirms the agreement.
     */
    private int termsVersionCode ;

    public TermsOfUseDialog(Context context, int versionCode) {
        super(context);
        myContext = context;
        termsVersionCode = versionCode;

    }

    @Override
    public void show() {
        // The window feature must be requested before setContentView, because Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_term_use);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        // Outside taps and back do not close the dialog, so leaving it depends on the accept flow
        // calling dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        String firstStr = myContext.getResources().getString(R.string.id_we_have_updated) + " ";
        String middleStr = myContext.getResources().getString(R.string.id_terms_and_conditions) + " ";
        String crossStr = myContext.getResources().getString(R.string.id_and) + " ";
        String lastStr = myContext.getResources().getString(R.string.id_privacy_policy);
        String memobigStr = ". " + myContext.getResources().getString(R.string.id_continure_to_use) + " ";

        // Each piece keeps its trailing space, so span offsets follow from the piece lengths
        // alone.
        String sourceString = firstStr + middleStr + crossStr + lastStr + memobigStr;

        Spannable wordToSpan = new SpannableString( sourceString );
        // Opens the terms screen with isFromRegistration false. updateDrawState keeps the default
        // link drawing but removes the underline.
        ClickableSpan terms_of_use_span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(myContext, TermsAndConditionsActivity.class);
                intent.putExtra("isFromRegistration", false);
                myContext.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // Opens the same activity with isFromRegistration and isPrivacyPolicy both true.
        ClickableSpan privacy_policy_span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(myContext, TermsAndConditionsActivity.class);
                intent.putExtra("isFromRegistration", true);
                intent.putExtra("isPrivacyPolicy", true);
                myContext.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };


        // Offsets come from summed lengths. If firstStr has 10 characters and middleStr 8, the
        // terms span covers 10 to 18, trailing space included. The privacy span also skips
        // crossStr and ends before the ". " of memobigStr.
        int start = firstStr.length();
        int end = start + middleStr.length();

        wordToSpan.setSpan(terms_of_use_span, start,  end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start_span2 = firstStr.length() + middleStr.length() + crossStr.length();
        int end_span2 = start_span2 + lastStr.length();

        wordToSpan.setSpan(privacy_policy_span, start_span2,  end_span2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colour spans over the same two ranges paint both links in sky_color.
        wordToSpan.setSpan(new ForegroundColorSpan(CommonMethods.getAppColor(R.color.sky_color, myContext)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new ForegroundColorSpan(CommonMethods.getAppColor(R.color.sky_color, myContext)), start_span2, end_span2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView editText = (TextView) findViewById(R.id.tvMessageText);
        editText.setText(wordToSpan);

        // LinkMovementMethod routes taps to the ClickableSpans, and the transparent highlight
        // hides the tap colour.
        editText.setMovementMethod(LinkMovementMethod.getInstance());
        editText.setHighlightColor(Color.TRANSPARENT);

        TextView tvAcceptContinue = (TextView) findViewById(R.id.tvAcceptContinue);
        tvAcceptContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callApiForAcceptTermsConditions();
            }
        });

        super.show();
    }

    /**
     * Each accept press builds a new TermsConditionsApi with this dialog's context. On success the
     * version is saved before dismiss, while a failure message leaves the dialog open.
     */
    private void callApiForAcceptTermsConditions() {

        TermsConditionsApi termsConditions = new TermsConditionsApi(myContext);
        termsConditions.setListner(new TermsConditionsApi.TermsConditionListner() {
            @Override
            public void onFailedListner(String message) {
                Log.d("mLogs","callApiForAcceptTermsConditions onFailedListner: "+message);
                CommonMethods.showMessageBox("", message, myContext);
            }

            @Override
            public void agreeTermsAndConditions() {
                MyPreferences myPreference = new MyPreferences(myContext);
                myPreference.updateAcceptedTACVersionCode(termsVersionCode);
                dismiss();
            }

            @Override
            public void onSuccessListner(int tacversion, String upeloadTime,
                                         String dateTime) {
                Log.d("mLogs","callApiForAcceptTermsConditions onSuccessListner: versionCode= "+tacversion);
                dismiss();
            }
        });
        termsConditions.agreeTermsConditions();
    }
}
