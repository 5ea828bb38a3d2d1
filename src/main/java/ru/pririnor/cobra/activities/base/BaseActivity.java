/*
 * Base screen that locks every subclass to portrait and ties its event bus registration to onStart
 * and onStop, so @Subscribe methods receive events only while the activity is started.
 */
package ru.pririnor.cobra.activities.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.pririnor.cobra.App;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.instance.getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering in onStop pairs with registering in onStart, so a screen is never
        // registered twice and stops getting events once hidden.
        App.instance.getEventBus().unregister(this);
    }

}
