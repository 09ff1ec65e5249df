package com.ixsavel.workapp_v2;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the v2 screens that carry the side menu (MenuNavigationPanel). The menu links a Google
 * account through utils/GoogleAppSignIn, which casts its activity to ComponentActivity and
 * registers its sign-in launcher while the screen is being created, so every screen that builds
 * the menu in onCreate has to be an AppCompatActivity. The screens are also used as the Context of
 * dialogs, fragments and the bottom bar.
 */
public class GoogleLoginBaseActivity extends AppCompatActivity {

    // Log tag of the screen, as in workapp_v3/BaseActivity.
    public String TAG = getClass().getSimpleName();
}
