/*
 * Runs the launch screen: a splash fade, a phone-state permission prompt, a looping loading bar
 * and a server config request, followed by guest or social login, before handing over to
 * HomeScreen. onCreate wires the views and the static eventHandler. The end of the splash
 * animation calls checkPermissions, and continueStartup then starts loading, which sends the
 * config request whose reply comes back to eventHandler as message 1003. Later steps, including
 * the two button taps, arrive as Message codes on that handler and are dispatched in
 * createEventHandler. The static eventHandler and retryDialog, GameConfig and PreferenceManager
 * hold the state shared with the rest of the app.
 */
package com.renlatia.tonkpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.NameValuePair;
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
import unnamed.GameConfig;
import unnamed.HttpRequestThread;
import unnamed.SocketManager;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.SoundManager;
import unnamed.BaseActivity;

/**
 * Implements OnTouchListener itself so both login buttons share onTouch, which turns a completed
 * press into a 1006 message on eventHandler.
 */
public class GameMainScreen extends BaseActivity implements View.OnTouchListener {
    /**
     * Request code for the app-settings screen; onActivityResult re-runs checkPermissions when
     * that screen returns.
     */
    private final int settingsRequestCode = 111;
    /**
     * Request code sent with the phone-state permission request and matched in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1;
    /**
     * Static so gameConfig.currentHandler, HttpRequestThread and the splash callbacks all reach
     * the live screen; it is created in createEventHandler and cleared in finish.
     */
    public static Handler eventHandler = null;
    private ImageView logoMain;
    /**
     * Current bar position in drawable level units, from 0 up to progressMax, after which it wraps
     * back to 0.
     */
    private int loadProgress;
    private final int progressTickMs = 25;
    /**
     * Drawable levels run from 0 to 10000, so the bar image is fully shown at this value.
     */
    private final int progressMax = 10000;
    private final int fallbackDelayMs = 6000;
    /**
     * Added on each 25 ms tick: the value reaches 10004 after 244 ticks, about 6.1 s, and the
     * following tick resets it to 0.
     */
    private final float progressStep = 41.0f;
    GameConfig gameConfig;
    /**
     * Static, so a dialog that is still showing is seen by the next showMessageDialog call, which
     * then returns without building another.
     */
    static Dialog retryDialog;
    Dialog updateDialog, welcomeDialog;
    /**
     * Set when routeByLoginState sends a login and reset by message 1000, so a repeated 1001 on
     * the same connection does not send a second login.
     */
    boolean loginInProgress;
    /**
     * False only for an instance that finds the launch flag already set in onCreate; finish then
     * leaves the running screen's static handler alone.
     */
    boolean isNewLaunch;
    /**
     * Wait dialog created only in the first-launch branch of onCreate; otherwise it stays null,
     * hence the null checks around it.
     */
    LoaderDialog loginHelper;
    private ImageView loginBg, progressBarBg;
    private ConstraintLayout mainBackground, loadingLayout, loginButtonLayout, logoLayout;
    private CountAnimationTextView fbButton, guestButton, loginText;
    private Handler loadingHandler;
    private TextView loadingText;
    /**
     * elapsedRealtime of the last button release; onTouch ignores touches that come within 1000 ms
     * of it.
     */
    private long lastTouchTime;
    Animation loginAnimation;
    LoginCallbackManager callbackManager;
    SocialLogin fbLoginManager;
    /**
     * Bounds of the pressed button in its parent's coordinates, saved on ACTION_DOWN and checked
     * on ACTION_UP.
     */
    private Rect touchBounds;
    SoundManager adHelper;
    private ImageView companyLogo;


    /**
     * Runs before any lifecycle call, so gameConfig is already set when onCreate reads screen
     * sizes and stores fonts into it.
     */
    public GameMainScreen() {
        gameConfig = GameConfig.getInstance();
        loginInProgress = false;
        isNewLaunch = true;
        lastTouchTime = 0;
        loadProgress = 0;
    }

    /**
     * Scales a length from a 1280-wide design to screenWidth using integer division: on a
     * 1920-wide screen, 35 becomes 1920*35/1280 = 52.
     */
    private int scaleByWidth(int value) {
        return gameConfig.screenWidth * value / 1280;
    }

    /**
     * Same idea against a 720-high design: on a 1080-high screen, 61 becomes 1080*61/720 = 91.
     */
    private int scaleByHeight(int value) {
        return gameConfig.screenHeight * value / 720;
    }

    /**
     * Scales against gameConfig.scaledWidth instead of screenWidth, still over 1280; only
     * sizeLoginViews uses it, and only for the main logo.
     */
    private int scaleByBaseHeight(int value) {
        return gameConfig.scaledWidth * value / 1280;
    }

    /**
     * Drops both shadow sets and keeps only a stroke, giving every button here the same
     * outline-only look.
     */
    private void applyButtonStyle(CountAnimationTextView button, int textColor, float stroke) {
        button.clearOuterShadows();
        button.clearInnerShadows();
        button.setStroke(stroke, textColor);
    }

    /**
     * Must run before setTouchListeners, applyTextStyles and sizeLoginViews, which all dereference
     * these fields.
     */
    private void bindViews() {
        loginBg = findViewById(R.id.login_bg);
        logoLayout = findViewById(R.id.const_logo);
        companyLogo = findViewById(R.id.company_logo);
        logoMain = findViewById(R.id.logo_main);
        mainBackground = findViewById(R.id.mainbg);
        loadingLayout = findViewById(R.id.const_loading);
        progressBarBg = findViewById(R.id.progressbarbg);
        loadingText = findViewById(R.id.txtloading);
        loginButtonLayout = findViewById(R.id.const_loginbtn);
        fbButton = findViewById(R.id.btn_fb);
        guestButton = findViewById(R.id.btn_guest);
        loginText = findViewById(R.id.logintxt);
    }

    /**
     * Text sizes are given in raw pixels from scaleByWidth so text tracks the design width rather
     * than screen density; gameConfig.typeface must already be loaded, which onCreate does just
     * before.
     */
    private void applyTextStyles() {
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(35));
        fbButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(45));
        guestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(45));
        loginText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(35));

        loadingText.setTypeface(gameConfig.typeface);
        fbButton.setTypeface(gameConfig.typeface);
        guestButton.setTypeface(gameConfig.typeface);
        loginText.setTypeface(gameConfig.typeface);

        fbButton.setPadding(scaleByWidth(80), 0, 0, 0);
        guestButton.setPadding(scaleByWidth(50), 0, 0, 0);

        applyButtonStyle(fbButton, R.color.black, 0.5f);
        applyButtonStyle(guestButton, R.color.black, 0.5f);
        applyButtonStyle(loginText, R.color.black, 0.5f);
    }

    /**
     * Both buttons route to onTouch and have no click listeners, so a tap only counts through the
     * ACTION_UP bounds check there.
     */
    private void setTouchListeners() {
        fbButton.setOnTouchListener(this);
        guestButton.setOnTouchListener(this);
    }

    /**
     * Each height is its scaled width times the artwork's height over width, which keeps the
     * aspect ratio: at 1920 wide the buttons get width 694 and height 694*94/463 = 140.
     */
    private void sizeLoginViews() {
        ConstraintLayout.LayoutParams logoParams = (ConstraintLayout.LayoutParams) logoMain.getLayoutParams();
        logoParams.width = scaleByBaseHeight(668);
        logoParams.height = scaleByBaseHeight(668) * 653 / 668;

        ConstraintLayout.LayoutParams progressParams = (ConstraintLayout.LayoutParams) progressBarBg.getLayoutParams();
        progressParams.width = scaleByWidth(833);
        progressParams.height = scaleByWidth(833) * 50 / 833;

        ConstraintLayout.LayoutParams loginButtonParams = (ConstraintLayout.LayoutParams) loginButtonLayout.getLayoutParams();
        // Only the width is set; the button row keeps the height from its layout.
        loginButtonParams.width = scaleByWidth(1000);

        ConstraintLayout.LayoutParams fbParams = (ConstraintLayout.LayoutParams) fbButton.getLayoutParams();
        fbParams.width = scaleByWidth(463);
        fbParams.height = scaleByWidth(463) * 94 / 463;

        ConstraintLayout.LayoutParams guestParams = (ConstraintLayout.LayoutParams) guestButton.getLayoutParams();
        guestParams.width = scaleByWidth(463);
        guestParams.height = scaleByWidth(463) * 94 / 463;

        ConstraintLayout.LayoutParams logoParams2 = (ConstraintLayout.LayoutParams) companyLogo.getLayoutParams();
        logoParams2.width = scaleByWidth(500);
        logoParams2.height = scaleByWidth(500) * 250 / 500;
    }

    /**
     * Fades the main background with the alpha resource, then runs the logo fade, which ends by
     * hiding the logo and starting the permission check. eventHandler must already exist, because
     * otherwise neither delayed step is posted and startup never continues.
     */
    private void playSplashAnimation() {
        logoLayout.setVisibility(View.VISIBLE);
        loginAnimation = AnimationUtils.loadAnimation(GameMainScreen.this, R.anim.alpha);
        loginAnimation.reset();
        mainBackground.clearAnimation();
        mainBackground.startAnimation(loginAnimation);

        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setStartOffset(500L);
        fadeIn.setDuration(1000L);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(2000L);
        fadeOut.setDuration(1500L);

        // Passing false lets each fade keep its own interpolator. The fade-in runs from 0.5 to 1.5
        // s and the fade-out from 2 to 3.5 s, and fill-after holds the logo at alpha 0 once the
        // set is done.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(fadeOut);
        animationSet.setFillAfter(true);

        // setAnimation attaches the set to run when the view is next drawn, so the listener added
        // just after is in place before onAnimationStart fires.
        logoLayout.setAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            // 200 ms after the fade-out ends, the logo layout goes GONE and checkPermissions
            // starts the rest of startup; onBackPressed also checks this GONE state.
            public void onAnimationEnd(Animation animation) {
                if (eventHandler != null) {
                    eventHandler.postDelayed(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    logoLayout.setVisibility(View.GONE);
                                    checkPermissions();
                                }
                            });
                        }
                    }, 200L);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // 1.5 s after the set starts, when the fade-in has finished, the main logo and the
            // login background are made visible.
            public void onAnimationStart(Animation animation) {
                if (eventHandler != null) {
                    eventHandler.postDelayed(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    logoMain.setVisibility(View.VISIBLE);
                                    loginBg.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }, 1500L);
                }
            }
        });
    }

    /**
     * Below API 23 the permission is granted at install time, so startup goes straight on.
     * Otherwise a missing READ_PHONE_STATE grant opens the explanation dialog, and startup resumes
     * from onRequestPermissionsResult instead.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            int phonePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (phonePermission != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                showWelcomeDialog(permissions);
                return;
            }
        }
        continueStartup();
    }

    /**
     * Shows a non-cancelable explanation with only an OK button. OK dismisses it and issues the
     * runtime request, whose answer arrives in onRequestPermissionsResult. Any earlier copy still
     * on screen is dismissed first.
     */
    private void showWelcomeDialog(final String[] permissions) {
        if (welcomeDialog != null && welcomeDialog.isShowing()) {
            welcomeDialog.dismiss();
            welcomeDialog = null;
        }
        welcomeDialog = new Dialog(this, R.style.Theme_Transparent);
        // The feature has to be requested before setContentView.
        welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        welcomeDialog.setContentView(R.layout.comman_dailog);
        welcomeDialog.setCancelable(false);

        if (welcomeDialog.getWindow() != null) {
            welcomeDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView popupBg = welcomeDialog.findViewById(R.id.comm_popup_bg);
        ImageView titleBg = welcomeDialog.findViewById(R.id.bg_title);
        TextView titleText = welcomeDialog.findViewById(R.id.alert_title);
        TextView messageText = welcomeDialog.findViewById(R.id.alert_msg);
        CountAnimationTextView yesButton = welcomeDialog.findViewById(R.id.yes_btn);
        CountAnimationTextView noButton = welcomeDialog.findViewById(R.id.no_btn);

        titleText.setTypeface(gameConfig.typeface);
        messageText.setTypeface(gameConfig.typeface);
        yesButton.setTypeface(gameConfig.typeface);
        noButton.setTypeface(gameConfig.typeface);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(34));
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(28));
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30));
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30));

        applyButtonStyle(yesButton, R.color.black, 0.5f);
        applyButtonStyle(noButton, R.color.black, 0.5f);

        // Title and message are built from app_name; the No button is hidden, so the only way out
        // of this dialog is OK.
        titleText.setText("WELCOME TO " + getResources().getString(R.string.app_name));
        noButton.setVisibility(View.GONE);
        messageText.setText("- " + getResources().getString(R.string.app_name) + " ACCESSES INFORMATION BE APPROPRIATE TO YOUR CARRIER AND" +
                " DEVICE ID TO PROVIDE A BETTER GAME EXPERIENCE.\n\n- " + getResources().getString(R.string.app_name) +
                " ALSO USE LOCALLY STORED ACCOUNT AND IMEI ONLY TO DETECT UNIQUE USERS.");
        yesButton.setText("OK");
        messageText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Width scales with screen width and height with screen height here, whereas
        // showMessageDialog derives its heights from the scaled width.
        ConstraintLayout.LayoutParams popupParams = (ConstraintLayout.LayoutParams) popupBg.getLayoutParams();
        popupParams.width = scaleByWidth(612);
        popupParams.height = scaleByHeight(379);

        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleBg.getLayoutParams();
        titleParams.width = scaleByWidth(490);
        titleParams.height = scaleByHeight(120);

        ConstraintLayout.LayoutParams messageParams = (ConstraintLayout.LayoutParams) messageText.getLayoutParams();
        messageParams.width = scaleByWidth(540);

        ConstraintLayout.LayoutParams yesParams = (ConstraintLayout.LayoutParams) yesButton.getLayoutParams();
        yesParams.width = scaleByWidth(172);
        yesParams.height = scaleByHeight(61);

        ConstraintLayout.LayoutParams noParams = (ConstraintLayout.LayoutParams) noButton.getLayoutParams();
        noParams.width = scaleByWidth(172);
        noParams.height = scaleByHeight(61);
        noParams.leftMargin = scaleByWidth(40);

        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (adHelper != null) {
                    adHelper.playButtonClickSound();
                }
                welcomeDialog.dismiss();
                ActivityCompat.requestPermissions(GameMainScreen.this, permissions, permissionRequestCode);
            }
        });

        if (!isFinishing()) {
            // FLAG_NOT_FOCUSABLE is set while the dialog is shown so the dialog does
            // not take focus and reset the activity's full-screen state. The activity's system UI
            // visibility is copied to the dialog before focus is allowed again.
            welcomeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            welcomeDialog.show();
            welcomeDialog.getWindow().getDecorView().setSystemUiVisibility(GameMainScreen.this.getWindow().getDecorView().getSystemUiVisibility());
            welcomeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @SuppressLint("HardwareIds")
    private void continueStartup() {
        GameConfig.log("<<<<<<<<<< postCheck ");

        // The legacy id is read only while the stored one is empty; once it is saved, later
        // launches skip both the permission check and the TelephonyManager call.
        if (PreferenceManager.getDeviceIdLegacy().equals("")) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without the grant this returns, and startup halts here with no loading bar and no
            // dialog.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (telephonyManager != null) {
                PreferenceManager.setDeviceIdLegacy(telephonyManager.getDeviceId());
            }
        }

        // Stores the device's language code, for example "en", on every startup.
        PreferenceManager.setUserLanguage(Locale.getDefault().getLanguage());

        // Log the signing key hash used for the Facebook app setup.
        try {
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo packageInfo = GameMainScreen.this.getPackageManager().getPackageInfo(
                    GameMainScreen.this.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // One SHA-1 hash per signing certificate, Base64 encoded; the result is only written
            // to the log.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String fbkey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                GameConfig.log("Facebook KEY>>>>>>>>" + fbkey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GameConfig.log("On NameNotFoundException" + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            GameConfig.log("On NoSuchAlgorithmException" + e.getMessage());
        }

        // versionName is stored before loading starts because the 1003 handler compares the
        // server's LV value against it.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            gameConfig.versionName = packageInfo.versionName;
        }

        // Launched from a notification carrying a message: log out and show it.
        if (getIntent() == null || !getIntent().hasExtra("TITLE") || getIntent().getExtras() == null) {
            // Normal launch: with a network, the services, the push token and the loading bar
            // start; without one, the NoConnecting screen opens on top and nothing further starts
            // here.
            if (SocketManager.isNetworkAvailable(getApplicationContext())) {
                gameConfig.initServices(this);
                registerFcmToken();
                startLoading();
            } else {
                showNoConnecting();
            }
        } else {
            // Reads the notification's TITLE and MESSAGE. The stored login type, token, ids, name,
            // email and picture are then cleared, so routeByLoginState shows the login buttons
            // once RETRY reconnects.
            String title = getIntent().getExtras().getString("TITLE");
            String message = getIntent().getExtras().getString("MESSAGE");
            SocialLogin.getInstance().logOut();
            PreferenceManager.setLoginType("");
            PreferenceManager.setAccessToken("");
            PreferenceManager.setId("");
            PreferenceManager.setUserName("");
            PreferenceManager.setUserEmail("");
            PreferenceManager.setFbId("");
            PreferenceManager.setUserPicture("");
            showMessageDialog(title, message);
        }

        // Cancels this app's notifications; any failure here is printed and ignored.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets socketUrl to the default server, sends the config request and starts the bar. The bar
     * loops on its own, independent of the request, and stops only when loadingHandler is cleared.
     */
    private void startLoading() {
        SocketManager.socketUrl = SocketManager.serverUrl;
        requestServerInfo();
        loadingHandler = new Handler();
        updateProgress();
    }

    private void updateProgress() {
        // A null loadingHandler is the stop signal: routeByLoginState, an error reply in 1004 and
        // onDestroy set it to null, which ends the tick chain.
        if (loadingHandler == null) {
            return;
        }

        // Each tick makes the loading panel visible again, so hiding the panel has no lasting
        // effect while ticks continue.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBarBg.bringToFront();
        progressBarBg.setVisibility(View.VISIBLE);

        // Picks one of seven captions by position; for example, 4000 gives LoaderText3. At 9000
        // and above the text is left as it was, which is LoaderText7.
        if (loadProgress < 1500) {
            loadingText.setText(getResources().getString(R.string.LoaderText1));
        } else if (loadProgress < 3500) {
            loadingText.setText(getResources().getString(R.string.LoaderText2));
        } else if (loadProgress < 5000) {
            loadingText.setText(getResources().getString(R.string.LoaderText3));
        } else if (loadProgress < 6000) {
            loadingText.setText(getResources().getString(R.string.LoaderText4));
        } else if (loadProgress < 7000) {
            loadingText.setText(getResources().getString(R.string.LoaderText5));
        } else if (loadProgress < 8000) {
            loadingText.setText(getResources().getString(R.string.LoaderText6));
        } else if (loadProgress < 9000) {
            loadingText.setText(getResources().getString(R.string.LoaderText7));
        }

        // Advance the progress bar level and wrap around at the end.
        loadingHandler.postDelayed(new Runnable() {
            public void run() {
                if (loadProgress >= progressMax) {
                    loadProgress = 0;
                    progressBarBg.setImageLevel(0);
                } else {
                    // The value is already whole, so ceil just adds 41: 82 becomes 123. The level
                    // and the field are set together so the next tick starts from the drawn value.
                    int imageLevel = (int) Math.ceil(loadProgress + progressStep);
                    progressBarBg.setImageLevel(imageLevel);
                    loadProgress = imageLevel;
                }
                // Reschedules through updateProgress, which checks loadingHandler before posting
                // the next tick.
                updateProgress();
            }
        }, progressTickMs);
    }

    /**
     * Builds the handler on the calling thread's looper; onCreate calls this on the main thread,
     * so every branch may touch views. Messages are told apart by what, and for 1006 and 1014 also
     * by arg1. The callback returns false on every path.
     */
    private void createEventHandler() {
        eventHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                GameConfig.log("got event in login class>>>>>>>" + message.what);

                // 3000 repeats the network check; with no network, the screen finishes and the
                // process is killed.
                if (message.what == 3000) {
                    if (SocketManager.isNetworkAvailable(getApplicationContext())) {
                        gameConfig.initServices(getApplicationContext());
                        registerFcmToken();
                        startLoading();
                    } else {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }

                // 1000 clears the connecting flag and sends the environment message;
                // loginInProgress is reset so routeByLoginState can log in again on this
                // connection.
                if (message.what == 1000) {
                    gameConfig.isConnecting = false;
                    // A new connection needs a new login.
                    loginInProgress = false;
                    GameMessages.sendEnv();
                } else if (message.what == 1001) {
                    try {
                        // 1001 chooses between showing the login buttons and an automatic login;
                        // any exception is printed and ignored.
                        routeByLoginState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.what == 1002) {
                    dismissLoginWait();
                } else if (message.what == 1004) {
                    // 1004 carries a JSON string. When err is true, data.msg is shown as a toast
                    // and the screen returns to the login buttons; when err is false, user info is
                    // requested.
                    dismissLoginWait();
                    GameConfig.log("<<<<<<<<<<<<< sp data " + message.obj.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(message.obj.toString());
                        if (jsonObject.getBoolean("err")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            Toast.makeText(getApplicationContext(), "" + dataObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            loginButtonLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            // The bar would show the loading panel again on its next tick.
                            if (loadingHandler != null) {
                                loadingHandler.removeCallbacksAndMessages(null);
                                loadingHandler = null;
                            }
                        } else {
                            GameMessages.sendUserInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.what == 3002) {
                    // 3002 opens HomeScreen and closes this screen; finish then also clears the
                    // static eventHandler.
                    Intent homeIntent = new Intent(getApplicationContext(), HomeScreen.class);
                    startActivity(homeIntent);
                    finish();
                    overridePendingTransition(R.anim.screen_anim_open, 0);
                } else if (message.what == 1013) {
                    dismissLoginWait();
                } else if (message.what == 1014) {
                    // 1014 acts only when arg1 is 1013. It then marks a reconnection in progress,
                    // drops the socket and opens it again.
                    if (message.arg1 != 1013) {
                        return false;
                    }
                    try {
                        GameConfig.setReconnectionInProgress(true);
                        SocketManager.disconnectSocket();
                        SocketManager.connect(false, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.what == 1006) {
                    // 1006 is a login action chosen by arg1: 1 clears the launch flag and exits, 2
                    // blocks login and shows the wait dialog, 1006 starts a guest login and 1015 a
                    // social login. The last two are what onTouch sends.
                    if (message.arg1 == 1) {
                        PreferenceManager.setFlag(false);
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } else if (message.arg1 == 2) {
                        gameConfig.loginAllowed = false;
                        loginHelper.show(getResources().getString(R.string.PLEASEWAIT));
                    } else if (message.arg1 == 1006) {
                        PreferenceManager.setLoginType("guest");
                        GameConfig.log("_LOGIN_FRAME : invisible 1280");
                        showLoadingPanel();
                        // Saving the type as guest lets routeByLoginState log in automatically on
                        // later 1001 messages.
                        GameMessages.sendLogin();
                    } else if (message.arg1 == 1015) {
                        facebookLogin();
                    }
                } else if (message.what == 1016 || message.what == 1005 || message.what == 1017) {
                    dismissLoginWait();
                } else if (message.what == 1003) {
                    // Server config: maintenance flag, socket address and version check.
                    try {
                        // The requestServerInfo reply is decrypted before parsing. Any parse error
                        // is printed, and the bar keeps looping with no connection attempt.
                        JSONObject jsonObject = new JSONObject(SocketManager.decrypt(message.obj.toString()));
                        // When MMF is true, Alimentation opens with mmdtdiff, or 0 if that key is
                        // absent, and this screen closes without connecting.
                        if (jsonObject.getBoolean("MMF")) {
                            int timeDiff = 0;
                            if (jsonObject.has("mmdtdiff")) {
                                timeDiff = jsonObject.getInt("mmdtdiff");
                            }
                            Intent gameIntent = new Intent(getApplicationContext(), Alimentation.class);
                            gameIntent.putExtra("DATA", timeDiff);
                            startActivity(gameIntent);
                            finish();
                        } else {
                            SocketManager.socketUrl = jsonObject.getString("proto") + "://" + jsonObject.getString("host") + ":" + jsonObject.getString("port");
                            GameConfig.log("SOCKET URL:: " + SocketManager.socketUrl);
                            if (jsonObject.has("AFDF")) {
                                // AFDF equal to 1 forces the update dialog. Returning here skips
                                // the connect, which is left to that dialog's buttons.
                                if (jsonObject.getInt("AFDF") == 1) {
                                    showUpdateDialog(true);
                                    return false;
                                } else {
                                    // Versions compare as integers with the dots removed: a server
                                    // LV of "1.0.5" gives 105 and a local "1.0.4" gives 104, so
                                    // the optional dialog appears. When there is no AFDF key, no
                                    // version check is done at all.
                                    if (Integer.parseInt(jsonObject.getString("LV").replace(".", "")) >
                                            Integer.parseInt(gameConfig.versionName.replace(".", ""))) {
                                        showUpdateDialog(false);
                                        return false;
                                    }
                                }
                                showLoadingPanel();
                            } else {
                                showLoadingPanel();
                            }
                            // Reached only when no update dialog was shown; the update dialog's
                            // skip button makes this same call.
                            SocketManager.connect(false, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.what == 1018) {
                    dismissLoginWait();
                }
                return false;
            }
        });
    }

    /**
     * Opens NoConnecting over this screen without finishing it.
     */
    public void showNoConnecting() {
        Intent noConnectionIntent = new Intent(getApplicationContext(), NoConnecting.class);
        startActivity(noConnectionIntent);
    }

    /**
     * Message dialog with a single RETRY button; the No button is styled and sized but kept
     * hidden. Heights come from the scaled width times the artwork ratio, so the box keeps its
     * shape on any screen.
     */
    private void showMessageDialog(final String title, String message) {
        // When a dialog is still showing, it is kept and this call returns, so the title and
        // message passed in now are dropped.
        if (retryDialog != null && retryDialog.isShowing()) {
            return;
        }

        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
            retryDialog = null;
        }

        retryDialog = new Dialog(this, R.style.Theme_Transparent);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.comman_dailog);
        retryDialog.setCancelable(false);

        if (retryDialog.getWindow() != null) {
            retryDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView popupBg = retryDialog.findViewById(R.id.comm_popup_bg);
        ImageView titleBg = retryDialog.findViewById(R.id.bg_title);
        TextView titleText = retryDialog.findViewById(R.id.alert_title);
        TextView messageText = retryDialog.findViewById(R.id.alert_msg);
        CountAnimationTextView yesButton = retryDialog.findViewById(R.id.yes_btn);
        CountAnimationTextView noButton = retryDialog.findViewById(R.id.no_btn);
        noButton.setVisibility(View.GONE);

        titleText.setTypeface(gameConfig.typeface);
        messageText.setTypeface(gameConfig.typeface);
        yesButton.setTypeface(gameConfig.typeface);
        noButton.setTypeface(gameConfig.typeface);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(34));
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(35));
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30));
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30));

        applyButtonStyle(yesButton, R.color.black, 0.5f);
        applyButtonStyle(noButton, R.color.black, 0.5f);

        titleText.setText(title);
        noButton.setVisibility(View.GONE);
        messageText.setText(message);
        yesButton.setText(String.valueOf("RETRY"));
        noButton.setText(getResources().getString(R.string.No));

        ConstraintLayout.LayoutParams popupParams = (ConstraintLayout.LayoutParams) popupBg.getLayoutParams();
        popupParams.width = scaleByWidth(612);
        popupParams.height = scaleByWidth(612) * 379 / 612;

        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleBg.getLayoutParams();
        titleParams.width = scaleByWidth(490);
        titleParams.height = scaleByWidth(490) * 120 / 490;

        ConstraintLayout.LayoutParams messageParams = (ConstraintLayout.LayoutParams) messageText.getLayoutParams();
        messageParams.width = scaleByWidth(540);

        ConstraintLayout.LayoutParams yesParams = (ConstraintLayout.LayoutParams) yesButton.getLayoutParams();
        yesParams.width = scaleByWidth(172);
        yesParams.height = scaleByWidth(172) * 61 / 172;

        ConstraintLayout.LayoutParams noParams = (ConstraintLayout.LayoutParams) noButton.getLayoutParams();
        noParams.width = scaleByWidth(172);
        noParams.height = scaleByWidth(172) * 61 / 172;
        noParams.leftMargin = scaleByWidth(40);

        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (adHelper != null) {
                    adHelper.playButtonClickSound();
                }
                // RETRY drops any socket with the reconnection flag set, then repeats the
                // normal-launch path of continueStartup.
                retryDialog.dismiss();
                GameConfig.setReconnectionInProgress(true);
                SocketManager.disconnectSocket();
                if (SocketManager.isNetworkAvailable(getApplicationContext())) {
                    gameConfig.initServices(GameMainScreen.this);
                    registerFcmToken();
                    startLoading();
                } else {
                    showNoConnecting();
                }
            }
        });

        if (!isFinishing()) {
            retryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            retryDialog.show();
            retryDialog.getWindow().getDecorView().setSystemUiVisibility(GameMainScreen.this.getWindow().getDecorView().getSystemUiVisibility());
            retryDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * With forceUpdate true, only the download button shows; with false, a skip button is added
     * that continues to the socket connect.
     */
    private void showUpdateDialog(boolean forceUpdate) {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        updateDialog = new Dialog(this, R.style.Theme_Transparent);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setContentView(R.layout.comman_dailog);
        updateDialog.setCancelable(false);

        if (updateDialog.getWindow() != null) {
            updateDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView popupBg = updateDialog.findViewById(R.id.comm_popup_bg);
        ImageView titleBg = updateDialog.findViewById(R.id.bg_title);
        TextView titleText = updateDialog.findViewById(R.id.alert_title);
        TextView messageText = updateDialog.findViewById(R.id.alert_msg);
        CountAnimationTextView yesButton = updateDialog.findViewById(R.id.yes_btn);
        CountAnimationTextView noButton = updateDialog.findViewById(R.id.no_btn);

        titleText.setTypeface(gameConfig.typeface);
        messageText.setTypeface(gameConfig.typeface);
        yesButton.setTypeface(gameConfig.typeface);
        noButton.setTypeface(gameConfig.typeface);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(34));
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(35));
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30));
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30));

        applyButtonStyle(yesButton, R.color.black, 0.5f);
        applyButtonStyle(noButton, R.color.black, 0.5f);

        if (forceUpdate) {
            titleText.setText(getResources().getString(R.string.isForceTitle));
            noButton.setVisibility(View.GONE);
            messageText.setText(getResources().getString(R.string.isForceMessage));
            yesButton.setText(getResources().getString(R.string.isForceDownload));
        } else {
            titleText.setText(getResources().getString(R.string.isNoForceTitle));
            noButton.setVisibility(View.VISIBLE);
            messageText.setText(getResources().getString(R.string.isNoForceMessage));
            yesButton.setText(getResources().getString(R.string.isNoForceDownload));
            noButton.setText(getResources().getString(R.string.isNoForceSkip));
        }

        ConstraintLayout.LayoutParams popupParams = (ConstraintLayout.LayoutParams) popupBg.getLayoutParams();
        popupParams.width = scaleByWidth(612);
        popupParams.height = scaleByHeight(379);

        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleBg.getLayoutParams();
        titleParams.width = scaleByWidth(490);
        titleParams.height = scaleByHeight(120);

        ConstraintLayout.LayoutParams messageParams = (ConstraintLayout.LayoutParams) messageText.getLayoutParams();
        messageParams.width = scaleByWidth(540);

        ConstraintLayout.LayoutParams yesParams = (ConstraintLayout.LayoutParams) yesButton.getLayoutParams();
        yesParams.width = scaleByWidth(172);
        yesParams.height = scaleByHeight(61);

        ConstraintLayout.LayoutParams noParams = (ConstraintLayout.LayoutParams) noButton.getLayoutParams();
        noParams.width = scaleByWidth(172);
        noParams.height = scaleByHeight(61);
        noParams.leftMargin = scaleByWidth(40);

        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (adHelper != null) {
                    adHelper.playButtonClickSound();
                }
                updateDialog.dismiss();
                try {
                    // Tries the market link first and falls back to the web page when no app
                    // handles it. Either way, the app then finishes and its process is killed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                }
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (adHelper != null) {
                    adHelper.playButtonClickSound();
                }
                // Skip resumes exactly where the 1003 handler returned: it shows the loading
                // panel, then connects.
                updateDialog.dismiss();
                showLoadingPanel();
                SocketManager.connect(false, null);
            }
        });

        if (!isFinishing()) {
            updateDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            updateDialog.show();
            updateDialog.getWindow().getDecorView().setSystemUiVisibility(GameMainScreen.this.getWindow().getDecorView().getSystemUiVisibility());
            updateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Starts the social login, asking for profile and email. On success it saves the token, then
     * asynchronously requests id, name, email, gender and birthday and stores them before sending
     * the login. Results reach the login manager through callbackManager, which onActivityResult
     * feeds.
     */
    private void facebookLogin() {
        fbLoginManager = SocialLogin.getInstance();
        fbLoginManager.requestReadPermissions(GameMainScreen.this, Arrays.asList("public_profile", "email"));
        fbLoginManager.registerCallback(callbackManager, new LoginListener<FacebookSession>() {
            public void onSuccess(FacebookSession loginResult) {
                PreferenceManager.setAccessToken(loginResult.getAccessToken().getToken());
                UserInfoRequest request = UserInfoRequest.create(SessionToken.getCurrent(), new UserInfoRequest.Callback() {
                    public void onCompleted(JSONObject object, UserInfoResponse response) {
                        try {
                            if (object == null) {
                                Toast.makeText(getApplicationContext(), "There is error with your facebook account", Toast.LENGTH_SHORT).show();
                            } else {
                                // A missing email is stored as an empty string, whereas a missing
                                // id or name throws and ends in the error toast.
                                String fbEmail = object.has("email") && object.getString("email") != null ? object.getString("email") : "";
                                PreferenceManager.setUserEmail(fbEmail);
                                String fbId = object.getString("id");
                                String firstName = object.getString("name");
                                String imgURL = "https://graph.facebook.com/" + fbId + "/picture?width=140&height=140";
                                PreferenceManager.setFbId(fbId);
                                PreferenceManager.setUserName(firstName);
                                PreferenceManager.setUserPicture(imgURL);
                                PreferenceManager.setLoginType("FB");
                                // Login type FB lets routeByLoginState log in automatically on
                                // later connections; the wait dialog stays up until a reply
                                // dismisses it.
                                loginHelper.show(getResources().getString(R.string.Login));
                                GameMessages.sendLogin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "There is error with your facebook account", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(bundle);
                request.executeAsync();
            }

            public void onCancel() {
                GameConfig.log("FACEBOOK ONCANCEL");
                loginHelper.dismiss();
            }

            public void onError(LoginException error) {
                GameConfig.log("FACEBOOK ONEcommanOR:: " + error.getMessage());
                loginHelper.dismiss();
            }
        });
    }

    /**
     * Null-safe because loginHelper exists only in the first-launch branch of onCreate and is set
     * to null in finish.
     */
    private void dismissLoginWait() {
        if (loginHelper != null) {
            loginHelper.dismiss();
        }
    }

    /**
     * Swaps the login buttons for the loading panel; any exception is printed and ignored.
     */
    private void showLoadingPanel() {
        try {
            hideLoginButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoginButtons() {
        loginButtonLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles 1001. With no stored login type, it stops the bar and shows the login buttons;
     * otherwise it sends one login per connection, guarded by loginInProgress.
     */
    private void routeByLoginState() {
        if (PreferenceManager.getLoginType().equals("")) {
            // The bar's next tick would make the loading panel visible again, so the ticks are
            // removed before the panel is hidden.
            if (loadingHandler != null) {
                loadingHandler.removeCallbacksAndMessages(null);
            }
            loadingHandler = null;
            dismissLoginWait();
            GameConfig.log("_LOGIN_FRAME : visible 894");
            loadingLayout.setVisibility(View.GONE);
            loginButtonLayout.setVisibility(View.VISIBLE);
        } else if (!loginInProgress) {
            loginInProgress = true;
            try {
                loginHelper.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameConfig.log("_LOGIN_FRAME : invisible 909");
            loadingLayout.setVisibility(View.VISIBLE);
            loginButtonLayout.setVisibility(View.GONE);
            GameMessages.sendLogin();
        }
    }

    /**
     * Fetches the push token asynchronously and stores it with setDeviceId, separate from the
     * legacy id; a failure is only logged and startup carries on.
     */
    private void registerFcmToken() {
        FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("TAG", "getInstanceId failed", task.getException());
                    return;
                }
                if (task.getResult() != null) {
                    PreferenceManager.setDeviceId(task.getResult().getToken());
                }
            }
        });
    }

    /**
     * Puts the app version in the query string and sends an empty parameter list;
     * HttpRequestThread is given eventHandler and code 1003 for the reply. If the package lookup
     * fails, the error is printed and no request is sent.
     */
    public void requestServerInfo() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            GameConfig.log("<<<<<<<<< version " + versionName);
            ArrayList<NameValuePair> params = new ArrayList<>();
            String requestUrl = SocketManager.serverUrl + "/gss?det=android&v=" + versionName;
            new HttpRequestThread(this, requestUrl, params, eventHandler, 1003, true).start();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Clearing the static handler after super.finish drops pending splash callbacks and late
        // server replies, so none of them touch this screen once it is finishing. An instance
        // that finishes at once in onCreate leaves the running screen's handler alone.
        super.finish();
        if (isNewLaunch && eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
            eventHandler = null;
        }

        try {
            if (loginHelper != null) {
                loginHelper.dismiss();
                loginHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == settingsRequestCode) {
            checkPermissions();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (logoLayout.getVisibility() == View.GONE) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        callbackManager = LoginCallbackManager.Factory.create();
        setContentView(R.layout.game_main_screen);
        // The screen stays on for the life of this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        adHelper = SoundManager.getInstance();
        if (!PreferenceManager.getFlag()) {
            PreferenceManager.setFlag(true);
            // Order matters: screen sizes and fonts must be in gameConfig before the views are
            // styled and sized, and createEventHandler must run before playSplashAnimation posts
            // to that handler.
            gameConfig.initScreen(this);
            loginHelper = new LoaderDialog(this);
            gameConfig.regularKaiFont = Typeface.createFromAsset(getAssets(), "font/BebasKai_Regular.otf");
            gameConfig.regularFont = Typeface.createFromAsset(getAssets(), "font/BebasNeue_Regular.otf");
            gameConfig.typeface = Typeface.createFromAsset(getAssets(), "font/BebasNeue_Bold.otf");
            bindViews();
            setTouchListeners();
            applyTextStyles();
            sizeLoginViews();
            createEventHandler();
            playSplashAnimation();
        } else {
            isNewLaunch = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (loadingHandler != null) {
                loadingHandler.removeCallbacksAndMessages(null);
                loadingHandler = null;
            }
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            if (retryDialog != null && retryDialog.isShowing()) {
                retryDialog.dismiss();
            }

            if (loginBg != null) {
                loginBg.setBackgroundResource(0);
            }
            if (logoMain != null) {
                logoMain.setBackgroundResource(0);
            }
            if (progressBarBg != null) {
                progressBarBg.setImageResource(0);
            }
            if (fbButton != null) {
                fbButton.setBackgroundResource(0);
            }
            if (guestButton != null) {
                guestButton.setBackgroundResource(0);
            }
            if (companyLogo != null) {
                companyLogo.setBackgroundResource(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    // Permanently denied: send the user to the app's settings page.
                    if (Build.VERSION.SDK_INT >= 23 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:com.renlatia.tonkpro"));
                        startActivityForResult(intent, settingsRequestCode);
                    } else {
                        checkPermissions();
                    }
                } else {
                    continueStartup();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameConfig.currentHandler = eventHandler;
        SocketManager.resumeConnection(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (SystemClock.elapsedRealtime() - lastTouchTime < 1000L) {
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                gameConfig.playPressAnimation(this, view);
                // Bounds are in the parent's coordinates, so the release point is converted the
                // same way below.
                touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                break;
            case MotionEvent.ACTION_UP:
                // Stamped on every release, even outside the button, so the 1000 ms gate starts
                // from any lift.
                lastTouchTime = SystemClock.elapsedRealtime();
                gameConfig.playReleaseAnimation(this, view);
                // Example: a button with left 100 and width 694 has right 794; a release at x 720
                // maps to 820, which is outside, so no login starts.
                if (touchBounds != null && touchBounds.contains(view.getLeft() + (int) motionEvent.getX(),
                        view.getTop() + (int) motionEvent.getY())) {
                    if (view == fbButton) {
                        if (adHelper != null)
                            adHelper.playButtonClickSound();

                        Message message = new Message();
                        message.what = 1006;
                        message.arg1 = 1015;
                        if (eventHandler != null)
                            eventHandler.sendMessage(message);

                    } else if (view == guestButton) {
                        if (adHelper != null)
                            adHelper.playButtonClickSound();

                        Message message = new Message();
                        message.what = 1006;
                        message.arg1 = 1006;
                        if (eventHandler != null)
                            eventHandler.sendMessage(message);
                    }
                }
                break;
        }
        // Returning true keeps this gesture's later events, such as ACTION_UP, coming to onTouch.
        return true;
    }
}
