/*
 * A Runnable that makes MainActivity's contentLayout visible; WebPageListener runs it directly
 * when a page finishes.
 */
package unnamed;

import android.view.View;

import com.solviria.myapp.MainActivity;

/**
 * Hides MainActivity's splash by showing its content.
 */
public class HideSplashTask implements Runnable {

    private final MainActivity activity;

    public HideSplashTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.contentLayout.setVisibility(View.VISIBLE);
    }
}
