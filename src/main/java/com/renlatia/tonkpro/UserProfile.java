/*
 * Shows a player's profile in a popup: name, level, chip balance, avatar and four game statistics,
 * all read from the JSON string in the "data" extra of the launching intent. onCreate binds the
 * views, builds the message handler and attaches touch listeners. It then sizes fonts and views
 * from the screen size before filling in the fields. Taps go through onTouch, which debounces them
 * and either closes the screen or shows the wait dialog and sends the "GPIP" event. Messages
 * arrive through the static messageHandler, which onResume hands to the shared GameConfig; they
 * hide the loader, open UserAvatar, update the avatar or name, or close the screen.
 */
package com.renlatia.tonkpro;

import android.content.Intent;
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

import com.renlatia.Helper.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.GameMessages;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;

public class UserProfile extends BaseActivity implements View.OnTouchListener {
    /**
     * Static, so the handler built in createHandler is reachable through the class itself.
     * onResume passes it to config, and finish sets it back to null.
     */
    public static Handler messageHandler;
    GameConfig config = GameConfig.getInstance();
    LoaderDialog loader;
    /**
     * Set in onCreate when the launching intent has a "dashboard" extra. loadProfile reads it to
     * decide on editing, so it must be set before loadProfile runs.
     */
    boolean fromDashboard = false;
    SoundManager soundManager;

    private ImageView closeButton, background, chipsButton, divider, statisticsLines, avatarImage, popupBg;

    private TextView titleText, usernameText, levelText, chipsText, editButton,
            statisticsTitle, totalGamesWonLabel, totalGamesWonValue, totalGamesPlayedLabel, totalGamesPlayedValue,
            totalGamesLostLabel, totalGamesLostValue, totalChipsWonLabel, totalChipsWonValue;

    /**
     * Time of the last ACTION_UP in SystemClock.elapsedRealtime milliseconds. Starting at 0 lets
     * the first tap pass the one-second check.
     */
    private long lastTouchTime = 0;
    /**
     * View bounds in parent coordinates, captured on ACTION_DOWN. ACTION_UP acts only if the lift
     * point lies inside them.
     */
    private Rect touchBounds;

    /** Responsive view helpers **/
    private int scaleWidth(int originalWidth) {
        // Integer scaling against a 1280-pixel reference, truncated toward zero: with screenWidth
        // 1920, scaleWidth(40) gives 1920*40/1280 = 60 px.
        return (config.screenWidth * originalWidth) / 1280;  // Normalized to 1280px width base
    }

    /**
     * Same scaling taken from screenHeight. layoutViews uses it for widths as well, so view sizes
     * follow the screen height rather than its width.
     */
    private int scaleHeight(int originalHeight) {
        return (config.screenHeight * originalHeight) / 1280;  // Normalized to 1280px height base
    }

    /**
     * Looks up every view in the user_profile layout. Every later setup method reads these fields,
     * so this has to run first after setContentView.
     */
    private void bindViews() {
        popupBg = findViewById(R.id.profile_bg_popup);
        titleText = findViewById(R.id.txtProile);
        closeButton = findViewById(R.id.profile_btn_close);
        background = findViewById(R.id.profile_bg);
        usernameText = findViewById(R.id.txtUsername);
        levelText = findViewById(R.id.txtLevel);
        chipsButton = findViewById(R.id.btn_chips);
        chipsText = findViewById(R.id.txt_chips);
        editButton = findViewById(R.id.profile_btn_edit);
        divider = findViewById(R.id.profile_line);
        statisticsTitle = findViewById(R.id.txtStatistics);
        statisticsLines = findViewById(R.id.profile_lines);
        totalGamesWonLabel = findViewById(R.id.txttotalGameWon);
        totalGamesWonValue = findViewById(R.id.txtGettotalGameWon);
        totalGamesPlayedLabel = findViewById(R.id.txttotalGamePlay);
        totalGamesPlayedValue = findViewById(R.id.txtGettotalGamePlay);
        totalGamesLostLabel = findViewById(R.id.txttotalGameLose);
        totalGamesLostValue = findViewById(R.id.txtGettotalGameLose);
        totalChipsWonLabel = findViewById(R.id.txttotalChipsWon);
        totalChipsWonValue = findViewById(R.id.txtGettotalChipsWon);
        avatarImage = findViewById(R.id.profile_pic);
    }

    /**
     * Fills the views from the nested "data" object of the reply. A missing key or a non-numeric
     * value throws JSONException, which is only printed. Fields set before the failing line keep
     * their new text, and the rest keep their layout defaults. For example, a reply without "gl"
     * fills everything except the games-lost value.
     */
    private void loadProfile(String data) {
        try {
            JSONObject responseObject = new JSONObject(data);
            JSONObject dataObject = responseObject.getJSONObject("data");

            usernameText.setText(dataObject.getString("un"));
            levelText.setText(String.valueOf("LEVEL "+dataObject.getString("level")));
            chipsText.setText(PreferenceManager.formatCompact(dataObject.getLong("balance")));

            // The "pp" path is made absolute and loaded by Glide with a circle crop. The load is
            // asynchronous, so the picture can appear after the text fields.
            Glide.with(this)
                    .load(PreferenceManager.toAbsoluteUrl(dataObject.getString("pp")))
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImage);

            // Only a guest viewing their own profile from the dashboard may edit it
            if (dataObject.getString("_id").equalsIgnoreCase(PreferenceManager.getId()) && fromDashboard && PreferenceManager.getLoginType().equals("guest")) {
                // The avatar gets a touch listener only here, so on any other profile it ignores
                // taps. When editing is allowed, onTouch treats the avatar and the edit button the
                // same way.
                editButton.setVisibility(View.VISIBLE);
                avatarImage.setOnTouchListener(this);
            }

            totalGamesWonValue.setText(PreferenceManager.formatCompact(dataObject.getLong("gw")));
            totalGamesPlayedValue.setText(PreferenceManager.formatCompact(dataObject.getLong("gp")));
            totalChipsWonValue.setText(PreferenceManager.formatCompact(dataObject.getLong("wwb")));
            totalGamesLostValue.setText(PreferenceManager.formatCompact(dataObject.getLong("gl")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text sizes come from scaleWidth, so text follows screen width while layoutViews sizes views
     * from screen height. COMPLEX_UNIT_PX takes the value as raw pixels, so no density scaling is
     * applied on top.
     */
    private void styleViews() {
        // Title
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
        usernameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        statisticsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        totalGamesWonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        totalGamesWonValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        totalGamesPlayedLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        totalGamesPlayedValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        totalGamesLostLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        totalGamesLostValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        totalChipsWonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        totalChipsWonValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));

        // Load and apply the font
        titleText.setTypeface(config.typeface);
        usernameText.setTypeface(config.typeface);
        levelText.setTypeface(config.typeface);
        chipsText.setTypeface(config.typeface);
        editButton.setTypeface(config.typeface);
        statisticsTitle.setTypeface(config.typeface);
        totalGamesWonLabel.setTypeface(config.typeface);
        totalGamesWonValue.setTypeface(config.typeface);
        totalGamesPlayedLabel.setTypeface(config.typeface);
        totalGamesPlayedValue.setTypeface(config.typeface);
        totalGamesLostLabel.setTypeface(config.typeface);
        totalGamesLostValue.setTypeface(config.typeface);
        totalChipsWonLabel.setTypeface(config.typeface);
        totalChipsWonValue.setTypeface(config.typeface);
        // A TextView has to be selected for marquee scrolling to run, in case its layout asks for
        // marquee ellipsizing.
        chipsText.setSelected(true);
    }

    /**
     * Shows the loader dialog with the given text. A null loader, as after finish, is skipped, and
     * any exception from showing it is printed rather than thrown.
     */
    private void showMessage(String data) {
        try {
            if (loader != null) {
                loader.show(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The avatar is not registered here; loadProfile adds its listener only when editing is
     * allowed.
     */
    private void bindTouchListeners() {
        closeButton.setOnTouchListener(this);
        editButton.setOnTouchListener(this);
    }

    /**
     * Each view's width comes from scaleHeight of a reference width, and its height is derived
     * from that width to keep the reference aspect ratio. With screenHeight 720 the popup is
     * 720*1042/1280 = 586 px wide and 586*618/1042 = 347 px high. The params objects are changed
     * in place without setLayoutParams. This works because the method runs from onCreate, before
     * the first layout pass reads them.
     */
    private void layoutViews() {
        ConstraintLayout.LayoutParams params;
        int width, height;

        // popup bg Frame
        params = (ConstraintLayout.LayoutParams) popupBg.getLayoutParams();
        width = scaleHeight(1042);
        height = width * 618 / 1042;
        params.width = width;
        params.height = height;

        // Close
        params = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        width = scaleHeight(104);
        height = width ;
        params.width = width;
        params.height = height;

        // Avatar background
        params = (ConstraintLayout.LayoutParams) background.getLayoutParams();
        width = scaleHeight(185);
        height = width;
        params.width = width;
        params.height = height;

        // Profile Picture
        params = (ConstraintLayout.LayoutParams) avatarImage.getLayoutParams();
        width = scaleHeight(160);
        height = width;
        params.width = width;
        params.height = height;
        // Small downward offset of the picture inside its avatar background, scaled the same way
        // as the sizes.
        params.topMargin = scaleHeight(4);

        // Chips Button
        params = (ConstraintLayout.LayoutParams) chipsButton.getLayoutParams();
        width = scaleHeight(238);
        height = width * 52/238;
        params.width = width;
        params.height = height;

        // Edit Button
        params = (ConstraintLayout.LayoutParams) editButton.getLayoutParams();
        width = scaleHeight(187);
        height = width * 54 / 187;
        params.width = width;
        params.height = height;

        // profile Line
        params = (ConstraintLayout.LayoutParams) divider.getLayoutParams();
        width = scaleHeight(967);
        height = width * 40 /967;
        params.width = width;
        params.height = height;

        // Statistics Text
        params = (ConstraintLayout.LayoutParams) statisticsTitle.getLayoutParams();
        width = scaleHeight(477);
        height = width * 72/477;
        params.width = width;
        params.height = height;

        // Statistics Bg
        params = (ConstraintLayout.LayoutParams) statisticsLines.getLayoutParams();
        width = scaleHeight(967);
        height = width * 149/967;
        params.width = width;
        params.height = height;

        // Games won value
        params = (ConstraintLayout.LayoutParams) totalGamesWonValue.getLayoutParams();
        // The four statistic values and, further down, the chip balance get only a width; their
        // heights stay as the layout sets them.
        width = scaleHeight(150);
        params.width = width;

        // Games played value
        params = (ConstraintLayout.LayoutParams) totalGamesPlayedValue.getLayoutParams();
        width = scaleHeight(150);
        params.width = width;

        // Games lost value
        params = (ConstraintLayout.LayoutParams) totalGamesLostValue.getLayoutParams();
        width = scaleHeight(150);
        params.width = width;

        // chips won amount
        params = (ConstraintLayout.LayoutParams) totalChipsWonValue.getLayoutParams();
        width = scaleHeight(150);
        params.width = width;

        // Chips balance text
        params = (ConstraintLayout.LayoutParams) chipsText.getLayoutParams();
        width = scaleHeight(160);
        params.width = width;
    }

    /**
     * Built without an explicit Looper, so it binds to the thread running onCreate, the main
     * thread, and its callback may change views directly. Returning false lets the Handler's own
     * handleMessage run afterwards, and that method is not overridden here.
     */
    private void createHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Responses that only close the loader
                if (msg.what == 1013  || msg.what == 1016 || msg.what == 1005) {
                    hideLoader();
                }
                // Avatar list received: open the avatar picker
                else if (msg.what == 3010) {
                    // msg.obj is passed on as text in the "data" extra. A null obj throws inside
                    // toString; the exception is caught, so the picker does not open but the
                    // loader is already hidden.
                    try {
                        hideLoader();
                        Intent intent = new Intent(UserProfile.this, UserAvatar.class);
                        intent.putExtra("data", msg.obj.toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.screen_anim_open, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Avatar changed
                else if (msg.what == 3011){
                    // Only a reply whose "err" is false changes anything. The new avatar is stored
                    // first, and the image is then reloaded from the stored value rather than from
                    // the reply.
                    try {
                        JSONObject response = new JSONObject(msg.obj.toString());
                        if (!response.getBoolean("err")) {
                            JSONObject data = response.getJSONObject("data");
                            PreferenceManager.setUserPicture(data.getString("avatar"));
                            Glide.with(UserProfile.this)
                                    .load(PreferenceManager.toAbsoluteUrl(PreferenceManager.getUserPicture()))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(avatarImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Username changed
                else if (msg.what == 3012){
                    // A missing "err" or "data" key throws and is caught, leaving the stored and
                    // shown name unchanged. The label is read back from PreferenceManager after
                    // the new name is stored.
                    try {
                        JSONObject response = new JSONObject(msg.obj.toString());
                        if (!response.getBoolean("err")) {
                            JSONObject data = response.getJSONObject("data");
                            PreferenceManager.setUserName(data.getString("un"));
                            usernameText.setText(PreferenceManager.firstWord(PreferenceManager.getUserName()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Close the screen
                else if (msg.what == 1006) {
                    try {
                        loader.dismiss();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    /**
     * The null check covers calls after finish, which clears loader. Exceptions from dismiss are
     * printed and ignored.
     */
    private void hideLoader() {
        try{
            if(loader != null)
                loader.dismiss();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void finish(){
        // The base finish runs first, then the static handler reference and the loader are
        // released. Dismissing the loader keeps a dialog from staying open over a closing screen.
        // Any exception in this cleanup is printed and never rethrown.
        super.finish();
        try{
            if(messageHandler != null)
                messageHandler = null;
            if(loader!=null){
                loader.dismiss();
                loader = null;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onBackPressed(){
        finish();
        // overridePendingTransition has to follow finish directly to replace the closing animation
        // with screen_anim_exit.
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }

    /**
     * Order matters here. Views must be bound before the handler, listeners, styling and layout
     * use them, and fromDashboard must be set before loadProfile decides whether editing is
     * allowed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loader = new LoaderDialog(this);
        soundManager = SoundManager.getInstance();
        bindViews();
        createHandler();
        bindTouchListeners();
        styleViews();
        layoutViews();

        Bundle extras = getIntent().getExtras();
        // Only the presence of the "dashboard" key counts; its value is never read.
        if(extras != null && extras.containsKey("dashboard")){
            fromDashboard = true;
        }
        loadProfile(getIntent().getStringExtra("data"));
    }

    /**
     * Removes the background drawables from the six decorative image views after the base
     * onDestroy. avatarImage and the text views are left as they are.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeButton.setBackgroundResource(0);
        popupBg.setBackgroundResource(0);
        background.setBackgroundResource(0);
        chipsButton.setBackgroundResource(0);
        divider.setBackgroundResource(0);
        statisticsLines.setBackgroundResource(0);
    }

    /**
     * Hands this screen's handler to the shared config every time the screen returns to the front,
     * then calls SocketManager.resumeConnection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        config.setHandler(messageHandler);
        SocketManager.resumeConnection(this);
    }

    /**
     * Taps are limited to one per second. Say an accepted tap lifted at 5000 ms and the next press
     * comes at 5600 ms: 600 < 1000, so the listener returns false. Because that ACTION_DOWN was
     * not consumed, the rest of the gesture is not delivered here. Other actions, such as
     * ACTION_MOVE, fall through the switch and are still consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Ignore touches within a second of the last accepted tap
        if (SystemClock.elapsedRealtime() - lastTouchTime < 1000L) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.config.playPressAnimation(this,view);
                touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                break;
            case MotionEvent.ACTION_UP:
                // The debounce clock restarts on every lift, even when the finger ends outside the
                // view and no action follows.
                lastTouchTime = SystemClock.elapsedRealtime();
                this.config.playReleaseAnimation(this,view);
                // Event coordinates are relative to the view, so adding getLeft and getTop moves
                // them into the parent coordinates of touchBounds. For a view at left 100, top 50,
                // sized 200 by 80 px, the bounds are (100,50)-(300,130). A lift at x 210 maps to
                // 310, which is outside, so nothing happens.
                if (touchBounds != null && touchBounds.contains(view.getLeft() + (int)motionEvent.getX(), view.getTop() + (int)motionEvent.getY())) {
                    if (view == closeButton) {
                        if(soundManager != null)
                            soundManager.playButtonClickSound();
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                    }
                    else if (view == editButton || view == avatarImage) {

                        if(soundManager != null)
                            soundManager.playButtonClickSound();

                        // The loader shows the wait text before GPIP is sent. A later message 3010
                        // hides it and opens UserAvatar, while 1013, 1016 or 1005 only hide it.
                        showMessage(getResources().getString(R.string.PLEASEWAIT));

                        GameMessages.sendEvent("GPIP");
                    }
                }
                break;
        }
        return true;
    }
}
