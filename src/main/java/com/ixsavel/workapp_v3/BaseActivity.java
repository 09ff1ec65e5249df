/*
 * Base activity that gives subclasses helpers for opening activities with slide animations, for
 * short toasts, and for starting an activity for a result with a callback tied to that call.
 * startActivityForResult stores a request code and callback pair in a list. When a result arrives,
 * onActivityResult finds the first pair with a matching code, removes it and invokes its callback.
 */
package com.ixsavel.workapp_v3;

import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v3.activity.LoginActivity_V3;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseActivity extends AppCompatActivity {

    public String TAG = getClass().getSimpleName();

    private ArrayList<ActivityCallBack> onActivityResultCallbacks = new ArrayList<>();

    public void OpenNextActivity(Class<?> mClass) {
        Intent mIntent = new Intent(this, mClass);
        startActivity(mIntent);

        // Called after startActivity so that the left-slide animations apply to this forward
        // transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void openLoginActivity(ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent mIntent = new Intent(this, LoginActivity_V3.class);
        // The extra tells the login screen that the user is not new.
        mIntent.putExtra("from_new_user", false);
        activityResultLauncher.launch(mIntent);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    public void OpenPreviousActivity(Class<?> mClass) {
        Intent mIntent = new Intent(this, mClass);
        startActivity(mIntent);

        // Right-slide animations mirror the forward ones for backward navigation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected void showToast(String mString) {
        Toast.makeText(this, mString, Toast.LENGTH_SHORT).show();
    }

    public interface OnActivityResultCallback {
        void callback(int requestCode, int resultCode, Intent data);
    }

    public void startActivityForResult(Intent intent, int requestCode, OnActivityResultCallback onActivityResultCallback) {
        // The pair is registered before the activity starts, so it is in the list when the result
        // comes back. Pairs with duplicate codes are answered in the order they were added.
        onActivityResultCallbacks.add(new ActivityCallBack(new Pair<>(requestCode, onActivityResultCallback)));
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Iterator<ActivityCallBack> iterator = onActivityResultCallbacks.iterator();
        while (iterator.hasNext()) {
            ActivityCallBack onActivityResultCallback = iterator.next();
            if (requestCode == onActivityResultCallback.activityCallBack.first) {
                // Removing the pair before its callback runs, then breaking, makes each
                // registration fire at most once. Results whose code matches no pair are ignored.
                iterator.remove();
                onActivityResultCallback.activityCallBack.second.callback(requestCode, resultCode, data);
                break;
            }
        }
    }

    public static class ActivityCallBack {
        public Pair<Integer, OnActivityResultCallback> activityCallBack;

        public ActivityCallBack(Pair<Integer, OnActivityResultCallback> activityCallBack) {
            this.activityCallBack = activityCallBack;
        }
    }
}
