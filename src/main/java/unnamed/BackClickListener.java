/*
 * On any click, asks the browser held by the given MainActivity to go back a page; the clicked
 * view is ignored.
 */
package unnamed;

import android.view.View;

import com.solviria.myapp.MainActivity;

/**
 * Steps MainActivity's browser back when it can (pageGoBack checks its history).
 */
public class BackClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public BackClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.browser.pageGoBack();
    }
}
