package unnamed;

import android.view.View;

import com.solviria.myapp.MainActivity;

/**
 * Shares the page MainActivity shows, its URL and title, through WxShareHelper's dialog.
 */
public class ShareClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public ShareClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String url = activity.browser.getUrl();
        String title = activity.browser.getTitle();
        WxShareHelper.showShareDialog(activity, "", url, title, url);
    }
}
