/*
 * Runs a social screen with three tabs: a chip-gift grid of Facebook friends (send), a list of
 * pending requests built from handler messages (collect), and referral sharing through Facebook,
 * WhatsApp, Messenger, Twitter or any text share target (invite). Friends come from Graph requests
 * after a permission check and are kept in friends, with a parallel boolean array selected that
 * the search field narrows to filteredFriends. The send button groups the ticked ids into
 * comma-joined chunks, and sendChipsTo posts them one GameRequestDialog at a time. The static
 * mainHandler, handed to GameConfig in onResume and cleared in finish, closes the loader or fills
 * the collect list. All sizes are computed from a 720x1280 design grid against the stored screen
 * size.
 */
package com.renlatia.tonkpro;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import unnamed.BaseActivity;
import unnamed.CollectRequest;
import unnamed.Friend;
import unnamed.GameConfig;
import unnamed.GameMessages;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;

/**
 * Activity behind the social screen. It is the click listener for the three tab labels and the
 * touch listener for the buttons and share icons, and both paths share one 1-second debounce
 * through lastClickTime.
 */
public class SocialHub extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private ImageView popupBg, selectAllButton, inviteBg, titleImage,
            facebookIcon, whatsappIcon, messengerIcon, twitterIcon,
            shareIcon, closeButton;
    private CheckBox selectAllCheck;
    private TextView inviteTitle, noDataText, collectMsg, inviteButton, collectGuestTitle,
            collectGuestMsg, inviteGuestButton, sendGiftButton, selectAllText; private EditText searchField;
    private TextView sendTab, collectTab, inviteTab, inviteMessage, facebookText, whatsappText,
            messengerText, twitterText, shareText;
    private Group inviteGroup, collectFbGroup, collectGuestGroup;
    private RecyclerView friendRecycler, collectRecycler;
    /**
     * Created first in onCreate. onActivityResult forwards every result here, so the game request
     * and login callbacks registered on it can fire.
     */
    LoginCallbackManager callbackManager;
    /**
     * Shared game config; it supplies the screen size, typeface, reward amount, press animations
     * and the handler slot used in onResume.
     */
    GameConfig app = GameConfig.getInstance();
    /**
     * Full friend list from the last non-empty loadFriends result; cleared and refilled on each
     * one.
     */
    ArrayList<Friend> friends = new ArrayList<>();
    /**
     * Friends whose names contain the current search text. While the search field holds text,
     * selected and the invite grid index into this list instead of friends.
     */
    ArrayList<Friend> filteredFriends = new ArrayList<>();
    /**
     * Rows parsed by loadCollectUsers; cleared at the start of every parse.
     */
    ArrayList<CollectRequest> collectUsers = new ArrayList<>();
    private InviteAdapter inviteAdapter;
    private CollectAdapter collectAdapter;
    private String searchText = "";
    private int searchLength = 0;
    /**
     * True while a batch send started from the send button is running. The result callback in
     * sendChipsTo reads it to move on to the next chunk, and to close the screen after the last
     * one.
     */
    boolean sendingMore = false;
    /**
     * chunkIndex points into chunks during a batch and chunkCount is the number of chunks.
     * friendCount is the length of the list that selected currently mirrors, checkedCount is the
     * number of true entries counted by updateSelectAll, and friendIndex picks the friend unticked
     * when a request finishes outside a batch.
     */
    int chunkIndex = 0, chunkCount, friendCount, checkedCount, friendIndex;
    /**
     * Each entry is one comma-joined string of friend ids built by prepareSelection.
     */
    JSONArray chunks = new JSONArray();
    /**
     * One tick flag per row of whichever list the grid shows. It is recreated, all true, whenever
     * that list changes, and the adapter reads it by position, so its length must match the list
     * on screen.
     */
    boolean[] selected;
    /**
     * Last value delivered to selectAllListener.
     */
    boolean allChecked = false;
    /**
     * Built in onCreate from the referral code and reward amount; every share method sends this
     * text.
     */
    String shareMessage = "";
    /**
     * Sound player; every use checks it for null first.
     */
    SoundManager clickHelper;
    /**
     * Tab currently shown: 0 invite, 1 collect, 2 send. It stays -1 until the first tab tap, so
     * the first tap on any tab runs that tab's show method.
     */
    private int selectedTab = -1;
    /**
     * Bounds of the pressed view in parent coordinates, taken on ACTION_DOWN and checked again on
     * ACTION_UP.
     */
    private Rect touchRect;
    /**
     * Elapsed-realtime stamp of the last accepted tap or release; onClick and onTouch both ignore
     * input within 1000 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * At most one alert at a time: showDialog dismisses a showing one before it builds the next.
     */
    Dialog dialog;
    /**
     * Loader shown during network work; finish dismisses it and sets this to null, after which
     * showProgress and dismissProgress do nothing.
     */
    LoaderDialog progressHelper;
    SocialLogin loginManager;
    /**
     * Public and static. It is created in initHandler, handed to GameConfig in onResume and set to
     * null in finish, so any reader must check it for null.
     */
    public static Handler mainHandler;
    /**
     * Ticking or unticking select all overwrites every entry of selected and then recounts. The
     * row click handler detaches this listener before it unchecks the box, so a single untick does
     * not clear every other row.
     */
    CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (clickHelper != null) {
                clickHelper.playButtonClickSound();
            }
            // selected must be non-null before the box can change; an empty array skips the loop.
            if (selected.length > 0) {
                for (int i = 0; i < selected.length; i++) {
                    selected[i] = isChecked;
                }
            }
            allChecked = isChecked;
            updateSelectAll();

            // Redraws every row so each tick box picks up its new flag.
            inviteAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Scales a length from the 1280-pixel design height to the real screen height. On a 1920-pixel
     * screen, 34 becomes 34*1920/1280 = 51; integer division truncates.
     */
    private int scaleByHeight(int dv) {
        return (dv * app.screenHeight) / 1280;
    }

    /**
     * Removes both shadow layers and leaves only an outline of width sw.
     */
    private void styleText(CountAnimationTextView textView, int color, float sw) {
        textView.clearOuterShadows();

        textView.clearInnerShadows();
        textView.setStroke(sw, color);
    }

    /**
     * Parses a JSON body whose data array holds requests with _id, s_id, r_id, type, s_un and s_pp
     * into collectUsers. A non-empty array installs a new collect adapter and hides the
     * empty-state group; an empty one shows that group instead. Either way the friend list
     * controls are hidden. A malformed body or a missing key is only logged, leaving collectUsers
     * cleared or partly filled and the old adapter in place.
     */
    private void loadCollectUsers(String response) {
        try {
            collectUsers.clear();
            JSONArray data = new JSONObject(response).getJSONArray("data");
            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    CollectRequest collectRequest = new CollectRequest();
                    collectRequest.setId(data.getJSONObject(i).getString("_id"));
                    collectRequest.setSenderId(data.getJSONObject(i).getString("s_id"));
                    collectRequest.setReceiverId(data.getJSONObject(i).getString("r_id"));
                    collectRequest.setType(data.getJSONObject(i).getString("type"));
                    collectRequest.setSenderName(data.getJSONObject(i).getString("s_un"));
                    collectRequest.setSenderPicture(data.getJSONObject(i).getString("s_pp"));
                    collectUsers.add(collectRequest);
                }
                collectAdapter = new CollectAdapter(collectUsers);
                // One column, so each request takes a full row.
                GridLayoutManager collectManager = new GridLayoutManager(this, 1);
                collectRecycler.setLayoutManager(collectManager);
                collectRecycler.setItemAnimator(new DefaultItemAnimator());
                collectRecycler.setAdapter(collectAdapter);
                collectRecycler.setVisibility(View.VISIBLE);
                collectFbGroup.setVisibility(View.GONE);
            } else {
                collectRecycler.setVisibility(View.GONE);
                collectFbGroup.setVisibility(View.VISIBLE);
            }
            setListVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-button alert with the given title and text over this activity. The No button is
     * hidden and OK only dismisses, and the dialog cannot be cancelled with back or outside taps.
     */
    private void showDialog(String head, String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);                                                //this is for hide title bar of alert dialog
        dialog.setContentView(R.layout.comman_dailog);
        dialog.setCancelable(false);

        if(dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.windowAnimations = R.style.PauseDialogAnimation;
        }

        ImageView bgPopUp = (ImageView) dialog.findViewById(R.id.comm_popup_bg);
        ImageView btnTitle = (ImageView) dialog.findViewById(R.id.bg_title);
        TextView txt_title = (TextView) dialog.findViewById(R.id.alert_title);
        TextView txt_message = (TextView) dialog.findViewById(R.id.alert_msg);
        CountAnimationTextView txt_msgOk = (CountAnimationTextView) dialog.findViewById(R.id.yes_btn);
        CountAnimationTextView txt_msgNo = (CountAnimationTextView) dialog.findViewById(R.id.no_btn);

        txt_title.setTypeface(app.typeface);
        txt_message.setTypeface(app.typeface);
        txt_msgOk.setTypeface(app.typeface);
        txt_msgNo.setTypeface(app.typeface);

        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(34));
        txt_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(35));
        txt_msgOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(30));
        txt_msgNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(30));

        styleText(txt_msgOk, R.color.black, 0.5f);
        styleText(txt_msgNo, R.color.black, 0.5f);

        txt_title.setText(head);
        txt_msgNo.setVisibility(View.GONE);
        txt_message.setText(msg);
        txt_msgOk.setText(getResources().getString(R.string.profile_ok));
        txt_msgNo.setText(getResources().getString(R.string.No));

        ConstraintLayout.LayoutParams bgPopupParams = (ConstraintLayout.LayoutParams) bgPopUp.getLayoutParams();
        bgPopupParams.width = scaleByHeight(612);
        // Height follows the 612x379 artwork ratio. On a 1080-pixel-high screen the box is
        // 612*1080/1280 = 516 wide and 516*379/612 = 319 high.
        bgPopupParams.height = (scaleByHeight(612) * 379) / 612;

        ConstraintLayout.LayoutParams btnTitleParams = (ConstraintLayout.LayoutParams) btnTitle.getLayoutParams();
        btnTitleParams.width = scaleByHeight(490);
        btnTitleParams.height = (scaleByHeight(490) * 120) / 490;

        ConstraintLayout.LayoutParams txtMsgParams = (ConstraintLayout.LayoutParams) txt_message.getLayoutParams();
        txtMsgParams.width = scaleByHeight(540);

        ConstraintLayout.LayoutParams txtVsOkParams = (ConstraintLayout.LayoutParams) txt_msgOk.getLayoutParams();
        txtVsOkParams.width = scaleByHeight(172);
        // Both buttons get the same 172x61 shape; No also gets a left margin, though it stays
        // hidden.
        txtVsOkParams.height = (scaleByHeight(172) * 61) / 172;

        ConstraintLayout.LayoutParams txt_msgNoParams = (ConstraintLayout.LayoutParams) txt_msgNo.getLayoutParams();
        txt_msgNoParams.width = scaleByHeight(172);
        txt_msgNoParams.height = (scaleByHeight(172) * 61) / 172;
        txt_msgNoParams.leftMargin = scaleByHeight(40);

        txt_msgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHelper != null) {
                    clickHelper.playButtonClickSound();
                }
                dialog.dismiss();
            }
        });
        // The alert is skipped once the activity is finishing or destroyed, because a dialog
        // cannot be added to a window that is going away.
        if (!isDestroyed() && !isFinishing()) {
            // The dialog is shown while not focusable and given the activity's system UI
            // visibility flags. Only then is it made focusable again, so its window starts with
            // the same bar visibility as the screen behind it.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Design width is 720 pixels: on a 1080-pixel-wide screen, 10 becomes 15. Uses
     * app.screenWidth.
     */
    private int scaleByWidth(int dv) {
        return (dv * app.screenWidth) / 720;
    }

    /**
     * Shows the loader with a message. It does nothing once finish has cleared progressHelper, and
     * any exception from show is logged rather than thrown.
     */
    private void showProgress(String msg) {
        try {
            if (progressHelper != null) {
                progressHelper.show(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same formula as scaleByHeight; most layout sizes below come from this one.
     */
    private int scaleHeightPx(int dv) {
        return (dv * app.screenHeight) / 1280;
    }

    /**
     * The handler runs on the thread that creates it, which is the main thread because onCreate
     * calls this. Codes 1013, 1016 and 1005 only close the loader; 1050 closes it and passes the
     * string form of msg.obj to loadCollectUsers. Other codes are ignored. Returning false lets
     * the Handler's own handleMessage run as well.
     */
    private void initHandler() {
        mainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1013 || msg.what == 1016 || msg.what == 1005) {
                    dismissProgress();
                } else if (msg.what == 1050) {
                    dismissProgress();
                    loadCollectUsers(msg.obj.toString());
                }
                return false;
            }
        });
    }

    /**
     * Sends one chunk of comma-joined ids through GameRequestDialog. The next chunk is only started from the
     * result callback, so chunks go out one after another and never overlap. A null result, or
     * either of the other two callbacks, stops the chain without closing the screen.
     */
    private void sendChipsTo(final String ids) {
        // The callback is registered on callbackManager, which onActivityResult feeds, so the
        // result comes back through that method.
        GameRequestDialog shareDialog = new GameRequestDialog(this);
        shareDialog.registerCallback(callbackManager, new LoginListener<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (result != null) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        // Splits the chunk back into single ids for the server message;
                        // String.split drops the empty entry after a trailing comma.
                        String[] strings = ids.split(",");
                        for (String id : strings) {
                            jsonArray.put(id);
                        }
                        GameMessages.sendFriendBatch(jsonArray);
                        // Example: with chunkCount 3, the results for chunks 0 and 1 start chunks
                        // 1 and 2. The result for chunk 2 raises chunkIndex to 3, which is not
                        // below chunkCount, so the batch ends and the screen closes.
                        if (sendingMore) {
                            try {
                                chunkIndex++;
                                if (chunkCount > chunkIndex) {
                                    if (chunks.length() > 0) {
                                        String id = chunks.get(chunkIndex).toString();
                                        sendChipsTo(id);
                                    }
                                } else {
                                    if (sendingMore) {
                                        sendingMore = false;
                                        finish();
                                        overridePendingTransition(0, R.anim.screen_anim_exit);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // Outside a batch, this unticks friends[friendIndex] on its Friend
                            // object and rebuilds the grid from the full list.
                            friends.get(friendIndex).setSelected(false);
                            inviteAdapter = new InviteAdapter(friends);
                            GridLayoutManager manager = new GridLayoutManager(SocialHub.this, 2);
                            friendRecycler.setLayoutManager(manager);
                            friendRecycler.setItemAnimator(new DefaultItemAnimator());
                            friendRecycler.setAdapter(inviteAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Clearing the field runs the text watcher with an empty query. indexOf of an
                // empty string is 0, so every friend matches and selected is reset to all true.
                searchField.setText("");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(LoginException e) {
                e.printStackTrace();
            }
        });
        // The whole comma-joined chunk goes in as one recipient entry.
        List<String> idList = new ArrayList<>();
        idList.add(ids);
        shareDialog.show(new GameRequestContent.Builder()
                .setMessage("SENT YOU CHIPS IN TONK PRO")
                .setTitle("SEND TO CHIPS")
                .setRecipients(idList)
                .build());
    }

    /**
     * Like scaleByWidth, but based on app.scaledWidth instead of app.screenWidth; used for
     * vertical paddings and top margins.
     */
    private int scaleWidthPx(int dv) {
        return (dv * app.scaledWidth) / 720;
    }

    /**
     * Looks up every view, then wires select all, the search key and the live filter. It must run
     * before setClickListeners, setTextSizes and resizeViews, which all use these fields.
     */
    private void bindViews() {
        popupBg = findViewById(R.id.social_bg_popup);
        inviteTitle = findViewById(R.id.txtInvite);
        closeButton = findViewById(R.id.invite_btn_close);
        selectAllButton = findViewById(R.id.all_select);

        sendTab = findViewById(R.id.lb_send_text);
        collectTab = findViewById(R.id.lb_collect_text);
        inviteTab = findViewById(R.id.lb_invite_text);

        inviteBg = findViewById(R.id.bg_invite);
        inviteGroup = findViewById(R.id.invite_group);
        titleImage = findViewById(R.id.title_get_chips);
        inviteMessage = findViewById(R.id.txt_invite_msg);

        facebookIcon = findViewById(R.id.fb_img);
        facebookText = findViewById(R.id.txt_facebook);
        whatsappIcon = findViewById(R.id.wp_img);
        whatsappText = findViewById(R.id.txt_whatsapp);
        messengerIcon = findViewById(R.id.fb_messenger_img);
        messengerText = findViewById(R.id.txt_messager);
        twitterIcon = findViewById(R.id.twitter_img);
        twitterText = findViewById(R.id.txt_twitter);
        shareIcon = findViewById(R.id.share_img);
        shareText = findViewById(R.id.txt_share);

        collectFbGroup = findViewById(R.id.collect_fb_group);
        collectMsg = findViewById(R.id.collect_msg);
        inviteButton = findViewById(R.id.invite_btn);

        collectGuestGroup = findViewById(R.id.collect_guest_group);
        collectGuestTitle = findViewById(R.id.collect_msg_guest_title);
        collectGuestMsg = findViewById(R.id.collect_msg_guest);
        inviteGuestButton = findViewById(R.id.invite_btn_guest);

        searchField = findViewById(R.id.serach);
        friendRecycler = findViewById(R.id.lb_recyleview);
        sendGiftButton = findViewById(R.id.send_gift_btn);
        noDataText =  findViewById(R.id.no_data);

        collectRecycler = findViewById(R.id.lb_recyleview_collect);

        selectAllText = findViewById(R.id.selectalltext);
        selectAllCheck = findViewById(R.id.select_all);
        selectAllCheck.setOnCheckedChangeListener(selectAllListener);

        // Shows a search key on the soft keyboard; onEditorAction below reacts to it.
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Live filter. Each edit rebuilds filteredFriends, gives it a fresh all-true selected
        // array and its own adapter, or shows the no-data text when nothing matches.
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No adapter means friends were never loaded, so there is nothing to filter yet.
                if (inviteAdapter == null) {
                    return;
                }
                searchText = searchField.getText().toString();

                // Strips leading whitespace only; trailing spaces stay part of the query.
                String trimmed = searchText.replaceAll("^\\s+", "");
                if (searchText.length() != trimmed.length()) {
                    searchText = trimmed;

                    // The watcher is detached while the trimmed text is written back, so this
                    // write does not enter onTextChanged again.
                    searchField.removeTextChangedListener(this);
                    searchField.setText(searchText);
                    searchField.addTextChangedListener(this);

                    // A query made only of spaces ends here without filtering and leaves the last
                    // grid as it was.
                    if (searchText.length() == 0) {
                        return;
                    }
                }
                filteredFriends.clear();

                try {
                    searchLength = searchText.length();
                    for (int x = 0; x < friends.size(); x++) {
                        String al = friends.get(x).getName();
                        // Names shorter than the query cannot contain it and are skipped. Matching
                        // is a case-insensitive substring test: query "an" matches "Dan" and
                        // "Anna".
                        if (searchLength <= friends.get(x).getName().length()) {
                            int index = al.toLowerCase().indexOf(searchText.toLowerCase());
                            if (index != -1) {
                                filteredFriends.add(friends.get(x));
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Both branches reset selected to all true with one entry per match, so
                // friendCount and selected stay in step with filteredFriends.
                if (filteredFriends.size() > 0) {
                    friendCount = filteredFriends.size();
                    selected = new boolean[filteredFriends.size()];
                    for (int i = 0; i < selected.length; i++) {
                        selected[i] = true;
                    }
                    updateSelectAll();

                    inviteAdapter = new InviteAdapter(filteredFriends);
                    GridLayoutManager manager = new GridLayoutManager(SocialHub.this, 2);
                    friendRecycler.setLayoutManager(manager);
                    friendRecycler.setItemAnimator(new DefaultItemAnimator());
                    friendRecycler.setAdapter(inviteAdapter);
                    noDataText.setVisibility(View.GONE);
                    setListVisibility(View.VISIBLE);
                } else {
                    friendCount = filteredFriends.size();
                    selected = new boolean[filteredFriends.size()];
                    for (int i = 0; i < selected.length; i++) {
                        selected[i] = true;
                    }
                    updateSelectAll();

                    noDataText.setVisibility(View.VISIBLE);
                    friendRecycler.setVisibility(View.GONE);
                    sendGiftButton.setVisibility(View.GONE);
                    selectAllCheck.setVisibility(View.GONE);
                    selectAllText.setVisibility(View.GONE);
                }
                searchField.requestFocus();
                // Keeps the cursor after the last character, so typing continues at the end after
                // a trimmed write-back.
                searchField.setSelection(searchField.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the field is empty again, the select all controls come back even if the
                // no-match branch hid them.
                if (searchField.getText().toString().equals("")) {
                    selectAllCheck.setVisibility(View.VISIBLE);
                    selectAllText.setVisibility(View.VISIBLE);
                }
            }
        };

        // Any editor action rewrites the field with searchText while the watcher is detached, so
        // the grid is not rebuilt. Only the search action also hides the keyboard. Returning false
        // leaves the framework's own handling in place.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    }
                }
                searchField.removeTextChangedListener(watcher);
                searchField.setText(searchText);
                searchField.addTextChangedListener(watcher);

                return false;
            }
        });
        searchField.addTextChangedListener(watcher);
    }

    /**
     * Asks PackageManager for the package. getPackageInfo throws NameNotFoundException when it is
     * absent, and any exception maps to false.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows or hides the search field, friend grid, send button and select all controls together.
     */
    private void setListVisibility(int value) {
        searchField.setVisibility(value);
        friendRecycler.setVisibility(value);
        sendGiftButton.setVisibility(value);
        selectAllCheck.setVisibility(value);
        selectAllText.setVisibility(value);
    }

    /**
     * Collects the ids whose selected flag is true, from filteredFriends while the search field
     * has text and from friends otherwise, and groups them into comma-joined strings in chunks.
     * selected must be at least as long as the list it walks. Returns false when no id is ticked.
     */
    private boolean prepareSelection() {
        JSONArray jsonArray = new JSONArray();
        if (searchField.getText().toString().length() > 0) {
            for (int i = 0; i < filteredFriends.size(); i++) {
                boolean selectValue;
                if (allChecked) {
                    selectValue = selected[i];
                } else {
                    selectValue = selected[i];
                }

                if (selectValue) {
                    jsonArray.put(filteredFriends.get(i).getId());
                }
            }
        } else {
            if (friends != null) {
                for (int i = 0; i < friends.size(); i++) {
                    boolean selectValue;
                    if (allChecked) {
                        selectValue = selected[i];
                    } else {
                        selectValue = selected[i];
                    }

                    if (selectValue) {
                        jsonArray.put(friends.get(i).getId());
                    }
                }
            }
        }

        int length = jsonArray.length();
        String id = new String();
        JSONArray listIds = new JSONArray();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                // A chunk is closed when i + 1 is a multiple of 50, before id i is added, and its
                // trailing comma is cut. With 120 ids the chunks hold 49, 50 and 21 ids: ids 0-48,
                // 49-98 and 99-119.
                if (i > 0 && (i + 1) % 50 == 0) {
                    listIds.put(id.substring(0, id.length() - 1));
                    id = "";
                }
                try {
                    id = id + jsonArray.getString(i) + ",";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The last chunk is added as built, still ending in a comma.
            listIds.put(id);
            // Resets the batch cursor; sendChipsTo moves it forward.
            chunkIndex = 0;
            chunkCount = listIds.length();
            chunks = listIds;
            return true;
        }
        return false;
    }

    /**
     * Sets each label's size in pixels scaled from the design height, then the shared game
     * typeface.
     */
    private void setTextSizes() {
        inviteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(40));
        sendTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(28));
        collectTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(28));
        inviteTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(28));
        inviteMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(45));
        facebookText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(25));
        whatsappText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(25));
        messengerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(25));
        twitterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(25));
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(25));
        collectMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(25));
        inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(35));
        collectGuestTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(35));
        collectGuestMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(25));
        inviteGuestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(35));
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(25));
        sendGiftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(30));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(40));
        selectAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(32));

        inviteTitle.setTypeface(app.typeface);
        sendTab.setTypeface(app.typeface);
        collectTab.setTypeface(app.typeface);
        inviteTab.setTypeface(app.typeface);
        inviteMessage.setTypeface(app.typeface);
        facebookText.setTypeface(app.typeface);
        whatsappText.setTypeface(app.typeface);
        messengerText.setTypeface(app.typeface);
        twitterText.setTypeface(app.typeface);
        shareText.setTypeface(app.typeface);
        collectMsg.setTypeface(app.typeface);
        inviteButton.setTypeface(app.typeface);
        collectGuestTitle.setTypeface(app.typeface);
        collectGuestMsg.setTypeface(app.typeface);
        inviteGuestButton.setTypeface(app.typeface);
        searchField.setTypeface(app.typeface);
        sendGiftButton.setTypeface(app.typeface);
        noDataText.setTypeface(app.typeface);
        selectAllText.setTypeface(app.typeface);
    }

    /**
     * Tab labels use onClick. Buttons and share icons use onTouch, which plays press and release
     * animations and checks that the finger lifts inside the view. Registering a touch listener
     * twice on a view keeps the last one.
     */
    private void setClickListeners() {
        sendTab.setOnClickListener(this);
        collectTab.setOnClickListener(this);
        inviteTab.setOnClickListener(this);
        closeButton.setOnTouchListener(this);
        facebookIcon.setOnTouchListener(this);
        whatsappIcon.setOnTouchListener(this);
        messengerIcon.setOnTouchListener(this);
        twitterIcon.setOnTouchListener(this);
        shareIcon.setOnTouchListener(this);
        inviteGuestButton.setOnTouchListener(this);
        inviteButton.setOnTouchListener(this);
        sendGiftButton.setOnTouchListener(this);
        facebookIcon.setOnTouchListener(this);
        whatsappIcon.setOnTouchListener(this);
        messengerIcon.setOnTouchListener(this);
        twitterIcon.setOnTouchListener(this);
        shareIcon.setOnTouchListener(this);
    }

    /**
     * Each view gets a width from the design grid and, for images, a height from the artwork's
     * aspect ratio. On a 1080-pixel-high screen the popup is 1042*1080/1280 = 879 wide and
     * 879*618/1042 = 521 high. The params are edited in place during onCreate, before the first
     * layout pass.
     */
    private void resizeViews() {
        ConstraintLayout.LayoutParams bgPopupParams = (ConstraintLayout.LayoutParams) popupBg.getLayoutParams();
        bgPopupParams.width = scaleHeightPx(1042);
        bgPopupParams.height = (scaleHeightPx(1042) * 618) / 1042;

        ConstraintLayout.LayoutParams closeButtonParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        closeButtonParams.width = scaleHeightPx(104);
        closeButtonParams.height = (scaleHeightPx(104) * 104) / 104;

        ConstraintLayout.LayoutParams selectAllButtonParams = (ConstraintLayout.LayoutParams) selectAllButton.getLayoutParams();
        selectAllButtonParams.width = scaleHeightPx(985);
        selectAllButtonParams.height = (scaleHeightPx(985) * 63) / 985;

        ConstraintLayout.LayoutParams sendTabParams = (ConstraintLayout.LayoutParams) sendTab.getLayoutParams();
        sendTabParams.width = scaleHeightPx(190);

        ConstraintLayout.LayoutParams collectTabParams = (ConstraintLayout.LayoutParams) collectTab.getLayoutParams();
        collectTabParams.width = scaleHeightPx(200);

        ConstraintLayout.LayoutParams inviteTabParams = (ConstraintLayout.LayoutParams) inviteTab.getLayoutParams();
        inviteTabParams.width = scaleHeightPx(200);

        ConstraintLayout.LayoutParams inviteBgParams = (ConstraintLayout.LayoutParams) inviteBg.getLayoutParams();
        inviteBgParams.width = scaleHeightPx(990);
        inviteBgParams.height = (scaleHeightPx(990) * 415) / 990;

        ConstraintLayout.LayoutParams titleImageParams = (ConstraintLayout.LayoutParams) titleImage.getLayoutParams();
        titleImageParams.width = scaleHeightPx(966);
        titleImageParams.height = (scaleHeightPx(966) * 184) / 966;

        ConstraintLayout.LayoutParams facebookIconParams = (ConstraintLayout.LayoutParams) facebookIcon.getLayoutParams();
        facebookIconParams.width = scaleHeightPx(162);
        facebookIconParams.height = (scaleHeightPx(162) * 150) / 162;

        ConstraintLayout.LayoutParams whatsappIconParams = (ConstraintLayout.LayoutParams) whatsappIcon.getLayoutParams();
        whatsappIconParams.width = scaleHeightPx(162);
        whatsappIconParams.height = (scaleHeightPx(162) * 150) / 162;

        ConstraintLayout.LayoutParams messengerIconParams = (ConstraintLayout.LayoutParams) messengerIcon.getLayoutParams();
        messengerIconParams.width = scaleHeightPx(162);
        messengerIconParams.height = (scaleHeightPx(162) * 150) / 162;

        ConstraintLayout.LayoutParams twitterIconParams = (ConstraintLayout.LayoutParams) twitterIcon.getLayoutParams();
        twitterIconParams.width = scaleHeightPx(162);
        twitterIconParams.height = (scaleHeightPx(162) * 150) / 162;

        ConstraintLayout.LayoutParams shareIconParams = (ConstraintLayout.LayoutParams) shareIcon.getLayoutParams();
        shareIconParams.width = scaleHeightPx(162);
        shareIconParams.height = (scaleHeightPx(162) * 150) / 162;

        ConstraintLayout.LayoutParams collectMsgParams = (ConstraintLayout.LayoutParams) collectMsg.getLayoutParams();
        collectMsgParams.width = scaleHeightPx(617);
        // Horizontal padding is scaled by height and vertical padding by width.
        collectMsg.setPadding(scaleHeightPx(10), scaleWidthPx(10), scaleHeightPx(10), scaleWidthPx(10));
        collectMsg.setLineSpacing(scaleByWidth(10), 1);

        ConstraintLayout.LayoutParams inviteButtonParams = (ConstraintLayout.LayoutParams) inviteButton.getLayoutParams();
        inviteButtonParams.width = scaleHeightPx(212);
        inviteButtonParams.height = (scaleHeightPx(212) * 60) / 212;

        collectGuestMsg.setPadding(scaleHeightPx(10), scaleWidthPx(10), scaleHeightPx(10), scaleWidthPx(10));
        collectGuestMsg.setLineSpacing(scaleByWidth(10), 1);

        ConstraintLayout.LayoutParams inviteGuestButtonParams = (ConstraintLayout.LayoutParams) inviteGuestButton.getLayoutParams();
        inviteGuestButtonParams.width = scaleHeightPx(463);
        inviteGuestButtonParams.height = (scaleHeightPx(463) * 94) / 463;
        inviteGuestButton.setPadding(scaleHeightPx(90), 0, 0, 0);

        ConstraintLayout.LayoutParams searchFieldParams = (ConstraintLayout.LayoutParams) searchField.getLayoutParams();
        searchFieldParams.width = scaleHeightPx(539);
        searchFieldParams.height = (scaleHeightPx(539) * 54) / 539;
        searchField.setPadding(scaleHeightPx(60), 0, scaleHeightPx(20), 0);

        ConstraintLayout.LayoutParams friendRecyclerParams = (ConstraintLayout.LayoutParams) friendRecycler.getLayoutParams();
        friendRecyclerParams.width = scaleHeightPx(980);
        friendRecyclerParams.height = (scaleHeightPx(980) * 270) / 980;

        ConstraintLayout.LayoutParams sendGiftButtonParams = (ConstraintLayout.LayoutParams) sendGiftButton.getLayoutParams();
        sendGiftButtonParams.width = scaleHeightPx(212);
        sendGiftButtonParams.height = (scaleHeightPx(212) * 60) / 212;

        ConstraintLayout.LayoutParams noDataParams = (ConstraintLayout.LayoutParams) noDataText.getLayoutParams();
        noDataParams.width = scaleHeightPx(980);

        ConstraintLayout.LayoutParams collectRecyclerParams = (ConstraintLayout.LayoutParams) collectRecycler.getLayoutParams();
        collectRecyclerParams.width = scaleHeightPx(600);
        collectRecyclerParams.height = (scaleHeightPx(600) * 390) / 600;

        ConstraintLayout.LayoutParams selectAllCheckParams = (ConstraintLayout.LayoutParams) selectAllCheck.getLayoutParams();
        selectAllCheckParams.width = scaleHeightPx(46);
        selectAllCheckParams.height = (scaleHeightPx(46) * 41) / 46;
    }

    /**
     * Hides the loader if one exists; exceptions from dismiss are only logged.
     */
    private void dismissProgress() {
        try {
            if (progressHelper != null) {
                progressHelper.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Invite tab: shows the referral share block and hides every list and message the other tabs
     * may have shown.
     */
    private void showInviteTab() {
        selectAllButton.setBackgroundResource(R.drawable.btn_invite_selected);
        inviteGroup.setVisibility(View.VISIBLE);
        collectFbGroup.setVisibility(View.GONE);
        collectGuestGroup.setVisibility(View.GONE);
        collectRecycler.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        setListVisibility(View.GONE);
    }

    /**
     * Guests get the guest message with its invite button. Other users see the loader while
     * GameMessages.sendDeleteFriend goes out; mainHandler closes the loader when one of its listed
     * codes arrives, and code 1050 fills the collect list.
     */
    private void showCollectTab() {
        selectAllButton.setBackgroundResource(R.drawable.btn_collect_selected);
        inviteGroup.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        if (PreferenceManager.getLoginType().equalsIgnoreCase("guest")) {
            collectGuestGroup.setVisibility(View.VISIBLE);
            setListVisibility(View.GONE);
        } else {
            showProgress(getResources().getString(R.string.PLEASEWAIT));
            GameMessages.sendDeleteFriend();
        }
    }

    /**
     * Guests see the guest block. For other users, an empty friends list shows the loader and
     * starts the permission check, which leads to loadFriends; a list already loaded is shown
     * again without a new fetch.
     */
    private void showSendTab() {
        selectAllButton.setBackgroundResource(R.drawable.btn_send_selected);
        inviteGroup.setVisibility(View.GONE);
        collectGuestGroup.setVisibility(View.GONE);
        if (PreferenceManager.getLoginType().equalsIgnoreCase("guest")) {
            collectGuestGroup.setVisibility(View.VISIBLE);
            setListVisibility(View.GONE);
        } else {
            GameConfig.log("<<<< SendData " + friends.size());
            if (friends.size() == 0) {
                showProgress(getResources().getString(R.string.PLEASEWAIT));
                checkPermission();
            } else {
                collectFbGroup.setVisibility(View.GONE);
                setListVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            }
        }
        collectRecycler.setVisibility(View.GONE);
    }

    /**
     * Reads the user's permissions from Graph at /{fbId}/permissions. If user_friends is granted,
     * friends are loaded; if it has another status or is not listed, the loader closes and the
     * permission is requested. With no current session nothing is sent, and parse errors are only
     * logged.
     */
    private void checkPermission() {
        GameConfig.log("<<<<<< CheckPermissionGranted");
        if (SessionToken.getCurrent() != null) {
            String graphPath = "/" + PreferenceManager.getFbId() + "/permissions";

            UserInfoRequest request = new UserInfoRequest(SessionToken.getCurrent(),
                    graphPath, null, HttpMethod.GET, new UserInfoRequest.ResponseCallback() {
                @Override
                public void onCompleted(UserInfoResponse response) {
                    try {

                        JSONArray permissionList = new JSONObject(response.getRawResponse()).getJSONArray("data");
                        boolean flag = false;
                        // Stops at the first user_friends entry; flag records that one was seen.
                        for (int i = 0; i < permissionList.length(); i++) {
                            if (permissionList.getJSONObject(i).getString("permission").equals("user_friends")) {
                                if (permissionList.getJSONObject(i).getString("status").equals("granted")) {
                                    loadFriends();
                                } else {
                                    dismissProgress();
                                    requestFacebookPermission();
                                }
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            dismissProgress();
                            requestFacebookPermission();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            request.executeAsync();
        }
    }

    /**
     * Asks for public_profile and user_friends through the login flow, then registers the handler
     * that the result reaches through onActivityResult. A success with a permission just declined
     * asks again, and a full success loads friends. Cancel or error show the no-data text with the
     * list hidden.
     */
    private void requestFacebookPermission() {
        loginManager = SocialLogin.getInstance();
        loginManager.requestReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
        loginManager.registerCallback(callbackManager, new LoginListener<FacebookSession>() {
            @Override
            public void onSuccess(FacebookSession loginResult) {
                // Stores the new token string first, whichever branch follows.
                PreferenceManager.setAccessToken(loginResult.getAccessToken().getToken());

                if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
                    SocialLogin.getInstance().requestReadPermissions(SocialHub.this, Arrays.asList("public_profile", "user_friends"));
                } else {
                    loadFriends();
                }
            }

            @Override
            public void onCancel() {
                dismissProgress();
                noDataText.setVisibility(View.VISIBLE);
                setListVisibility(View.GONE);
            }

            @Override
            public void onError(LoginException exception) {
                dismissProgress();
                noDataText.setVisibility(View.VISIBLE);
                setListVisibility(View.GONE);
            }
        });
    }

    /**
     * With the Facebook app installed, this opens a chooser limited to that package with
     * shareMessage as text. If that start throws, or the app is absent, it opens the web sharer
     * link with ACTION_VIEW instead. When no activity handles the link either, an alert is shown.
     */
    private void shareFacebook() {
        Intent shareIntent;
        if (isPackageInstalled("com.facebook.katana")) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            try {
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            } catch (Exception ex) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
                // Builds a web sharer link with this app's store page as u and shareMessage as
                // description.
                String sharefullurl = "https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id="
                        + getPackageName() + "&description=" + shareMessage;
                shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharefullurl));
                try {
                    startActivity(shareIntent);
                } catch (Exception e) {
                    showDialog("ALERT", "FACEBOOK HAVE NOT BEEN INSTALLED");
                }
            }
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
            String sharefullurl = "https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id="
                    + getPackageName() + "&description=" + shareMessage;
            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharefullurl));
            try {
                startActivity(shareIntent);
            } catch (Exception e) {
                showDialog("ALERT", "FACEBOOK HAVE NOT BEEN INSTALLED");
            }
        }
    }

    /**
     * Forwards every result to callbackManager; the GameRequestDialog and login callbacks
     * registered on it fire only through this call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the text straight to WhatsApp. A successful start returns early; a missing package and
     * a failed start both end in the same alert.
     */
    private void shareWhatsapp() {
        Intent sendIntent;
        if (isPackageInstalled("com.whatsapp")) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            try {
                startActivityForResult(sendIntent, 1);
                return;
            } catch (android.content.ActivityNotFoundException ane) {
            }
        }
        showDialog("ALERT", "WHATSAPP HAVE NOT BEEN INSTALLED");
    }

    /**
     * With the Twitter app installed, this sends shareMessage plus the launcher icon URI as a
     * stream to that package. If the start fails, or the app is absent, it opens the web tweet
     * link with the text in the URL. A toast reports when nothing can handle it.
     */
    private void shareTwitter() {
        Intent i;
        String noapp = "NO ACTIVITY FOUND";
        Uri u = Uri.parse("android.resource://" + getPackageName() + "/mipmap/ic_launcher");
        if (isPackageInstalled("com.twitter.android")) {
            i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, shareMessage);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_STREAM, u);
            // setType replaces the text type, so the intent goes out as image/jpeg.
            i.setType("image/jpeg");
            i.setPackage("com.twitter.android");
            try {
                startActivityForResult(i, 1);
            } catch (android.content.ActivityNotFoundException ex) {
                i = new Intent();
                i.putExtra(Intent.EXTRA_TEXT, shareMessage);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_STREAM, u);
                i.setType("image/*");
                i.setAction(Intent.ACTION_VIEW);
                // Intent.setData clears the type set above, so this resolves as a plain view of
                // the tweet link.
                i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + shareMessage));
                try {
                    startActivityForResult(i, 1);
                } catch (android.content.ActivityNotFoundException ex1) {
                    Toast.makeText(this, "No activity found", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.putExtra(Intent.EXTRA_TEXT, shareMessage);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_STREAM, u);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("image/*");
            // Here too setData clears the image type, leaving a view of the tweet link.
            i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + shareMessage));
            try {
                startActivityForResult(i, 1);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, noapp, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hands shareMessage to any app that accepts plain text, and the system resolves the target;
     * an alert is shown when nothing handles it.
     */
    private void shareGeneric() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        try {
            startActivityForResult(sendIntent, 1);
        } catch (ActivityNotFoundException ane) {
            showDialog("ALERT", "NO APP FOUND ON YOUR PHONE WHICH CAN PERFORM THIS ACTION");
        }
    }

    /**
     * Sends to Messenger with a protocol version and this app's Facebook app id as extras. An
     * alert is shown when Messenger is absent or cannot start.
     */
    private void shareMessenger() {
        String appId = getResources().getString(R.string.facebook_app_id);
        if (isPackageInstalled("com.facebook.orca")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setPackage("com.facebook.orca");
            sendIntent.setType("image/*,text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            sendIntent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
            sendIntent.putExtra("com.facebook.orca.extra.APPLICATION_ID", appId);
            try {
                startActivityForResult(sendIntent, 1);
            } catch (android.content.ActivityNotFoundException ane) {
                showDialog("ALERT", "FACEBOOK MESSENGER HAVE NOT BEEN INSTALLED");
            }
        } else {
            showDialog("ALERT", "FACEBOOK MESSENGER HAVE NOT BEEN INSTALLED");
        }
    }

    /**
     * Counts the true entries into checkedCount. When all friendCount rows are ticked the select
     * all box is checked, and when none are it is unchecked; each of those calls runs
     * selectAllListener, which rewrites every flag to match. Between the two, the box keeps its
     * current state.
     */
    public void updateSelectAll() {
        checkedCount = 0;
        for (boolean data : selected) {
            if (data) {
                checkedCount++;
            }
        }
        if (checkedCount == (friendCount)) {
            if (!selectAllCheck.isChecked()) {
                selectAllCheck.setChecked(true);
            }
        }
        if (checkedCount == 0) {
            selectAllCheck.setChecked(false);
        }
    }

    /**
     * Fetches up to 5000 friends with 150x150 pictures in one request, ticks them all, and shows
     * them in a two-column grid. Each result replaces friends; showSendTab only starts this path
     * while friends is empty. An empty result shows the no-data text. Parse errors are only
     * logged.
     */
    protected void loadFriends() {
        GameConfig.log("<<<<<< CheckPermissionGranted 111");
        // With no current session nothing is requested.
        if (SessionToken.getCurrent() != null) {
            String graphPath = "me/friends?fields=name,picture.width(150).height(150)&access_token=" +
                    SessionToken.getCurrent().getToken();

            graphPath = graphPath + "&limit=" + 5000;
            UserInfoRequest request = new UserInfoRequest(SessionToken.getCurrent(),
                    graphPath, null, HttpMethod.GET, new UserInfoRequest.ResponseCallback() {
                @Override
                public void onCompleted(UserInfoResponse response) {
                    // Closes the loader before parsing, so it goes away on non-empty, empty and
                    // malformed responses alike.
                    dismissProgress();
                    try {
                        JSONArray data = new JSONObject(response.getRawResponse()).getJSONArray("data");
                        if (data.length() > 0) {
                            friendCount = data.length();
                            // selected is replaced before friends is refilled, and both end with
                            // data.length() entries.
                            selected = new boolean[data.length()];
                            for (int i = 0; i < selected.length; i++) {
                                selected[i] = true;
                            }
                            updateSelectAll();

                            // A second fetch started before this one answered replaces the list.
                            friends.clear();
                            for (int i = 0; i < data.length(); i++) {
                                Friend friend = new Friend();
                                friend.setId(data.getJSONObject(i).getString("id"));
                                friend.setName(data.getJSONObject(i).getString("name"));
                                // The picture URL comes from picture.data.url of each entry.
                                friend.setPictureUrl(data.getJSONObject(i).getJSONObject("picture")
                                        .getJSONObject("data").getString("url"));
                                friend.setSelected(true);
                                friends.add(friend);
                            }
                            noDataText.setVisibility(View.GONE);
                            setListVisibility(View.VISIBLE);

                            inviteAdapter = new InviteAdapter(friends);
                            GridLayoutManager manager = new GridLayoutManager(SocialHub.this, 2);
                            friendRecycler.setLayoutManager(manager);
                            friendRecycler.setItemAnimator(new DefaultItemAnimator());
                            friendRecycler.setAdapter(inviteAdapter);
                            collectFbGroup.setVisibility(View.GONE);
                        } else {
                            // Empty result: every group is hidden except the no-data text.
                            GameConfig.log("<<<<<< CheckPermissionGranted 222");
                            noDataText.setVisibility(View.VISIBLE);
                            setListVisibility(View.GONE);
                            collectGuestGroup.setVisibility(View.GONE);
                            collectFbGroup.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            request.executeAsync();
        }
    }

    /**
     * Also sets the static handler to null and closes the loader, so mainHandler no longer refers
     * to this screen's handler.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            mainHandler = null;
            if (progressHelper != null) {
                progressHelper.dismiss();
                progressHelper = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back closes the screen with the exit animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }

    @Override
    public void onClick(View v) {
        // Taps within 1000 ms of the last accepted tap or release are ignored; the stamp is
        // updated before the tab switch.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Tapping the tab already shown does nothing, so its data is not fetched again.
        if (v == sendTab) {
            if (selectedTab != 2) {
                if (clickHelper != null) {
                    clickHelper.playTabChangeSound();
                }
                selectedTab = 2;
                showSendTab();
            }
        } else if (v == collectTab) {
            if (selectedTab != 1) {
                if (clickHelper != null) {
                    clickHelper.playTabChangeSound();
                }
                selectedTab = 1;
                showCollectTab();
            }
        } else if (v == inviteTab) {
            if (selectedTab != 0) {
                if (clickHelper != null) {
                    clickHelper.playTabChangeSound();
                }
                selectedTab = 0;
                showInviteTab();
            }
        }
    }

    /**
     * The callback manager exists before any dialog registers on it, and views are bound before
     * listeners, sizes and layout use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = LoginCallbackManager.Factory.create();
        setContentView(R.layout.social_hub);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressHelper = new LoaderDialog(this);

        shareMessage = "MOST ADDICTIVE CARD GAME IN TOWN..!!! DOWNLOAD NOW TONK PRO "
                + "NOW. USE MY REFERRAL CODE : " + PreferenceManager.getReferenceCode() + " AND GET FREE " + app.chipsReward + " CHIPS. JOIN ME NOW !! https://play.google.com/store/apps/details?id=" + getPackageName();
        clickHelper = SoundManager.getInstance();

        bindViews();
        initHandler();
        setClickListeners();
        setTextSizes();
        resizeViews();

        // HTML with line breaks, the icn_chip image resolved by DrawableImageGetter, the grouped
        // reward amount and the lower-cased referral code in its own font color.
        String dispMsg = "INVITE FRIENDS AND BOTH OF YOU<br/>WILL GET <img src='icn_chip' /> " +
                PreferenceManager.formatWithGrouping(String.valueOf(app.chipsReward)) +
                " BALANCE ON YOUR ACCOUNT.<br/><br/>YOUR CODE : <font color='#FDDE4C'>" +
                PreferenceManager.getReferenceCode().toLowerCase() + "</font>";

        inviteMessage.setText(Html.fromHtml(dispMsg, new DrawableImageGetter(), null));

        // Opens on the invite block with the friend list hidden, while selectedTab stays -1.
        setListVisibility(View.GONE);
        inviteGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Clears image backgrounds so their drawables are let go with the screen, and dismisses a
     * showing alert so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        popupBg.setBackgroundResource(0);
        closeButton.setBackgroundResource(0);
        selectAllButton.setBackgroundResource(0);
        inviteBg.setBackgroundResource(0);
        titleImage.setBackgroundResource(0);
        facebookIcon.setBackgroundResource(0);
        whatsappIcon.setBackgroundResource(0);
        messengerIcon.setBackgroundResource(0);
        twitterIcon.setBackgroundResource(0);
        shareIcon.setBackgroundResource(0);
        inviteButton.setBackgroundResource(0);
        inviteGuestButton.setBackgroundResource(0);
        collectMsg.setBackgroundResource(0);
        collectGuestMsg.setBackgroundResource(0);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Registers mainHandler with GameConfig each time the screen returns to the front, then
     * resumes the socket link.
     */
    @Override
    protected void onResume() {
        super.onResume();
        app.setHandler(mainHandler);
        SocketManager.resumeConnection(this);
    }

    /**
     * Outside the debounce window every touch is consumed; inside it the method returns false and
     * does nothing. ACTION_DOWN plays the press animation and records the view's bounds. ACTION_UP
     * plays the release animation and acts only if the lift point is still inside those bounds, so
     * sliding off a button cancels it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                app.playPressAnimation(this, v);
                touchRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                break;
            case MotionEvent.ACTION_UP:
                // The stamp is set on every release, even one that lands outside the button.
                lastClickTime = SystemClock.elapsedRealtime();
                app.playReleaseAnimation(this, v);

                // Event coordinates are relative to the view, so adding its left and top puts them
                // in the same parent coordinates as touchRect.
                if (touchRect != null && touchRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    if (v == closeButton) {
                        if (clickHelper != null) {
                            clickHelper.playButtonClickSound();
                        }
                    } else if (v == inviteGuestButton) {
                        if (clickHelper != null) {
                            clickHelper.playButtonClickSound();
                        }
                        // Guests' invite posts code 1015 to HomeScreen's handler, when that
                        // handler exists, and the screen then closes.
                        if (HomeScreen.handler != null) {
                            Message message = new Message();
                            message.what = 1015;
                            HomeScreen.handler.sendMessage(message);
                        }
                    } else if (v == inviteButton) {
                        // Switches to the invite tab unless it is already shown; the screen stays
                        // open.
                        if (selectedTab != 0) { //Invite
                            if (clickHelper != null) {
                                clickHelper.playButtonClickSound();
                            }
                            selectedTab = 0;
                            showInviteTab();
                        }
                        break;
                    } else if (v == sendGiftButton) {
                        if (clickHelper != null) {
                            clickHelper.playButtonClickSound();
                        }
                        // checkedCount comes from the last updateSelectAll; zero shows the
                        // pick-a-friend alert without building chunks.
                        if (checkedCount == 0) {
                            showDialog("REQUEST", "PLEASE SELECT A FRIEND");
                            break;
                        }

                        if (friends.size() > 0) {
                            // Marks a batch send, so each request result moves to the next chunk
                            // and the last one closes the screen.
                            sendingMore = true;
                            chunks = new JSONArray();

                            boolean prepared = prepareSelection();
                            try {
                                if (!prepared) {
                                    showDialog("REQUEST", "PLEASE SELECT A FRIEND");
                                    break;
                                }

                                // prepareSelection has already reset chunkIndex to 0, so this
                                // reads the first chunk.
                                String id = chunks.getString(chunkIndex);
                                chunkIndex = 0;
                                sendChipsTo(id);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    } else if (v == facebookIcon) {
                        if (clickHelper != null) {
                            clickHelper.playButtonClickSound();
                        }
                        shareFacebook();
                        break;
                    } else if (v == whatsappIcon) {
                        if (clickHelper != null) {
                            clickHelper.playButtonClickSound();
                        }
                        shareWhatsapp();
                        break;
                    } else if (v == messengerIcon) {
                        if (clickHelper != null) {
                            clickHelper.playButtonClickSound();
                        }
                        shareMessenger();
                        break;
                    } else if (v == twitterIcon) {
                        if (clickHelper != null) {
                            clickHelper.playButtonClickSound();
                        }
                        shareTwitter();
                        break;
                    } else if (v == shareIcon) {
                        if (clickHelper != null) {
                            clickHelper.playButtonClickSound();
                        }
                        shareGeneric();
                        break;
                    } else {
                        break;
                    }

                    // only the close and guest invite buttons leave the screen
                    finish();
                    overridePendingTransition(0, R.anim.screen_anim_exit);
                }
                break;
        }
        return true;
    }

    /**
     * Grid adapter for friend cells. It reads and writes the outer selected array by position, so
     * selected must cover every position of the list it was given.
     */
    public class InviteAdapter extends RecyclerView.Adapter {
        private ArrayList<Friend> friendList;

        /**
         * Keeps the list reference it was given.
         */
        InviteAdapter(ArrayList<Friend> list) {
            friendList = list;
        }

        @Override
        public int getItemCount() {
            return friendList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createInviteHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindInviteHolder((InviteHolder) viewHolder, i);
        }

        public InviteHolder createInviteHolder(ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches the row itself.
            View itemView = inflater.inflate(R.layout.invite_friend_item_gift, parent, false);

            return new InviteHolder(itemView);
        }

        public void bindInviteHolder(final InviteHolder holder, final int position) {
            final Friend data = friendList.get(position);
            // Shows only the first word of the name, and a circular picture that falls back to the
            // default image while loading or on error.
            holder.nameText.setText(PreferenceManager.firstWord(data.getName()));
            Glide.with(SocialHub.this).load(PreferenceManager.toAbsoluteUrl(data.getPictureUrl()))
                    .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                    .apply(RequestOptions.errorOf(R.drawable.default_profile))
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.profilePic);

            // The box artwork follows selected[position]; the Friend's own selected field is not
            // read here.
            if (selected[position]) {
                holder.selectBox.setBackgroundResource(R.drawable.checkbox_selected);
            } else {
                holder.selectBox.setBackgroundResource(R.drawable.bg_checkbox);
            }

            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickHelper != null) {
                        clickHelper.playButtonClickSound();
                    }
                    // Unticking turns the select all box off with its listener detached, so only
                    // this row changes. Ticking leaves the box to updateSelectAll, which checks it
                    // once every row is ticked.
                    if (selected[position]) {
                        selected[position] = false;

                        selectAllCheck.setOnCheckedChangeListener(null);
                        selectAllCheck.setChecked(false);
                        selectAllCheck.setOnCheckedChangeListener(selectAllListener);
                    } else {
                        selected[position] = true;
                    }

                    // Redraws every row, then recounts.
                    notifyDataSetChanged();
                    updateSelectAll();
                }
            });
        }

        /**
         * Holds one friend cell. Sizes come from the design grid and are set once per created
         * view.
         */
        class InviteHolder extends RecyclerView.ViewHolder {
            private ImageView selectBox, inviteBgView, profileFrame, profilePic;
            private TextView nameText;

            InviteHolder(View v) {
                super(v);
                inviteBgView = v.findViewById(R.id.invite_bg_contents);
                profileFrame = v.findViewById(R.id.lb_profile);
                profilePic = v.findViewById(R.id.profile_pic);
                nameText = v.findViewById(R.id.lb_usrename);
                selectBox = v.findViewById(R.id.select);

                nameText.setSelected(true);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(24));
                nameText.setTypeface(app.typeface);

                ConstraintLayout.LayoutParams inviteBgViewParams = (ConstraintLayout.LayoutParams) inviteBgView.getLayoutParams();
                inviteBgViewParams.width = scaleHeightPx(424);
                inviteBgViewParams.height = (scaleHeightPx(424) * 76) / 424;
                inviteBgViewParams.topMargin = scaleWidthPx(10);
                inviteBgViewParams.leftMargin = scaleHeightPx(10);

                ConstraintLayout.LayoutParams profileFrameParams = (ConstraintLayout.LayoutParams) profileFrame.getLayoutParams();
                profileFrameParams.width = scaleHeightPx(75);
                profileFrameParams.height = (scaleHeightPx(75) * 75) / 75;

                ConstraintLayout.LayoutParams profilePicParams = (ConstraintLayout.LayoutParams) profilePic.getLayoutParams();
                profilePicParams.width = scaleHeightPx(65);
                profilePicParams.height = (scaleHeightPx(65) * 65) / 65;
                profilePicParams.topMargin = scaleWidthPx(2);

                ConstraintLayout.LayoutParams nameTextParams = (ConstraintLayout.LayoutParams) nameText.getLayoutParams();
                nameTextParams.width = scaleHeightPx(180);

                ConstraintLayout.LayoutParams selectBoxParams = (ConstraintLayout.LayoutParams) selectBox.getLayoutParams();
                selectBoxParams.width = scaleHeightPx(46);
                selectBoxParams.height = (scaleHeightPx(46) * 41) / 46;
            }
        }
    }

    /**
     * One-column list of pending requests from collectUsers.
     */
    public class CollectAdapter extends RecyclerView.Adapter {
        private ArrayList<CollectRequest> collectList;

        CollectAdapter(ArrayList<CollectRequest> list) {
            collectList = list;
        }

        @Override
        public int getItemCount() {
            return collectList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createCollectHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindCollectHolder((CollectHolder) viewHolder, i);
        }

        public CollectHolder createCollectHolder(ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.collect_user_list_row, parent, false);

            return new CollectHolder(itemView);
        }

        public void bindCollectHolder(final CollectHolder holder, final int position) {
            final CollectRequest request = collectList.get(position);
            holder.nameText.setText(PreferenceManager.firstWord(request.getSenderName()));
            Glide.with(SocialHub.this).load(PreferenceManager.toAbsoluteUrl(request.getSenderPicture()))
                    .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                    .apply(RequestOptions.errorOf(R.drawable.default_profile))
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.profilePic);

            // The button shows the loader and sends sendCreateRoom with this request's id, then
            // sendDeleteFriend. The list changes only through loadCollectUsers, which mainHandler
            // runs on code 1050.
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress(getResources().getString(R.string.PLEASEWAIT));
                    GameMessages.sendCreateRoom(request.getId());
                    GameMessages.sendDeleteFriend();
                }
            });
        }

        /**
         * Row for one pending request: background, framed picture, name and action button, sized
         * from the design grid.
         */
        class CollectHolder extends RecyclerView.ViewHolder {
            private ImageView rowBg, profileFrame, profilePic;
            private TextView nameText;
            private CountAnimationTextView inviteButton;

            CollectHolder(View v) {
                super(v);
                rowBg = v.findViewById(R.id.lb_row_bg);
                profileFrame = v.findViewById(R.id.lb_profile);
                profilePic = v.findViewById(R.id.profile_pic);
                nameText = v.findViewById(R.id.lb_usrename);
                inviteButton = v.findViewById(R.id.btn_invite);

                nameText.setSelected(true);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(24));
                nameText.setTypeface(app.typeface);
                inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByHeight(24));
                inviteButton.setTypeface(app.typeface);
                styleText(inviteButton, R.color.black, 0.5f);

                ConstraintLayout.LayoutParams rowBgParams = (ConstraintLayout.LayoutParams) rowBg.getLayoutParams();
                rowBgParams.width = scaleHeightPx(600);
                rowBgParams.height = (scaleHeightPx(600) * 75) / 600;

                ConstraintLayout.LayoutParams profileFrameParams = (ConstraintLayout.LayoutParams) profileFrame.getLayoutParams();
                profileFrameParams.width = scaleHeightPx(75);
                profileFrameParams.height = (scaleHeightPx(75) * 75) / 75;

                ConstraintLayout.LayoutParams profilePicParams = (ConstraintLayout.LayoutParams) profilePic.getLayoutParams();
                profilePicParams.width = scaleHeightPx(65);
                profilePicParams.height = (scaleHeightPx(65) * 65) / 65;
                profilePicParams.topMargin = scaleWidthPx(2);

                ConstraintLayout.LayoutParams nameTextParams = (ConstraintLayout.LayoutParams) nameText.getLayoutParams();
                nameTextParams.width = scaleHeightPx(250);

                ConstraintLayout.LayoutParams inviteButtonParams = (ConstraintLayout.LayoutParams) inviteButton.getLayoutParams();
                inviteButtonParams.width = scaleHeightPx(140);
                inviteButtonParams.height = (scaleHeightPx(140) * 50) / 140;
            }
        }
    }

    /**
     * Resolves img tags in the invite message by name to drawables.
     */
    class DrawableImageGetter implements Html.ImageGetter {
        private DrawableImageGetter() {
        }

        @Override
        public Drawable getDrawable(String source) {
            int id;

            // Looks in this app's drawables first.
            id = getResources().getIdentifier(source, "drawable", getPackageName());

            if (id == 0) {
                // the drawable resource wasn't found in our package, maybe it is a stock android drawable?
                id = getResources().getIdentifier(source, "drawable", "android");
            }

            if (id == 0) {
                // prevent a crash if the resource still can't be found
                return null;
            } else {
                Drawable d = getResources().getDrawable(id);
                // A square of 50 design pixels; on a 1080-pixel-high screen that is 50*1080/1280 =
                // 42 pixels per side.
                d.setBounds(0, 0, scaleHeightPx(50), scaleHeightPx(50));
                return d;
            }
        }
    }
}
