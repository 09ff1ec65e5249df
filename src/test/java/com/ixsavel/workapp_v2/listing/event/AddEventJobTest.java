/*
 * Tests the event wizard started from the Add screen's event tile: posting an event and renaming
 * it, and the rules on its date and time page. The date tests pass the basic-info and picture
 * pages with a plain continue. They then drive the pickers with Owner.pickDate, using a day
 * offset, and with pickTime, and read the refusal message or the end field the app moved.
 */
package com.ixsavel.workapp_v2.listing.event;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.event.add_event.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An event posted through the Add screen's event wizard, read back on its screen, its first step edited. */
@RunWith(RobolectricTestRunner.class)
public class AddEventJobTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void postReadBackAndEditAnEvent() throws Exception {
        signUp("Ann");
        // postEvent runs the whole wizard and returns the event's view screen, whose texts show
        // the title and the description joined by " | ".
        Activity view = postEvent("Jazz night", "Live band");
        assertTrue(texts(view.getWindow().getDecorView()).contains("Jazz night | Live band"));
        editTitle(view, EventBasicInfoFragment.class, R.id.editTitle, "Jazz night live");
    }

    @Test
    public void theEventEndsAfterNowAndAfterItsStart() throws Exception {
        signUp("Ann");
        FragmentActivity add = start(R.id.add_events_layout, EventBasicInfoFragment.class, R.id.editTitle, "Jazz night", R.id.editDescription, "Live band");
        click(shown(add, EventBasicInfoFragment.class), R.id.text_continue);
        click(shown(add, EventPictureFragment.class), R.id.text_continue);
        View p = shown(add, EventDateTimeFragment.class);
        TextView end = p.findViewById(R.id.textEndDate);
        String ends = end.getText().toString();
        // An end date one day back is refused with the message that the end must be after now.
        pickDate(p, R.id.textEndDate, -1);
        assertEquals(context.getString(R.string.id_event_closing_date_greater_than_current), message());
        pickDate(p, R.id.textStartDate, 7);
        // Picking a start a week out must change the end date text, so the end moves along with a
        // later start.
        assertNotEquals("a later start moves the end along", ends, end.getText().toString());
        // An end two days out now lies before the week-away start and is refused with the
        // end-after-start message.
        pickDate(p, R.id.textEndDate, 2);
        assertEquals(context.getString(R.string.id_event_end_date_should_be_greater), message());
    }

    @Test
    public void aStartTimePastTheEndMovesTheEnd() throws Exception {
        signUp("Ann");
        FragmentActivity add = start(R.id.add_events_layout, EventBasicInfoFragment.class, R.id.editTitle, "Jazz night", R.id.editDescription, "Live band");
        click(shown(add, EventBasicInfoFragment.class), R.id.text_continue);
        click(shown(add, EventPictureFragment.class), R.id.text_continue);
        View p = shown(add, EventDateTimeFragment.class);
        pickDate(p, R.id.textStartDate, 7);
        pickTime(p, R.id.textStartTime, 0, 0);
        pickDate(p, R.id.textEndDate, 7);
        pickTime(p, R.id.textEndTime, 1, 0);   // a week ahead, from 00:00 to 01:00
        TextView end = p.findViewById(R.id.textEndTime);
        String ends = end.getText().toString();
        // The new start of 12:00 lies after the 01:00 end on the same day, so the end time text
        // must change.
        pickTime(p, R.id.textStartTime, 12, 0);
        assertNotEquals("a start time past the end moves the end along", ends, end.getText().toString());
    }

    /** The user taps a time field and sets that time of day in the picker that opens. */
    private static void pickTime(View screen, int field, int hour, int minute) {
        // Tapping the field opens the time picker as the current dialog; SetDateTime confirms the
        // chosen hour and minute.
        click(screen, field);
        View picker = dialog().getWindow().getDecorView();
        TimePicker time = picker.findViewById(R.id.timePicker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        click(picker, R.id.SetDateTime);
    }
}
