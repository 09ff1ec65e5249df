/*
 * Shows a dialog with two date pickers, one for an open date and one for a close date, each under
 * a caller-supplied title, and reports the choice through a DatePickerListener. showDatePicker
 * builds the dialog and can preset both pickers from a seconds-since-epoch value. The Set button
 * turns each picked day into seconds since epoch in GMT and passes both values to the listener.
 * Cancel calls the listener's cancel method. The listener is read only when a button is tapped, so
 * setListener has to be called before the user taps either button.
 */
package com.ixsavel.utils;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.workapp.R;

import java.util.Calendar;
import java.util.EventListener;
import java.util.TimeZone;

public class OpenCloseDatePicker {
    Context myContext;
    public String csOpenTitle, csCloseTitle;

    public OpenCloseDatePicker(Context context, String csOpenTitle, String csCloseTitle) {
        myContext = context;
        this.csOpenTitle = csOpenTitle;
        this.csCloseTitle = csCloseTitle;
    }

    /**
     * nOpenDate is in seconds since epoch, the same unit the Set button reports, so a value
     * returned earlier can be passed straight back in here.
     */
    public void showDatePicker(final long nOpenDate) {
        final Dialog mDateTimeDialog = new Dialog(myContext);
        RelativeLayout mDateTimeDialogView = (RelativeLayout) LayoutInflater.from(myContext).inflate(R.layout.open_close_date, null);

        TextView text_open_title = mDateTimeDialogView.findViewById(R.id.text_open_title);
        TextView text_close_title = mDateTimeDialogView.findViewById(R.id.text_close_title);
        text_open_title.setText(csOpenTitle);
        text_close_title.setText(csCloseTitle);
        final DatePicker OpenDatePicker = mDateTimeDialogView.findViewById(R.id.OpenDatePicker);
        final DatePicker CloseDatePicker = mDateTimeDialogView.findViewById(R.id.CloseDatePicker);

        String timeFormat = Settings.System.getString(myContext.getContentResolver(), Settings.System.TIME_12_24);
        if (timeFormat != null) {
            if (timeFormat.equals("12")) {
            }
        }

        Button SetDateTime = mDateTimeDialogView.findViewById(R.id.SetDateTime);

        SetDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getInstance starts from the current moment, and only day, month and year are
                // replaced, so the result keeps the current GMT hour, minute, second and
                // millisecond rather than midnight.
                Calendar openCalendar = Calendar.getInstance();
                openCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                openCalendar.set(Calendar.DAY_OF_MONTH, OpenDatePicker.getDayOfMonth());
                openCalendar.set(Calendar.MONTH, OpenDatePicker.getMonth());
                openCalendar.set(Calendar.YEAR, OpenDatePicker.getYear());

                Calendar closeCalendar = Calendar.getInstance();
                closeCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                closeCalendar.set(Calendar.DAY_OF_MONTH, CloseDatePicker.getDayOfMonth());
                closeCalendar.set(Calendar.MONTH, CloseDatePicker.getMonth());
                closeCalendar.set(Calendar.YEAR, CloseDatePicker.getYear());

                // Dividing by 1000 turns milliseconds into whole seconds, matching the unit
                // showDatePicker accepts.
                long openDate = openCalendar.getTimeInMillis() / 1000;
                long closeDate = closeCalendar.getTimeInMillis() / 1000;

                // The two values are passed as picked, and nothing here compares them, so the
                // close date can come out earlier than the open date.
                datePickerListener.onGetDateFromPicker(openDate, closeDate);
                mDateTimeDialog.dismiss();
            }
        });

        Button CancelDialog = mDateTimeDialogView.findViewById(R.id.CancelDialog);
        CancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                datePickerListener.onCancelDatePicker();
                mDateTimeDialog.cancel();
            }
        });

        // Zero means no preset, and both pickers then keep their default date.
        if (nOpenDate != 0) {
            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = calendar.getTimeZone();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The input is in seconds, so it is scaled to milliseconds, and fields are read in GMT
            // to match how the Set button builds its values.
            calendar.setTimeInMillis(nOpenDate * 1000);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Both pickers start on the same day, so the user moves only the close picker to set a
            // range.
            OpenDatePicker.updateDate(year, month, day);
            CloseDatePicker.updateDate(year, month, day);
        }

        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        mDateTimeDialog.show();
    }

    private DatePickerListener datePickerListener = null;

    public void setListener(DatePickerListener listener) {
        datePickerListener = listener;
    }

    public interface DatePickerListener extends EventListener {
        public void onGetDateFromPicker(long openDate, long closeDate);

        public void onCancelDatePicker();
    }
}
