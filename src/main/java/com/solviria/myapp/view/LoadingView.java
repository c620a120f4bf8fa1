/*
 * A ProgressBar that callers toggle around work with two visibility switches.
 */
package com.solviria.myapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A progress spinner shown while work runs, hidden again when the content is ready.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
    }

    public void showContent() {
        // GONE rather than INVISIBLE, so the hidden spinner also gives up its layout space.
        setVisibility(View.GONE);
    }
}
