/*
 * Level-up reward screen: sizes its icon, ribbon, profile frame, chip icon and collect button from
 * the screen dimensions, loads the user's picture as a circle through Glide and shows the
 * GameConfig chip total in compact form. The collect button and back both just close the screen
 * with the exit animation, and nothing is sent. onResume registers a handler on the shared
 * GameConfig that only closes the loader. Touches are ignored for one second after each release.
 */
package com.renlatia.tonkpro;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;

public class GameLevelUp extends BaseActivity implements View.OnTouchListener{

    GameConfig settings = GameConfig.getInstance();
    LoaderDialog loadingDialog;

    private long lastTouchTime = 0;
    private Rect touchRect;
    SoundManager soundPlayer;

    private ImageView levelUpIcon;
    private TextView rewardText;
    private ImageView chipIcon;
    private TextView rewardAmount;
    private CountAnimationTextView collectButton;

    private ImageView profilePic;
    private ImageView profileBg;

    private ImageView ribbonIcon;

    public Handler messageHandler;

    /**
     * Scale a 1280 x 720 design size to the screen, widths from screenWidth and heights from
     * screenHeight, e.g. on a 1920 x 1080 screen scaleToScreenH(68) = 68 * 1080 / 720 = 102.
     */
    private int scaleToScreenW(int n){
        return n * settings.screenWidth / 1280;
    }
    private int scaleToScreenH(int n){ return n * settings.screenHeight / 720; }

    private void initHandler() {

        // Any other message is ignored here; returning false passes it on to the Handler's own
        // handleMessage.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // these events only close the loading dialog
                if(msg.what == 1013 || msg.what == 1016 || msg.what == 1005){
                    hideLoading();
                }

                return false;
            }
        });
    }

    private void bindViews() {

        levelUpIcon = (ImageView) findViewById(R.id.levelup_icn_level_up);
        rewardText = (TextView) findViewById(R.id.reward_text);
        chipIcon = (ImageView) findViewById(R.id.level_icn_chip);
        rewardAmount = (TextView) findViewById(R.id.reward_amount);
        collectButton = (CountAnimationTextView) findViewById(R.id.levelup_collect_btn);
        profilePic = (ImageView) findViewById(R.id.profile_pic);
        profileBg = (ImageView) findViewById(R.id.profile_bg);
        ribbonIcon = (ImageView) findViewById(R.id.ribbin_level_up);
        // Styled here rather than in styleViews, so it relies on the button having just been bound
        // above.
        styleButton(collectButton, R.color.black, 0.5f);

    }
    private void styleViews() {
        rewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(28));
        rewardAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(40));
        collectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(35));
        rewardText.setTypeface(settings.typeface);
        rewardAmount.setTypeface(settings.typeface);
        collectButton.setTypeface(settings.typeface);
    }
    private void setTouchListeners() {
        collectButton.setOnTouchListener(this);
    }
    private void layoutViews() {
        // Only the icon's width is set; its height stays as the layout defines it.
        ConstraintLayout.LayoutParams logoParams = (ConstraintLayout.LayoutParams) levelUpIcon.getLayoutParams();
        logoParams.width  = scaleToScreenW(1180);

        ConstraintLayout.LayoutParams coinParam = (ConstraintLayout.LayoutParams) chipIcon.getLayoutParams();
        coinParam.width  = scaleToScreenW(36);
        coinParam.height = scaleToScreenH(36);

        ConstraintLayout.LayoutParams collectParam = (ConstraintLayout.LayoutParams) collectButton.getLayoutParams();
        collectParam.width  = scaleToScreenW(204);
        collectParam.height = scaleToScreenH(68);

        ConstraintLayout.LayoutParams profilePicParam = (ConstraintLayout.LayoutParams) profilePic.getLayoutParams();
        profilePicParam.width  = scaleToScreenW(200);
        profilePicParam.height = scaleToScreenH(200);
        profilePicParam.topMargin = scaleToScreenH(4);

        ConstraintLayout.LayoutParams profileBgParam = (ConstraintLayout.LayoutParams) profileBg.getLayoutParams();
        profileBgParam.width  = scaleToScreenW(236);
        profileBgParam.height = scaleToScreenH(236);

        ConstraintLayout.LayoutParams ribbonParam = (ConstraintLayout.LayoutParams) ribbonIcon.getLayoutParams();
        ribbonParam.width  = scaleToScreenW(416);
        ribbonParam.height = scaleToScreenH(129);

    }
    private void hideLoading() {
        try {
            if(loadingDialog != null)
                loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void styleButton(CountAnimationTextView v, int color, float w) {
        v.clearOuterShadows();
        v.clearInnerShadows();
        v.setStroke(w, color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_levelup);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadingDialog = new LoaderDialog(GameLevelUp.this);
        soundPlayer = SoundManager.getInstance();
        bindViews();
        initHandler();
        setTouchListeners();
        styleViews();
        layoutViews();

        // The stored picture path is made absolute first; default_profile shows while loading and
        // on failure, and the loaded image is cropped to a circle.
        Glide.with(GameLevelUp.this)
                .load(PreferenceManager.toAbsoluteUrl(PreferenceManager.getUserPicture()))
                .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                .apply(RequestOptions.errorOf(R.drawable.default_profile))
                .apply(RequestOptions.circleCropTransform())
                .into(profilePic);

        // Displays the current chip total held by GameConfig, formatted compactly by
        // PreferenceManager.
        rewardAmount.setText(PreferenceManager.formatCompact(settings.chips));
    }
    @Override
    public void finish() {
        // Closes the activity, then drops the handler and dismisses and releases the loader;
        // errors are printed after super.finish has already run.
        super.finish();
        try{

            if(messageHandler != null)
                messageHandler = null;

            if(loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen's handler with the shared GameConfig on every resume, then asks
        // SocketManager to resume the connection for this activity.
        settings.setHandler(messageHandler);
        SocketManager.resumeConnection(GameLevelUp.this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the views' backgrounds and the profile image that Glide set.
        levelUpIcon.setBackgroundResource(0);
        chipIcon.setBackgroundResource(0);
        collectButton.setBackgroundResource(0);
        profileBg.setBackgroundResource(0);
        profilePic.setBackgroundResource(0);
        profilePic.setImageResource(0);
        ribbonIcon.setBackgroundResource(0);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ignore touches within a second of the last handled release
        long currentTouchTime = SystemClock.elapsedRealtime();
        // Not consumed during the one-second cooldown that starts at each ACTION_UP, including a
        // release off the button.
        if (currentTouchTime - lastTouchTime < 1000)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                settings.playPressAnimation(GameLevelUp.this, v);
                touchRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                break;
            case MotionEvent.ACTION_UP:
                lastTouchTime = SystemClock.elapsedRealtime();
                settings.playReleaseAnimation(GameLevelUp.this, v);
                // The release point is converted to parent coordinates and compared with the
                // bounds saved on ACTION_DOWN; only a release inside them counts as a collect.
                if (touchRect != null && touchRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    if(v == collectButton) {
                        if(soundPlayer!=null){soundPlayer.playButtonClickSound();}
                        // Collecting only closes the screen; no request is sent from here.
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }
}
