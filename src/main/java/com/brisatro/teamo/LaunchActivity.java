/*
 * Forwards launches to MainActivity: if the application reports MainActivity already in its back
 * stack, this activity only closes, so no second copy starts.
 */
package com.brisatro.teamo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((BaseApplication) getApplication()).isActivityInBackStack(MainActivity.class)) {
            finish();
            return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
