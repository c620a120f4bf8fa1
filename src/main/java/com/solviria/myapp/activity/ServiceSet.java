/*
 * Screen that lets the user pick one of four voice options and keeps the choice in preferences
 * under "voiceIndex". onCreate inflates the layout, and setupViews wires the title bar and the
 * four option rows, then restores the saved index. Both that restore and every tap on a row go
 * through updateVoiceSelection. It writes the index back and shows the marker icon of that one
 * row. The title-bar button and the hardware back key both just finish the screen.
 */
package com.solviria.myapp.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviria.myapp.BaseActivity;
import com.solviria.myapp.R;

import unnamed.PreferenceUtil;

public class ServiceSet extends BaseActivity {

    /**
     * Clickable rows for the four options; optionClickListener turns each row's view id into the
     * index 0..3.
     */
    private RelativeLayout voiceLayout1;
    private RelativeLayout voiceLayout2;
    private RelativeLayout voiceLayout3;
    private RelativeLayout voiceLayout4;

    /**
     * Marker icons, one per row; after a valid index is applied exactly one of them is visible and
     * the other three are GONE.
     */
    private ImageView voiceIcon1;
    private ImageView voiceIcon2;
    private ImageView voiceIcon3;
    private ImageView voiceIcon4;

    private TextView titleView;
    private Button backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_service_set);
        setupViews();
    }


    private void setupViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("语言设置");
        backButton = (Button) findViewById(R.id.btn_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        voiceLayout1 = (RelativeLayout) findViewById(R.id.layout1);
        voiceLayout2 = (RelativeLayout) findViewById(R.id.layout2);
        voiceLayout3 = (RelativeLayout) findViewById(R.id.layout3);
        voiceLayout4 = (RelativeLayout) findViewById(R.id.layout4);

        voiceLayout1.setOnClickListener(optionClickListener);
        voiceLayout2.setOnClickListener(optionClickListener);
        voiceLayout3.setOnClickListener(optionClickListener);
        voiceLayout4.setOnClickListener(optionClickListener);

        voiceIcon1 = (ImageView) findViewById(R.id.img1);
        voiceIcon2 = (ImageView) findViewById(R.id.img2);
        voiceIcon3 = (ImageView) findViewById(R.id.img3);
        voiceIcon4 = (ImageView) findViewById(R.id.img4);

        // The stored index is applied on open; because updateVoiceSelection saves first, this also
        // writes the same value back to preferences.
        int voiceIndex = PreferenceUtil.getInt(this, "voiceIndex");
        updateVoiceSelection(voiceIndex);
    }


    /**
     * Maps row ids to indices, e.g. tapping R.id.layout3 selects index 2; a click from any other
     * view matches no case and changes nothing.
     */
    private final View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.layout1:
                    updateVoiceSelection(0);
                    break;
                case R.id.layout2:
                    updateVoiceSelection(1);
                    break;
                case R.id.layout3:
                    updateVoiceSelection(2);
                    break;
                case R.id.layout4:
                    updateVoiceSelection(3);
                    break;
            }
        }
    };

    /**
     * Saves first, then toggles the icons; an index outside 0..3 is still saved but matches no
     * case, so every icon keeps its current visibility.
     */
    private void updateVoiceSelection(int position){

        saveVoiceIndex(position);

        switch (position){
            case 0:
                voiceIcon1.setVisibility(View.VISIBLE);
                voiceIcon2.setVisibility(View.GONE);
                voiceIcon3.setVisibility(View.GONE);
                voiceIcon4.setVisibility(View.GONE);

                break;

            case 1:
                voiceIcon1.setVisibility(View.GONE);
                voiceIcon2.setVisibility(View.VISIBLE);
                voiceIcon3.setVisibility(View.GONE);
                voiceIcon4.setVisibility(View.GONE);
                break;

            case 2:
                voiceIcon1.setVisibility(View.GONE);
                voiceIcon2.setVisibility(View.GONE);
                voiceIcon3.setVisibility(View.VISIBLE);
                voiceIcon4.setVisibility(View.GONE);
                break;

            case 3:
                voiceIcon1.setVisibility(View.GONE);
                voiceIcon2.setVisibility(View.GONE);
                voiceIcon3.setVisibility(View.GONE);
                voiceIcon4.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void saveVoiceIndex(int voiceIndex){
        PreferenceUtil.putInt(this, "voiceIndex", voiceIndex);
    }


    /**
     * Back is consumed here by finishing the screen and returning true; any other key falls
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

        }

        return super.onKeyDown(keyCode, event);
    }
}
