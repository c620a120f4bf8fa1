/*
 * Stand-in for the Youzan shop SDK's X5 browser, which no registry serves: the real X5 WebView
 * with the members that the app calls.
 */
package com.youzan.androidsdkx5;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

public class YouzanBrowser extends WebView {

    private AbsShareEvent shareEvent;

    public YouzanBrowser(Context context) {
        super(context);
    }

    /**
     * Steps back through the page history; false when there is nothing to go back to.
     */
    public boolean pageGoBack() {
        if (!canGoBack()) {
            return false;
        }
        goBack();
        return true;
    }

    public void subscribe(AbsShareEvent event) {
        this.shareEvent = event;
    }

    /**
     * Raises the subscribed share event for the page shown, with its site icon, URL and title.
     */
    public void sharePage() {
        if (shareEvent != null) {
            Uri page = Uri.parse(getUrl());
            String icon = page.getScheme() + "://" + page.getEncodedAuthority() + "/favicon.ico";
            shareEvent.call(getContext(), new GoodsShareModel(icon, getUrl(), getTitle(), ""));
        }
    }
}
