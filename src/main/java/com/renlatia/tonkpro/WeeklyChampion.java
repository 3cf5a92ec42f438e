/*
 * Shows a popup with a winner's avatar and won chip amount, read from the "data" extra of the
 * launching intent. onCreate binds the views, builds the handler and attaches listeners. It then
 * applies font, size and stroke, scales every view from the screen height and fills in the values
 * last. onResume hands the instance's messageHandler to the shared GameConfig; it acts only on
 * message codes 1013, 1016 and 1005, by hiding the loader. Taps are debounced to one per second,
 * and only the close button leads to an action.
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
import android.widget.ImageView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;

public class WeeklyChampion extends BaseActivity implements View.OnTouchListener {
    /**
     * An instance field, unlike the static handler in UserProfile; finish sets it to null.
     */
    public Handler messageHandler;
    SoundManager soundManager;
    GameConfig config = GameConfig.getInstance();
    LoaderDialog loader;

    private ImageView closeButton,  popupBg, starsBackground, avatarImage,avatarRing,stars, ribbon,chipsIcon,titleImage;
    /**
     * The collect and share buttons are CountAnimationTextView as well, so applyTextEffect can
     * style all three.
     */
    private CountAnimationTextView chipsAmountText, collectButton, shareButton;

    /**
     * Time of the last ACTION_UP in elapsedRealtime milliseconds, used for the one-second
     * debounce.
     */
    private long lastTouchTime = 0;
    private Rect touchBounds;

    private int scaleHeight(int originalHeight) {
        // With screenHeight 1080, scaleHeight(36) is 1080*36/1280 = 30.375, truncated to 30 px.
        return (config.screenHeight * originalHeight) / 1280;  // Normalized to 1280px height base
    }

    /**
     * Must run right after setContentView, since every later setup method reads these fields.
     */
    private void bindViews() {
        popupBg = findViewById(R.id.ww_back_popup);
        starsBackground = findViewById(R.id.ww_bg_stars);
        avatarImage = findViewById(R.id.ww_avatar);
        avatarRing = findViewById(R.id.ww_avatar_ring);
        stars = findViewById(R.id.ww_stars);
        ribbon = findViewById(R.id.ww_ribbin);
        chipsIcon = findViewById(R.id.ww_chips_icon);
       chipsAmountText = findViewById(R.id.ww_chips_amount);
        collectButton = findViewById(R.id.ww_collect_btn);
        shareButton = findViewById(R.id.ww_share_btn);
        titleImage = findViewById(R.id.ww_title_cong);
        closeButton = findViewById(R.id.weeklywinner_btn_close);
    }

    /**
     * Both shadow layers are cleared before the stroke is applied, so the stroke is the only text
     * effect left.
     */
    private void applyTextEffect(CountAnimationTextView textView, int strokeColor, float strokeWidth) {
        textView.clearOuterShadows();
        textView.clearInnerShadows();
        textView.setStroke(strokeWidth,strokeColor);
    }

    /**
     * Any exception, including a missing key, is printed and ignored. winChips is read first, so
     * without it neither the amount nor the avatar is set. Without "pp" the amount is shown but no
     * image is loaded.
     */
    private void loadWinnings(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject dataObject = json.getJSONObject("data");
            chipsAmountText.setText(PreferenceManager.formatCompact(dataObject.getLong("winChips")));
            // Glide shows default_profile while loading and when the load fails, and crops the
            // result to a circle.
            Glide.with(this)
                    .load(PreferenceManager.toAbsoluteUrl(dataObject.getString("pp")))
                    .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                    .apply(RequestOptions.errorOf(R.drawable.default_profile))
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImage);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Text sizes follow screen height in raw pixels, the same scale layoutViews uses for the
     * views.
     */
    private void styleViews() {
        chipsAmountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(36));
       collectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(30));
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(30));

        chipsAmountText.setTypeface(config.typeface);
        collectButton.setTypeface(config.typeface);
        shareButton.setTypeface(config.typeface);

        applyTextEffect(chipsAmountText, R.color.black, 0.5f);
        applyTextEffect(collectButton, R.color.black, 0.5f);
        applyTextEffect(shareButton, R.color.black, 0.5f);
    }

    private void bindTouchListeners() {
        collectButton.setOnTouchListener(this);
        shareButton.setOnTouchListener(this);
        closeButton.setOnTouchListener(this);
    }

    /**
     * Widths come from scaleHeight, and heights keep each reference aspect ratio. With
     * screenHeight 720 the popup is 720*876/1280 = 492 px wide and 492*630/876 = 353 px high.
     */
    private void layoutViews() {
        ConstraintLayout.LayoutParams params;
        int width, height;
        // popup bg Frame
        params = (ConstraintLayout.LayoutParams) popupBg.getLayoutParams();
        width = scaleHeight(876);
        height = width * 630/876;
        params.width = width;
        params.height = height;

        // Stars background
        params = (ConstraintLayout.LayoutParams) starsBackground.getLayoutParams();
        width = scaleHeight(832);
        height = width * 534/832;
        params.width = width;
        params.height = height;

        // avatar Image
        params = (ConstraintLayout.LayoutParams) avatarImage.getLayoutParams();
        width = scaleHeight(235);
        height = width * 236/235;
        params.width = width;
        params.height = height;

        // Avatar Ring
        params = (ConstraintLayout.LayoutParams) avatarRing.getLayoutParams();
        width = scaleHeight(265);
        height = width * 266/265;
        params.width = width;
        params.height = height;

        // star
        params = (ConstraintLayout.LayoutParams) stars.getLayoutParams();
        width = scaleHeight(166);
        height = width * 95/166;
        params.width = width;
        params.height = height;

        // Ribbin
        params = (ConstraintLayout.LayoutParams) ribbon.getLayoutParams();
        width = scaleHeight(382);
        height = width * 123/382;
        params.width = width;
        params.height = height;

        // chips icon
        params = (ConstraintLayout.LayoutParams) chipsIcon.getLayoutParams();
        width = scaleHeight(37);
        height = width * 37/37;
        // The only margin set here, scaled like the sizes.
        params.rightMargin = scaleHeight(5);
        params.width = width;
        params.height = height;
     
        
        // chipsAmount text
        params = (ConstraintLayout.LayoutParams) chipsAmountText.getLayoutParams();
        width = scaleHeight(204);
        height = width * 68/204;
        params.width = width;
        params.height = height;
        
         // Collect Button
        params = (ConstraintLayout.LayoutParams) collectButton.getLayoutParams();
        width = scaleHeight(204);
        height = width * 68/204;
        params.width = width;
        params.height = height;

        // Share Button
        params = (ConstraintLayout.LayoutParams) shareButton.getLayoutParams();
        width =  scaleHeight(204);
        height = width * 68/204;
        params.width = width;
        params.height = height;

        // title 
        params = (ConstraintLayout.LayoutParams) titleImage.getLayoutParams();
        width =  scaleHeight(309);
        height = width * 72 /309;
        params.width = width;
        params.height = height;
    }

    /**
     * Bound to the thread running onCreate. Returning false lets the Handler's own handleMessage
     * run after the callback.
     */
    private void createHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Responses that only close the loader
                if (msg.what == 1013  || msg.what == 1016 || msg.what == 1005) {
                    hideLoader();
                }
                return false;
            }
        });
    }

    private void hideLoader() {
        try{
            if(loader != null)
                loader.dismiss();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void finish(){
        // The base finish runs first. Then the handler reference is dropped and the loader is
        // dismissed and cleared. Exceptions here are only printed.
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
        // Must follow finish directly to replace the closing animation with screen_anim_exit.
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }

    /**
     * Views are bound before anything reads them, and the winnings are loaded last, after styling
     * and sizing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weekly_champion);
        loader = new LoaderDialog(this);
        soundManager = SoundManager.getInstance();
        bindViews();
        createHandler();
        bindTouchListeners();
        styleViews();
        layoutViews();
       loadWinnings(getIntent().getExtras().getString("data"));
    }

    @Override
    protected void onDestroy() {
        // Removes the background drawables from every ImageView; the CountAnimationTextView fields
        // are left alone.
        super.onDestroy();
     
        popupBg.setBackgroundResource(0);
        starsBackground.setBackgroundResource(0);
        avatarImage.setBackgroundResource(0);
        avatarRing.setBackgroundResource(0);
        stars.setBackgroundResource(0);
        ribbon.setBackgroundResource(0);
        chipsIcon.setBackgroundResource(0);
        titleImage.setBackgroundResource(0);
        closeButton.setBackgroundResource(0);
    }

    /**
     * Gives this screen's handler to the shared config on every return to the front, then calls
     * SocketManager.resumeConnection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        config.setHandler(messageHandler);
        SocketManager.resumeConnection(this);
    }

    /**
     * Uses the same debounce and bounds check as UserProfile. A press within 1000 ms of the last
     * lift returns false, so that gesture is dropped. A lift counts only if, after adding getLeft
     * and getTop, it falls inside the bounds saved on ACTION_DOWN.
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
                // Recorded on every lift, so taps on collect and share, which only animate, still
                // start the one-second debounce.
                lastTouchTime = SystemClock.elapsedRealtime();
                this.config.playReleaseAnimation(this,view);
                if (touchBounds != null && touchBounds.contains(view.getLeft() + (int)motionEvent.getX(), view.getTop() + (int)motionEvent.getY())) {
                    if (view == closeButton) {
                        if(soundManager != null)
                            soundManager.playButtonClickSound();
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                    }
                }
                break;
        }
        return true;
    }
}
