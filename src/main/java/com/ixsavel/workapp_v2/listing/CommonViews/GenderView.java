/*
 * Wraps a gender spinner and translates between spinner positions and one-letter codes. Position
 * 0, 1 and 2 are reported to the listener as "n", "m" and "f", and updateData maps the MALE and
 * FEMALE constants back to positions 1 and 2, with anything else going to 0. This assumes the list
 * from CommonMethods.getGendersList is in that order.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

import java.util.ArrayList;

public class GenderView {
    private final Spinner spinnerGender;
    private GenderListner mLitner;

    public interface GenderListner {
        void updateGender(String gender);
    }

    public GenderView(Context context, View swView) {
        spinnerGender = (Spinner) swView.findViewById(R.id.spinnerGender);

        ArrayList<String> gendersList = CommonMethods.getGendersList(context);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_text);
        spinnerArrayAdapter.addAll(gendersList);
        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mLitner is called without a null check, so setListner must run before the
                // spinner reports its first selection. Positions above 2 are ignored.
                switch (position) {
                    case 0:
                        mLitner.updateGender("n");
                        break;
                    case 1:
                        mLitner.updateGender("m");
                        break;
                    case 2:
                        mLitner.updateGender("f");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerGender.setAdapter(spinnerArrayAdapter);
    }

    public void updateData(String data) {
        Log.d("mLogs", "updateData: gender: " + data);
        if (spinnerGender != null) {
            // A null data string would throw here, because the equality check is called on it.
            if (data.equalsIgnoreCase(AppConstants.MALE)) {
                spinnerGender.setSelection(1);
            } else if (data.equalsIgnoreCase(AppConstants.FEMALE)) {
                spinnerGender.setSelection(2);
            } else
                spinnerGender.setSelection(0);
        }
    }

    public void setListner(GenderListner listner) {
        this.mLitner = listner;
    }

}
