package com.ixsavel.workapp_v2.listing.community;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.community.add_community.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A community profile posted through the Add screen's community wizard, read back, its first step edited. */
@RunWith(RobolectricTestRunner.class)
public class AddCommunityJobTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void postReadBackAndEditACommunity() throws Exception {
        signUp("Ann");
        FragmentActivity add = start(R.id.add_Community_layout, CommunityBasicInfoFragment.class, R.id.edit_name, "Chess club", R.id.edit_description, "Weekly games");
        View p = shown(add, CommunityBasicInfoFragment.class);
        choose(p, R.id.spinner_community_listing_type, 1);
        click(p, R.id.text_continue);
        click(shown(add, CommunityContactInfoFragment.class), R.id.text_continue);
        p = shown(add, CommunityPrivacyFragment.class);
        choose(p, R.id.spinnerVisibility, 1);
        click(p, R.id.text_continue);
        // an individual's community has no team page
        click(shown(add, CommunityPicturesFragment.class), R.id.text_continue);
        assertTrue(texts(shown(add, CommunityCreatedFragment.class)).contains("\"Chess club\" is now live"));
        Activity view = finish(add, CommunityCreatedFragment.class, "Chess club");
        assertTrue(texts(view.getWindow().getDecorView()).contains("Weekly games"));
        editTitle(view, CommunityBasicInfoFragment.class, R.id.edit_name, "Chess club of Sydney");
    }

    @Test
    public void theWizardAsksForTheCommunityTypeAndVisibility() throws Exception {
        signUp("Ann");
        FragmentActivity add = start(R.id.add_Community_layout, CommunityBasicInfoFragment.class, R.id.edit_name, "Chess club", R.id.edit_description, "Weekly games");
        View p = shown(add, CommunityBasicInfoFragment.class);
        click(p, R.id.text_continue);
        assertEquals(context.getString(R.string.id_community_type_miss), message());
        choose(p, R.id.spinner_community_listing_type, 1);
        click(p, R.id.text_continue);
        click(shown(add, CommunityContactInfoFragment.class), R.id.text_continue);
        click(shown(add, CommunityPrivacyFragment.class), R.id.text_continue);
        assertEquals(context.getString(R.string.id_select_visibility_option_msg), message());
        shown(add, CommunityPrivacyFragment.class);
    }
}
