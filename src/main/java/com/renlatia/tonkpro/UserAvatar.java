/*
 * Shows a screen where the player picks a profile avatar and edits their username. onCreate gets
 * the avatar list as JSON from the intent extra "data", sizes and styles the views, then draws up
 * to ten avatar images. Tapping an avatar calls GameMessages.sendAvatarUpdate with its id. The
 * submit button switches between showing the name and editing it, and sending calls
 * GameMessages.sendUserPrefs. Replies arrive as Message objects on the Handler, which onResume
 * registers with GameConfig: code 3011 reloads the profile picture, code 3012 shows the new name,
 * and every handled code dismisses the loader. Both touch listeners share lastTouchTime and
 * touchBounds, so a tap on any view starts the debounce window for all of them.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.GameConfig;
import unnamed.SocketManager;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.SoundManager;
import unnamed.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Handles touches on the close and submit buttons itself. The avatar images use the separate
 * avatarTouchListener.
 */
public class UserAvatar extends BaseActivity implements View.OnTouchListener {
    LoaderDialog loaderDialog;
    private ImageView profileImage, profileRing, profileFrame, closeButton;
    private TextView headerText, usernameText;
    private CountAnimationTextView submitButton;
    private EditText usernameInput;
    private ConstraintLayout rootLayout;
    GameConfig touchHandler = GameConfig.getInstance();
    /**
     * Slot i is filled from the i-th entry of avatars and matched back to that entry on tap.
     * avatarRingViews uses the same index for the matching ring.
     */
    ImageView[] avatarViews = new ImageView[10];
    ImageView[] avatarRingViews = new ImageView[10];
    /**
     * Each map holds the server "_id" under GameConfig.idKey and "path" under GameConfig.pathKey,
     * in the order the server sent them.
     */
    ArrayList<HashMap<String, String>> avatars = new ArrayList<>();
    Handler handler;
    /**
     * Set only on ACTION_UP, so the debounce counts from the last completed tap, not the last
     * press.
     */
    private long lastTouchTime = 0;
    /**
     * Bounds of the pressed view in its parent's coordinates, saved on ACTION_DOWN and tested on
     * ACTION_UP.
     */
    private Rect touchBounds;
    SoundManager clickFeedback;

    /**
     * Scales against a 1280-unit width reference, and integer division truncates. With screenWidth
     * 1920, scaleWidth(36) gives 54 px.
     */
    private int scaleWidth(int value) {
        return (touchHandler.screenWidth * value) / 1280;
    }

    /**
     * Sizes are scaled against a 720-unit height reference. With screenHeight 720,
     * scaleHeight(104) gives 104 px.
     */
    private int scaleHeight(int value) {
        return (touchHandler.screenHeight * value) / 720;
    }

    private void initViews() {
        rootLayout = findViewById(R.id.mainbg1);

        headerText = findViewById(R.id.avatar_header_text);
        profileImage = findViewById(R.id.profile_image);
        profileRing = findViewById(R.id.profile_image_ring);
        profileFrame = findViewById(R.id.profile_frame);
        closeButton = findViewById(R.id.avtar_btn_close);
        usernameText = findViewById(R.id.avater_username);
        usernameInput = findViewById(R.id.avater_edittext);
        submitButton = findViewById(R.id.avater_submit_btn);

        // Avatars
        for (int i = 0; i < avatarViews.length; i++) {
            // Builds the ids "avtar1" to "avtar10" at runtime, so the layout must define all ten.
            int resId = getResources().getIdentifier("avtar" + (i + 1), "id", getPackageName());
            avatarViews[i] = findViewById(resId);
            avatarViews[i].setOnTouchListener(avatarTouchListener);
        }

        for (int i = 0; i < avatarRingViews.length; i++) {
            // The ring ids follow the pattern "avtarN_ring", with the same N as the avatar at that
            // index.
            int resId = getResources().getIdentifier("avtar" + (i + 1) + "_ring", "id", getPackageName());
            avatarRingViews[i] = findViewById(resId);
        }

        // Set current user image
        Glide.with(this)
                .load(PreferenceManager.toAbsoluteUrl(PreferenceManager.getUserPicture()))
                .apply(RequestOptions.circleCropTransform())
                .into(profileImage);

        // Outline the submit button text
        styleButton(submitButton, R.color.black, 1f);
    }

    /**
     * Removes both kinds of shadow before adding the stroke, so only the outline is drawn around
     * the text.
     */
    private void styleButton(CountAnimationTextView button, int strokeColor, float strokeWidth) {
        button.clearOuterShadows();
        button.clearInnerShadows();
        button.setStroke(strokeWidth, strokeColor);
    }

    /**
     * Expects {"data":[{"_id":..,"path":..},..]}. If parsing fails, the exception is caught and
     * printed, and any entries parsed before the failure stay in avatars without being drawn.
     */
    private void loadAvatars(String jsonInput) {
        try {
            // The name is set before parsing, so it shows even when the JSON is bad.
            usernameText.setText(PreferenceManager.getUserName());
            JSONObject jsonResponse = new JSONObject(jsonInput);
            JSONArray avatarData = jsonResponse.getJSONArray("data");

            // An empty "data" array closes the screen at once, using the same exit animation as
            // the close button.
            if (avatarData.length() > 0) {
                for (int i = 0; i < avatarData.length(); i++) {
                    JSONObject item = avatarData.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    // Keys come from GameConfig, so avatarTouchListener reads the id back under
                    // the same key.
                    map.put(touchHandler.idKey, item.getString("_id"));
                    map.put(touchHandler.pathKey, item.getString("path"));
                    avatars.add(map);
                }

                // Entry i goes into avatarViews[i]. The default profile drawable shows while
                // loading and on failure, and the image is cropped to a circle.
                for (int i = 0; i < avatars.size(); i++) {
                    Glide.with(this)
                            .load(PreferenceManager.toAbsoluteUrl(avatars.get(i).get(touchHandler.pathKey)))
                            .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                            .apply(RequestOptions.errorOf(R.drawable.default_profile))
                            .apply(RequestOptions.circleCropTransform())
                            .into(avatarViews[i]);
                }

            } else {
                finish();
                overridePendingTransition(0, R.anim.screen_anim_exit);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void applyTextStyles() {
        // Text sizes are given in raw pixels, scaled by width. With screenWidth 1280, the header
        // is 36 px and the button 40 px.
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
        usernameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        usernameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));

        usernameText.setTypeface(touchHandler.typeface);
        headerText.setTypeface(touchHandler.typeface);
        usernameInput.setTypeface(touchHandler.typeface);
        submitButton.setTypeface(touchHandler.typeface);
    }

    /**
     * Uses a 500 ms debounce, shorter than the 1000 ms used by the buttons.
     */
    private View.OnTouchListener avatarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Prevent fast taps
            long now = SystemClock.elapsedRealtime();
            // Returning false leaves the event unconsumed. For example, an UP at 10000 ms and a
            // new DOWN at 10300 ms gives 300 < 500, so the press is ignored.
            if (now - lastTouchTime < 500) return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchHandler.playPressAnimation(UserAvatar.this, view);
                    // Save initial bounds of the view
                    touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    break;

                case MotionEvent.ACTION_UP:
                    lastTouchTime = SystemClock.elapsedRealtime(); // Save tap time
                    // The release animation plays on every UP past the debounce, even when the
                    // finger has slid off the view.
                    touchHandler.playReleaseAnimation(UserAvatar.this, view);

                    // Check if finger is still over the same view
                    if (touchBounds != null && touchBounds.contains(
                            view.getLeft() + (int) event.getX(),
                            view.getTop() + (int) event.getY()
                    )) {

                        // Reached only when the release point, made parent-relative by adding the
                        // view's left and top, lies inside the bounds saved on DOWN. For a view at
                        // left 100 with event x 30, 130 is tested.
                        if (clickFeedback != null) {
                            clickFeedback.playButtonClickSound();
                        }

                        // Finds the entry by view identity. Slots beyond avatars.size() send
                        // nothing. The profile picture changes only when the handler gets code
                        // 3011 with "err" false.
                        for (int i = 0; i < avatars.size(); i++) {
                            if (view == avatarViews[i]) {
                                GameMessages.sendAvatarUpdate(avatars.get(i).get(touchHandler.idKey));
                            }
                        }
                    }

                    break;
            }

            // Consuming ACTION_DOWN is what lets this listener receive the matching ACTION_UP.
            return true; // Consume the event
        }
    };


    /**
     * Only shows the loader with the given text. The caller stores the name and sends it.
     */
    private void submitUsername(String message) {
        try {
            if (loaderDialog != null) {
                loaderDialog.show(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both buttons go to this activity's onTouch, which tells them apart by view identity.
     */
    private void setListeners() {
        closeButton.setOnTouchListener(this);
        submitButton.setOnTouchListener(this);
    }

    /**
     * Every size, widths included, scales by screen height, so shapes keep their ratio on any
     * aspect ratio. With screenHeight 1080, scaleHeight(104) gives 156 px.
     */
    private void applyLayoutSizes() {
        ConstraintLayout.LayoutParams params;

        // Close Button
        params = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        params.width = scaleHeight(104);
        params.height = scaleHeight(104);

        // Profile Image
        params = (ConstraintLayout.LayoutParams) profileImage.getLayoutParams();
        params.width = scaleHeight(230);
        params.height = scaleHeight(230);

        // Profile Ring
        params = (ConstraintLayout.LayoutParams) profileRing.getLayoutParams();
        params.width = scaleHeight(255);
        params.height = scaleHeight(255);

        // Profile Frame
        params = (ConstraintLayout.LayoutParams) profileFrame.getLayoutParams();
        params.width = scaleHeight(533);
        // The width follows scaleHeight so the frame keeps its 533:515 shape. With screenHeight
        // 720, that is 533 x 515 px.
        params.height = scaleHeight(533) * 515 / 533;

        // EditText
        params = (ConstraintLayout.LayoutParams) usernameInput.getLayoutParams();
        params.width = scaleHeight(250);
        // Keeps a 5:1 box. With screenHeight 720, that is 250 x 50 px.
        params.height = scaleHeight(250) * 50 / 250;

        // Submit Button
        params = (ConstraintLayout.LayoutParams) submitButton.getLayoutParams();
        params.width = scaleHeight(228);
        // Keeps the 228:77 shape. With screenHeight 1080, the width is 342 and the height
        // 342*77/228 = 115 after truncation.
        params.height = scaleHeight(228) * 77 / 228;

        // Avatar Images
        for (ImageView imageView : avatarViews) {
            params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            // Avatar images are 120 units and their rings 137, so each ring reaches past its image
            // on every side.
            params.width = scaleHeight(120);
            params.height = scaleHeight(120);
        }

        for (ImageView imageView : avatarRingViews) {
            params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            params.width = scaleHeight(137);
            params.height = scaleHeight(137);
        }
    }


    /**
     * Created in onCreate, but it receives messages only after onResume registers it with
     * GameConfig.
     */
    private void createHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == 1013) {
                    dismissLoading();
                } else if (msg.what == 1016) {
                    dismissLoading();
                } else if (msg.what == 1005) {
                    dismissLoading();
                } else if (msg.what == 3011) {
                    dismissLoading();
                    try {
                        // msg.obj is parsed as JSON. When "err" is true, nothing on screen
                        // changes, but the loader has already been dismissed.
                        JSONObject jsonResponse = new JSONObject(msg.obj.toString());
                        boolean isError = jsonResponse.getBoolean("err");
                        if (!isError) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            String imagePath = data.getString("avatar");
                            // The path is stored first and then read back for loading, so the
                            // image always matches the stored value.
                            PreferenceManager.setUserPicture(imagePath);

                            Glide.with(UserAvatar.this)
                                    .load(PreferenceManager.toAbsoluteUrl(PreferenceManager.getUserPicture()))
                                    .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                                    .apply(RequestOptions.errorOf(R.drawable.default_profile))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(profileImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 3012) {
                    dismissLoading();
                    try {
                        JSONObject jsonResponse = new JSONObject(msg.obj.toString());
                        boolean isError = jsonResponse.getBoolean("err");
                        if (!isError) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            String newUsername = data.getString("un");
                            // On success the view returns to display mode: name shown, input
                            // hidden and cleared, button label back to profile_edit.
                            PreferenceManager.setUserName(newUsername);
                            usernameText.setText(PreferenceManager.getUserName());
                            usernameText.setVisibility(View.VISIBLE);
                            usernameInput.setVisibility(View.GONE);
                            usernameInput.setText("");
                            submitButton.setText(getResources().getString(R.string.profile_edit));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Does nothing when loaderDialog is null, for example after finish has cleared it.
     */
    private void dismissLoading() {
        try {
            if (loaderDialog != null) {
                loaderDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Clears only this field. The Handler passed to GameConfig in onResume is not
            // unregistered here.
            if (handler != null)
                handler = null;

            if (loaderDialog != null) {
                loaderDialog.dismiss();
                // After this, submitUsername and dismissLoading do nothing because of their null
                // checks.
                loaderDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the close button, with the same exit animation.
        finish();
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_avatar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The loader and sound player must exist before any touch can reach submitUsername or play
        // a click.
        loaderDialog = new LoaderDialog(this);
        clickFeedback = SoundManager.getInstance();

        // initViews must run first because the later steps use the views it finds. loadAvatars
        // runs last because it writes into avatarViews and usernameText.
        initViews();
        createHandler();
        setListeners();
        applyTextStyles();
        applyLayoutSizes();

        loadAvatars(getIntent().getStringExtra("data"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the background drawables of the screen's views when the activity is destroyed.
        profileImage.setBackgroundResource(0);
        profileFrame.setBackgroundResource(0);
        for (ImageView imageView : avatarViews) {
            imageView.setBackgroundResource(0);
        }
        for (ImageView imageView : avatarRingViews) {
            imageView.setBackgroundResource(0);
        }
        submitButton.setBackgroundResource(0);
        closeButton.setBackgroundResource(0);
        rootLayout.setBackgroundResource(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so replies go to this screen again after returning from
        // another one.
        touchHandler.setHandler(handler);
        SocketManager.resumeConnection(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // --- DEBOUNCE ---
        long now = SystemClock.elapsedRealtime();
        // Shares lastTouchTime with avatarTouchListener, so an avatar tap also blocks the buttons
        // for one second.
        if (now - lastTouchTime < 1000) return false;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchHandler.playPressAnimation(UserAvatar.this, view);
                touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                break;

            case MotionEvent.ACTION_UP:
                lastTouchTime = SystemClock.elapsedRealtime(); // Save tap time
                touchHandler.playReleaseAnimation(UserAvatar.this, view);

                if (touchBounds != null && touchBounds.contains(
                        view.getLeft() + (int) motionEvent.getX(),
                        view.getTop() + (int) motionEvent.getY())) {

                    if (view == closeButton) {
                        if (clickFeedback != null) {
                            clickFeedback.playButtonClickSound();
                        }
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);

                    } else if (view == submitButton) {
                        if (clickFeedback != null) {
                            clickFeedback.playButtonClickSound();
                        }

                        // The submit button has two modes. If the input is visible, it validates
                        // and sends the name. Otherwise it enters edit mode with the current name
                        // filled in.
                        if (usernameInput.getVisibility() == View.VISIBLE) {
                            // In both branches the label becomes profile_ok.
                            submitButton.setText(getResources().getString(R.string.profile_ok));

                            // Trims the ends and collapses runs of spaces: "  Ann   Lee " becomes
                            // "Ann Lee".
                            String inputText = usernameInput.getText().toString().trim().replaceAll(" +", " ");
                            // Input of only spaces trims to empty and shows the toast instead of
                            // sending.
                            if (inputText.trim().length() != 0 && usernameInput.length() > 0) {
                                // The name is saved locally before sendUserPrefs, which takes no
                                // argument, is called.
                                PreferenceManager.setUserName(inputText);
                                submitUsername(getResources().getString(R.string.PLEASEWAIT));
                                GameMessages.sendUserPrefs();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UserAvatar.this, "PLEASE ENTER YOUR USERNAME", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            // Entering edit mode sends nothing. The next tap, while the input is
                            // visible, submits.
                            submitButton.setText(getResources().getString(R.string.profile_ok));
                            usernameText.setVisibility(View.GONE);
                            usernameInput.setVisibility(View.VISIBLE);
                            usernameInput.setText(PreferenceManager.getUserName());
                        }
                    }
                }
                break;
        }
        return true;
    }
}
