/*
 * Feedback screen: lays out a form of name, email and comment fields sized from the screen
 * dimensions, checks it when the send button is released, and passes the trimmed email and comment
 * to GameMessages.sendFeedback while a loader dialog is shown. The server reply comes back as a
 * message to messageHandler, which onResume registers on the shared GameConfig. That reply closes
 * the loader and shows a popup whose OK button also closes the screen. Input errors use the same
 * popup but leave the form open. The send and close buttons share one debounced touch listener.
 */
package com.renlatia.tonkpro;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;

/**
 * Activity that owns the form views, a loader dialog and at most one popup dialog at a time.
 */
public class GameFeedback extends BaseActivity implements View.OnTouchListener {

    GameConfig settings = GameConfig.getInstance();
    LoaderDialog loadingDialog;
    Dialog popupDialog;

    /**
     * Time, from SystemClock.elapsedRealtime, of the last ACTION_UP seen by onTouch; starting at 0
     * lets the first touch pass the one-second check.
     */
    private long lastTouchTime = 0;
    /**
     * Bounds of the pressed view in its parent's coordinates, saved on ACTION_DOWN and tested on
     * ACTION_UP.
     */
    private Rect touchRect;
    SoundManager soundPlayer;

    private ImageView popupBg;
    private ImageView titleBg;
    private TextView titleText;
    private EditText nameField;
    private EditText emailField;
    private EditText commentField;
    private CountAnimationTextView sendButton;
    private ImageView closeButton;

    public Handler messageHandler;

    /**
     * Scale a size given for a 1280 x 720 design to the current screen, each helper using its own
     * GameConfig field as shown; multiplying before dividing keeps the integer result close, e.g.
     * with screenWidth 1920, scaleToScreenW(45) = 45 * 1920 / 1280 = 67 (67.5 truncated).
     */
    private int scaleToScreenW(int n)     { return n * settings.screenWidth / 1280; }
    private int scaleToScreenH(int n)     { return n * settings.scaledWidth / 1280; }
    private int scaleToScreenSmallH(int n){ return n * settings.screenHeight / 720; }
    private int scaleToScreenMargin(int n){ return n * settings.scaledHeight / 720; }

    private void initHandler() {
        // Built without an explicit looper, so it runs on the thread that creates it, the main
        // thread from onCreate, and may touch the dialogs directly; returning false lets the
        // Handler's own handleMessage run afterwards.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // these events only close the loading dialog
                if(msg.what == 1013 || msg.what == 1016 || msg.what == 1005){
                    hideLoading();
                }
                // server reply to the feedback request
                else if(msg.what == 3013)
                {
                    // Dismissed before parsing so the loader closes even when the reply cannot be
                    // read.
                    hideLoading();
                    try
                    {
                        // A null or malformed payload, or a missing key below, throws into the
                        // catch, which only prints the trace, so no popup appears in that case.
                        JSONObject jsondata = new JSONObject(msg.obj.toString());

                        boolean err = jsondata.getBoolean("err");

                        String message = "";

                        // Success carries its text under data.msg, an error directly under msg;
                        // either way it goes to a popup with code 1, so OK also closes this
                        // screen.
                        if (!err) {
                            JSONObject data = jsondata.getJSONObject("data");
                            message = data.getString("msg");
                        } else {
                            message = jsondata.getString("msg");
                        }
                        showPopup(message, 1);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });
    }

    /**
     * Must run before styleViews, layoutViews and setTouchListeners, which all use these fields.
     */
    private void bindViews() {
        popupBg = (ImageView) findViewById(R.id.feedback_bgpopup);
        titleBg = (ImageView) findViewById(R.id.feedback_bg_title);
        titleText = (TextView) findViewById(R.id.feedback_title);
        nameField = (EditText) findViewById(R.id.name);
        emailField = (EditText) findViewById(R.id.email);
        commentField = (EditText) findViewById(R.id.comment);
        sendButton = (CountAnimationTextView) findViewById(R.id.send_btn);
        closeButton = (ImageView) findViewById(R.id.feedback_btn_close);
    }

    private void styleViews() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(45));
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(30));
        emailField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(30));
        commentField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(30));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(50));
        titleText.setTypeface(settings.typeface);
        nameField.setTypeface(settings.typeface);
        emailField.setTypeface(settings.typeface);
        commentField.setTypeface(settings.typeface);
        sendButton.setTypeface(settings.typeface);
        nameField.setPadding(scaleToScreenW(20), 0, scaleToScreenW(20), 0);
        emailField.setPadding(scaleToScreenW(20), 0, scaleToScreenW(20), 0);
        commentField.setPadding(scaleToScreenW(20), scaleToScreenSmallH(20), scaleToScreenW(20), scaleToScreenSmallH(20));
        sendButton.setPadding(scaleToScreenW(45), 0, 0, 0);
        // Gives the send button's text a black outline of width 0.5 in place of shadows.
        styleButton(sendButton, R.color.black, 0.5f);
    }
    private void setTouchListeners() {
        closeButton.setOnTouchListener(this); sendButton.setOnTouchListener(this);
    }
    private void layoutViews() {
        ConstraintLayout.LayoutParams bgFeedbackParam = (ConstraintLayout.LayoutParams) popupBg.getLayoutParams();
        // Each height is derived from its scaled width with the artwork's aspect ratio, e.g. a
        // scaledWidth of 1920 gives width 945 * 1920 / 1280 = 1417 and height 1417 * 638 / 945 =
        // 956.
        bgFeedbackParam.width  = scaleToScreenH(945);
        bgFeedbackParam.height = bgFeedbackParam.width * 638 / 945;

        ConstraintLayout.LayoutParams titleBgFeedbackParam = (ConstraintLayout.LayoutParams) titleBg.getLayoutParams();
        titleBgFeedbackParam.width  = scaleToScreenH(605);
        titleBgFeedbackParam.height = titleBgFeedbackParam.width * 167 / 605;

        ConstraintLayout.LayoutParams nameParam = (ConstraintLayout.LayoutParams) nameField.getLayoutParams();
        nameParam.width  = scaleToScreenH(709);
        nameParam.height = nameParam.width * 78 / 709;

        ConstraintLayout.LayoutParams emailParam = (ConstraintLayout.LayoutParams) emailField.getLayoutParams();
        emailParam.width  = scaleToScreenH(709);
        emailParam.height = emailParam.width * 78 / 709;
        emailParam.topMargin = scaleToScreenMargin(10);

        ConstraintLayout.LayoutParams commentParam = (ConstraintLayout.LayoutParams) commentField.getLayoutParams();
        commentParam.width  = scaleToScreenH(709);
        commentParam.height = commentParam.width * 215 / 709;
        commentParam.topMargin = scaleToScreenMargin(10);

        ConstraintLayout.LayoutParams sendParam = (ConstraintLayout.LayoutParams) sendButton.getLayoutParams();
        sendParam.width  = scaleToScreenH(266);
        sendParam.height = sendParam.width * 75 / 266;
        sendParam.topMargin = scaleToScreenMargin(28);

        ConstraintLayout.LayoutParams closeParam = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        closeParam.width  = scaleToScreenH(104);
        // Unlike the other views, the close button's height is scaled on its own from scaledHeight
        // rather than from its width.
        closeParam.height = scaleToScreenMargin(104);

    }
    /**
     * Both loader helpers tolerate a null loadingDialog, which finish sets, and print rather than
     * rethrow any exception from showing or dismissing it.
     */
    private void showLoadingMessage(String message) {
        try {
            if(loadingDialog != null)
                loadingDialog.show(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void hideLoading() {
        try {
            if(loadingDialog != null)
                loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes the view's outer and inner shadows and draws an outline of width w, passing the
     * color argument on as given.
     */
    private void styleButton(CountAnimationTextView v, int color, float w) {
        v.clearOuterShadows();
        v.clearInnerShadows();
        v.setStroke(w, color);
    }
    /**
     * Shows a one-button feedback popup with msg in upper case; v of 1 makes OK also close this
     * screen, any other value only closes the popup.
     */
    private void showPopup(String msg, final int v) {
        // Any popup still on screen is dismissed first, so at most one is open.
        if(popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
            popupDialog = null;
        }

        popupDialog = new Dialog(GameFeedback.this, R.style.Theme_Transparent);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.comman_dailog);
        // Not cancelable, so back or an outside touch cannot close it; only OK can.
        popupDialog.setCancelable(false);
        if(popupDialog.getWindow() != null)
            popupDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        ImageView imgPopup = (ImageView) popupDialog.findViewById(R.id.comm_popup_bg);

        ImageView imgTitle = (ImageView) popupDialog.findViewById(R.id.bg_title);
        TextView alertTitle = (TextView) popupDialog.findViewById(R.id.alert_title);
        TextView alertMessage = (TextView) popupDialog.findViewById(R.id.alert_msg);
        CountAnimationTextView altBtnOK = (CountAnimationTextView) popupDialog.findViewById(R.id.yes_btn);
        CountAnimationTextView altBtnNO = (CountAnimationTextView) popupDialog.findViewById(R.id.no_btn);

        // Only OK is used; the NO button is hidden but still styled and sized below.
        altBtnNO.setVisibility(View.GONE);

        alertTitle.setTypeface(settings.typeface);
        alertMessage.setTypeface(settings.typeface);
        altBtnOK.setTypeface(settings.typeface);
        altBtnNO.setTypeface(settings.typeface);

        alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(34));
        alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(35));
        altBtnOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(30));
        altBtnNO.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenW(30));

        styleButton(altBtnOK, R.color.black, 0.5f);
        styleButton(altBtnNO, R.color.black, 0.5f);

        alertTitle.setText(getResources().getString(R.string.FEEDBACK));
        alertMessage.setText(msg.toUpperCase());
        altBtnOK.setText(getResources().getString(R.string.profile_ok));

        ConstraintLayout.LayoutParams bgLayout = (ConstraintLayout.LayoutParams) imgPopup.getLayoutParams();
        bgLayout.width  = scaleToScreenH(612);
        bgLayout.height = bgLayout.width * 379 / 612;

        ConstraintLayout.LayoutParams bgTitleLayout = (ConstraintLayout.LayoutParams) imgTitle.getLayoutParams();
        bgTitleLayout.width  = scaleToScreenH(490);
        bgTitleLayout.height = bgTitleLayout.width * 120 / 490;

        ConstraintLayout.LayoutParams messageLayout = (ConstraintLayout.LayoutParams) alertMessage.getLayoutParams();
        messageLayout.width  = scaleToScreenH(540);

        ConstraintLayout.LayoutParams btnOKLayout = (ConstraintLayout.LayoutParams) altBtnOK.getLayoutParams();
        btnOKLayout.width  = scaleToScreenH(172);
        btnOKLayout.height = btnOKLayout.width * 61 / 172;

        ConstraintLayout.LayoutParams btnNOLayout = (ConstraintLayout.LayoutParams) altBtnNO.getLayoutParams();
        btnNOLayout.width  = scaleToScreenH(172);
        btnNOLayout.height = btnNOLayout.width * 61 / 172;
        btnNOLayout.leftMargin = scaleToScreenH(40);

        altBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(soundPlayer!=null){soundPlayer.playButtonClickSound();}
                popupDialog.dismiss();

                // 1 closes the screen along with the popup
                if(v==1) {
                    finish();
                    overridePendingTransition(0, R.anim.screen_anim_exit);
                }
            }
        });

        // Skipped while the activity is finishing, because a dialog cannot be attached to a window
        // that is going away. The window is non-focusable while it shows, takes the activity's
        // system UI visibility flags, then becomes focusable again, so the popup does not bring
        // back system bars the activity had hidden.
        if (!isFinishing()) {
            popupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            popupDialog.show();
            popupDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
    /**
     * False for null or empty input; otherwise true only when the whole text matches Android's
     * Patterns.EMAIL_ADDRESS.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_feedback);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created here so the loader helpers have a dialog to show; finish later dismisses it and
        // drops the reference.
        loadingDialog = new LoaderDialog(GameFeedback.this);
        soundPlayer = SoundManager.getInstance();
        bindViews();
        initHandler();
        setTouchListeners();
        styleViews();
        layoutViews();
        // The name always comes from stored preferences and cannot be edited; the email is
        // prefilled and locked only when a stored one is non-empty, otherwise the user types it.
        nameField.setText(PreferenceManager.getUserName());
        nameField.setEnabled(false);
        if(!PreferenceManager.getUserEmail().equals(""))
        {
            emailField.setText(PreferenceManager.getUserEmail());
            emailField.setEnabled(false);
        }
    }
    @Override
    public void finish() {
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
        // No enter animation for the screen below and screen_anim_exit for this one, the same pair
        // used by the close button and the popup's OK.
        finish();
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen's handler with the shared GameConfig on every resume; initHandler
        // must already have run in onCreate, or null is registered.
        settings.setHandler(messageHandler);
        SocketManager.resumeConnection(GameFeedback.this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the views' backgrounds and dismisses a popup that is still showing, so it does
        // not remain attached after the activity is gone.
        popupBg.setBackgroundResource(0);
        titleBg.setBackgroundResource(0);
        closeButton.setBackgroundResource(0);
        nameField.setBackgroundResource(0);
        emailField.setBackgroundResource(0);
        commentField.setBackgroundResource(0);
        sendButton.setBackgroundResource(0);
        if(popupDialog != null && popupDialog.isShowing())
            popupDialog.dismiss();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ignore touches within a second of the last handled release
        long currentTouchTime = SystemClock.elapsedRealtime();
        // During the cooldown the event is not consumed. The clock restarts at every ACTION_UP,
        // even a release off the button, so e.g. a release at 5000 ms blocks all touches until
        // 6000 ms.
        if (currentTouchTime - lastTouchTime < 1000)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                settings.playPressAnimation(GameFeedback.this, v);
                // getLeft and getTop are relative to the parent, so the rectangle is in the
                // parent's coordinates.
                touchRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                break;
            case MotionEvent.ACTION_UP:
                lastTouchTime = SystemClock.elapsedRealtime();
                settings.playReleaseAnimation(GameFeedback.this, v);
                // getX and getY are relative to the view, so adding getLeft and getTop puts the
                // release in touchRect's coordinates; e.g. a view from x 100 to 300 released at
                // local x 250 maps to 350, outside, so nothing fires. touchRect is null only when
                // no ACTION_DOWN came first.
                if (touchRect != null && touchRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    if(v == sendButton) {
                        if(soundPlayer!=null){soundPlayer.playButtonClickSound();}
                        String msgError = "";
                        // Only the first failure is reported, in this order: empty name, empty
                        // email, empty comment, then email format; text of only spaces counts as
                        // empty because it is trimmed.
                        if(nameField.getText().toString().trim().length() == 0) {
                            msgError = "Please enter your name";
                        }
                        else if(emailField.getText().toString().trim().length() == 0) {
                            msgError = "Please enter your email";
                        }
                        else if(commentField.getText().toString().trim().length() == 0) {
                            msgError = "Please enter your comment";
                        }
                        else if (!isValidEmail(emailField.getText().toString())) {
                            msgError = "Please enter Valid email";
                        }
                        else {
                            // All fields passed: show the loader and send the trimmed email and
                            // comment, without the name; break skips the error popup, and the
                            // reply arrives later through messageHandler.
                            showLoadingMessage(getResources().getString(R.string.PLEASEWAIT));
                            GameMessages.sendFeedback(emailField.getText().toString().trim(), commentField.getText().toString().trim());
                            break;
                        }

                        // Code 0, so OK on this popup leaves the form open for correction.
                        showPopup(msgError, 0);
                    }
                    else if(v == closeButton) {
                        if(soundPlayer!=null){soundPlayer.playButtonClickSound();}
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                    }
                }
                break;
            default:
                break;
        }

        // Consumes every event outside the cooldown, so this listener keeps receiving the rest of
        // the gesture.
        return true;
    }
}
