/*
 * Shows a settings panel with three checkbox toggles (sound, music, push notifications), a login
 * or logout control, and buttons that open feedback, open the rules screen, open the terms URL, or
 * close the panel. onCreate finds and styles the views, scales text and layout from GameConfig's
 * scaledWidth, loads the toggles from PreferenceManager, and only then sets initialized. That flag
 * keeps the listener from saving or sending preferences while the toggles are loaded. Taps go
 * through a debounced onTouch that acts only if the finger lifts inside the pressed view. The
 * static handler, given to GameConfig on resume, dismisses the loader on some codes and also
 * closes the screen on 1006.
 */
package com.renlatia.tonkpro;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import unnamed.BaseActivity;
import unnamed.SocialLogin;
import unnamed.GameConfig;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;

public class GameSetting extends BaseActivity implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static and public; built by initHandler, given to GameConfig in onResume, and set to null in
     * finish.
     */
    public static Handler handler;
    LoaderDialog activityHelper;
    GameConfig manager = GameConfig.getInstance();
    /**
     * Stays false while onCreate seeds the checkboxes. Those setChecked calls reach
     * onCheckedChanged, which does nothing until this flag turns true.
     */
    boolean initialized = false;
    SoundManager clickSound;
    /**
     * Time of the last accepted ACTION_UP; onTouch ignores every event for 1000 ms after it, so
     * one tap cannot start two screens or log out twice.
     */
    private long lastTouchTime = 0;
    private ImageView bg, bgTitle, line, line1, line2, line3, facebookButton, close;
    private Rect rectView;

    private TextView titleText, soundText, musicText, notificationText, facebookText;
    /**
     * These four text views also act as buttons, and styleText gives them a black outline.
     */
    private CountAnimationTextView connectText, supportButton, rulesButton, termsButton;
    private CheckBox toggleSound, toggleMusic, toggleNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_settings);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityHelper = new LoaderDialog(GameSetting.this);
        clickSound = SoundManager.getInstance();
        findViews();
        // listnerss attaches the checkbox listeners before the boxes are seeded below, so the
        // seeding does reach onCheckedChanged and the initialized flag has to silence it.
        initHandler();
        listnerss();
        applyTextStyle();
        layoutViews();
        // A "guest" login type shows the login prompt and anything else shows Logout; onTouch runs
        // the matching test again to choose the action.
        if (PreferenceManager.getLoginType().equals("guest")) {
            connectText.setText(R.string.login_facebook);
        } else {
            connectText.setText("Logout");
        }
        toggleSound.setChecked(PreferenceManager.getSound());
        toggleMusic.setChecked(PreferenceManager.getMusic());
        toggleNotification.setChecked(PreferenceManager.getPushNotification());

        // Set last, so only changes the user makes from now on are saved and sent.
        initialized = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears background drawables so the torn-down views stop holding them.
        bg.setBackgroundResource(0);
        bgTitle.setBackgroundResource(0);
        toggleSound.setBackgroundResource(0);
        line1.setBackgroundResource(0);
        toggleMusic.setBackgroundResource(0);
        line2.setBackgroundResource(0);
        toggleNotification.setBackgroundResource(0);
        line3.setBackgroundResource(0);
        facebookButton.setBackgroundResource(0);
        line.setBackgroundResource(0);
        close.setBackgroundResource(0);


        supportButton.setBackgroundResource(0);
        rulesButton.setBackgroundResource(0);
        termsButton.setBackgroundResource(0);
    }

    private int sizeW(int t) {
        int f = manager.scaledWidth * t / 1280;
        return f;
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.setHandler(handler);
        SocketManager.resumeConnection(this);
    }

    private void findViews() {
        bg = (ImageView) findViewById(R.id.setting_bg);
        bgTitle = (ImageView) findViewById(R.id.setting_bg_title);
        titleText = (TextView) findViewById(R.id.setting_title);
        soundText = (TextView) findViewById(R.id.setting_sound_text);
        toggleSound = (CheckBox) findViewById(R.id.sound_on_off_check);
        line1 = (ImageView) findViewById(R.id.setting_line1);
        musicText = (TextView) findViewById(R.id.setting_music_text);
        toggleMusic = (CheckBox) findViewById(R.id.music_on_off_check);
        line2 = (ImageView) findViewById(R.id.setting_line2);
        notificationText = (TextView) findViewById(R.id.setting_notification_text);
        toggleNotification = (CheckBox) findViewById(R.id.notification_on_off_check);
        line3 = (ImageView) findViewById(R.id.setting_line3);
        facebookText = (TextView) findViewById(R.id.setting_facebook_text);
        facebookButton = (ImageView) findViewById(R.id.facebook_login_botton);
        connectText = (CountAnimationTextView) findViewById(R.id.txtconnect);
        line = (ImageView) findViewById(R.id.setting_line);
        supportButton = (CountAnimationTextView) findViewById(R.id.supprt_btn);
        rulesButton = (CountAnimationTextView) findViewById(R.id.rules_btn);
        termsButton = (CountAnimationTextView) findViewById(R.id.terms_btn);
        close = (ImageView) findViewById(R.id.setting_btn_close);
        // Each of the four text buttons loses its inner and outer shadows and gets a 0.5-wide
        // black stroke.
        styleText(connectText, R.color.black, 0.5f);
        styleText(supportButton, R.color.black, 0.5f);
        styleText(rulesButton, R.color.black, 0.5f);
        styleText(termsButton, R.color.black, 0.5f);

    }

    private void applyTextStyle() {
        // Sizes are in raw pixels from the same scale as the layout, so text grows with the panel;
        // at scaledWidth 1280 the title is 34 px and at 640 it is 17 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeW(34));
        soundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeW(30));
        musicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeW(30));
        notificationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeW(30));
        facebookText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeW(30));
        connectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeW(25));
        supportButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeW(30));
        rulesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeW(30));
        termsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeW(25));

        titleText.setTypeface(manager.typeface);
        soundText.setTypeface(manager.typeface);
        musicText.setTypeface(manager.typeface);
        notificationText.setTypeface(manager.typeface);
        facebookText.setTypeface(manager.typeface);
        connectText.setTypeface(manager.typeface);
        supportButton.setTypeface(manager.typeface);
        rulesButton.setTypeface(manager.typeface);
        termsButton.setTypeface(manager.typeface);
    }

    /**
     * id is a colour resource, passed to setStroke together with the stroke width.
     */
    private void styleText(CountAnimationTextView key, int id, float stroke) {
        key.clearOuterShadows();
        key.clearInnerShadows();
        key.setStroke(stroke, id);
    }

    /**
     * Computes exactly what sizeW does, scaledWidth * t / 1280, so widths and heights share one
     * scale factor and aspect ratios hold.
     */
    private int sizeH(int t) {
        int f = manager.scaledWidth * t / 1280;
        return f;
    }

    private void listnerss() {
        supportButton.setOnTouchListener(this);
        close.setOnTouchListener(this);
        rulesButton.setOnTouchListener(this);
        termsButton.setOnTouchListener(this);
        connectText.setOnTouchListener(this);

        toggleSound.setOnCheckedChangeListener(this);
        toggleMusic.setOnCheckedChangeListener(this);
        toggleNotification.setOnCheckedChangeListener(this);
    }

    private void layoutViews() {

        ConstraintLayout.LayoutParams layBg = (ConstraintLayout.LayoutParams) bg
                .getLayoutParams();
        // Height is the scaled width times the 552/716 artwork ratio; at scaledWidth 640 the panel
        // is 358 x 276.
        layBg.width = sizeH(716);
        layBg.height = sizeH(716) * 552 / 716;

        ConstraintLayout.LayoutParams layBgTitle = (ConstraintLayout.LayoutParams) bgTitle
                .getLayoutParams();
        layBgTitle.width = sizeH(605);
        layBgTitle.height = sizeH(605) * 167 / 605;

        ConstraintLayout.LayoutParams laySoundToggle = (ConstraintLayout.LayoutParams) toggleSound
                .getLayoutParams();
        laySoundToggle.width = sizeH(130);
        laySoundToggle.height = sizeH(130) * 64 / 130;

        ConstraintLayout.LayoutParams lay1 = (ConstraintLayout.LayoutParams) line1
                .getLayoutParams();
        lay1.width = sizeH(472);
        // The divider lines use a 472:4 ratio, giving 472 x 4 at scaledWidth 1280.
        lay1.height = sizeH(472) * 4 / 472;

        ConstraintLayout.LayoutParams layMusicToggle = (ConstraintLayout.LayoutParams) toggleMusic
                .getLayoutParams();
        layMusicToggle.width = sizeH(130);
        layMusicToggle.height = sizeH(130) * 64 / 130;


        ConstraintLayout.LayoutParams lay2 = (ConstraintLayout.LayoutParams) line2
                .getLayoutParams();
        lay2.width = sizeH(472);
        lay2.height = sizeH(472) * 4 / 472;

        ConstraintLayout.LayoutParams layNotification = (ConstraintLayout.LayoutParams) toggleNotification
                .getLayoutParams();
        layNotification.width = sizeH(130);
        layNotification.height = sizeH(130) * 64 / 130;

        ConstraintLayout.LayoutParams lay3 = (ConstraintLayout.LayoutParams) line3
                .getLayoutParams();
        lay3.width = sizeH(472);
        lay3.height = sizeH(472) * 4 / 472;

        ConstraintLayout.LayoutParams layFbBtn = (ConstraintLayout.LayoutParams) facebookButton
                .getLayoutParams();
        layFbBtn.width = sizeH(350);
        layFbBtn.height = sizeH(350) * 65 / 350;

        ConstraintLayout.LayoutParams lineLay = (ConstraintLayout.LayoutParams) line
                .getLayoutParams();
        lineLay.width = sizeH(677);
        lineLay.height = sizeH(677) * 40 / 677;

        ConstraintLayout.LayoutParams lpsupportButton = (ConstraintLayout.LayoutParams) supportButton
                .getLayoutParams();
        lpsupportButton.width = sizeH(204);
        lpsupportButton.height = sizeH(204) * 68 / 204;

        ConstraintLayout.LayoutParams lprulesButton = (ConstraintLayout.LayoutParams) rulesButton
                .getLayoutParams();
        lprulesButton.width = sizeH(204);
        lprulesButton.height = sizeH(204) * 68 / 204;
        // Equal side margins on the middle button keep it the same scaled gap from both
        // neighbours.
        lprulesButton.leftMargin = lprulesButton.rightMargin = sizeH(10);

        ConstraintLayout.LayoutParams lptermsButton = (ConstraintLayout.LayoutParams) termsButton
                .getLayoutParams();
        lptermsButton.width = sizeH(204);
        lptermsButton.height = sizeH(204) * 68 / 204;

        ConstraintLayout.LayoutParams laySettingsClose = (ConstraintLayout.LayoutParams) close
                .getLayoutParams();
        laySettingsClose.width = sizeH(104);
        // The close button is square, so its width is reused as its height.
        laySettingsClose.height = sizeH(104);

    }

    private void initHandler() {
        // Code 1006 dismisses the loader and then also closes the screen with the exit animation;
        // codes 1013, 1016 and 1005 only dismiss the loader, and any other code is ignored.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1013:
                    case 1016:
                    case 1005: {
                        stopHelper();
                        break;
                    }
                    case 1006: {
                        stopHelper();
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                        break;
                    }
                }
                return false;
            }
        });

    }

    private void stopHelper() {
        try {
            if (activityHelper != null) {
                activityHelper.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the string and sends an ACTION_VIEW intent. Any exception, such as having no activity
     * to handle the intent, is logged and the screen carries on.
     */
    public void openUrl(String url) {
        try {
            Uri wallpaperUri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, wallpaperUri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Releases the static handler and the dialog as soon as closing starts; the null checks
        // make repeat calls harmless.
        super.finish();
        try {
            if (handler != null) {
                handler = null;
            }
            if (activityHelper != null) {
                activityHelper.dismiss();
                activityHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Inside the debounce window every event is refused, including ACTION_DOWN.
        if (SystemClock.elapsedRealtime() - lastTouchTime < 1000) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                manager.playPressAnimation(this, v);
                rectView = new Rect(v.getLeft(), v.getTop(), v.getRight(),
                        v.getBottom());
                break;
            case MotionEvent.ACTION_UP:
                lastTouchTime = SystemClock.elapsedRealtime();
                manager.playReleaseAnimation(this, v);
                // Event coordinates are view-local, so adding getLeft and getTop moves them into
                // rectView's parent frame; lifting outside the pressed view cancels the tap.
                if (rectView != null
                        && rectView.contains(v.getLeft()
                        + (int) event.getX(), v.getTop()
                        + (int) event.getY())) {
                    if (v == supportButton) {
                        if (clickSound != null) {
                            clickSound.playButtonClickSound();
                        }
                        // The feedback screen starts before this one finishes, so the settings
                        // panel does not stay on the back stack beneath it.
                        startActivity(new Intent(this, GameFeedback.class));
                        overridePendingTransition(R.anim.screen_anim_open, 0);
                        finish();
                    }
                    if (v == close) {
                        if (clickSound != null) {
                            clickSound.playButtonClickSound();
                        }
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                    }
                    if (v == rulesButton) {
                        if (clickSound != null) {
                            clickSound.playButtonClickSound();
                        }
                        startActivity(new Intent(this, GameRules.class));
                        overridePendingTransition(R.anim.screen_anim_open, 0);
                        finish();
                    }
                    if (v == termsButton) {
                        if (clickSound != null) {
                            clickSound.playButtonClickSound();
                        }
                        try {
                            // A null or empty terms URL opens nothing, but the panel still closes
                            // below.
                            String url = manager.termsUrl;
                            if (url != null && !url.isEmpty()) {
                                openUrl(url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                    }
                    if (v == connectText) {
                        if (clickSound != null) {
                            clickSound.playButtonClickSound();
                        }
                        // For a guest, HomeScreen is sent code 1015 only if its handler is
                        // currently set, and the panel closes either way.
                        if (PreferenceManager.getLoginType().equalsIgnoreCase("guest")) {
                            if (HomeScreen.handler != null) {
                                Message message = new Message();
                                message.what = 1015;
                                HomeScreen.handler.sendMessage(message);
                            }
                            finish();
                            overridePendingTransition(0, R.anim.screen_anim_exit);

                        } else {
                            // For a signed-in user: signs out of social login, blanks every stored
                            // identity field, clears GameConfig's login flags, sends HomeScreen
                            // 3001, marks the session logged out, and drops the socket before the
                            // restart.
                            SocialLogin facebookManager = SocialLogin.getInstance();
                            facebookManager.logOut();
                            PreferenceManager.setLoginType("");
                            PreferenceManager.setAccessToken("");
                            PreferenceManager.setId("");
                            PreferenceManager.setUserName("");
                            PreferenceManager.setUserEmail("");
                            PreferenceManager.setFbId("");
                            PreferenceManager.setUserPicture("");
                            manager.loggedIn = false;
                            manager.fbLoggedIn = false;
                            if (HomeScreen.handler != null)
                                HomeScreen.handler.sendEmptyMessage(3001);
                            GameConfig.setLoggedOut(true);
                            PreferenceManager.setFlag(false);
                            SocketManager.disconnectSocket();
                            Intent intent = new Intent(getApplicationContext(), GameMainScreen.class);

                            // NEW_TASK together with CLEAR_TASK discards every activity in the
                            // task, this one included, and leaves GameMainScreen as the only
                            // screen, so this branch never calls finish.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                    }


                }
                break;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips the changes made in onCreate before initialized is set.
        if (initialized) {
            if (buttonView == toggleSound) {
                if (clickSound != null && initialized) {
                    clickSound.playMusicSwitchSound();
                }
                // Saves the new value, sends the full preference set, then re-applies the saved
                // value so the box shows what was stored; CompoundButton calls this listener again
                // only if that value differs from the box's current state.
                PreferenceManager.setSound(isChecked);
                GameMessages.sendUserPrefs();
                toggleSound.setChecked(PreferenceManager.getSound());
            } else if (buttonView == toggleMusic) {
                if (clickSound != null && initialized) {
                    clickSound.playMusicSwitchSound();

                }
                PreferenceManager.setMusic(isChecked);
                GameMessages.sendUserPrefs();
                toggleMusic.setChecked(PreferenceManager.getMusic());
            } else if (buttonView == toggleNotification) {
                if (clickSound != null && initialized) {
                    clickSound.playMusicSwitchSound();
                }
                PreferenceManager.setPushNotification(isChecked);
                GameMessages.sendUserPrefs();
                toggleNotification.setChecked(PreferenceManager.getPushNotification());
            }
        }
    }
}
