/*
 * Reads the current URL and title from MainActivity's browser and derives a site icon address from
 * the URL's origin. It passes these to the share dialog, with the URL given both after the icon
 * and as the last argument.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import com.solviria.myapp.MainActivity;

/**
 * Shares the page MainActivity shows, its URL, title and site icon, through WxShareHelper's dialog.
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
        Uri page = Uri.parse(url);
        String icon = page.getScheme() + "://" + page.getEncodedAuthority() + "/favicon.ico";
        WxShareHelper.showShareDialog(activity, icon, url, title, url);
    }
}
