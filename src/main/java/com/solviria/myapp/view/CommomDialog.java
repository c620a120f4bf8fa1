/*
 * A confirm dialog whose content, title and button labels are stored first and applied only when
 * the dialog is created. The caller passes the content and an optional listener to a constructor,
 * sets the title and button names through chained setters, and then shows the dialog. On creation,
 * onCreate inflates the layout and initView copies the stored values into the views, so setters
 * called after that point change nothing on screen. Which names are set decides whether the
 * two-button row or the single-button row is shown. Each button click is reported to
 * DialogListener: confirm reports true, and the others report false and close the dialog.
 */
package com.solviria.myapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviria.myapp.R;

public class CommomDialog extends Dialog implements View.OnClickListener {

    private String title;

    private TextView contentTxt;
    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;
    private String content;
    private String positiveName;
    private String negativeName;
    private DialogListener listener;
    /**
     * initView shows exactly one of these two rows, depending on which button names are set.
     */
    private LinearLayout ll_btn1, ll_btn2;
    private TextView btn_one;


    private Context mContext;

    public CommomDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CommomDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public CommomDialog(Context context, int themeResId, String content, DialogListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    protected CommomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * Returns this for chaining. The value is read only in initView, so it must be set before the
     * dialog is created.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommomDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mydialog);
        // Tapping outside never closes the dialog, so the user has to choose a button or cancel
        // with the back key.
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        contentTxt = (TextView) findViewById(R.id.content);
        titleTxt = (TextView) findViewById(R.id.title);
        submitTxt = (TextView) findViewById(R.id.submit);
        cancelTxt = (TextView) findViewById(R.id.cancel);
        ll_btn1 = (LinearLayout) findViewById(R.id.ll_btn1);
        ll_btn2 = (LinearLayout) findViewById(R.id.ll_btn2);
        btn_one = (TextView) findViewById(R.id.btn_one);
        submitTxt.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);
        btn_one.setOnClickListener(this);

        // A null or empty name keeps the layout's default label. negativeName labels both the
        // cancel button and the single button.
        contentTxt.setText(content);
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
            btn_one.setText(negativeName);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        // For example, positive "OK" with negative "Cancel" shows ll_btn2. If either name is
        // empty, for instance when only "OK" is set, ll_btn1 is shown instead.
        if (!TextUtils.isEmpty(positiveName) && !TextUtils.isEmpty(negativeName)) {
            ll_btn1.setVisibility(View.GONE);
            ll_btn2.setVisibility(View.VISIBLE);
        } else {
            ll_btn1.setVisibility(View.VISIBLE);
            ll_btn2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm reports true but leaves the dialog open; the listener has to dismiss it if
            // needed.
            case R.id.submit:
                if (listener != null) {
                    listener.onResult(this, true);
                }
                break;

            // The single button and cancel both report false before dismiss is called, so the
            // listener runs while the dialog is still showing.
            case R.id.btn_one:
                //消失或者退出操作
                if (listener != null) {
                    listener.onResult(this, false);
                }
                dismiss();
                break;
            case R.id.cancel:
                //消失或者退出操作
                if (listener != null) {
                    listener.onResult(this, false);
                }
                dismiss();
                break;
        }
    }

    /**
     * confirm is true for the submit button and false for the single or cancel button.
     */
    public interface DialogListener {
        public void onResult(Dialog dialog, boolean confirm);
    }
}
