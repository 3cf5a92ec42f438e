/*
 * Shows the shared one-button dialog layout with the second button hidden, then counts the
 * intent's seconds down once a second. onCreate runs tick once; tick rewrites the message and
 * reposts itself through the Handler until the count reaches zero, and onDestroy drops any pending
 * post.
 */
package com.renlatia.tonkpro;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;

import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.GameConfig;

/**
 * The maintenance screen: the server is in maintenance, and this shows the time left (extra
 * "DATA", in seconds) counting down. OK closes the app's screen.
 */
public class Alimentation extends BaseActivity {
    /**
     * Created while the activity is being built on the main thread, so every posted tick runs
     * there and may touch the views.
     */
    private final Handler handler = new Handler();
    private TextView messageText;
    private int secondsLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comman_dailog);
        GameConfig gameConfig = GameConfig.getInstance();
        TextView titleText = findViewById(R.id.alert_title);
        messageText = findViewById(R.id.alert_msg);
        CountAnimationTextView okButton = findViewById(R.id.yes_btn);
        findViewById(R.id.no_btn).setVisibility(View.GONE);
        titleText.setTypeface(gameConfig.typeface);
        messageText.setTypeface(gameConfig.typeface);
        okButton.setTypeface(gameConfig.typeface);
        titleText.setText("MAINTENANCE");
        okButton.setText(getString(R.string.profile_ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no extra the count is 0, so the message shows 00:00:00 and tick never reposts.
        secondsLeft = getIntent().getIntExtra("DATA", 0);
        tick.run();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // For 3725 seconds: 3725 / 3600 = 1, 3725 / 60 % 60 = 2, 3725 % 60 = 5, giving
            // 01:02:05; hours are not capped, so 90000 shows 25:00:00.
            messageText.setText(String.format(Locale.US, "%s IS IN MAINTENANCE.\nPLEASE COME BACK AFTER %02d:%02d:%02d",
                    getString(R.string.app_name).toUpperCase(Locale.US), secondsLeft / 3600, secondsLeft / 60 % 60, secondsLeft % 60));
            // The current value is shown before it is lowered, so the last text shown is 00:00:00
            // and the chain stops there.
            if (secondsLeft > 0) {
                secondsLeft--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending tick, so none runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
