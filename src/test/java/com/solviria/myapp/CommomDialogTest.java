/*
 * Robolectric tests of CommomDialog's two layouts. Naming both buttons shows the two-button row,
 * where confirm reports true and leaves the dialog open while cancel reports false and closes it.
 * Naming only the negative button shows the single button, which reports false and closes.
 */
package com.solviria.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.solviria.myapp.view.CommomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommomDialogTest {

    /**
     * JUnit makes a new instance per test, so each test starts with an empty list of reported
     * results.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();

    private CommomDialog dialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new CommomDialog(activity, R.style.dialog, "内容", new CommomDialog.DialogListener() {
            public void onResult(Dialog dialog, boolean confirm) {
                results.add(confirm);
            }
        });
    }

    @Test
    public void twoButtonsConfirmLeavingItOpenOrCancelClosingIt() {
        // The setters return the dialog, so they chain, and they are called before show so the
        // layout is built with these texts.
        CommomDialog dialog = dialog().setTitle("提示").setNegativeButton("取消").setPositiveButton("复制号码");
        dialog.show();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_btn2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_btn1).getVisibility());
        assertEquals("复制号码", ((TextView) dialog.findViewById(R.id.submit)).getText().toString());
        dialog.findViewById(R.id.submit).performClick();
        // Confirm reports but does not dismiss; closing is left to the listener.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Results come in click order: submit gives true, then cancel gives false.
        assertEquals(Arrays.asList(true, false), results);
    }

    @Test
    public void oneNameGivesTheSingleButtonWhichReportsFalseAndCloses() {
        // Giving only the negative name selects the one-button layout and puts that name on
        // btn_one.
        CommomDialog dialog = dialog().setNegativeButton("确定");
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_btn2).getVisibility());
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.btn_one)).getText().toString());
        dialog.findViewById(R.id.btn_one).performClick();
        assertFalse(dialog.isShowing());
        // The single button reports false, as cancel does, and also dismisses.
        assertEquals(Arrays.asList(false), results);
    }
}
