package com.ixsavel.workapp.dev;

import android.os.Bundle;

import q3.ActivityHelper;

import sq.BaseActivity;

public final class MainActivity extends BaseActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Runs before the superclass creates the activity
    new ActivityHelper(this).delegate.apply();
    // Android requires this call; omitting it throws SuperNotCalledException.
    super.onCreate(savedInstanceState);
  }
}
