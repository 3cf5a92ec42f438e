/*
 * Fills the shared dialog layout with strings taken from the intent's map under GameConfig's key
 * names. A tap plays the click sound, marks a reconnect as running, opens a new socket and closes
 * the dialog. Back does nothing, so the button is the only way out.
 */
package com.renlatia.tonkpro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;

import java.util.HashMap;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.SocketManager;
import unnamed.SoundManager;

/**
 * Shown after the lobby closed the connection for inactivity: the title, message and button of
 * the "DATA" map. The button connects again; the lobby then gets the login reply and goes on.
 */
public class DialogDisconnect extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comman_dailog);
        GameConfig gameConfig = GameConfig.getInstance();
        // When the extra is absent this is null and the layout keeps its own texts.
        HashMap<?, ?> texts = (HashMap<?, ?>) getIntent().getSerializableExtra("DATA");
        TextView titleText = findViewById(R.id.alert_title);
        TextView messageText = findViewById(R.id.alert_msg);
        CountAnimationTextView button = findViewById(R.id.yes_btn);
        findViewById(R.id.no_btn).setVisibility(View.GONE);
        titleText.setTypeface(gameConfig.typeface);
        messageText.setTypeface(gameConfig.typeface);
        button.setTypeface(gameConfig.typeface);
        if (texts != null) {
            // String.valueOf turns a key missing from the map into the text "null".
            titleText.setText(String.valueOf(texts.get(gameConfig.keyTitle)));
            messageText.setText(String.valueOf(texts.get(gameConfig.keyMessage)));
            button.setText(String.valueOf(texts.get(gameConfig.keyButton)));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playButtonClickSound();
                // Set before connecting: onOpen then sends ENV and LOGIN itself when no
                // GameMainScreen handler is set, and if this connection is lost too, lost() shows
                // NoConnecting instead of retrying again.
                GameConfig.setReconnectionInProgress(true);
                SocketManager.connect(true, DialogDisconnect.this);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
