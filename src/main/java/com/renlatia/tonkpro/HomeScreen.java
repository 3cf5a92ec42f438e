/*
 * Runs the lobby screen: it shows the player's chips, level and avatar, a horizontal list of bet
 * tables, a timed chip reward box and menu buttons that open other screens or send requests to the
 * game server through GameMessages. onCreate binds and sizes every view, creates the static
 * handler and starts the ping timer, then asks the server for what it still lacks. Server replies
 * come back as Message objects with numeric what codes, and handleMessage turns them into dialogs,
 * screen launches, list rebuilds or timer restarts. Several java.util.Timer tasks (ping,
 * inactivity, reward box, maintenance and invitation countdowns) count on background threads and
 * push display changes through runOnUiThread. The field lastClickTime is shared by every tap path,
 * so a tap anywhere briefly blocks taps everywhere else on the screen.
 */
package com.renlatia.tonkpro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.CustomLinearLayoutManager;
import com.renlatia.Helper.LocalNotification;
import com.renlatia.Helper.PreferenceManager;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SessionToken;
import unnamed.LoginCallbackManager;
import unnamed.LoginListener;
import unnamed.LoginException;
import unnamed.UserInfoRequest;
import unnamed.UserInfoResponse;
import unnamed.SocialLogin;
import unnamed.FacebookSession;
import unnamed.AdManager;
import unnamed.AdIntegrationHelper;
import unnamed.AdError;
import unnamed.AdPlacement;
import unnamed.RewardedAdListener;
import unnamed.BetValue;
import unnamed.GameConfig;
import unnamed.SocketManager;
import unnamed.GameMessages;
import unnamed.MusicPlayer;
import unnamed.LoaderDialog;
import unnamed.SoundManager;
import unnamed.BaseActivity;
import android.support.v7.widget.DefaultItemAnimator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Home screen with the bet tables, magic box and menu buttons.
 */
public class HomeScreen extends BaseActivity implements OnClickListener, OnTouchListener {

    /**
     * Three loader dialogs are created in onCreate. showLoader and dismissLoader drive
     * progressLoader, while messageLoader carries the table rejoin text and is closed half a
     * second after message 1008 arrives.
     */
    LoaderDialog progressLoader, messageLoader, idleLoader;
    /**
     * Taken from SoundManager.getInstance in onCreate; every click path checks it for null before
     * playing a sound, so a missing player only silences the clicks.
     */
    SoundManager soundPlayer;
    /**
     * The shared GameConfig object. It supplies the screen sizes behind the scale helpers, the two
     * typefaces, and one-shot flags such as showLevelUp and showRateUs, which onResume acts on and
     * then resets.
     */
    GameConfig settings = GameConfig.getInstance();

    /**
     * Created first thing in onCreate and handed every activity result in onActivityResult;
     * facebookLogin passes this same object to registerCallback.
     */
    LoginCallbackManager callbackManager;
    /**
     * Set only when facebookLogin runs, which happens for message 1015 when the stored login type
     * is guest.
     */
    SocialLogin loginManager;

    /**
     * idleCount counts pings sent since a 1024 message last reset it, and startIdleTimer
     * disconnects once it passes settings.maxPingCount. inactivityCount counts one-second ticks of
     * the inactivity timer, and the idle dialog opens once it passes 600.
     */
    int idleCount = 0, inactivityCount = 0;
    /**
     * chipsTimer drives the reward box countdown and challengeTimer closes the invitation dialog;
     * onDestroy cancels both together with maintenanceTimer.
     */
    Timer chipsTimer, challengeTimer;
    /**
     * All three come from the reward box JSON. remainTime and totalTime are in seconds, because
     * they are read with TimeUnit.SECONDS, and remainTime also sets the alarm delay in
     * scheduleLocalNotification.
     */
    long totalTime, remainTime, reward;
    /**
     * Loaded once in onCreate and replayed on a bet row each time that row is tapped.
     */
    Animation clickAnim;

    /**
     * Static, so code outside this activity can post to it. It is null before onCreate calls
     * initHandler and again after onDestroy, which is why every use inside this class checks it
     * for null first.
     */
    public static Handler handler;

    /**
     * onDestroy clears the background drawable of each of these image views, except chipsMagicIcon
     * and clickMagicBtn.
     */
    private ImageView headerBg, buyChipsBtn, chipsBtn, avatarRing, starProgressBg, bottomBg,
            videoButton, leaderboardBtn, chipsCollect, chipsCollectImage1, chipsCollectImage2, chipsMagicIcon,
            clickMagicBtn, socialBtn, settingBtn, knockSelectBg, inviteBtn, dashboardBg;
    /**
     * bindViews gives it a 2-pixel black stroke, heavier than the 0.5 used on dialog buttons.
     */
    private CountAnimationTextView buyCoinsText;
    /**
     * Normally shows the compact chip balance; animateChipsCount gives it a grouped DecimalFormat
     * only while a count-up runs, and clears that format when the count-up ends.
     */
    private CountAnimationTextView chipsText;
    /**
     * The shimmer starts in onResume and stops in onPause, so it only runs while the screen is in
     * front.
     */
    private ShimmerLayout shimmerContainer;
    private TextView addChipsText, maintenanceText, percentText, usernameText, levelText, videoRewardsText, leaderboardText,
            magicBoxText, magicBoxTimerText, socialText, socialCount, settingText, knockText, noKnockText, versionText;
    /**
     * Both bars are display only, because bindViews swallows their touches. The magic box bar
     * fills from 0 to 100 as its countdown runs.
     */
    private SeekBar levelSeekBar, magicBoxProgress;
    private RecyclerView betRecyclerView;
    /**
     * Built from betList the first time bet values are parsed, either in onCreate or on message
     * 3002; if it is still null, no list is shown yet.
     */
    private BetAdapter betAdapter;
    /**
     * The adapter is given this same list instance, so clearing and refilling betList changes the
     * adapter's data directly, and notifyDataSetChanged must follow before the rows redraw.
     */
    private List<BetValue> betList = new ArrayList<>();
    /**
     * Set on ACTION_DOWN in the parent's coordinates and tested on ACTION_UP, so a press that
     * slides off the button does nothing.
     */
    private Rect tapBounds;
    private ImageView profilePic;

    //<--- code for magic box
    boolean collectable = false, magicBoxActive = false;
    /**
     * Each set pulses one of the two collect images. They are kept in fields so that
     * animateCollect and startMagicBoxTimer can strip their listeners and stop them before
     * starting again.
     */
    AnimatorSet collectAnimSet, collectAnimSetSecond;

    //-----Dialog
    Dialog exitDialog, rateDialog, commonDialog, challengeDialog, tutorialDialog, referCodeDialog;
    /**
     * Counts down once a second in startMaintenanceCountdown; it is loaded from
     * settings.maintenanceStartAfter in onCreate or from message 3014.
     */
    Timer maintenanceTimer;
    int maintenanceSeconds;

    //----> CALL STATE LISTENER //
    private PhoneStateListener callStateListener;

    //----Invitatin challenge
    int challengeSeconds = 10, challengeRemaining = 0;

    //---Rewarded video
    RewardedAdListener rewardedListener = new RewardedAdListener() {
        // Shows the reward notice, resumes the background music if it is enabled, and clears
        // videoAdShowing, which onTouch set to true when the video was launched.
        @Override
        public void onAdRewarded(AdPlacement reward) {
            showCommonDialog(0, "VIDEO REWARDS", "CHIPS WILL BE CREDITED TO YOUR ACCOUNT.");
            if (PreferenceManager.getMusic()) {
                MusicPlayer.playMusic(HomeScreen.this);
            }
            settings.videoAdShowing = false;
        }

        @Override
        public void onAdClicked(AdPlacement reward) {
        }

        @Override
        public void onAdOpened() {
        }

        // onTouch paused the music before showing the video, so closing the ad resumes it when the
        // music preference is on.
        @Override
        public void onAdClosed() {
            if (PreferenceManager.getMusic()) {
                MusicPlayer.playMusic(HomeScreen.this);
            }
            settings.videoAdShowing = false;
        }

        @Override
        public void onAdShowFailed(AdError error) {
            // A failed show only clears the flag and does not resume the music.
            settings.videoAdShowing = false;
        }

        @Override
        public void onAvailabilityChanged(boolean b) {
        }
    };
    /**
     * Set to true in onCreate when it asks the server for the recent table, and false otherwise.
     */
    private boolean rejoinPending = false;

    /**
     * Scales a size from the 1280 wide reference layout by the screen width.
     */
    private int scaleWidth(int v) {
        // Multiplying before dividing keeps the integer result close: a 1920-pixel-wide screen
        // with v = 324 gives 1920 * 324 / 1280 = 486. Any remainder is dropped.
        return settings.screenWidth * v / 1280;
    }

    /**
     * Scales a size from the 1280 wide reference layout by the scaled width.
     */
    private int scaleHeight(int v) {
        // The base is settings.scaledWidth, not a height. For example, 1600 * 223 / 1280 = 278.75,
        // which truncates to 278. This helper sizes the bet cards, the invite button, the
        // maintenance label and the invitation dialog.
        return settings.scaledWidth * v / 1280;
    }

    /**
     * Scales a size from the 720 high reference layout by the screen height.
     */
    private int scaleDp(int v) {
        // For example, a 1080-pixel-high screen turns v = 40 into 1080 * 40 / 720 = 60, the
        // distance the chips-added label slides.
        return settings.screenHeight * v / 720;
    }

    /**
     * Apply text styles.
     */
    private void applyTextStyles() {
        // COMPLEX_UNIT_PX takes the value as raw pixels, so the scaled number is the final size
        // and is not multiplied again by density or the user's font scale.
        buyCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(45));
        chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        addChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        usernameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        videoRewardsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        leaderboardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        socialText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        settingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        magicBoxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        magicBoxTimerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        knockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
        noKnockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
        // These two labels and versionText use the scaledWidth base through scaleHeight, not
        // screenWidth.
        maintenanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(30));
        socialCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(22));

        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(15));

        // Most labels use settings.typeface; the bottom menu captions and the two magic box labels
        // use settings.regularFont.
        versionText.setTypeface(settings.typeface);
        socialCount.setTypeface(settings.typeface);
        maintenanceText.setTypeface(settings.typeface);
        buyCoinsText.setTypeface(settings.typeface);
        chipsText.setTypeface(settings.typeface);
        addChipsText.setTypeface(settings.typeface);
        percentText.setTypeface(settings.typeface);
        usernameText.setTypeface(settings.typeface);
        levelText.setTypeface(settings.typeface);
        videoRewardsText.setTypeface(settings.regularFont);
        leaderboardText.setTypeface(settings.regularFont);
        socialText.setTypeface(settings.regularFont);
        settingText.setTypeface(settings.regularFont);
        magicBoxText.setTypeface(settings.regularFont);
        magicBoxTimerText.setTypeface(settings.regularFont);
        knockText.setTypeface(settings.typeface);
        noKnockText.setTypeface(settings.typeface);

        // The version label is a fixed string and is not read from the package.
        versionText.setText("1.2");
    }

    /**
     * Size views.
     */
    private void sizeViews() {
        ConstraintLayout.LayoutParams params;

        // Each block changes the existing LayoutParams in place without calling setLayoutParams,
        // which takes effect because this runs in onCreate before the first layout pass. Height
        // comes from the scaled width times the image's aspect: on a 1920-wide screen the header
        // is 1920 by 1920 * 80 / 1280 = 120.
        params = (ConstraintLayout.LayoutParams) headerBg.getLayoutParams();
        params.width = scaleWidth(1280);
        params.height = scaleWidth(1280) * 80 / 1280;

        // The buy button sits in a FrameLayout, so its params need a different cast; casting to
        // the wrong params class would throw ClassCastException.
        FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) buyChipsBtn.getLayoutParams();
        fParams.width = scaleWidth(324);
        fParams.height = scaleWidth(324) * 88 / 324;

        // Only the height is set, matched to the buy button so the shimmer covers it vertically.
        params = (ConstraintLayout.LayoutParams) shimmerContainer.getLayoutParams();
        params.height = scaleWidth(324) * 88 / 324;

        params = (ConstraintLayout.LayoutParams) chipsBtn.getLayoutParams();
        params.width = scaleWidth(238);
        params.height = scaleWidth(238) * 52 / 238;

        params = (ConstraintLayout.LayoutParams) avatarRing.getLayoutParams();
        params.width = scaleWidth(105);
        params.height = scaleWidth(105);

        params = (ConstraintLayout.LayoutParams) profilePic.getLayoutParams();
        params.width = scaleWidth(90);
        params.height = scaleWidth(90);
        // The top margin is the ring size times 3/105, roughly scaleWidth(3), which offsets the 90
        // picture inside the 105 ring.
        params.topMargin = scaleWidth(105) * 3 / 105;

        params = (ConstraintLayout.LayoutParams) levelSeekBar.getLayoutParams();
        params.width = scaleWidth(230);
        params.height = scaleWidth(230) * 30 / 230;

        params = (ConstraintLayout.LayoutParams) starProgressBg.getLayoutParams();
        params.width = scaleWidth(30);
        params.height = scaleWidth(30);
        // The negative margin pulls the star icon 10 reference pixels back over the level bar.
        params.leftMargin = scaleWidth(-10);

        params = (ConstraintLayout.LayoutParams) bottomBg.getLayoutParams();
        params.width = scaleWidth(1280);
        params.height = scaleWidth(1280) * 165 / 1280;

        params = (ConstraintLayout.LayoutParams) videoButton.getLayoutParams();
        params.width = scaleWidth(140);
        params.height = scaleWidth(140) * 125 / 140;

        params = (ConstraintLayout.LayoutParams) leaderboardBtn.getLayoutParams();
        params.width = scaleWidth(136);
        params.height = scaleWidth(136) * 120 / 136;

        params = (ConstraintLayout.LayoutParams) chipsCollect.getLayoutParams();
        params.width = scaleWidth(314);
        params.height = scaleWidth(314) * 44 / 314;

        params = (ConstraintLayout.LayoutParams) chipsCollectImage1.getLayoutParams();
        params.width = scaleWidth(168);
        params.height = scaleWidth(168) * 38 / 168;

        params = (ConstraintLayout.LayoutParams) chipsCollectImage2.getLayoutParams();
        params.width = scaleWidth(170);
        params.height = scaleWidth(170) * 43 / 170;

        params = (ConstraintLayout.LayoutParams) chipsMagicIcon.getLayoutParams();
        params.width = scaleWidth(24);
        params.height = scaleWidth(24);
        params.rightMargin = params.leftMargin = scaleWidth(5);

        params = (ConstraintLayout.LayoutParams) clickMagicBtn.getLayoutParams();
        params.width = scaleWidth(450);
        params.height = scaleWidth(450) * 120 / 450;

        params = (ConstraintLayout.LayoutParams) magicBoxProgress.getLayoutParams();
        params.width = scaleWidth(368);
        params.height = scaleWidth(368) * 24 / 368;

        params = (ConstraintLayout.LayoutParams) socialBtn.getLayoutParams();
        params.width = scaleWidth(136);
        params.height = scaleWidth(136) * 120 / 136;

        params = (ConstraintLayout.LayoutParams) socialCount.getLayoutParams();
        params.width = scaleWidth(30);
        params.height = scaleWidth(30) * 30 / 30;

        params = (ConstraintLayout.LayoutParams) settingBtn.getLayoutParams();
        params.width = scaleWidth(136);
        params.height = scaleWidth(136) * 120 / 136;

        params = (ConstraintLayout.LayoutParams) knockSelectBg.getLayoutParams();
        params.width = scaleWidth(1251);
        params.height = scaleWidth(1251) * 75 / 1251;

        params = (ConstraintLayout.LayoutParams) knockText.getLayoutParams();
        params.width = scaleWidth(200);
        params.height = scaleWidth(200) * 65 / 200;

        params = (ConstraintLayout.LayoutParams) noKnockText.getLayoutParams();
        params.width = scaleWidth(200);
        params.height = scaleWidth(200) * 65 / 200;

        // The invite button and the bet list get the same 223 by 323 card height, which
        // BetViewHolder also gives each bet button, so they line up in one row.
        params = (ConstraintLayout.LayoutParams) inviteBtn.getLayoutParams();
        params.width = scaleHeight(223);
        params.height = scaleHeight(223) * 323 / 223;
        params.leftMargin = scaleHeight(50);
        params.rightMargin = scaleHeight(25);

        params = (ConstraintLayout.LayoutParams) betRecyclerView.getLayoutParams();
        params.height = scaleHeight(223) * 323 / 223;
        params.rightMargin = scaleHeight(25);

        params = (ConstraintLayout.LayoutParams) maintenanceText.getLayoutParams();
        params.width = scaleHeight(375);
        params.height = scaleHeight(375) * 118 / 375;

        params = (ConstraintLayout.LayoutParams) versionText.getLayoutParams();
        params.rightMargin = scaleHeight(10);
    }

    /**
     * Show exit dialog.
     */
    private void showExitDialog() {
        // An exit dialog that is already showing is dismissed and dropped before a new one is
        // built, so the field only ever holds the dialog on screen.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        exitDialog = new Dialog(this, R.style.Theme_Transparent);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.comman_dailog);
        // With cancellation off, only the two buttons can close the dialog.
        exitDialog.setCancelable(false);
        if (exitDialog.getWindow() != null) {
            exitDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView comm_popup_bg = (ImageView) exitDialog.findViewById(R.id.comm_popup_bg);
        ImageView bg_title = (ImageView) exitDialog.findViewById(R.id.bg_title);
        TextView title = (TextView) exitDialog.findViewById(R.id.alert_title);
        TextView msg = (TextView) exitDialog.findViewById(R.id.alert_msg);
        CountAnimationTextView yesBtn = (CountAnimationTextView) exitDialog.findViewById(R.id.yes_btn);
        CountAnimationTextView noBtn = (CountAnimationTextView) exitDialog.findViewById(R.id.no_btn);

        title.setTypeface(settings.typeface);
        msg.setTypeface(settings.typeface);
        yesBtn.setTypeface(settings.typeface);
        noBtn.setTypeface(settings.typeface);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(34));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
        yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        noBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        // Removes both shadow layers and draws a thin black outline on each button.
        styleButton(yesBtn, R.color.black, 0.5f);
        styleButton(noBtn, R.color.black, 0.5f);

        title.setText(getResources().getString(R.string.ConfirmExit));
        noBtn.setVisibility(View.VISIBLE);
        msg.setText(getResources().getString(R.string.ConfirmExitMessage));
        yesBtn.setText(getResources().getString(R.string.Yes));
        noBtn.setText(getResources().getString(R.string.No));

        ConstraintLayout.LayoutParams txtParams;
        txtParams = (ConstraintLayout.LayoutParams) comm_popup_bg.getLayoutParams();
        txtParams.width = scaleWidth(612);
        txtParams.height = scaleWidth(612) * 379 / 612;

        txtParams = (ConstraintLayout.LayoutParams) bg_title.getLayoutParams();
        txtParams.width = scaleWidth(490);
        txtParams.height = scaleWidth(490) * 120 / 490;

        txtParams = (ConstraintLayout.LayoutParams) msg.getLayoutParams();
        txtParams.width = scaleWidth(540);

        txtParams = (ConstraintLayout.LayoutParams) yesBtn.getLayoutParams();
        txtParams.width = scaleWidth(172);
        txtParams.height = scaleWidth(172) * 61 / 172;

        txtParams = (ConstraintLayout.LayoutParams) noBtn.getLayoutParams();
        txtParams.width = scaleWidth(172);
        txtParams.height = scaleWidth(172) * 61 / 172;
        txtParams.leftMargin = scaleWidth(40);

        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundPlayer != null) {
                    soundPlayer.playButtonClickSound();
                }
                // The yes button dismisses the dialog before finish, so its window is not left
                // attached, and then ends the whole process instead of returning to an earlier
                // screen.
                exitDialog.dismiss();
                HomeScreen.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundPlayer != null) {
                    soundPlayer.playButtonClickSound();
                }
                exitDialog.dismiss();
            }
        });

        // The window is made non-focusable before show so that it does not take focus while it
        // appears. The activity's system UI flags are then copied onto the dialog, and the flag is
        // cleared so the dialog takes input again. The isFinishing check avoids showing a window
        // on an activity that is closing.
        if (!isFinishing()) {
            exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            exitDialog.show();
            exitDialog.getWindow().getDecorView().setSystemUiVisibility(HomeScreen.this.getWindow().getDecorView().getSystemUiVisibility());
            exitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Facebook login.
     */
    private void facebookLogin() {
        // Asks for profile and email read permissions and registers a listener. On success, the
        // token is stored and the user fields are requested, and the reply switches the account to
        // FB login and restarts the app at GameMainScreen. A cancelled login or an error is
        // ignored, and any exception during setup is printed and swallowed.
        try {
            loginManager = SocialLogin.getInstance();
            final List<String> permissions = Arrays.asList("public_profile", "email");
            loginManager.requestReadPermissions(HomeScreen.this, permissions);
            loginManager.registerCallback(callbackManager, new LoginListener<FacebookSession>() {
                @Override
                public void onSuccess(FacebookSession loginResult) {
                    // The token is stored before the profile request, so it is saved even if the
                    // later user-info call fails.
                    PreferenceManager.setAccessToken(loginResult.getAccessToken().getToken());
                    UserInfoRequest request = UserInfoRequest.create(SessionToken.getCurrent(), new UserInfoRequest.Callback() {
                        @Override
                        public void onCompleted(JSONObject object, UserInfoResponse response) {
                            if (object != null) {
                                String fbname, fbImageUrl, fb_id;
                                try {
                                    // When no email comes back, an empty string is stored, so an
                                    // email saved earlier does not remain.
                                    if (object.has("email") && object.getString("email") != null) {
                                        PreferenceManager.setUserEmail(object.getString("email"));
                                        GameConfig.log("_facebook object.getString email       ::: " + object.getString("email"));
                                    } else {
                                        PreferenceManager.setUserEmail("");
                                    }
                                    fb_id = object.getString("id");
                                    fbname = object.getString("name");
                                    // The picture address is built from the returned id with a
                                    // fixed 140 by 140 size.
                                    fbImageUrl = "https://graph.facebook.com/" + fb_id + "/picture?width=140&height=140";
                                    PreferenceManager.setFbId(fb_id);
                                    PreferenceManager.setUserName(fbname);
                                    PreferenceManager.setUserPicture(fbImageUrl);
                                    GameConfig.log("_facebook name       ::: " + fbname);
                                    GameConfig.log("_facebook image       ::: " + fbImageUrl);
                                    GameConfig.log("_facebook fid       ::: " + fb_id);
                                    // The login type is switched before the socket is dropped and
                                    // the task is relaunched, so the new start reads FB as the
                                    // stored type.
                                    PreferenceManager.setLoginType("FB");
                                    showLoader(getResources().getString(R.string.PLEASEWAIT));
                                    SocketManager.disconnectSocket();
                                    Intent i = new Intent(HomeScreen.this, GameMainScreen.class);
                                    // NEW_TASK together with CLEAR_TASK wipes the current back
                                    // stack, and isshowsplash false is passed to the new screen.
                                    // The process is then killed.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.putExtra("isshowsplash", false);
                                    startActivity(i);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    try {
                        Bundle parameters = new Bundle();
                        // Names the profile fields to return; executeAsync runs the request in the
                        // background and calls onCompleted later.
                        parameters.putString("fields", "id,name,email,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(LoginException exception) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show rate dialog.
     */
    private void showRateDialog() {
        // Uses the same build and show pattern as the exit dialog, but also makes the star row
        // visible and uses wider buttons for the longer labels.
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
            rateDialog = null;
        }
        rateDialog = new Dialog(this, R.style.Theme_Transparent);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.comman_dailog);
        rateDialog.setCancelable(false);
        if (rateDialog.getWindow() != null) {
            rateDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView comm_popup_bg = (ImageView) rateDialog.findViewById(R.id.comm_popup_bg);
        LinearLayout linStar = (LinearLayout) rateDialog.findViewById(R.id.linStar);
        ImageView bg_title = (ImageView) rateDialog.findViewById(R.id.bg_title);
        TextView title = (TextView) rateDialog.findViewById(R.id.alert_title);
        TextView msg = (TextView) rateDialog.findViewById(R.id.alert_msg);
        CountAnimationTextView yesBtn = (CountAnimationTextView) rateDialog.findViewById(R.id.yes_btn);
        CountAnimationTextView noBtn = (CountAnimationTextView) rateDialog.findViewById(R.id.no_btn);

        linStar.setVisibility(View.VISIBLE);
        title.setTypeface(settings.typeface);
        msg.setTypeface(settings.typeface);
        yesBtn.setTypeface(settings.typeface);
        noBtn.setTypeface(settings.typeface);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(34));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
        yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        noBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        styleButton(yesBtn, R.color.black, 0.5f);
        styleButton(noBtn, R.color.black, 0.5f);

        title.setText("RATE US!");
        msg.setText("IF YOU ARE ENJOYING THIS GAME, PLEASE TAKE A MOMENT TO RATE IT. THANKS FOR YOUR SUPPORT!");
        yesBtn.setText("RATE NOW");
        noBtn.setText("REMIND ME LATER");

        ConstraintLayout.LayoutParams txtParams;
        txtParams = (ConstraintLayout.LayoutParams) comm_popup_bg.getLayoutParams();
        txtParams.width = scaleWidth(612);
        txtParams.height = scaleWidth(612) * 379 / 612;

        txtParams = (ConstraintLayout.LayoutParams) bg_title.getLayoutParams();
        txtParams.width = scaleWidth(490);
        txtParams.height = scaleWidth(490) * 120 / 490;

        txtParams = (ConstraintLayout.LayoutParams) msg.getLayoutParams();
        txtParams.width = scaleWidth(540);

        txtParams = (ConstraintLayout.LayoutParams) yesBtn.getLayoutParams();
        txtParams.width = scaleWidth(190);
        txtParams.height = scaleWidth(190) * 61 / 190;

        txtParams = (ConstraintLayout.LayoutParams) noBtn.getLayoutParams();
        txtParams.width = scaleWidth(210);
        txtParams.height = scaleWidth(210) * 61 / 210;
        txtParams.leftMargin = scaleWidth(40);

        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundPlayer != null) {
                    soundPlayer.playButtonClickSound();
                }
                rateDialog.dismiss();
                // The market: link is tried first, and if no app can handle it, the http store
                // page opens instead. GameMessages.sendRate is sent either way.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                GameMessages.sendRate();
            }
        });

        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundPlayer != null) {
                    soundPlayer.playButtonClickSound();
                }
                rateDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            if (rateDialog.getWindow() != null) {
                rateDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            rateDialog.show();
            rateDialog.getWindow().getDecorView().setSystemUiVisibility(HomeScreen.this.getWindow().getDecorView().getSystemUiVisibility());
            rateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to callbackManager, the object given to registerCallback in
        // facebookLogin, after the superclass has handled it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Pressing back creates the exit dialog the first time, closes it if it is showing, and
        // otherwise shows the existing instance again with the same focus-flag handling used when
        // it is first built.
        if (exitDialog == null) {
            showExitDialog();
        } else if (exitDialog.isShowing()) {
            exitDialog.dismiss();
        } else if (!isFinishing()) {
            if (exitDialog.getWindow() != null) {
                exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            exitDialog.show();
            exitDialog.getWindow().getDecorView().setSystemUiVisibility(HomeScreen.this.getWindow().getDecorView().getSystemUiVisibility());
            exitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Shared by onClick, onTouch, the bet rows and the invitation accept button. For example, a
     * knock tab tap at 10.0 s makes a menu touch at 10.5 s return early.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // Any tap within one second of the last accepted tap is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Choosing a tab always sets knockPending, the tab background and knockType. If the mode
        // is already the one chosen, the method returns before any sound or list refresh.
        // knockMode starts at -1, so the first tap on either tab always goes through.
        if (v == knockText) {
            knockPending = true;
            knockSelectBg.setBackgroundResource(R.drawable.dashboard_btn_knock_select);
            knockType = "knock";
            if (knockMode == 0) {
                return;
            } else {
                if (soundPlayer != null) {
                    soundPlayer.playTabChangeSound();
                }
                knockMode = 0;
            }
        } else if (v == noKnockText) {
            knockPending = true;
            knockSelectBg.setBackgroundResource(R.drawable.dashboard_btn_no_knock_select);
            knockType = "no_knock";
            if (knockMode == 1) {
                return;
            } else {
                if (soundPlayer != null) {
                    soundPlayer.playTabChangeSound();
                }
                knockMode = 1;
            }
        } else {
            return;
        }
        // Rebinding every row is what plays the flip animation in bindRow while knockPending is
        // true.
        if (betAdapter != null) {
            betAdapter.notifyDataSetChanged();
        }
    }

    /**
     * knockMode is -1 until a tab is chosen, 0 for knock and 1 for no knock. knockType is the
     * string sent with sendPlay and starts as "knock".
     */
    private int knockMode = -1;
    private boolean knockPending = false;
    private String knockType = "knock";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.setFlag(true);
        callbackManager = LoginCallbackManager.Factory.create();
        // setContentView must come before bindViews, because every findViewById there reads this
        // layout.
        setContentView(R.layout.homescreen);

        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        clickAnim = AnimationUtils.loadAnimation(this, R.anim.click_anim);

        progressLoader = new LoaderDialog(HomeScreen.this);
        messageLoader = new LoaderDialog(HomeScreen.this);
        idleLoader = new LoaderDialog(HomeScreen.this);
        soundPlayer = SoundManager.getInstance();

        //INIT CALL STATE LISTENER

        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                String val = "_SOUND_MGR : ";
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    val += "CALL_STATE_RINGING";
                    GameConfig.log(val);
                    MusicPlayer.pauseMusic();
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    val += "CALL_STATE_IDLE " + isAppInForeground();
                    GameConfig.log(val);
                    if (PreferenceManager.getMusic() && isAppInForeground()) {
                        MusicPlayer.playMusic(HomeScreen.this);
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    val += "CALL_STATE_OFFHOOK";
                    GameConfig.log(val);
                    MusicPlayer.pauseMusic();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Registered here and removed in onDestroy with LISTEN_NONE; a null service skips
        // registration.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // initialize
        try {
            // Ad setup is wrapped in a try block, so any exception it throws is printed and
            // onCreate carries on.
            AdManager.setUserId(PreferenceManager.getId());
            AdManager.init(this, "YOUR_APP_KEY", AdManager.AdUnit.REWARDED_VIDEO);
            AdManager.setRewardedVideoListener(rewardedListener); //setting listener

            AdIntegrationHelper.validateIntegration(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // bindViews must come first, because every later step reads the view fields. initHandler
        // then creates the static handler, and startIdleTimer begins pinging five seconds later.
        bindViews();
        initHandler();
        startIdleTimer();
        // The static rejoinOnStart flag chooses the start path. When set, the rejoin loader opens
        // and the recent table is requested. Otherwise, a first-time value of 0 shows the wait
        // loader and sends the WW and DBINFO events.
        if (GameConfig.rejoinOnStart) {
            rejoinPending = true;
            showMessageLoader(getResources().getString(R.string.Rejointable));
            GameMessages.sendRecentTable();
        } else {
            rejoinPending = false;
            if (PreferenceManager.getFirstTime() == 0) {
                showLoader(getResources().getString(R.string.PLEASEWAIT));
                GameMessages.sendEvent("WW");
                GameMessages.sendEvent("DBINFO");
            }
        }
        // A first-time value of 1 opens the tutorial prompt, and either answer there leads on to
        // the referral code dialog.
        if (PreferenceManager.getFirstTime() == 1) {
            showTutorialDialog();
        }
        // The bonus is zeroed after its dialog is shown, so recreating the activity does not show
        // it again.
        if (settings.inviteBonus > 0) {
            showCommonDialog(122, "CONGRATULATIONS", "CONGRATULATIONS!! YOU HAVE RECEIVED " + PreferenceManager.formatCompact(settings.inviteBonus) + " CHIPS AS A INVITE BONUS");
            settings.inviteBonus = 0;
        }
        // A positive start delay from the shared config starts the maintenance countdown at once.
        if (settings.maintenanceStartAfter > 0) {
            maintenanceSeconds = settings.maintenanceStartAfter;
            startMaintenanceCountdown();
        }
        // Bet values already cached in GameConfig are parsed here. An empty cache asks the server
        // instead, and the list is built when message 3002 arrives.
        if (GameConfig.betValuesData.length() > 0) {
            // Each entry in the data array must have _id, bv and name. Any parse failure is
            // printed and leaves betAdapter null, so a later message 3002 will still build the
            // list.
            try {
                betList.clear();
                JSONArray betArray = new JSONObject(GameConfig.betValuesData).getJSONArray("data");
                for (int i = 0; i < betArray.length(); i++) {
                    betList.add(new BetValue(betArray.getJSONObject(i).getString("_id"), betArray.getJSONObject(i).getLong("bv"), betArray.getJSONObject(i).getString("name")));
                }
                betAdapter = new BetAdapter(betList);
                RecyclerView.LayoutManager layoutManager = new CustomLinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
                betRecyclerView.setLayoutManager(layoutManager);
                betRecyclerView.setItemAnimator(new DefaultItemAnimator());
                betRecyclerView.setAdapter(betAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no cached bet values, the list is requested, and message 3002 builds the
            // adapter when the reply arrives.
            GameMessages.sendBetValueList();
        }

        // The MB event is sent on every creation, whichever start path was taken above.
        GameMessages.sendEvent("MB");

        // Listeners, text styles and sizes are applied only after bindViews has filled every
        // field. refreshProfile then fills in the stored player data.
        setClickListeners();
        applyTextStyles();
        sizeViews();
        animateDashboardBg();
        refreshProfile();
    }

    @Override
    protected void onDestroy() {
        // Stops the ping and inactivity timers kept in GameConfig, since they belong to this
        // screen. Clearing each background below drops the references to its drawable.
        super.onDestroy();
        // Clearing the static handler first makes the null checks in animateCollect and the 1008
        // branch skip any new posts. Everything after that is inside one try block, so a failure
        // partway through skips the remaining cleanup steps.
        handler = null;
        try {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            if (challengeDialog != null && challengeDialog.isShowing()) {
                challengeDialog.dismiss();
            }
            if (commonDialog != null && commonDialog.isShowing()) {
                commonDialog.dismiss();
            }
            if (tutorialDialog != null && tutorialDialog.isShowing()) {
                tutorialDialog.dismiss();
            }
            if (referCodeDialog != null && referCodeDialog.isShowing()) {
                referCodeDialog.dismiss();
            }
            // These two timers live in static GameConfig fields, so they are cancelled and nulled
            // here rather than left running for another screen.
            if (GameConfig.pingTimer != null) {
                GameConfig.pingTimer.cancel();
                GameConfig.pingTimer = null;
            }

            if (GameConfig.inactivityTimer != null) {
                GameConfig.inactivityTimer.cancel();
                GameConfig.inactivityTimer = null;
            }
            TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephony != null) {
                telephony.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }
            // Each of the three screen timers is cancelled if it exists; a null timer is skipped.
            for (Timer timer : new Timer[]{chipsTimer, challengeTimer, maintenanceTimer}) {
                if (timer != null) {
                    timer.cancel();
                }
            }
            if (progressLoader != null) {
                progressLoader.dismiss();
                progressLoader = null;
            }
            // Setting resource 0 removes each background drawable from its view.
            headerBg.setBackgroundResource(0);
            buyChipsBtn.setBackgroundResource(0);
            chipsBtn.setBackgroundResource(0);
            avatarRing.setBackgroundResource(0);
            starProgressBg.setBackgroundResource(0);
            bottomBg.setBackgroundResource(0);
            videoButton.setBackgroundResource(0);
            leaderboardBtn.setBackgroundResource(0);
            chipsCollect.setBackgroundResource(0);
            chipsCollectImage1.setBackgroundResource(0);
            chipsCollectImage2.setBackgroundResource(0);
            magicBoxProgress.setBackgroundResource(0);
            socialBtn.setBackgroundResource(0);
            settingBtn.setBackgroundResource(0);
            knockSelectBg.setBackgroundResource(0);
            inviteBtn.setBackgroundResource(0);
            dashboardBg.setBackgroundResource(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // The shimmer is stopped before super.onPause, and then the ad SDK is told about the
        // pause.
        shimmerContainer.stopShimmerAnimation();
        super.onPause();
        AdManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onResume(this);
        // The static handler is passed to the shared config on every resume. SocketManager is then
        // resumed for this activity, and the profile views are refreshed.
        settings.setHandler(handler);
        SocketManager.resumeConnection(HomeScreen.this);
        refreshProfile();

        shimmerContainer.startShimmerAnimation();

        // Each one-shot flag is reset as soon as it is acted on, so the screen or dialog appears
        // once per set.
        if (settings.showLevelUp) {
            startActivity(new Intent(HomeScreen.this, GameLevelUp.class));
            settings.showLevelUp = false;
        }

        if (settings.showIdleWarning) {
            settings.showIdleWarning = false;
            showCommonDialog(0, "SORRY...", "SYSTEM WILL THROW YOU OUT FROM TABLE IF YOU WILL NOT TAKE ACTION " + settings.missedTurnLimit + " TIMES IN A ROW.");
        }

        if (settings.showOutOfChips) {
            settings.showOutOfChips = false;
            showCommonDialog(1111, "OUT OF CHIPS", "YOU DON'T HAVE ENOUGH CHIPS TO PLAY AT THIS TABLE! BUY NOW FROM THE STORE.");
        }

        if (settings.showRateUs) {
            settings.showRateUs = false;
            showRateDialog();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Inside the one-second window the event is not consumed, so the rest of the gesture is
        // ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Plays the press animation and records the view's bounds in parent coordinates
                // for the release test.
                settings.playPressAnimation(this, v);
                tapBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                break;
            case MotionEvent.ACTION_UP:
                lastClickTime = SystemClock.elapsedRealtime();
                settings.playReleaseAnimation(this, v);
                // only act when the finger is released inside the touched view
                if (tapBounds != null && tapBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    if (v == settingBtn) {
                        if (soundPlayer != null) {
                            soundPlayer.playButtonClickSound();
                        }
                        startActivity(new Intent(HomeScreen.this, GameSetting.class));
                        HomeScreen.this.overridePendingTransition(R.anim.screen_anim_open, 0);
                    } else if (v == videoButton) { //videoplayer
                        if (soundPlayer != null) {
                            soundPlayer.playButtonClickSound();
                        }

                        // When a video is available, the music pauses and videoAdShowing is set,
                        // and the listener callbacks undo both; otherwise the player sees a
                        // not-loaded notice.
                        if (AdManager.isRewardedVideoAvailable()) {
                            AdManager.showRewardedVideo();
                            MusicPlayer.pauseMusic();
                            settings.videoAdShowing = true;
                        } else {
                            showCommonDialog(0, "VIDEO REWARDS", "VIDEO HAS NOT LOADED YET. TRY AGAIN AFTER SOME TIME.");
                        }
                    } else if (v == socialBtn || v == inviteBtn) {
                        if (soundPlayer != null) {
                            soundPlayer.playButtonClickSound();
                        }
                        // Opening the social screen hides the count badge.
                        socialCount.setVisibility(View.GONE);
                        startActivity(new Intent(HomeScreen.this, SocialHub.class));
                        HomeScreen.this.overridePendingTransition(R.anim.screen_anim_open, 0);
                    } else if (v == leaderboardBtn) {
                        if (soundPlayer != null) {
                            soundPlayer.playButtonClickSound();
                        }
                        // The wait loader stays up until a handler branch such as 3008 dismisses
                        // it.
                        showLoader(getResources().getString(R.string.PLEASEWAIT));
                        GameMessages.sendEvent("LB");
                    } else if (v == buyChipsBtn) {
                        if (soundPlayer != null) {
                            soundPlayer.playButtonClickSound();
                        }
                        showLoader(getResources().getString(R.string.PLEASEWAIT));
                        GameMessages.sendPurchaseCheck();
                    } else if (v == clickMagicBtn) {
                        // The magic box tap does something only when collectable is true. The flag
                        // is cleared before CMB is sent, so a second tap cannot send it again
                        // before the reply.
                        if (collectable) {
                            if (soundPlayer != null) {
                                soundPlayer.playButtonClickSound();
                            }
                            showLoader(getResources().getString(R.string.PLEASEWAIT));
                            collectable = false;
                            GameMessages.sendEvent("CMB");
                        }
                    } else if (v == avatarRing) {
                        if (soundPlayer != null) {
                            soundPlayer.playButtonClickSound();
                        }
                        showLoader(getResources().getString(R.string.PLEASEWAIT));
                        GameMessages.sendEvent("UI");
                    }
                }
                break;
        }
        // Returning true for every event lets this view receive the ACTION_UP that follows its
        // ACTION_DOWN.
        return true;
    }

    /**
     * An inner class, so each row can read knockPending, knockType, lastClickTime, clickAnim and
     * the scale helpers of the activity.
     */
    public class BetAdapter extends RecyclerView.Adapter<BetAdapter.BetViewHolder> {

        private List<BetValue> betList;

        BetAdapter(List<BetValue> betList) {
            this.betList = betList;
        }

        public void bindRow(final BetViewHolder holder, final int position) {
            // While a tab change is pending, each bound row squeezes its width to 0 and back,
            // taking 250 ms each way for 500 ms in total. Binding the last position clears the
            // flag, so rows bound after that do not flip.
            if (knockPending) {
                if (position == betList.size() - 1) {
                    knockPending = false;
                }
                Animation animShow = new ScaleAnimation(1, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animShow.setDuration(250);
                animShow.setRepeatCount(1);
                animShow.setFillAfter(false);
                animShow.setRepeatMode(Animation.REVERSE);
                holder.rowLayout.startAnimation(animShow);
            }
            final BetValue list = betList.get(position);
            holder.cityName.setSelected(true);
            holder.cityName.setText(list.getName());
            // The bet amount is shown in the compact chip format; the row name is marked selected
            // so a long name can scroll as a marquee.
            holder.betValue.setText(PreferenceManager.formatCompact(list.getAmount()));

            GameConfig.log("<<<<<<< betValueList " + betList.size() + " " + position);

            // The last card is 223 wide, and the others are 240 wide, leaving a 17 gap after each.
            // The width is set on every bind because holders are reused, so a holder that was last
            // in the list must get 240 back when it is reused.
            if ((betList.size()) - 1 == position) {
                ((RecyclerView.LayoutParams) holder.rowLayout.getLayoutParams()).width = scaleHeight(223);
            } else {
                ((RecyclerView.LayoutParams) holder.rowLayout.getLayoutParams()).width = scaleHeight(240);
            }
            // A new listener is attached on each bind, capturing this position's bet value. Its
            // two-second debounce is longer than the one-second window used elsewhere.
            holder.rowLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    holder.rowLayout.startAnimation(clickAnim);
                    if (soundPlayer != null) {
                        soundPlayer.playButtonClickSound();
                    }
                    showLoader(getResources().getString(R.string.PLEASEWAIT));
                    // Sends the knock type chosen at the moment of the tap along with the bet
                    // amount, then waits under the loader for the reply.
                    GameMessages.sendPlay(knockType, list.getAmount());
                }
            });
        }

        @Override
        public BetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }

        public BetViewHolder inflateRow(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.betvalue_list_row, parent, false);
            return new BetViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BetViewHolder holder, int position) {
            bindRow(holder, position);
        }

        @Override
        public int getItemCount() {
            return betList.size();
        }

        public class BetViewHolder extends RecyclerView.ViewHolder {
            public TextView cityName;
            public TextView betValue;
            public ImageView betButton;
            public ImageView chipsIcon;
            public ConstraintLayout rowLayout;

            BetViewHolder(View view) {
                super(view);
                // Text sizes and card sizes are set once when the holder is created, and bindRow
                // only changes the row width afterwards.
                cityName = (TextView) view.findViewById(R.id.cityname);
                betValue = (TextView) view.findViewById(R.id.betvalue);
                betButton = (ImageView) view.findViewById(R.id.dashboard_btn_bet);
                chipsIcon = (ImageView) view.findViewById(R.id.chips);
                rowLayout = (ConstraintLayout) view.findViewById(R.id.main);

                ConstraintLayout.LayoutParams params;
                cityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
                betValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
                cityName.setTypeface(settings.typeface);
                betValue.setTypeface(settings.typeface);

                params = (ConstraintLayout.LayoutParams) this.betButton.getLayoutParams();
                params.width = scaleHeight(223);
                params.height = scaleHeight(223) * 323 / 223;

                params = (ConstraintLayout.LayoutParams) cityName.getLayoutParams();
                params.width = scaleHeight(140);

                params = (ConstraintLayout.LayoutParams) chipsIcon.getLayoutParams();
                params.width = scaleHeight(36);
                params.height = scaleHeight(36);

                params = (ConstraintLayout.LayoutParams) betValue.getLayoutParams();
                params.leftMargin = scaleHeight(223) * 5 / 223;

                ((RecyclerView.LayoutParams) rowLayout.getLayoutParams()).width = scaleHeight(240);
            }
        }
    }

    /**
     * code chooses the single button's label and action. 1111 shows the buy label and its tap
     * starts a purchase check; 122 shows OK GREAT!; any other value shows the plain OK text.
     * Message 1027 passes codes straight from the server.
     */
    private void showCommonDialog(final int code, String head, String body) {
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
            commonDialog = null;
        }
        commonDialog = new Dialog(this, R.style.Theme_Transparent);
        commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commonDialog.setContentView(R.layout.comman_dailog);
        commonDialog.setCancelable(false);
        if (commonDialog.getWindow() != null) {
            commonDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView comm_popup_bg = (ImageView) commonDialog.findViewById(R.id.comm_popup_bg);
        ImageView bg_title = (ImageView) commonDialog.findViewById(R.id.bg_title);
        TextView title = (TextView) commonDialog.findViewById(R.id.alert_title);
        TextView msg = (TextView) commonDialog.findViewById(R.id.alert_msg);
        CountAnimationTextView yesBtn = (CountAnimationTextView) commonDialog.findViewById(R.id.yes_btn);
        CountAnimationTextView noBtn = (CountAnimationTextView) commonDialog.findViewById(R.id.no_btn);

        title.setTypeface(settings.typeface);
        msg.setTypeface(settings.typeface);
        yesBtn.setTypeface(settings.typeface);
        noBtn.setTypeface(settings.typeface);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(34));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
        yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        noBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        styleButton(yesBtn, R.color.black, 0.5f);
        styleButton(noBtn, R.color.black, 0.5f);

        title.setText(head);
        msg.setText(body);
        if (code == 1111) {
            yesBtn.setText(getResources().getString(R.string.BUYNOW));
            noBtn.setText(getResources().getString(R.string.CANCEL));
        }
        // This line sets the final yes label, and the next line hides the no button for every
        // code, so the dialog always has one button.
        yesBtn.setText(code == 1111 ? getResources().getString(R.string.BUYNOW) : code == 122 ? "OK GREAT!" : getResources().getString(R.string.profile_ok));
        noBtn.setVisibility(View.GONE);

        ConstraintLayout.LayoutParams txtParams;
        txtParams = (ConstraintLayout.LayoutParams) comm_popup_bg.getLayoutParams();
        txtParams.width = scaleWidth(612);
        txtParams.height = scaleWidth(612) * 379 / 612;

        txtParams = (ConstraintLayout.LayoutParams) bg_title.getLayoutParams();
        txtParams.width = scaleWidth(490);
        txtParams.height = scaleWidth(490) * 120 / 490;

        txtParams = (ConstraintLayout.LayoutParams) msg.getLayoutParams();
        txtParams.width = scaleWidth(540);

        txtParams = (ConstraintLayout.LayoutParams) yesBtn.getLayoutParams();
        txtParams.width = scaleWidth(172);
        txtParams.height = scaleWidth(172) * 61 / 172;

        txtParams = (ConstraintLayout.LayoutParams) noBtn.getLayoutParams();
        txtParams.width = scaleWidth(172);
        txtParams.height = scaleWidth(172) * 61 / 172;
        txtParams.leftMargin = scaleWidth(40);

        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundPlayer != null) {
                    soundPlayer.playButtonClickSound();
                }
                commonDialog.dismiss();
                // Only code 1111 does more than close the dialog: it opens the loader and sends a
                // purchase check.
                if (code == 1111) {
                    showLoader(getResources().getString(R.string.PLEASEWAIT));
                    GameMessages.sendPurchaseCheck();
                }
            }
        });

        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundPlayer != null) {
                    soundPlayer.playButtonClickSound();
                }
                commonDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            if (commonDialog.getWindow() != null) {
                commonDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            commonDialog.show();
            commonDialog.getWindow().getDecorView().setSystemUiVisibility(HomeScreen.this.getWindow().getDecorView().getSystemUiVisibility());
            commonDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Shows the added amount and slides it up from scaleDp(40) below its place over one second.
     * The animation is attached with setAnimation, so it starts when the view is next drawn.
     */
    private void showChipsAddedAnimation(final long amount) {
        addChipsText.setVisibility(View.VISIBLE);
        addChipsText.setText("+ " + PreferenceManager.formatCompact(amount));
        TranslateAnimation anim = new TranslateAnimation(0, 0, scaleDp(40), 0);
        anim.setDuration(1000);

        addChipsText.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addChipsText.setText("");
                addChipsText.setVisibility(View.GONE);
                // When the slide ends, the label hides and the balance counts up from balance
                // minus the added amount to the stored balance.
                animateChipsCount(amount, (int) PreferenceManager.getChips());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void animateChipsCount(final long amout, int amount) {
        // If the compact balance contains a decimal point, it is shown directly. Otherwise the
        // count runs for 800 ms with comma grouping; for example, a stored balance of 5000 with
        // 1000 added counts from 4000 to 5000, and onEnd restores the compact text.
        if (PreferenceManager.formatCompact(PreferenceManager.getChips()).contains(".")) {
            chipsText.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
        } else {
            chipsText.setDecimalFormat(new DecimalFormat("###,###,###"))
                    .setDuration(800)
                    .animateBetween((int) (amount - amout), amount);

            chipsText.setListener(new CountAnimationTextView.CountListener() {
                @Override
                public void onStart(Object o) {
                }

                @Override
                public void onEnd(Object o) {
                    chipsText.clearDecimalFormat();
                    chipsText.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
                }
            });
        }
    }

    private void styleButton(CountAnimationTextView btn, int color, float size) {
        // Clears both shadow layers and draws an outline of the given width and color.
        btn.clearOuterShadows();
        btn.clearInnerShadows();
        btn.setStroke(size, color);
    }

    private void showChallengeDialog(String aifp) {
        // Any earlier invitation timer and dialog are dropped first, so only one invitation is
        // live at a time.
        if (challengeTimer != null) {
            challengeTimer.cancel();
            challengeTimer = null;
        }
        if (challengeDialog != null && challengeDialog.isShowing()) {
            challengeDialog.dismiss();
            challengeDialog = null;
        }
        challengeDialog = new Dialog(this, R.style.Theme_Transparent);
        challengeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        challengeDialog.setContentView(R.layout.challenge);
        challengeDialog.setCancelable(false);
        if (challengeDialog.getWindow() != null) {
            challengeDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView comm_popup_bg = (ImageView) challengeDialog.findViewById(R.id.challenge_popup);
        ImageView bg_title = (ImageView) challengeDialog.findViewById(R.id.challenge_title);
        ImageView profile_bg = (ImageView) challengeDialog.findViewById(R.id.profile_bg);
        ImageView user_profile = (ImageView) challengeDialog.findViewById(R.id.user_profile);

        TextView txt_username = (TextView) challengeDialog.findViewById(R.id.txt_username);
        TextView txt_invite = (TextView) challengeDialog.findViewById(R.id.txt_invite);
        ImageView challenge_line = (ImageView) challengeDialog.findViewById(R.id.challenge_line);

        CountAnimationTextView txt_betamount = (CountAnimationTextView) challengeDialog.findViewById(R.id.txt_betamount);
        ImageView challenge_bg_bet_amount = (ImageView) challengeDialog.findViewById(R.id.challenge_bg_bet_amount);
        ImageView icn_chip = (ImageView) challengeDialog.findViewById(R.id.icn_chip);
        TextView bet_amount = (TextView) challengeDialog.findViewById(R.id.bet_amount);
        ImageView challenge_line_bottom = (ImageView) challengeDialog.findViewById(R.id.challenge_line_bottom);

        CountAnimationTextView accept_btn = (CountAnimationTextView) challengeDialog.findViewById(R.id.accept_btn);
        CountAnimationTextView reject_btn = (CountAnimationTextView) challengeDialog.findViewById(R.id.reject_btn);

        txt_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
        txt_invite.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        txt_betamount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
        bet_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
        accept_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        reject_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        txt_username.setTypeface(settings.typeface);
        txt_invite.setTypeface(settings.typeface);
        txt_betamount.setTypeface(settings.typeface);
        bet_amount.setTypeface(settings.typeface);
        accept_btn.setTypeface(settings.typeface);
        reject_btn.setTypeface(settings.typeface);
        styleButton(txt_betamount, R.color.black, 0.5f);
        styleButton(accept_btn, R.color.black, 0.5f);
        styleButton(reject_btn, R.color.black, 0.5f);

        ConstraintLayout.LayoutParams txtParams;
        txtParams = (ConstraintLayout.LayoutParams) comm_popup_bg.getLayoutParams();
        txtParams.width = scaleHeight(720);
        txtParams.height = scaleHeight(720) * 510 / 720;

        txtParams = (ConstraintLayout.LayoutParams) bg_title.getLayoutParams();
        txtParams.width = scaleHeight(605);
        txtParams.height = scaleHeight(605) * 174 / 605;

        txtParams = (ConstraintLayout.LayoutParams) profile_bg.getLayoutParams();
        txtParams.width = scaleHeight(185);
        txtParams.height = scaleHeight(185) * 185 / 185;

        txtParams = (ConstraintLayout.LayoutParams) user_profile.getLayoutParams();
        txtParams.width = scaleHeight(160);
        txtParams.height = scaleHeight(160) * 160 / 160;
        txtParams.topMargin = scaleDp(4);

        txtParams = (ConstraintLayout.LayoutParams) challenge_line.getLayoutParams();
        txtParams.width = scaleHeight(472);
        txtParams.height = scaleHeight(472) * 4 / 472;

        txtParams = (ConstraintLayout.LayoutParams) challenge_bg_bet_amount.getLayoutParams();
        txtParams.width = scaleHeight(501);
        txtParams.height = scaleHeight(501) * 81 / 501;

        txtParams = (ConstraintLayout.LayoutParams) icn_chip.getLayoutParams();
        txtParams.width = scaleHeight(37);
        txtParams.height = scaleHeight(37) * 37 / 37;

        txtParams = (ConstraintLayout.LayoutParams) challenge_line_bottom.getLayoutParams();
        txtParams.width = scaleHeight(685);
        txtParams.height = scaleHeight(685) * 111 / 685;

        txtParams = (ConstraintLayout.LayoutParams) accept_btn.getLayoutParams();
        txtParams.width = scaleHeight(204);
        txtParams.height = scaleHeight(204) * 68 / 204;

        txtParams = (ConstraintLayout.LayoutParams) reject_btn.getLayoutParams();
        txtParams.width = scaleHeight(204);
        txtParams.height = scaleHeight(204) * 68 / 204;
        txtParams.leftMargin = scaleHeight(40);

        try {
            // The payload's data object must hold mode, un, bv, pp and tblid. If parsing fails,
            // the buttons get no listeners, but the dialog is still shown and the timer still
            // closes it.
            final JSONObject aifpJson = new JSONObject(aifp).getJSONObject("data");
            txt_invite.setText("INVITED IN " + aifpJson.getString("mode") + " MODE...");
            txt_username.setText(PreferenceManager.firstWord(aifpJson.getString("un")));
            bet_amount.setText(PreferenceManager.formatCompact(aifpJson.getLong("bv")));
            // The avatar shows the default picture while loading or on error, and is cropped to a
            // circle.
            Glide.with(this).load(PreferenceManager.toAbsoluteUrl(aifpJson.getString("pp")))
                    .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                    .apply(RequestOptions.errorOf(R.drawable.default_profile))
                    .apply(RequestOptions.circleCropTransform()).into(user_profile);
            accept_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (soundPlayer != null) {
                        soundPlayer.playButtonClickSound();
                    }
                    try {
                        // The click sound plays before the debounce test, so a blocked tap still
                        // makes a sound. An accepted tap sends the mode, bet value and table id,
                        // then stops the countdown.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        challengeDialog.dismiss();
                        showLoader(getResources().getString(R.string.PLEASEWAIT));
                        GameMessages.sendAifp(aifpJson.getString("mode"), aifpJson.getLong("bv"), aifpJson.getString("tblid"));
                        if (challengeTimer != null) {
                            challengeTimer.cancel();
                            challengeTimer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            reject_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (soundPlayer != null) {
                        soundPlayer.playButtonClickSound();
                    }
                    challengeDialog.dismiss();
                    if (challengeTimer != null) {
                        challengeTimer.cancel();
                        challengeTimer = null;
                    }
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        // Shown only when the activity is not finishing and the new dialog is not already up.
        if (!isFinishing() && challengeDialog != null && !challengeDialog.isShowing()) {
            if (challengeDialog.getWindow() != null) {
                challengeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            challengeDialog.show();
            challengeDialog.getWindow().getDecorView().setSystemUiVisibility(HomeScreen.this.getWindow().getDecorView().getSystemUiVisibility());
            challengeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        if (challengeTimer != null) {
            challengeTimer.cancel();
            challengeTimer = null;
        }
        // the invitation closes itself after about ten seconds
        challengeTimer = new Timer();
        // The first tick runs at once, so challengeRemaining reaches 9 at 0 s, 0 at 10 s and -1 at
        // 11 s, and the dialog closes on that tick.
        challengeSeconds = 10;
        challengeRemaining = 10;
        challengeTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The count is decremented on the timer thread and read on the UI thread inside
                // the posted runnable.
                challengeRemaining--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (challengeRemaining < 0) {
                            try {
                                if (challengeDialog != null && challengeDialog.isShowing()) {
                                    challengeDialog.dismiss();
                                    challengeDialog = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (challengeTimer != null) {
                                challengeTimer.cancel();
                                challengeTimer = null;
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private boolean isAppInForeground() {
        // Above API 21, it looks for a running process marked IMPORTANCE_FOREGROUND whose package
        // list includes this package. On older versions, it compares the top activity of the most
        // recent task. Any exception, including an empty task list, returns false.
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
            List<ActivityManager.RunningTaskInfo> appTask = null;

            if (Build.VERSION.SDK_INT > 21) {
                if (activityManager != null) {
                    appProcesses = activityManager.getRunningAppProcesses();
                }
                if (appProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String activeProcess : appProcess.pkgList) {
                                if (activeProcess.equals(getPackageName())) {
                                    return true;   //   in foreground
                                }
                            }
                        }
                    }
                }
            } else {
                if (activityManager != null) {
                    appTask = activityManager.getRunningTasks(1);
                }
                ComponentName componentInfo = null;
                if (appTask != null) {
                    componentInfo = appTask.get(0).topActivity;
                }
                if (componentInfo != null && componentInfo.getPackageName().equals(getPackageName())) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private void showTutorialDialog() {
        if (tutorialDialog != null && tutorialDialog.isShowing()) {
            tutorialDialog.dismiss();
            tutorialDialog = null;
        }
        // Both answers lead to the referral code dialog; the yes answer opens the rules screen
        // first.
        tutorialDialog = new Dialog(this, R.style.Theme_Transparent);
        tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutorialDialog.setContentView(R.layout.comman_dailog);
        tutorialDialog.setCancelable(false);
        if (tutorialDialog.getWindow() != null) {
            tutorialDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView comm_popup_bg = (ImageView) tutorialDialog.findViewById(R.id.comm_popup_bg);
        ImageView bg_title = (ImageView) tutorialDialog.findViewById(R.id.bg_title);
        TextView title = (TextView) tutorialDialog.findViewById(R.id.alert_title);
        TextView msg = (TextView) tutorialDialog.findViewById(R.id.alert_msg);
        CountAnimationTextView yesBtn = (CountAnimationTextView) tutorialDialog.findViewById(R.id.yes_btn);
        CountAnimationTextView noBtn = (CountAnimationTextView) tutorialDialog.findViewById(R.id.no_btn);

        title.setTypeface(settings.typeface);
        msg.setTypeface(settings.typeface);
        yesBtn.setTypeface(settings.typeface);
        noBtn.setTypeface(settings.typeface);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(34));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
        yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        noBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        styleButton(yesBtn, R.color.black, 0.5f);
        styleButton(noBtn, R.color.black, 0.5f);

        title.setText("TUTORIAL");
        msg.setText("DO YOU KNOW HOW TO PLAY THIS GAME?");
        yesBtn.setText("YES! I'M PRO");
        noBtn.setText("NO. I'M APPRENTICE.");

        ConstraintLayout.LayoutParams txtParams;
        txtParams = (ConstraintLayout.LayoutParams) comm_popup_bg.getLayoutParams();
        txtParams.width = scaleWidth(612);
        txtParams.height = scaleWidth(612) * 379 / 612;

        txtParams = (ConstraintLayout.LayoutParams) bg_title.getLayoutParams();
        txtParams.width = scaleWidth(490);
        txtParams.height = scaleWidth(490) * 120 / 490;

        txtParams = (ConstraintLayout.LayoutParams) msg.getLayoutParams();
        txtParams.width = scaleWidth(540);

        txtParams = (ConstraintLayout.LayoutParams) yesBtn.getLayoutParams();
        txtParams.width = scaleWidth(190);
        txtParams.height = scaleWidth(190) * 61 / 190;

        txtParams = (ConstraintLayout.LayoutParams) noBtn.getLayoutParams();
        txtParams.width = scaleWidth(210);
        txtParams.height = scaleWidth(210) * 61 / 210;
        txtParams.leftMargin = scaleWidth(40);

        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundPlayer != null) {
                    soundPlayer.playButtonClickSound();
                }
                tutorialDialog.dismiss();
                startActivity(new Intent(HomeScreen.this, GameRules.class));
                showReferCodeDialog();
            }
        });

        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundPlayer != null) {
                    soundPlayer.playButtonClickSound();
                }
                tutorialDialog.dismiss();
                showReferCodeDialog();
            }
        });

        if (!isFinishing()) {
            if (tutorialDialog.getWindow() != null) {
                tutorialDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            tutorialDialog.show();
            tutorialDialog.getWindow().getDecorView().setSystemUiVisibility(HomeScreen.this.getWindow().getDecorView().getSystemUiVisibility());
            tutorialDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void refreshProfile() {
        // Called from onCreate and from every onResume, so values changed on other screens appear
        // when the player returns.
        chipsText.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
        usernameText.setText(PreferenceManager.firstWord(PreferenceManager.getUserName()));
        levelText.setText("LV. " + PreferenceManager.getLevel());
        levelSeekBar.setProgress(PreferenceManager.getLevelProgress());
        // Progress above 100 is shown as 99%; for example, 150 gives "99%", while exactly 100
        // gives "100%".
        percentText.setText(PreferenceManager.getLevelProgress() > 100 ? "99%" : PreferenceManager.getLevelProgress() + "%");
        Glide.with(this).load(PreferenceManager.toAbsoluteUrl(PreferenceManager.getUserPicture())).apply(RequestOptions.circleCropTransform()).into(profilePic);
    }

    private void updateMagicBox(String mb) {
        try {
            JSONObject magicBoxData = new JSONObject(mb).getJSONObject("data");
            // A negative remain_time is ignored, keeping the previous remainTime. total_time,
            // reward and collect are read on every call.
            if (magicBoxData.getLong("remain_time") >= 0) {
                remainTime = magicBoxData.getLong("remain_time");
            }
            totalTime = magicBoxData.getLong("total_time");
            reward = magicBoxData.getLong("reward");

            if (magicBoxData.getInt("collect") == 0) {
                // Hours exclude whole days. For 3725 seconds, the parts are 1 hour, 62 - 60 = 2
                // minutes and 3725 - 3720 = 5 seconds, giving 01:02:05. For 90000 seconds, days is
                // 1 and hours is 25 - 24 = 1, so the text reads 01:00:00 and the day is not shown.
                int days = (int) TimeUnit.SECONDS.toDays(remainTime);
                long hours = TimeUnit.SECONDS.toHours(remainTime) - (days * 24);
                long minute = TimeUnit.SECONDS.toMinutes(remainTime) - (TimeUnit.SECONDS.toHours(remainTime) * 60);
                long second = TimeUnit.SECONDS.toSeconds(remainTime) - (TimeUnit.SECONDS.toMinutes(remainTime) * 60);
                String msg = reward + " IN " + String.format("%02d:%02d:%02d", hours, minute, second);
                magicBoxText.setText(msg);
                // A box that is still counting is not collectable, and startMagicBoxTimer takes
                // over the countdown each second.
                collectable = false;
                magicBoxActive = true;
                chipsMagicIcon.setVisibility(View.VISIBLE);
                magicBoxTimerText.setVisibility(View.GONE);
                startMagicBoxTimer();
            } else {
                // When collect is not 0, the box is ready: the bar is full, the reward is shown,
                // and the pulse animation starts.
                magicBoxProgress.setProgress(100);
                magicBoxActive = false;
                collectable = true;
                chipsMagicIcon.setVisibility(View.VISIBLE);
                magicBoxTimerText.setVisibility(View.VISIBLE);
                magicBoxText.setText(PreferenceManager.formatCompact(magicBoxData.getLong("reward")));
                animateCollect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog stays open after a code is sent; message 3016 closes it when the server sets flg,
     * and shows an invalid-code toast otherwise.
     */
    private void showReferCodeDialog() {
        if (referCodeDialog != null && referCodeDialog.isShowing()) {
            referCodeDialog.dismiss();
            referCodeDialog = null;
        }
        referCodeDialog = new Dialog(this, R.style.Theme_Transparent);
        referCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        referCodeDialog.setContentView(R.layout.reffercode_dialog);
        referCodeDialog.setCancelable(false);
        if (referCodeDialog.getWindow() != null) {
            referCodeDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView comm_popup_bg = (ImageView) referCodeDialog.findViewById(R.id.comm_popup_bg);
        ImageView bg_title = (ImageView) referCodeDialog.findViewById(R.id.bg_title);
        TextView title = (TextView) referCodeDialog.findViewById(R.id.alert_title);
        TextView msg = (TextView) referCodeDialog.findViewById(R.id.alert_msg);
        final EditText inputField = (EditText) referCodeDialog.findViewById(R.id.alert_edittext);
        CountAnimationTextView yesBtn = (CountAnimationTextView) referCodeDialog.findViewById(R.id.yes_btn);
        CountAnimationTextView noBtn = (CountAnimationTextView) referCodeDialog.findViewById(R.id.no_btn);

        title.setTypeface(settings.typeface);
        msg.setTypeface(settings.typeface);
        yesBtn.setTypeface(settings.typeface);
        noBtn.setTypeface(settings.typeface);
        inputField.setTypeface(settings.typeface);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(34));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
        yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        noBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        styleButton(yesBtn, R.color.black, 0.5f);
        styleButton(noBtn, R.color.black, 0.5f);

        ConstraintLayout.LayoutParams txtParams;
        txtParams = (ConstraintLayout.LayoutParams) comm_popup_bg.getLayoutParams();
        txtParams.width = scaleWidth(612);
        txtParams.height = scaleWidth(612) * 379 / 612;

        txtParams = (ConstraintLayout.LayoutParams) bg_title.getLayoutParams();
        txtParams.width = scaleWidth(490);
        txtParams.height = scaleWidth(490) * 120 / 490;

        txtParams = (ConstraintLayout.LayoutParams) msg.getLayoutParams();
        txtParams.width = scaleWidth(540);
        txtParams.bottomMargin = scaleDp(10);

        txtParams = (ConstraintLayout.LayoutParams) inputField.getLayoutParams();
        txtParams.width = scaleWidth(400);
        txtParams.height = scaleWidth(400) * 80 / 400;
        txtParams.bottomMargin = scaleDp(10);

        txtParams = (ConstraintLayout.LayoutParams) yesBtn.getLayoutParams();
        txtParams.width = scaleWidth(172);
        txtParams.height = scaleWidth(172) * 61 / 172;

        txtParams = (ConstraintLayout.LayoutParams) noBtn.getLayoutParams();
        txtParams.width = scaleWidth(172);
        txtParams.height = scaleWidth(172) * 61 / 172;
        txtParams.leftMargin = scaleWidth(40);

        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundPlayer != null) {
                    soundPlayer.playButtonClickSound();
                }
                // Trims the code, collapses runs of spaces and lowercases it, so "  AB   CD "
                // becomes "ab cd". An empty result shows a toast and nothing is sent.
                String referCode = inputField.getText().toString().trim().replaceAll(" +", " ").toLowerCase();
                if (referCode.trim().length() != 0 && inputField.length() > 0) {
                    showLoader(getResources().getString(R.string.PLEASEWAIT));
                    GameMessages.sendReferral(referCode);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HomeScreen.this, "PLEASE ENTER YOUR CODE", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundPlayer != null) {
                    soundPlayer.playButtonClickSound();
                }
                referCodeDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            if (referCodeDialog.getWindow() != null) {
                referCodeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            referCodeDialog.show();
            referCodeDialog.getWindow().getDecorView().setSystemUiVisibility(HomeScreen.this.getWindow().getDecorView().getSystemUiVisibility());
            referCodeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void updateMagicBoxCountdown(String magicBoxData) {
        // Builds the same hours, minutes and seconds text as updateMagicBox from the current
        // remainTime, and resets collectable to false on every tick.
        int days = (int) TimeUnit.SECONDS.toDays(remainTime);
        long hours = TimeUnit.SECONDS.toHours(remainTime) - (days * 24);
        long minute = TimeUnit.SECONDS.toMinutes(remainTime) - (TimeUnit.SECONDS.toHours(remainTime) * 60);
        long second = TimeUnit.SECONDS.toSeconds(remainTime) - (TimeUnit.SECONDS.toMinutes(remainTime) * 60);
        chipsMagicIcon.setVisibility(View.VISIBLE);
        magicBoxTimerText.setVisibility(View.GONE);
        String msg = reward + " IN " + String.format("%02d:%02d:%02d", hours, minute, second);
        magicBoxText.setText(msg);
        collectable = false;
    }

    private void startMaintenanceCountdown() {
        // A running countdown is cancelled first, so a new start delay from message 3014 replaces
        // the old one instead of running alongside it.
        if (maintenanceTimer != null) {
            maintenanceTimer.cancel();
            maintenanceTimer = null;
        }
        maintenanceText.bringToFront();
        maintenanceText.setVisibility(View.VISIBLE);
        maintenanceText.setText("TONK PRO WILL GO IN MAINTENANCE\nAFTER 00:00:00");

        maintenanceTimer = new Timer();
        // The first tick runs at once and decrements before anything is displayed, so a start
        // value of 5 first shows 00:00:04. The decrement runs on the timer thread.
        maintenanceTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                maintenanceSeconds--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int days = (int) TimeUnit.SECONDS.toDays(maintenanceSeconds);
                        long hours = TimeUnit.SECONDS.toHours(maintenanceSeconds) - (days * 24);
                        long minute = TimeUnit.SECONDS.toMinutes(maintenanceSeconds) - (TimeUnit.SECONDS.toHours(maintenanceSeconds) * 60);
                        long second = TimeUnit.SECONDS.toSeconds(maintenanceSeconds) - (TimeUnit.SECONDS.toMinutes(maintenanceSeconds) * 60);
                        String time = String.format("%02d:%02d:%02d", hours, minute, second);
                        maintenanceText.setText("TONK PRO WILL GO IN MAINTENANCE\nAFTER " + time);

                        // forward the countdown to a running game screen
                        if (GamePlaying.uiHandler != null) {
                            // Each tick sends the formatted time as message 1022 to
                            // GamePlaying.uiHandler whenever that handler is not null.
                            Message m = new Message();
                            m.what = 1022;
                            m.obj = time;
                            GamePlaying.uiHandler.sendMessage(m);
                        }

                        // At zero or below, the timer stops and the final text is set, replacing
                        // the time written above on this same tick.
                        if (maintenanceSeconds <= 0) {
                            if (maintenanceTimer != null) {
                                maintenanceTimer.cancel();
                                maintenanceTimer = null;
                            }
                            maintenanceText.setText("TONK PRO GOES IN MAINTENANCE\nAFTER 00:00:00");
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void showLoader(String msg) {
        // A missing loader is skipped, and any exception from showing it is printed and ignored.
        try {
            if (progressLoader != null) {
                progressLoader.show(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showMessageLoader(String msg) {
        try {
            if (messageLoader != null) {
                messageLoader.show(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initHandler() {
        // Built on the main thread in onCreate, so every branch runs on the UI thread. msg.obj
        // carries a JSON string for most codes. The method always returns false.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1013) {
                    GameConfig.log("Loader close: 1");
                    dismissLoader();
                } else if (msg.what == 1005) {
                    GameConfig.log("Loader close: 2");
                    dismissLoader();

                    // 1005 also stops both shared timers kept in GameConfig.
                    if (GameConfig.pingTimer != null) {
                        GameConfig.pingTimer.cancel();
                        GameConfig.pingTimer = null;
                    }

                    if (GameConfig.inactivityTimer != null) {
                        GameConfig.inactivityTimer.cancel();
                        GameConfig.inactivityTimer = null;
                    }
                } else if (msg.what == 1017) {
                    dismissLoader();
                    GameConfig.log("Loader close: 3");
                } else if (msg.what == 1016) {
                    GameConfig.log("Loader close: 4");
                    dismissLoader();
                } else if (msg.what == 1018) {
                    // Restarts the inactivity count from zero; startInactivityTimer also cancels
                    // any timer still running.
                    if (GameConfig.inactivityTimer != null) {
                        GameConfig.inactivityTimer.cancel();
                        GameConfig.inactivityTimer = null;
                    }
                    inactivityCount = 0;
                    startInactivityTimer();
                } else if (msg.what == 1024) {
                    // A 1024 message resets the missed-ping count, which keeps the ping timer
                    // under its disconnect limit.
                    idleCount = 0;
                } else if (msg.what == 3001) {
                    // Stops both shared timers before closing the screen, so they do not keep
                    // running after this activity is gone.
                    if (GameConfig.pingTimer != null) {
                        GameConfig.pingTimer.cancel();
                        GameConfig.pingTimer = null;
                    }
                    if (GameConfig.inactivityTimer != null) {
                        GameConfig.inactivityTimer.cancel();
                        GameConfig.inactivityTimer = null;
                    }
                    finish();
                } else if (msg.what == 3002) {
                    try {
                        // The raw reply is cached in the static GameConfig.betValuesData, so the
                        // next onCreate can build the list without asking the server. The adapter
                        // is created only once; after that the same list is refilled and the
                        // adapter is notified.
                        GameConfig.betValuesData = msg.obj.toString();

                        betList.clear();

                        JSONArray betArray = new JSONObject(GameConfig.betValuesData).getJSONArray("data");
                        for (int i = 0; i < betArray.length(); i++) {
                            betList.add(new BetValue(betArray.getJSONObject(i).getString("_id"), betArray.getJSONObject(i).getLong("bv"), betArray.getJSONObject(i).getString("name")));
                        }
                        if (betAdapter == null) {
                            betAdapter = new BetAdapter(betList);
                            RecyclerView.LayoutManager layoutManager = new CustomLinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
                            betRecyclerView.setLayoutManager(layoutManager);
                            betRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            betRecyclerView.setAdapter(betAdapter);
                        } else {
                            betAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 3003) {
                    dismissLoader();
                    Intent intent = new Intent(HomeScreen.this, SuperStore.class);
                    intent.putExtra("data", msg.obj.toString());
                    startActivity(intent);
                    HomeScreen.this.overridePendingTransition(R.anim.screen_anim_open, 0);
                } else if (msg.what == 3004) {
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        // Only an err of false resets the bar and reloads the box. The alarm is
                        // rescheduled from the new remainTime.
                        if (!jsonData.getBoolean("err")) {
                            magicBoxProgress.setProgress(0);
                            updateMagicBox(msg.obj.toString());
                            scheduleLocalNotification();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1004) {
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        if (!jsonData.getBoolean("err")) {
                            JSONObject data = jsonData.getJSONObject("data");
                            // Only a reconnect that settings.checkReconnect marked as pending
                            // reacts here. The flag is cleared, so a repeated 1004 does nothing
                            // more. The server may also ask this branch to rejoin the last table.
                            if (settings.checkReconnect) {
                                dismissLoader();
                                settings.checkReconnect = false;
                                // 1005 stopped the ping and idle watch; logged in again, they run again.
                                startIdleTimer();
                                startInactivityTimer();
                                if (data.has("reconnect") && data.getBoolean("reconnect")) {
                                    showMessageLoader(getResources().getString(R.string.Rejointable));
                                    GameMessages.sendRecentTable();
                                }
                                chipsText.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 3005) {
                    // Handles the same payload as 3004 but also closes the wait loader first.
                    dismissLoader();
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        if (!jsonData.getBoolean("err")) {
                            magicBoxProgress.setProgress(0);
                            updateMagicBox(msg.obj.toString());
                            scheduleLocalNotification();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1008) {
                    // The wait loader closes at once, and the rejoin loader closes 500 ms later
                    // through a delayed post. The game screen opens only when err is false.
                    dismissLoader();
                    try {
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (messageLoader != null) {
                                                messageLoader.dismiss();
                                            }
                                        }
                                    });
                                }
                            }, 500);
                        }
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        if (!jsonData.getBoolean("err")) {
                            Intent intent = new Intent(getApplicationContext(), GamePlaying.class);
                            intent.putExtra("data", msg.obj.toString());
                            startActivity(intent);
                            HomeScreen.this.overridePendingTransition(R.anim.screen_anim_open, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1020) {
                    try {
                        GameConfig.log("<<<<<<<<<<<<< UB Dashbaord in " + msg.obj.toString());
                        JSONObject data = new JSONObject(msg.obj.toString()).getJSONObject("data");

                        // The count-up plays only for a positive add_balance while
                        // SocketManager.activity is this screen. Otherwise, for example with
                        // add_balance 0, the balance text is just refreshed.
                        if (data.has("add_balance") && data.getLong("add_balance") > 0 && SocketManager.activity instanceof HomeScreen) {
                            showChipsAddedAnimation(data.getLong("add_balance"));
                        } else {
                            chipsText.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (msg.what == 3008) {
                    dismissLoader();
                    try {
                        Intent intent = new Intent(HomeScreen.this, GameUsersLeaderboard.class);
                        intent.putExtra("data", msg.obj.toString());
                        startActivity(intent);
                        HomeScreen.this.overridePendingTransition(R.anim.screen_anim_open, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 3009) {
                    dismissLoader();
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        // The profile screen opens only when err is false, with the dashboard
                        // extra set to true.
                        if (!jsonData.getBoolean("err")) {
                            Intent intent = new Intent(HomeScreen.this, UserProfile.class);
                            intent.putExtra("data", msg.obj.toString());
                            intent.putExtra("dashboard", true);
                            startActivity(intent);
                            HomeScreen.this.overridePendingTransition(R.anim.screen_anim_open, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1015) {
                    // guest players are asked to log in with Facebook
                    if (PreferenceManager.getLoginType().equals("guest")) {
                        facebookLogin();
                    }
                } else if (msg.what == 3011) {
                    try {
                        JSONObject data = new JSONObject(msg.obj.toString());
                        if (!data.getBoolean("err")) {
                            // The new avatar path is saved first, so refreshProfile on a later
                            // resume shows it as well.
                            PreferenceManager.setUserPicture(data.getJSONObject("data").getString("avatar"));
                            Glide.with(HomeScreen.this).load(PreferenceManager.toAbsoluteUrl(PreferenceManager.getUserPicture()))
                                    .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                                    .apply(RequestOptions.errorOf(R.drawable.default_profile))
                                    .apply(RequestOptions.circleCropTransform()).into(profilePic);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 3012) {
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        if (!jsonData.getBoolean("err")) {
                            PreferenceManager.setUserName(jsonData.getJSONObject("data").getString("un"));
                            usernameText.setText(PreferenceManager.firstWord(PreferenceManager.getUserName()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 3014) {
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        // The delay is read from data.startAfter and restarts the maintenance
                        // countdown.
                        maintenanceSeconds = jsonData.getJSONObject("data").getInt("startAfter");
                        startMaintenanceCountdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1027) {
                    dismissLoader();
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        // On success, the server's code, title and message are passed straight to
                        // showCommonDialog; code 1111 gives its button the purchase action.
                        if (!jsonData.getBoolean("err")) {
                            int code = jsonData.getJSONObject("data").getInt("code");
                            String title = jsonData.getJSONObject("data").getString("title");
                            String content = jsonData.getJSONObject("data").getString("msg");
                            showCommonDialog(code, title, content);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1041) {
                    try {
                        showChallengeDialog(msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1042) {
                    dismissLoader();
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        if (!jsonData.getBoolean("err")) {
                            Intent intent = new Intent(getApplicationContext(), WeeklyChampion.class);
                            intent.putExtra("data", msg.obj.toString());
                            startActivity(intent);
                            HomeScreen.this.overridePendingTransition(R.anim.screen_anim_open, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1044) {
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        // Only the progress value comes in the message; the level number is read
                        // again from stored preferences.
                        int lpg = jsonData.getJSONObject("data").getInt("l_p");
                        PreferenceManager.setLevelProgress(lpg);
                        levelText.setText("LV. " + PreferenceManager.getLevel());
                        levelSeekBar.setProgress(PreferenceManager.getLevelProgress());
                        percentText.setText(PreferenceManager.getLevelProgress() > 100 ? "99%" : PreferenceManager.getLevelProgress() + "%");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1048) {
                    dismissLoader();
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        // The bonus screen opens only when the data object has at least one key.
                        if (jsonData.getJSONObject("data").length() > 0) {
                            Intent intent = new Intent(getApplicationContext(), EverydayBonus.class);
                            intent.putExtra("data", msg.obj.toString());
                            startActivity(intent);
                            HomeScreen.this.overridePendingTransition(R.anim.screen_anim_open, 0);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A separate if after the chain. A true flg closes the referral dialog; a null
                // dialog throws and is caught by the catch below, and a false flg shows the
                // invalid-code toast.
                if (msg.what == 3016) {
                    dismissLoader();
                    try {
                        JSONObject data = new JSONObject(msg.obj.toString());
                        if (data.getJSONObject("data").getBoolean("flg")) {
                            referCodeDialog.dismiss();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HomeScreen.this, "INVALID CODE...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    private void dismissLoader() {
        // A missing loader is skipped, and any exception from dismissing it is printed and
        // ignored.
        try {
            if (progressLoader != null) {
                progressLoader.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startIdleTimer() {
        // The timer lives in a static field, so an older ping timer is cancelled before a new one
        // replaces it.
        if (GameConfig.pingTimer != null) {
            GameConfig.pingTimer.cancel();
            GameConfig.pingTimer = null;
        }

        // ping every five seconds; disconnect once too many pings went unanswered
        GameConfig.pingTimer = new Timer();
        // The first ping goes out five seconds after the start and then every five seconds. With
        // maxPingCount 3 and no 1024 replies, the count reaches 4 at 20 s, so the socket is
        // dropped and the timer stops.
        GameConfig.pingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                idleCount++;
                GameMessages.sendPing();
                if (idleCount > settings.maxPingCount) {
                    SocketManager.disconnectSocket();
                    if (GameConfig.pingTimer != null) {
                        GameConfig.pingTimer.cancel();
                        GameConfig.pingTimer = null;
                    }
                }
            }
        }, 5000, 5000);
    }

    private void startInactivityTimer() {
        if (GameConfig.inactivityTimer != null) {
            GameConfig.inactivityTimer.cancel();
            GameConfig.inactivityTimer = null;
        }

        // A restart always counts from zero again.
        inactivityCount = 0;

        GameConfig.inactivityTimer = new Timer();
        // The first tick runs at once, so the count passes 600 on the tick at about 600 s. That
        // tick stops the timer, marks the idle disconnect, drops the socket and opens the
        // disconnect screen with code 1018.
        GameConfig.inactivityTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                inactivityCount++;
                GameConfig.log("IIIIIIIIIIIIIIIIIIIIIIIII:: " + inactivityCount);
                if (inactivityCount > 600) {
                    if (GameConfig.inactivityTimer != null) {
                        GameConfig.inactivityTimer.cancel();
                        GameConfig.inactivityTimer = null;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameConfig.setIdleDisconnected(true);
                            SocketManager.disconnectSocket();
                            HashMap<String, String> content = new HashMap<String, String>();
                            content.put(settings.keyTitle, "OFFLINE?");
                            content.put(settings.keyMessage, "ARE YOU THERE? WE HAVE NOT RECEIVED ANY ACTION FROM YOU. PLEASE COME BACK TO CONTINUE GAME EXPERIENCE.");
                            content.put(settings.keyButton, "HERE I AM");
                            try {
                                Intent i = new Intent(getApplicationContext(), DialogDisconnect.class);
                                i.putExtra("Code", 1018);
                                i.putExtra("DATA", content);
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    private void scheduleLocalNotification() {
        // Any earlier reminder is cancelled first. A new one is set only while time remains, for
        // example at now + 3600 * 1000 ms when remainTime is 3600. From KitKat on, setExact is
        // used because set may fire late. RTC does not wake a sleeping device.
        cancelLocalNotification();
        if (remainTime > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent intent1 = new Intent(this, LocalNotification.class);
                intent1.putExtra("openfrom", true);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
                if (alarmManager != null) {
                    alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + (remainTime * 1000), pendingIntent);
                }
            } else {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent intent1 = new Intent(this, LocalNotification.class);
                intent1.putExtra("openfrom", true);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
                if (alarmManager != null) {
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (remainTime * 1000), pendingIntent);
                }
            }
        }
    }

    private void cancelLocalNotification() {
        // Builds a PendingIntent with the same request code and target class as the scheduled one.
        // Extras do not count in the match, so this intent without the openfrom extra still
        // identifies the alarm to cancel.
        Intent alarmIntent = new Intent(this, LocalNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    private void startMagicBoxTimer() {
        try {
            // Listeners are removed before the pulse set is ended, so ending it cannot chain into
            // the second pulse.
            if (collectAnimSet != null) {
                collectAnimSet.removeAllListeners();
                collectAnimSet.end();
                collectAnimSet.cancel();
            }
            if (chipsTimer != null) {
                chipsTimer.cancel();
                chipsTimer = null;
            }

            collectable = false;
            chipsTimer = new Timer();
            chipsTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The tick stops decrementing at zero, on the timer thread; the display update
                    // is posted to the UI thread.
                    if (remainTime > 0) {
                        remainTime--;
                    }

                    runOnUiThread(new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            // At zero, the box is activated only while magicBoxActive is true, and
                            // activateMagicBox clears that flag, so later ticks do nothing more.
                            if (remainTime <= 0) {
                                remainTime = 0;
                                if (magicBoxActive) {
                                    GameConfig.log("<<<<<<<<<<< magic box " + remainTime);
                                    activateMagicBox();
                                    magicBoxProgress.setProgress(100);
                                }
                            } else {
                                updateMagicBoxCountdown("");
                                // The bar fills as time runs out: with totalTime 3600 and
                                // remainTime 900, per is 25 and the progress is 75.
                                long per = (remainTime * 100) / totalTime;
                                magicBoxProgress.setProgress(100 - (int) per);
                            }
                        }
                    });
                }
            }, 0, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void activateMagicBox() {
        // Sets the same ready state as the collect branch of updateMagicBox, using the stored
        // reward.
        magicBoxActive = false;
        collectable = true;
        chipsMagicIcon.setVisibility(View.VISIBLE);
        magicBoxTimerText.setVisibility(View.VISIBLE);
        magicBoxText.setText(PreferenceManager.formatCompact(reward));
        animateCollect();
    }

    private void animateCollect() {
        // Both sets have their listeners removed before end and cancel, so stopping them cannot
        // restart the chain.
        if (collectAnimSet != null) {
            collectAnimSet.removeAllListeners();
            collectAnimSet.end();
            collectAnimSet.cancel();
        }
        if (collectAnimSetSecond != null) {
            collectAnimSetSecond.removeAllListeners();
            collectAnimSetSecond.end();
            collectAnimSetSecond.cancel();
        }
        // Each pulse scales up to 1.07 and back, taking 200 ms each way. The first image pulses
        // for 400 ms, then the second for 400 ms, then a one-second pause, and the cycle restarts.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(chipsCollectImage1, "scaleX", 1.07f);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleX.setRepeatCount(1);
        scaleX.setDuration(200);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(chipsCollectImage1, "scaleY", 1.07f);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatCount(1);
        scaleY.setDuration(200);
        collectAnimSet = new AnimatorSet();
        collectAnimSet.play(scaleX).with(scaleY);
        collectAnimSet.start();

        // These two animators are created once per cycle and are played by the second set, which
        // is built when the first set ends.
        final ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(chipsCollectImage2, "scaleX", 1.07f);
        scaleX1.setRepeatMode(ValueAnimator.REVERSE);
        scaleX1.setRepeatCount(1);
        scaleX1.setDuration(200);
        final ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(chipsCollectImage2, "scaleY", 1.07f);
        scaleY1.setRepeatMode(ValueAnimator.REVERSE);
        scaleY1.setRepeatCount(1);
        scaleY1.setDuration(200);

        // pulse the first image, then the second, then repeat after a second
        collectAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);

                collectAnimSetSecond = new AnimatorSet();
                collectAnimSetSecond.play(scaleX1).with(scaleY1);
                collectAnimSetSecond.start();

                collectAnimSetSecond.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The loop continues only while the static handler exists; after onDestroy
                        // clears it, no new cycle is posted.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animateCollect();
                                }
                            }, 1000);
                        }
                    }
                });
            }
        });
    }
    /*<--- code for magic box/>*/

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        // Each cast must match the view type in the homescreen layout, or binding throws
        // ClassCastException.
        dashboardBg = (ImageView) findViewById(R.id.dashboard_bg);
        addChipsText = (TextView) findViewById(R.id.add_chips);
        maintenanceText = (TextView) findViewById(R.id.txt_maintenance);
        headerBg = (ImageView) findViewById(R.id.dashboard_bg_header);
        buyChipsBtn = (ImageView) findViewById(R.id.dashboard_btn_buy_chips);
        buyCoinsText = (CountAnimationTextView) findViewById(R.id.txt_buy_coins);
        chipsBtn = (ImageView) findViewById(R.id.dashboard_btn_chips);
        chipsText = (CountAnimationTextView) findViewById(R.id.txt_chips);
        avatarRing = (ImageView) findViewById(R.id.avatar_ring);
        profilePic = (ImageView) findViewById(R.id.profile_pic);
        levelSeekBar = (SeekBar) findViewById(R.id.seekBar2);
        starProgressBg = (ImageView) findViewById(R.id.imgStarProgressBKG);
        percentText = (TextView) findViewById(R.id.txt_per);
        usernameText = (TextView) findViewById(R.id.txt_username);
        levelText = (TextView) findViewById(R.id.txt_level);
        bottomBg = (ImageView) findViewById(R.id.dashboard_bg_bottom);
        videoButton = (ImageView) findViewById(R.id.dashboard_btn_video);
        videoRewardsText = (TextView) findViewById(R.id.txt_videorewards);
        leaderboardBtn = (ImageView) findViewById(R.id.dashboard_btn_leaderboard);
        leaderboardText = (TextView) findViewById(R.id.txt_leaderboard);

        //for magic box
        chipsCollect = (ImageView) findViewById(R.id.dashboard_chips_collect);
        chipsCollectImage1 = (ImageView) findViewById(R.id.dashboard_chips_collect1);
        chipsCollectImage2 = (ImageView) findViewById(R.id.dashboard_chips_collect2);
        magicBoxText = (TextView) findViewById(R.id.txt_magicboc);
        magicBoxTimerText = (TextView) findViewById(R.id.txt_magicboc1);
        chipsMagicIcon = (ImageView) findViewById(R.id.chips_magic);
        clickMagicBtn = (ImageView) findViewById(R.id.click_magic);
        magicBoxProgress = (SeekBar) findViewById(R.id.magicbox_progressbarbg);

        //for social Hub
        socialBtn = (ImageView) findViewById(R.id.dashboard_btn_social);
        socialText = (TextView) findViewById(R.id.txt_social);
        socialCount = (TextView) findViewById(R.id.SocialCount);

        //for setting
        settingBtn = (ImageView) findViewById(R.id.dashboard_btn_setting);
        settingText = (TextView) findViewById(R.id.txt_setting);

        //for bet
        knockSelectBg = (ImageView) findViewById(R.id.dashboard_btn_no_knock_select);
        knockText = (TextView) findViewById(R.id.txt_knock);
        noKnockText = (TextView) findViewById(R.id.txt_noknock);

        //for invite
        inviteBtn = (ImageView) findViewById(R.id.dashboard_btn_invite);
        betRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        //version
        versionText = (TextView) findViewById(R.id.txt_version);

        shimmerContainer = (ShimmerLayout) findViewById(R.id.shimmer_view_container);

        // the progress bars are display only
        levelSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        magicBoxProgress.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        styleButton(buyCoinsText, R.color.black, 2f);
    }

    /**
     * Animate dashboard bg.
     */
    private void animateDashboardBg() {
        // The X scale breathes between its current value and 1.1 over 3 s each way, forever
        // because the repeat count is -1. The Y animator targets 1f, so the height stays at its
        // normal scale.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(dashboardBg, "scaleX", 1.1f);
        scaleUpX.setRepeatMode(ValueAnimator.REVERSE);
        scaleUpX.setRepeatCount(-1);
        scaleUpX.setDuration(3000);

        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(dashboardBg, "scaleY", 1f);
        scaleUpY.setRepeatMode(ValueAnimator.REVERSE);
        scaleUpY.setRepeatCount(-1);
        scaleUpY.setDuration(3000);

        AnimatorSet xy = new AnimatorSet();
        xy.playTogether(scaleUpX, scaleUpY);

        if (xy.isRunning()) {
            xy.cancel();
        }
        xy.start();
    }

    /**
     * Sets click listeners.
     */
    private void setClickListeners() {
        // Eight menu views go through onTouch with its release-inside check, and the two knock
        // tabs use onClick; both paths share the one-second debounce.
        avatarRing.setOnTouchListener(this);
        settingBtn.setOnTouchListener(this);
        videoButton.setOnTouchListener(this);
        leaderboardBtn.setOnTouchListener(this);
        socialBtn.setOnTouchListener(this);
        inviteBtn.setOnTouchListener(this);
        buyChipsBtn.setOnTouchListener(this);
        clickMagicBtn.setOnTouchListener(this);

        knockText.setOnClickListener(this);
        noKnockText.setOnClickListener(this);
    }

}
