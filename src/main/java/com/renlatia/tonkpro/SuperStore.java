/*
 * Shows a chip store popup built from a JSON product list passed in the launching intent, and runs
 * in-app purchases for the listed items. onCreate binds, styles and sizes the views, parses the
 * "data" extra into StoreItem rows plus the parallel skuIds and productIds arrays, fills a
 * RecyclerView through ChipsAdapter, then starts billing setup. A buy tap launches the purchase
 * flow for that row's SKU; purchaseListener reports the purchase through logPurchase and consumes
 * it, inventoryListener consumes an already owned SKU found after setup, and consumeListener hides
 * the loading overlay. Incoming messages reach the static handler, which onResume registers with
 * GameConfig; they hide the overlay, and one code also shows how many chips were added.
 */
package com.renlatia.tonkpro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.BillingHelper;
import unnamed.GameConfig;
import unnamed.LoaderDialog;
import unnamed.PurchaseInfo;
import unnamed.PurchaseInventory;
import unnamed.GameMessages;
import unnamed.PurchaseResult;
import unnamed.SocketManager;
import unnamed.SoundManager;
import unnamed.StoreItem;

/**
 *
 * The SuperStore class
 */
public class SuperStore extends BaseActivity implements View.OnTouchListener {
    /*
     *
     * Handler to post messages
     *
     */
    public static Handler handler;
    /*
     * The sound player for button clicks
     */
    SoundManager soundManager;
    /*
     * The loadingOverlay
     */
    LoaderDialog loadingOverlay;
    /*
     * The alertDialog
     */
    Dialog alertDialog;
    /*
     * The displayConfig helper class
     */
    GameConfig displayConfig = GameConfig.getInstance();
    /*
     * The store products
     */
    private List<StoreItem> products = new ArrayList<>();
    /**
     * Views found in bindViews; styleViews, layoutViews and setListeners dereference them, so
     * bindViews must run first in onCreate.
     */
    private ImageView popupBackground;
    private CountAnimationTextView titleText;
    private RecyclerView recyclerView;
    private ImageView closeButton;
    private TextView noDataText;
    /**
     * Set on ACTION_DOWN to the touched view's frame in its parent's coordinates, and read on
     * ACTION_UP to decide whether the finger was released over the view.
     */
    private Rect touchBounds;

    /**
     * Indexed by row position in bindRow; positions 6 and beyond all reuse the image at index 5.
     */
    int chipImages[] = {R.drawable.chips1, R.drawable.chips2, R.drawable.chips3, R.drawable.chips4, R.drawable.chips5, R.drawable.chips6};

    /*
     * The InAppPurchase parameters
     */
    BillingHelper iabHelper;
    /**
     * Parallel to products: index i of each array comes from the same JSON entry. They stay null
     * when the JSON array is empty or parsing fails before they are created. bindRow reads
     * skuIds[pos] and purchaseListener maps a matched SKU index to productIds.
     */
    String[] skuIds;
    String[] productIds;
    /**
     * Shared debounce timestamp: buy buttons ignore taps within 2000 ms of it and onTouch ignores
     * touches within 1000 ms, so a tap on either kind of control also briefly blocks the other.
     */
    private long lastClickTime = 0;

    /**
     *  The purchaseFinishedListener
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(PurchaseResult result, PurchaseInfo info) {
            // A failed purchase only shows an alert; nothing is logged or consumed.
            if (result.isFailure()) {
                showAlert("ALERT..", "TRANSACTION UNSUCCESSFUL. PLEASE TRY AGAIN.");
            } else {
                // SKUs are compared case-insensitively, and the body runs for every index whose
                // SKU matches the purchased one.
                for (int m = 0; m < skuIds.length; m++) {
                    if (info.getSku().equalsIgnoreCase(skuIds[m])) {
                        // An empty order ID makes the purchase token the identifier sent by
                        // logPurchase.
                        if (info.getOrderId().equals(""))
                            logPurchase(info.getToken(), productIds[m], info);
                        else
                            logPurchase(info.getOrderId(), productIds[m], info);

                        // The overlay stays up until consumeListener calls hideLoading or a
                        // handled message dismisses it.
                        showLoading(getResources().getString(R.string.PLEASEWAIT));

                        try {
                            // Consumption is asynchronous; its outcome arrives in consumeListener.
                            if (iabHelper != null)
                                iabHelper.consumeAsync(info, consumeListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
    /*
     * The inventoryListener
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryLoaded(PurchaseResult result, PurchaseInventory inventory) {
            try {
                if (result.isFailure()) {
                    showAlert("ALERT..", "IN-APP PURCHASE LOADING FAILED.");
                } else {
                    for (String aSkuIds : skuIds) {
                        // Only the first owned SKU in skuIds order is consumed per inventory
                        // query, because the method returns right after starting that consumption.
                        if (inventory.getPurchase(aSkuIds) != null && inventory.hasPurchase(aSkuIds)) {
                            iabHelper.consumeAsync(inventory.getPurchase(aSkuIds), consumeListener);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /*
     * The consumeListener to consume products bought by the user
     */
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(PurchaseInfo purchase, PurchaseResult result) {
            hideLoading();
            // The overlay is hidden whatever the outcome; an alert appears only on failure.
            if (!result.isSuccess()) {
                showAlert("ALERT..", "IN-APP PURCHASE CONSUMING FAILED.");
            }
        }
    };

    /**
     *
     * The init handler listener
     */
    private void initHandler() {
        // A new handler is created on every onCreate and kept in a static field, which finish
        // clears; onResume passes it to GameConfig.
        handler = new Handler(msg -> {
            // These three codes only dismiss the loading overlay.
            if ((msg.what == 1013) || (msg.what == 1016) || (msg.what == 1005)) {
                hideLoading();
            } else if (msg.what == 1052) {
                hideLoading();
                try {
                    // For this code msg.obj holds a JSON string: if "err" is false, data.chips is
                    // shown through formatCompact, otherwise a failure alert appears. A missing
                    // key throws JSONException, which is printed and no alert is shown.
                    JSONObject data = new JSONObject((msg.obj.toString()));
                    if (!data.getBoolean("err"))
                        showAlert("SUCCESS..", PreferenceManager.formatCompact(data.getJSONObject("data").getLong("chips")) + " CHIPS ADDED SUCCESSFULLY.");
                    else showAlert("ALERT..", "PURCHASE FAILED.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        });
    }

    /*
     * The styleText method to style the texts
     */
    private void styleText(CountAnimationTextView textView, int colorId, final float f1) {
        // Removes both shadow layers so only a stroke of width f1 in the given color resource
        // remains.
        textView.clearOuterShadows();
        textView.clearInnerShadows();
        textView.setStroke(f1, colorId);
    }

    /*
     * The method to show the loading
     */
    private void showLoading(String msg) {
        // Does nothing once finish has nulled the overlay; any exception from showing is printed
        // instead of thrown.
        try {
            if (loadingOverlay != null)
                loadingOverlay.show(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * The method to show alert
     */
    private void showAlert(String title, String message) {
        // Only one alert exists at a time: a visible one is dismissed before the new one replaces
        // the field.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        alertDialog = new Dialog(this, R.style.Theme_Transparent);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.comman_dailog);
        // Not cancelable, so only the OK button closes it.
        alertDialog.setCancelable(false);

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView popup_bg = alertDialog.findViewById(R.id.comm_popup_bg);
        ImageView bg_title = alertDialog.findViewById(R.id.bg_title);
        TextView yourd_title = alertDialog.findViewById(R.id.alert_title);
        TextView msg_text = alertDialog.findViewById(R.id.alert_msg);
        CountAnimationTextView ok_text = alertDialog.findViewById(R.id.yes_btn);
        CountAnimationTextView no_text = alertDialog.findViewById(R.id.no_btn);
        yourd_title.setTypeface(displayConfig.typeface);
        msg_text.setTypeface(displayConfig.typeface);
        ok_text.setTypeface(displayConfig.typeface);
        no_text.setTypeface(displayConfig.typeface);

        // Sizes use scaleLarge, so text follows displayConfig.scaledWidth against a 1280-wide
        // design.
        yourd_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleLarge(34));
        msg_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleLarge(35));
        ok_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleLarge(30));
        no_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleLarge(30));
        // The second button is hidden, giving a single-button alert, though it is still sized and
        // styled below.
        no_text.setVisibility(View.GONE);

        styleText(ok_text, R.color.black, 0.5f);
        styleText(no_text, R.color.black, 0.5f);

        yourd_title.setText(title);
        msg_text.setText(message);
        ok_text.setText(getResources().getString(R.string.profile_ok));

        ConstraintLayout.LayoutParams params13 = (ConstraintLayout.LayoutParams) popup_bg.getLayoutParams();
        // Each height is derived from the scaled width to keep the design ratio; with
        // scaleLarge(612) = 306 the height is 306 * 379 / 612 = 189 after integer truncation.
        params13.width = scaleLarge(612);
        params13.height = scaleLarge(612) * 379 / 612;

        ConstraintLayout.LayoutParams params14 = (ConstraintLayout.LayoutParams) bg_title.getLayoutParams();
        params14.width = scaleLarge(490);
        params14.height = scaleLarge(490) * 120 / 490;

        ConstraintLayout.LayoutParams params15 = (ConstraintLayout.LayoutParams) msg_text.getLayoutParams();
        params15.width = scaleLarge(540);

        ConstraintLayout.LayoutParams params16 = (ConstraintLayout.LayoutParams) ok_text.getLayoutParams();
        params16.width = scaleLarge(172);
        params16.height = scaleLarge(172) * 61 / 172;

        ConstraintLayout.LayoutParams params17 = (ConstraintLayout.LayoutParams) no_text.getLayoutParams();
        params17.width = scaleLarge(172);
        params17.height = scaleLarge(172) * 61 / 172;
        params17.leftMargin = scaleLarge(40);

        // Plays the click sound if a sound manager exists, then dismisses the dialog held in the
        // field.
        ok_text.setOnClickListener(v -> {
            if (soundManager != null)
                soundManager.playButtonClickSound();
            alertDialog.dismiss();
        });

        // No dialog is shown on a finishing activity, though the new Dialog stays assigned to
        // alertDialog.
        if (!isFinishing()) {
            // The dialog is shown unfocusable
            // and copies the activity's system UI visibility before focus is allowed again, so
            // showing it does not change the activity's system UI state.
            if (alertDialog.getWindow() != null)
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            alertDialog.show();

            alertDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     *
     * The bindViews method to bind all views
     */
    private void bindViews() {
        // Must run before the other setup methods in onCreate, which read these fields.
        popupBackground = findViewById(R.id.chipsstore_popup);
        titleText = findViewById(R.id.txtChipsStore);
        recyclerView = findViewById(R.id.recycler_view);
        closeButton = findViewById(R.id.chipsstore_btn_close);
        noDataText = findViewById(R.id.nodata);
    }

    /**
     *
     * The method to layout views
     */
    private void layoutViews() {
        ConstraintLayout.LayoutParams layoutParams;

        // Sizes come from scaleMedium, so they follow screen width against a 1280-wide design;
        // with screenWidth 1920 the popup is 937 * 1920 / 1280 = 1405 wide and 1405 * 720 / 937 =
        // 1079 high.
        layoutParams = (ConstraintLayout.LayoutParams) popupBackground.getLayoutParams();
        layoutParams.width = scaleMedium(937);
        layoutParams.height = scaleMedium(937) * 720 / 937;

        layoutParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.width = scaleMedium(841);
        layoutParams.height = scaleMedium(841) * 580 / 841;

        layoutParams = (ConstraintLayout.LayoutParams) noDataText.getLayoutParams();
        layoutParams.width = scaleMedium(841);
        layoutParams.height = scaleMedium(841) * 576 / 841;

        // The close button is kept square.
        layoutParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        layoutParams.width = scaleMedium(104);
        layoutParams.height = scaleMedium(104);

    }

    /**
     *
     * The method to style the views
     */
    private void styleViews() {
        // The title uses a thicker stroke (0.8) than the alert buttons (0.5).
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleLarge(50));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleLarge(45));
        noDataText.setTypeface(displayConfig.typeface);
        titleText.setTypeface(displayConfig.typeface);
        styleText(titleText, R.color.black, 0.8f);
    }

    /**
     *
     * The setListeners method to set all listeners
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        // A touch listener rather than a click listener is used so onTouch can play press and
        // release animations and check the release position.
        closeButton.setOnTouchListener(this);
    }

    /**
     *
     * The recycler view adapter
     */
    public class ChipsAdapter extends RecyclerView.Adapter {
        /**
         * Holds the same list instance passed in, so the adapter reads from the activity's
         * products list.
         */
        private List<StoreItem> items;

        class ChipViewHolder extends RecyclerView.ViewHolder {
            private ConstraintLayout rootLayout;
            private ImageView rowBackground;
            private CountAnimationTextView buyButton;
            private ImageView chipImage;
            private TextView totalChips;
            private RelativeLayout erasedLayout;
            private ImageView erasedLine;
            private TextView originalPrice;
            private ImageView offerTag;


            /**
             * Fonts, sizes and margins are applied once when a holder is created, not on each
             * bind, since recycled holders keep them.
             */
            ChipViewHolder(View itemView) {
                super(itemView);
                rowBackground = itemView.findViewById(R.id.lb_row_bg);
                chipImage = itemView.findViewById(R.id.chips_img);
                totalChips = itemView.findViewById(R.id.total_chips);
                erasedLayout = itemView.findViewById(R.id.rel_erased);
                originalPrice = itemView.findViewById(R.id.original_price);
                erasedLine = itemView.findViewById(R.id.erased_chip_text_line);
                offerTag = itemView.findViewById(R.id.offer_tag);
                buyButton = itemView.findViewById(R.id.btn_buys);
                rootLayout = itemView.findViewById(R.id.main);

                totalChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleLarge(35));
                originalPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleLarge(25));
                buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleLarge(40));
                totalChips.setTypeface(displayConfig.typeface);
                originalPrice.setTypeface(displayConfig.typeface);
                buyButton.setTypeface(displayConfig.typeface);
                styleText(buyButton, R.color.black, 0.8f);

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rowBackground.getLayoutParams();
                layoutParams.width = scaleMedium(841);
                // The row background matches the RecyclerView's scaled width of 841 so rows fill
                // the list.
                layoutParams.height = scaleMedium(841) * 90 / 841;
                layoutParams.topMargin = scaleSmall(25);

                layoutParams = (ConstraintLayout.LayoutParams) chipImage.getLayoutParams();
                layoutParams.width = scaleMedium(130);
                layoutParams.height = scaleMedium(130) * 104 / 130;
                layoutParams.bottomMargin = scaleSmall(8);

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) erasedLine.getLayoutParams();
                layoutParams1.height = scaleSmall(6);

                layoutParams = (ConstraintLayout.LayoutParams) offerTag.getLayoutParams();
                layoutParams.width = scaleMedium(119);
                layoutParams.height = scaleMedium(119) * 97 / 119;
                layoutParams.rightMargin = scaleMedium(10);

                layoutParams = (ConstraintLayout.LayoutParams) buyButton.getLayoutParams();
                layoutParams.width = scaleMedium(185);
                layoutParams.height = scaleMedium(185) * 64 / 185;
                layoutParams.rightMargin = scaleMedium(10);
            }
        }

        /**
         *
         * @param items the store items to show
         */
        ChipsAdapter(List<StoreItem> items) {
            // Keeps the reference without copying.
            this.items = items;
        }

        /**
         *
         * @return the item count
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         *
         * @param parent the parent layout
         * @param viewType the viewType
         * @return the ChipViewHolder view
         */
        public ChipViewHolder inflateRow(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chipsstore_list_row, parent, false);
            return new ChipViewHolder(v);
        }

        /**
         * Binds one row: chooses a chip image by position, sets the row's top margin, fills text
         * and tag styling from the StoreItem, and wires the buy button to the SKU at the same
         * index.
         */
        public void bindRow(ChipViewHolder holder, @SuppressLint("RecyclerView") final int pos) {

            /*
             * chips image background
             */
            if (pos >= chipImages.length)
                holder.chipImage.setBackgroundResource(chipImages[5]);
            else
                holder.chipImage.setBackgroundResource(chipImages[pos]);

            // Rows use a negative top margin so each overlaps the one above; the first row
            // overlaps less, e.g. at screen height 1080 it is -15 * 1080 / 720 = -22 instead of
            // -34.
            int topMargin = scaleSmall(-23);
            if (pos == 0) topMargin = scaleSmall(-15);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
            params.topMargin = topMargin;

            final StoreItem item = items.get(pos);

            /*
             * The store item
             */
            holder.buyButton.setText("$" + item.getPriceLabel());

            // Tag 1 shows chips plus freeChips with the plain count struck through, e.g. chips
            // 1000 and freeChips 500 show 1500 and "WAS 1000" through formatWithGrouping; tag 2
            // shows only chips with a badge; tag 0 shows only chips. Any other tag sets only the
            // price text.
            if (item.getTag() != 0) {
                if (item.getTag() == 1) {
                    holder.totalChips.setText(PreferenceManager.formatWithGrouping(String.valueOf(item.getChips() + item.getFreeChips())));
                    holder.originalPrice.setText("WAS " + PreferenceManager.formatWithGrouping(String.valueOf(item.getChips())));
                    holder.erasedLayout.setVisibility(View.VISIBLE);
                    holder.offerTag.setVisibility(View.VISIBLE);
                    // A tagColor of "red", in any case, picks one set of drawables; every other
                    // value picks the other set.
                    holder.offerTag.setBackgroundResource((item.getTagColor().equalsIgnoreCase("red") ? R.drawable.chipsstore_best_offer : R.drawable.chipsstore_best_offer2));
                    holder.rowBackground.setBackgroundResource((item.getTagColor().equalsIgnoreCase("red") ? R.drawable.chipsstore_bg_yellow : R.drawable.chipsstore_bg_red));
                    holder.buyButton.setBackgroundResource((item.getTagColor().equalsIgnoreCase("red") ? R.drawable.chipsstore_btn_blue : R.drawable.chipsstore_btn_green));
                } else if (item.getTag() == 2) {
                    holder.totalChips.setText(PreferenceManager.formatWithGrouping(String.valueOf(item.getChips())));
                    holder.offerTag.setVisibility(View.VISIBLE);
                    holder.offerTag.setBackgroundResource((item.getTagColor().equalsIgnoreCase("red") ? R.drawable.chipsstore_most_popular : R.drawable.chipsstore_most_popular2));
                    holder.rowBackground.setBackgroundResource((item.getTagColor().equalsIgnoreCase("red") ? R.drawable.chipsstore_bg_yellow : R.drawable.chipsstore_bg_red));
                    holder.buyButton.setBackgroundResource((item.getTagColor().equalsIgnoreCase("red") ? R.drawable.chipsstore_btn_blue : R.drawable.chipsstore_btn_green));
                }
            } else {
                // INVISIBLE keeps the struck-through area's space in the row so plain rows line up
                // with offer rows.
                holder.totalChips.setText(PreferenceManager.formatWithGrouping(String.valueOf(item.getChips())));
                holder.erasedLayout.setVisibility(View.INVISIBLE);
            }

            // Taps within 2 seconds of the last recorded click are ignored to avoid launching the
            // purchase flow twice.
            holder.buyButton.setOnClickListener(v -> {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 2000) return;

                lastClickTime = SystemClock.elapsedRealtime();

                if (soundManager != null)
                    soundManager.playButtonClickSound();

                try {
                    // The flow launches only after billing setup finishes and while no other
                    // billing operation runs; otherwise the tap is silently dropped. Request code
                    // 10001 comes back through onActivityResult to handleActivityResult.
                    if (iabHelper != null && iabHelper.isSetupDone()) {
                        if (!iabHelper.isAsyncInProgress())
                            iabHelper.launchPurchaseFlow(SuperStore.this, skuIds[pos], 10001, purchaseListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         *
         * @param parent the parent layout
         * @param viewType the viewType
         * @return the ChipViewHolder
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Delegates to inflateRow so the base Adapter signature returns the typed holder.
            return inflateRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The cast holds because onCreateViewHolder only ever creates ChipViewHolder.
            bindRow((ChipViewHolder) holder, position);
        }
    }

    /**
     *
     * Init the iab
     */
    private void initIab() {

        // Debug logging is enabled on the helper.
        iabHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        iabHelper.enableDebugLogging(true);

        // Setup runs asynchronously. A failed setup still reaches the isSetupDone check, and a
        // successful one queries inventory so a purchase already owned gets consumed.
        iabHelper.startSetup(result -> {
            if (!result.isSuccess())
                showAlert("ALERT..", "IN-APP PURCHASE HAS NOT LOADED YET.");

            try {
                if (iabHelper.isSetupDone()) {
                    if (!iabHelper.isAsyncInProgress()) iabHelper.queryInventoryAsync(inventoryListener);
                }
            } catch (Exception e) {
                showAlert("ALERT..", "IN-APP PURCHASE HAS NOT LOADED YET.");
            }
        });
    }

    /*
     *
     * The logPurchase method to record a purchase
     */
    private void logPurchase(String ds, String pds, PurchaseInfo p) {
        // Sends the store name "balance_store", the order ID or token, the product ID and the
        // purchase through GameMessages.
        GameMessages.sendPurchase("balance_store", ds, pds, p);
    }

    @Override
    public void finish() {
        // After the activity finishes, the static handler is cleared and the overlay is dismissed
        // and nulled, which turns later showLoading and hideLoading calls into no-ops.
        super.finish();
        try {
            if (handler != null)
                handler = null;

            if (loadingOverlay != null) {
                loadingOverlay.dismiss();
                loadingOverlay = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param requestCode the requestCode
     * @param resultCode the resultCode
     * @param data the data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after onDestroy nulled the helper are dropped; results the helper does
        // not handle go to the default handling.
        if (iabHelper == null) return;

        if (!iabHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        else GameConfig.log("onActivityResult handled by IABUtil.");
    }

    @Override
    public void onBackPressed() {
        // Leaves with the same exit animation as the close button.
        finish();
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }

    /**
     *
     * @param savedInstanceState The savedInstanceState bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: views are bound before listeners, styling and sizing, and the
        // handler exists before onResume hands it to GameConfig.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.super_store);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        soundManager = SoundManager.getInstance();
        loadingOverlay = new LoaderDialog(this);

        bindViews();
        setListeners();
        initHandler();
        styleViews();
        layoutViews();

        // The popup's background drawable is cast to AnimationDrawable and started.
        AnimationDrawable popupAnimation = (AnimationDrawable) popupBackground.getBackground();
        popupAnimation.start();

        Intent intent = getIntent();
        // Expects JSON shaped as {"data": [ {_id, inAppId, price, chips, freeChips, tag,
        // tagColor}, ... ]}.
        String dataString = intent.getStringExtra("data");

        if (dataString.length() > 0) {
            try {
                // Clears any earlier rows before parsing.
                products.clear();

                JSONObject object = new JSONObject(dataString);
                JSONArray jsonArray = object.getJSONArray("data");

                if (jsonArray.length() > 0) {
                    // Both arrays get one slot per JSON entry so their indices match list
                    // positions.
                    skuIds = new String[jsonArray.length()];
                    productIds = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        products.add(
                                new StoreItem(
                                        jsonArray.getJSONObject(i).getString("_id"),
                                        jsonArray.getJSONObject(i).getString("inAppId"),
                                        jsonArray.getJSONObject(i).getDouble("price"),
                                        jsonArray.getJSONObject(i).getLong("chips"),
                                        jsonArray.getJSONObject(i).getLong("freeChips"),
                                        jsonArray.getJSONObject(i).getInt("tag"),
                                        jsonArray.getJSONObject(i).getString("tagColor")
                                )
                        );

                        // The SKU comes from inAppId and the product ID from _id, the same values
                        // given to the StoreItem at this index.
                        skuIds[i] = jsonArray.getJSONObject(i).getString("inAppId");
                        productIds[i] = jsonArray.getJSONObject(i).getString("_id");
                    }

                    GameConfig.log("<<<<<<<< InAppSku " + Arrays.toString(skuIds));

                    // Rows animate in from the bottom when the list is first laid out.
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
                    ChipsAdapter listAdapter = new ChipsAdapter(products);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setLayoutAnimation(controller);
                    recyclerView.setAdapter(listAdapter);

                    noDataText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                noDataText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            noDataText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        try {
            // Billing is set up once per activity instance, even when no products were listed.
            if (iabHelper == null)
                initIab();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes the billing helper, dismisses a visible alert, and drops the popup and close
        // button backgrounds before requesting garbage collection.
        super.onDestroy();
        try {
            if (iabHelper != null) iabHelper.dispose();
            iabHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        popupBackground.setBackgroundResource(0);
        closeButton.setBackgroundResource(0);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity's handler with GameConfig on each resume and resumes the socket
        // connection.
        displayConfig.setHandler(handler);
        SocketManager.resumeConnection(this);
    }

    /**
     *
     * @param v The view to implement touch listeners
     * @param action The MotionEvent to get motion events
     * @return the boolean
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent action) {
        // Returning false within 1 second of the last click leaves the event unconsumed, so press
        // animations do not play.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L)
            return false;

        switch (action.getAction()) {
            case MotionEvent.ACTION_DOWN:
                displayConfig.playPressAnimation(this, v);
                // Stores the frame in parent coordinates; on release, the view-local touch point
                // is shifted by left and top, e.g. left 100 plus x 30 is checked as 130.
                touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                break;
            case MotionEvent.ACTION_UP:
                // Recorded on every release, even one outside the button, so the debounce window
                // restarts.
                lastClickTime = SystemClock.elapsedRealtime();
                displayConfig.playReleaseAnimation(this, v);
                // Closing happens only when the release is inside the frame recorded at
                // ACTION_DOWN and the view is the close button.
                if (touchBounds != null && touchBounds.contains(v.getLeft() + (int) action.getX(), v.getTop() + (int) action.getY())) {
                    if (v == closeButton) {
                        if (soundManager != null)
                            soundManager.playButtonClickSound();

                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                    }
                }
                break;
        }

        // Consumes every other event, so the view's own click handling does not run.
        return true;
    }

    /*
     *
     * The method to apply big scale
     */
    private int scaleLarge(int dimen) {
        // Scales a 1280-wide design value by scaledWidth; multiplying before dividing keeps
        // precision, e.g. 34 * 1920 / 1280 = 51.
        return dimen * displayConfig.scaledWidth / 1280;
    }

    /*
     *
     * The method to apply medium scale
     */
    private int scaleMedium(int dimen) {
        // Same as scaleLarge but based on screenWidth.
        return dimen * displayConfig.screenWidth / 1280;
    }

    /*
     *
     * The method to apply small scale
     */
    private int scaleSmall(int dimen) {
        // Scales a 720-high design value by screenHeight; negative values truncate toward zero,
        // e.g. -23 * 1080 / 720 = -34.
        return dimen * displayConfig.screenHeight / 720;
    }

    /*
     * The hideLoading method
     */
    private void hideLoading() {
        // Like showLoading, does nothing once the overlay is nulled and prints any exception from
        // dismissing.
        try {
            if (loadingOverlay != null)
                loadingOverlay.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
