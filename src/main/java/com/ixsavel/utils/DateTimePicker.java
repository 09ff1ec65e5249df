/*
 * Shows a dialog with date and time pickers and reports the chosen moment as Unix seconds through
 * a listener. A caller sets the public flags and setListener first, then calls showDateTimePicker
 * or showDateTimePopup. The flags are read when the dialog is built and again when Set is pressed.
 * isEventDateTime makes both the prefill and the result use GMT instead of the device zone, so the
 * same wall-clock values round-trip in either mode.
 */
package com.ixsavel.utils;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixsavel.workapp.R;

import java.util.Calendar;
import java.util.EventListener;
import java.util.TimeZone;

public class DateTimePicker {
    /**
     * Must be set through setListener before either button is pressed, because both click handlers
     * call it directly.
     */
    private DateTimePickerListener dateTimePickerListener = null;
    public boolean isEventDateTime = false;
    public boolean isShowTitle = false;
    public String csTitleText = "";

    Context myContext;
    public DateTimePicker(Context context){
        myContext = context;
    }

    /**
     * Passes false for isDateTimeLarge, so with isHide false both pickers stay visible.
     */
    public void showDateTimePicker(long timeInSeconds, final boolean isHide){
        showDateTimePopup(timeInSeconds, isHide, false);
    }

    public void showDateTimePopup(long timeInSeconds, final boolean isHide, boolean isDateTimeLarge) {
        final Dialog mDateTimeDialog = new Dialog(myContext);
        // Inflate the Layout
        RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(myContext).inflate(R.layout.date_time_dialog, null);

        TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.textTitle);
        final DatePicker datePicker = (DatePicker) dialogLayout.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) dialogLayout.findViewById(R.id.timePicker);

        if (!isShowTitle) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(csTitleText);
        }

        boolean is24Hr24 = true;
        ContentResolver cr = myContext.getContentResolver();
        // Reads the system 12/24 setting. A missing value or "12" gives a 12-hour picker, and any
        // other value, such as "24", gives a 24-hour one.
        String strTimeFormat = Settings.System.getString(cr, Settings.System.TIME_12_24);
        if (strTimeFormat == null || strTimeFormat.equals("12")) {
            is24Hr24 = false;
        }

        // isHide wins over isDateTimeLarge. With isHide the time picker is removed, and only
        // without it does isDateTimeLarge hide the date picker, leaving just the time.
        if (isHide)
            timePicker.setVisibility(View.GONE);
        else if (isDateTimeLarge){
            datePicker.setVisibility(View.GONE);
        }

        Button btnSetDateTime = (Button) dialogLayout.findViewById(R.id.SetDateTime);
        btnSetDateTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int datePickerYear = datePicker.getYear();
                int datePickerMonth = datePicker.getMonth();
                int datePickerDay = datePicker.getDayOfMonth();
                int hours = timePicker.getCurrentHour();
                int mins = timePicker.getCurrentMinute();

                Calendar calendar = Calendar.getInstance();
                // Reading the fields in GMT turns a picked 09:30 into 09:30 GMT, which matches how
                // the prefill below decodes timeInSeconds.
                if (isEventDateTime)
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

                // DatePicker months are zero-based like Calendar.MONTH, so no shift is needed.
                // Seconds are not reset and keep their value from the moment of the click; the
                // division below drops only the milliseconds.
                calendar.set(Calendar.DATE, datePicker.getDayOfMonth());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                int offsetFromUTC = calendar.getTimeZone().getRawOffset();
                long timeInSeconds = calendar.getTimeInMillis() / 1000;
                // The dialog stays open here and is handed to the listener, which decides when to
                // dismiss it.
                dateTimePickerListener.onGetDateTimeFromPicker(timeInSeconds, mDateTimeDialog);
            }
        });

        Button btnCancelDialog = (Button) dialogLayout.findViewById(R.id.CancelDialog);
                btnCancelDialog.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dateTimePickerListener.onCancelDateTimePicker();
                        mDateTimeDialog.cancel();
                    }
                });
        // Zero means no preset, which leaves the pickers at their own defaults.
        if (timeInSeconds != 0){
            Calendar calendar = Calendar.getInstance();
            int curOffset = calendar.getTimeZone().getRawOffset();
            // Uses the same zone choice as the Set handler, so a value opened and saved unchanged
            // comes back with the same hour and minute.
            if (isEventDateTime)
                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(timeInSeconds * 1000);
            int Year = calendar.get(Calendar.YEAR);
            int Month = calendar.get(Calendar.MONTH);
            int Day = calendar.get(Calendar.DAY_OF_MONTH);
            int Hour = calendar.get(Calendar.HOUR_OF_DAY);
            int Minute = calendar.get(Calendar.MINUTE);
            datePicker.updateDate(Year, Month, Day);
            timePicker.setCurrentHour(Hour);
            timePicker.setCurrentMinute(Minute);
        }
        timePicker.setIs24HourView(is24Hr24);

        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDateTimeDialog.setContentView(dialogLayout);
        mDateTimeDialog.show();
    }

    public interface DateTimePickerListener extends EventListener {
        void onGetDateTimeFromPicker(long timeInSeconds, Dialog dlg);
        void onCancelDateTimePicker();
    }

    public void setListener(DateTimePickerListener dateTimePickerListener) {
        this.dateTimePickerListener = dateTimePickerListener;
    }
}
