/*
 * Shows a popup grid of players who can be invited to a game table, switching between online users
 * and Facebook friends, and sends an invite for each tapped row. onCreate sizes every view from
 * the screen size against a 1280x720 design, then parses the intent's "data" JSON into a mode, a
 * table id and two player arrays, and shows the online list first. loadUsers and
 * loadFacebookFriends refill the shared dataList that FriendsAdapter reads, and reset
 * invitedFlags, which the adapter reads and sets when an invite is sent. A static Handler, given
 * to GameConfig in onResume, lets message codes hide the loader or close the screen.
 */
package com.renlatia.tonkpro;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseActivity;
import android.support.v7.widget.DefaultItemAnimator;
import unnamed.FriendItem;
import unnamed.GameConfig;
import unnamed.GameMessages;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;

public class InviteFriendsPlaying extends BaseActivity implements View.OnTouchListener
{
    /**
     * Created by createHandler in onCreate, handed to GameConfig on every onResume and set back to
     * null in finish, so anyone sending to it must check for null.
     */
    public static Handler messageHandler;
    /**
     * Player lists read from the intent's JSON; userArray feeds the online tab and friendArray the
     * Facebook tab.
     */
    JSONArray userArray, friendArray;
    GameConfig appConfig = GameConfig.getInstance();
    SoundManager soundPlayer;
    LoaderDialog popup;
    /**
     * One flag per row of the list now shown, true once an invite was sent to that row; each list
     * load replaces it with a fresh all-false array sized to the loaded JSON array, so switching
     * tabs forgets earlier invites.
     */
    boolean[] invitedFlags;
    /**
     * Read once from the intent's JSON and passed unchanged with every invite.
     */
    String mode, tableId;

    private ImageView coyn_pop, coin_close, invite_bg_list, all_friend_select, lineTop;
    private TextView notext, lb_no_internet, lb_online, lb_allfriends;
    private RecyclerView recyclerView;
    private FriendsAdapter friendsAdapter;
    /**
     * Bounds of the pressed view in its parent's coordinates, stored on ACTION_DOWN and checked on
     * ACTION_UP; shared by the screen's buttons and every row's invite button.
     */
    private Rect r;
    /**
     * The same list object is handed to FriendsAdapter, so both load methods clear and refill it
     * in place and then only need notifyDataSetChanged.
     */
    private List<FriendItem> dataList = new ArrayList<FriendItem>();

    /**
     * Time of the last ACTION_UP on a screen button, on the elapsedRealtime clock; onTouch ignores
     * touches for one second after it.
     */
    private long lastClickTime = 0L;

    /**
     * Scales a length from a 1280-wide design to the real screen width, multiplying before
     * dividing to keep integer precision. For example, at screenWidth 1920, w(1042) =
     * 1920*1042/1280 = 1563.
     */
    private int w(int i) {
        return appConfig.screenWidth * i / 1280;
    }

    /**
     * Like w(), but based on scaledWidth. It is used only for text sizes.
     */
    private int tw(int i) {
        return appConfig.scaledWidth * i / 1280;
    }

    /**
     * Scales a vertical length from a 720-high design to the screen height; used only for margins
     * inside list rows.
     */
    private int m(int i) {
        return appConfig.screenHeight * i / 720;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.invite_friends_playing);

        popup = new LoaderDialog(this);

        SocketManager.resumeConnection(InviteFriendsPlaying.this);
        soundPlayer = SoundManager.getInstance();

        coyn_pop = findViewById(R.id.invite_bg_popup);
        lb_no_internet = findViewById(R.id.txtInvite);

        coin_close = findViewById(R.id.invite_btn_close);
        invite_bg_list = findViewById(R.id.bg_invite);
        all_friend_select= findViewById(R.id.all_friends_select);
        lb_online = findViewById(R.id.lb_online_text);
        lb_allfriends = findViewById(R.id.lb_allfriends_text);
        lineTop = findViewById(R.id.line_top_invite);
        recyclerView = findViewById(R.id.recycler_view);
        notext = findViewById(R.id.no_data);

        // The handler must exist before onResume hands messageHandler to GameConfig, otherwise
        // GameConfig would receive null.
        createHandler();

        // All three share this activity's onTouch, which tells them apart by comparing the view
        // with each field.
        coin_close.setOnTouchListener(this);
        lb_online.setOnTouchListener(this);
        lb_allfriends.setOnTouchListener(this);

        lb_no_internet.setTextSize(TypedValue.COMPLEX_UNIT_PX, tw(40));
        lb_no_internet.setTypeface(appConfig.typeface);

        lb_online.setTextSize(TypedValue.COMPLEX_UNIT_PX, tw(28));
        lb_online.setTypeface(appConfig.typeface);

        lb_allfriends.setTextSize(TypedValue.COMPLEX_UNIT_PX, tw(28));
        lb_allfriends.setTypeface(appConfig.typeface);

        notext.setTextSize(TypedValue.COMPLEX_UNIT_PX, tw(40));
        notext.setTypeface(appConfig.typeface);

        // Dynamic Component Size.
        ConstraintLayout.LayoutParams coyn_popParams = (ConstraintLayout.LayoutParams) coyn_pop.getLayoutParams();
        coyn_popParams.width = w(1042);
        // Heights keep each image's design aspect ratio: at screenWidth 1920 the popup is 1563
        // wide and 1563*618/1042 = 927 high.
        coyn_popParams.height = coyn_popParams.width * 618 / 1042;

        ConstraintLayout.LayoutParams coin_closeParams = (ConstraintLayout.LayoutParams) coin_close.getLayoutParams();
        coin_closeParams.width = w(104);
        // Multiplying by 104/104 makes the close button square.
        coin_closeParams.height = coin_closeParams.width * 104 / 104;

        ConstraintLayout.LayoutParams invite_bg_listParams = (ConstraintLayout.LayoutParams) invite_bg_list.getLayoutParams();
        invite_bg_listParams.width = w(990);
        invite_bg_listParams.height = invite_bg_listParams.width * 450 / 990;

        ConstraintLayout.LayoutParams all_friend_selectParams = (ConstraintLayout.LayoutParams) all_friend_select.getLayoutParams();
        all_friend_selectParams.width = w(988);
        all_friend_selectParams.height = all_friend_selectParams.width * 64 / 988;

        ConstraintLayout.LayoutParams lb_OnlineParams = (ConstraintLayout.LayoutParams) lb_online.getLayoutParams();
        ConstraintLayout.LayoutParams lb_allfriendsParams = (ConstraintLayout.LayoutParams) lb_allfriends.getLayoutParams();
        // Both tab labels get the same width; their heights stay as the layout file sets them.
        lb_OnlineParams.width = lb_allfriendsParams.width = w(200);

        ConstraintLayout.LayoutParams lineTopParams = (ConstraintLayout.LayoutParams) lineTop.getLayoutParams();
        lineTopParams.width = w(990);
        lineTopParams.height = lineTopParams.width * 40 / 990;

        ConstraintLayout.LayoutParams recyclerParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        recyclerParams.width= w(980);
        recyclerParams.topMargin = recyclerParams.bottomMargin = w(20);

        ConstraintLayout.LayoutParams notextParams = (ConstraintLayout.LayoutParams) notext.getLayoutParams();
        notextParams.width = w(980);

        String data = getIntent().getStringExtra("data");
        parseData(data);
    }

    /**
     * Expects an object whose "data" object holds "mode", "tblid", "user_array" and
     * "friend_array". Any missing key or malformed text throws, is printed, and leaves no list
     * loaded, because loadUsers runs only after all four were read.
     */
    private void parseData(String str)
    {
        try {
            JSONObject root = new JSONObject(str);
            JSONObject objectData = root.getJSONObject("data");
            mode = objectData.getString("mode");
            tableId = objectData.getString("tblid");

            userArray = objectData.getJSONArray("user_array");
            friendArray = objectData.getJSONArray("friend_array");
            // The online tab is the one shown first.
            loadUsers();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * message handler that dismisses the loader popup or closes this screen
     */
    private void createHandler()
    {
        // Built on the thread running onCreate, so its callback runs on the main thread, where
        // dismissing dialogs and finishing the activity are allowed.
        messageHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // These codes only hide the loader; the screen stays open.
                if (msg.what == 1013 || msg.what == 1016 || msg.what == 1005)
                {
                    dismissPopup();
                }
                else if( msg.what == 1006 )
                {
                    try{
                    popup.dismiss();
                    // finish also clears messageHandler and drops the popup.
                    finish();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Returning false leaves the message unconsumed, so Handler.handleMessage still
                // runs after this callback.
                return false;

            }
        });
    }

    /**
     * Skips a null popup and prints any exception thrown while dismissing it.
     */
    private void dismissPopup()
    {
        try{
            if(popup!=null)
            {
                popup.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Switches to the Facebook-friends tab: shows its tab image and, only when the login type
     * equals "FB" ignoring case, rebuilds the rows from friendArray; any other login gets a prompt
     * to log in with Facebook instead of a list.
     */
    private void loadFacebookFriends(){
        try {
            all_friend_select.setBackgroundResource(R.drawable.all_friends_select);
            if(PreferenceManager.getLoginType().equalsIgnoreCase("FB")){
                dataList.clear();
                if (friendArray != null && friendArray.length() > 0)
                {
                    // Flags are sized to the new list before rows are added, so bindItem has one
                    // flag per row of this list.
                    invitedFlags = new boolean[friendArray.length()];
                    for (int i = 0; i < friendArray.length(); i++) {
                        // Each row needs "pp", "un" and "_id"; a missing key throws, and the catch
                        // below stops the load with only the rows added so far.
                        dataList.add(new FriendItem(friendArray.getJSONObject(i).getString("pp"),friendArray.getJSONObject(i).getString("un"),friendArray.getJSONObject(i).getString("_id")));
                    }

                    // The adapter and two-column grid are set up once, by whichever tab loads
                    // first; later loads only notify, because the adapter keeps reading dataList.
                    if (friendsAdapter == null) {
                        friendsAdapter = new FriendsAdapter(dataList);
                        GridLayoutManager linearLayoutManager = new GridLayoutManager(this,2);

                        // Set layout manager
                        recyclerView.setLayoutManager(linearLayoutManager);

                        // Set item animator
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        // Set adapter
                        recyclerView.setAdapter(friendsAdapter);
                    }else{
                        friendsAdapter.notifyDataSetChanged();
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    notext.setVisibility(View.GONE);
                }else{
                    // The list keeps its layout space (INVISIBLE) while the message text is shown
                    // in its place.
                    recyclerView.setVisibility(View.INVISIBLE);
                    if (friendsAdapter != null) {
                        friendsAdapter.notifyDataSetChanged();
                    }
                    notext.setVisibility(View.VISIBLE);
                    notext.setText("CURRENTLY NO FRIENDS ONLINE...!!");
                }
            }
            else{
                recyclerView.setVisibility(View.INVISIBLE);
                notext.setVisibility(View.VISIBLE);
                notext.setText("LOGIN WITH FACEBOOK TO PLAY WITH FRIENDS.");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Switches to the online-users tab and rebuilds the rows from userArray the same way
     * loadFacebookFriends does, but with no login check.
     */
    private void loadUsers(){
        try {
                all_friend_select.setBackgroundResource(R.drawable.friend_select);
                dataList.clear();
                if (userArray != null && userArray.length() > 0)
                {
                    invitedFlags = new boolean[userArray.length()];
                    for (int i = 0; i < userArray.length(); i++) {
                        dataList.add(new FriendItem(userArray.getJSONObject(i).getString("pp"),userArray.getJSONObject(i).getString("un"),userArray.getJSONObject(i).getString("_id")));
                    }
                    if (friendsAdapter == null) {
                        friendsAdapter = new FriendsAdapter(dataList);
                        GridLayoutManager linearLayoutManager = new GridLayoutManager(this,2);
                        // Set layout manager
                        recyclerView.setLayoutManager(linearLayoutManager);

                        // Set item animator
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        // Set adapter
                        recyclerView.setAdapter(friendsAdapter);

                    }else{
                        friendsAdapter.notifyDataSetChanged();
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    notext.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.INVISIBLE);
                    notext.setVisibility(View.VISIBLE);
                    notext.setText("CURRENTLY NO TONKER ONLINE...!!");
                }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds dataList rows to invite_friend_item views. It keeps the list reference it was given,
     * so the load methods' changes appear after notifyDataSetChanged.
     */
    public class FriendsAdapter extends RecyclerView.Adapter {

        private List<FriendItem> items;

        FriendsAdapter(List<FriendItem> dataset) {
            items = dataset;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Inflates without attaching to the parent, so the RecyclerView places the row itself.
         */
        public FriendViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_friend_item, parent, false);
            return new FriendViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            bindItem((FriendViewHolder) holder, position);
        }

        public void bindItem(final FriendViewHolder holder, final int position)
        {
            final FriendItem item = items.get(position);
            holder.username_text.setText( PreferenceManager.shortName(item.getUserName()));
            // Loads the profile picture cropped to a circle, showing default_profile while it
            // loads and if the load fails.
            Glide.with(InviteFriendsPlaying.this)
                    .load(PreferenceManager.toAbsoluteUrl(item.getProfilePic()))
                    .apply(RequestOptions.placeholderOf(R.drawable.default_profile))
                    .apply(RequestOptions.errorOf(R.drawable.default_profile))
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.iv_profile);

            // The button's look and enabled state are set on every bind, because a recycled holder
            // still carries the previous row's state.
            if(invitedFlags[position]==false)
            {
                holder.invite.setBackgroundResource(R.drawable.btn_invite);
                holder.invite.setClickable(true);
                holder.invite.setEnabled(true);
                holder.invite.setText("INVITE");
            }else{
                holder.invite.setBackgroundResource(R.drawable.btn_invite_disable);
                holder.invite.setClickable(false);
                holder.invite.setEnabled(false);
                holder.invite.setText("INVITED");
            }

            holder.invite.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    switch( motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            appConfig.playPressAnimation(InviteFriendsPlaying.this,v);
                            // Row buttons use the shared r field with the same press-and-release
                            // check as onTouch below, but without its one-second debounce.
                            r = new Rect(v.getLeft(), v.getTop(),v.getRight(), v.getBottom());
                            break;

                        case MotionEvent.ACTION_UP:
                            appConfig.playReleaseAnimation(InviteFriendsPlaying.this,v);
                            // getX and getY are relative to the view, so adding its left and top
                            // moves the release point into r's parent coordinates; a finger
                            // dragged off the button before release sends nothing.
                            if(r != null && r.contains(v.getLeft() +(int) motionEvent.getX(), v.getTop() +(int) motionEvent.getY()))
                            {
                                if(soundPlayer!=null) {
                                    soundPlayer.playButtonClickSound();
                                }
                                GameMessages.sendInvite(item.getUserId(),mode,tableId);
                                // Marks only this row; the full refresh rebinds it as a disabled
                                // INVITED button.
                                invitedFlags[position] = true;
                                if(friendsAdapter!=null) {
                                    friendsAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                    }
                    // Consuming every event keeps later events of the gesture, including
                    // ACTION_UP, coming to this listener.
                    return true;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        /**
         * View holder class for an invite friend list item
         */
        class FriendViewHolder extends RecyclerView.ViewHolder {

            private ImageView invite_bg_contents, lb_profile, iv_profile;
            private CountAnimationTextView invite;
            private TextView username_text;

            FriendViewHolder(View itemView) {
                super(itemView);
                invite_bg_contents = itemView.findViewById(R.id.invite_bg_contents);
                lb_profile = itemView.findViewById(R.id.lb_profile);
                iv_profile = itemView.findViewById(R.id.profile_pic);
                username_text = itemView.findViewById(R.id.lb_usrename);
                invite = itemView.findViewById(R.id.btn_invite);
                username_text.setSelected(true);

                username_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tw(24));
                invite.setTextSize(TypedValue.COMPLEX_UNIT_PX, tw(24));

                username_text.setTypeface(appConfig.typeface);
                invite.setTypeface(appConfig.typeface);

                ConstraintLayout.LayoutParams invite_bg_contentsParams = (ConstraintLayout.LayoutParams) invite_bg_contents.getLayoutParams();
                invite_bg_contentsParams.width = w(424);
                invite_bg_contentsParams.height = invite_bg_contentsParams.width * 76 / 424;
                // Row sizes use the same width scaling as the screen; only the vertical margins
                // follow the screen height.
                invite_bg_contentsParams.topMargin = m(10);                    invite_bg_contentsParams.leftMargin = w(10);

                ConstraintLayout.LayoutParams lb_profileParams = (ConstraintLayout.LayoutParams) lb_profile.getLayoutParams();
                lb_profileParams.width = w(75);
                lb_profileParams.height = lb_profileParams.width * 75 / 75;

                ConstraintLayout.LayoutParams profile_picParams = (ConstraintLayout.LayoutParams) iv_profile.getLayoutParams();
                profile_picParams.width = w(65);
                profile_picParams.height = profile_picParams.width * 65 / 65;
                profile_picParams.topMargin = m(2);

                ConstraintLayout.LayoutParams lb_username_textParams = (ConstraintLayout.LayoutParams) username_text.getLayoutParams();
                lb_username_textParams.width = w(180);

                ConstraintLayout.LayoutParams inviteParams = (ConstraintLayout.LayoutParams) invite.getLayoutParams();
                inviteParams.width = w(120);
                inviteParams.height = inviteParams.width * 50 / 120;

                ((CountAnimationTextView) invite).clearOuterShadows();
                ((CountAnimationTextView) invite).clearInnerShadows();
                ((CountAnimationTextView) invite).setStroke(0.5f, R.color.black);
            }
        }

    }


    @Override
    public void finish() {
        // Runs super.finish first, then sets the static messageHandler to null and dismisses and
        // drops the loader dialog.
        super.finish();
        try {

            if (messageHandler != null) {
                messageHandler = null;
            }
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // 0 means no enter animation for the screen underneath, while this one leaves with
        // screen_anim_exit.
        overridePendingTransition(0, R.anim.screen_anim_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the background drawables of the large images as the activity is destroyed.
        coyn_pop.setBackgroundResource(0);
        coin_close.setBackgroundResource(0);
        invite_bg_list.setBackgroundResource(0);
        all_friend_select.setBackgroundResource(0);
        lineTop.setBackgroundResource(0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // GameConfig receives this screen's handler again on every resume, including a return from
        // another screen.
        appConfig.setHandler(messageHandler);
        SocketManager.resumeConnection(InviteFriendsPlaying.this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Within one second of the last release, returning false ignores the whole gesture, its
        // ACTION_DOWN included. For example, a release at 5000 ms blocks touches until 6000 ms.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return false;
        switch( event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                appConfig.playPressAnimation(InviteFriendsPlaying.this,v);
                r = new Rect(v.getLeft(), v.getTop(),v.getRight(), v.getBottom());
                break;

            case MotionEvent.ACTION_UP:
                // Stamped on every release, even one that ends outside the button.
                lastClickTime = SystemClock.elapsedRealtime();
                appConfig.playReleaseAnimation(InviteFriendsPlaying.this,v);
                if(r != null && r.contains(v.getLeft() +(int) event.getX(), v.getTop() +(int) event.getY()))
                {
                    if(v==coin_close) {
                        if (soundPlayer != null) {
                            soundPlayer.playButtonClickSound();
                        }
                        finish();
                        overridePendingTransition(0, R.anim.screen_anim_exit);
                    }else if(v == lb_online){
                        if (soundPlayer != null) {
                            soundPlayer.playButtonClickSound();
                        }
                        // Both tabs rebuild from the arrays received at start; nothing is fetched
                        // again.
                        loadUsers();
                    }else if(v == lb_allfriends){
                        if (soundPlayer != null) {
                            soundPlayer.playButtonClickSound();
                        }
                        loadFacebookFriends();
                    }


                }
                break;
        }
        return true;
    }
}
