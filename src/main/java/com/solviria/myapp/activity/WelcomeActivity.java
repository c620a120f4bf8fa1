/*
 * Splash screen that shows the welcome image and then moves on to the tab screen. After the image
 * view is bound, a task is posted on it with a 1200 ms delay. That task opens TabActivity in a new
 * task and finishes this activity, so back from the tabs does not return here.
 */
package com.solviria.myapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.solviria.myapp.BaseActivity;
import com.solviria.myapp.R;
import com.solviria.myapp.tab.TabActivity;

public class WelcomeActivity extends BaseActivity {

    private ImageView splashImage;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Kept so the delayed Runnable can build its Intent with this activity as the context.
        context = this;
        setupViews();
        jumpToTabActivity();

    }


    private void setupViews() {
        splashImage = (ImageView) findViewById(R.id.iv_welcome);
    }


    private void jumpToTabActivity() {

        splashImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back during the splash has finished this screen: the tab screen does not open.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(context, TabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }, 1200);
    }
}
