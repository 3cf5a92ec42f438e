package com.renlatia.tonkpro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlatia.Helper.CustomLinearLayoutManager;
import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BaseActivity;
import android.support.v7.widget.DefaultItemAnimator;
import unnamed.GameMessages;
import unnamed.GameConfig;
import unnamed.LoaderDialog;
import unnamed.SocketManager;
import unnamed.SoundManager;

public class PlayingChatScreen extends BaseActivity implements View.OnClickListener {

    /**
     * Shared GameConfig singleton. It supplies the screen size, scaled width and typeface used for
     * all sizing here, and it receives uiHandler in onResume.
     */
    GameConfig settings = GameConfig.getInstance();
    LoaderDialog chatSession;
    /**
     * Labels for the quick-reply grid. ButtonAdapter clones this array, and tapping a label sends
     * that text unchanged as a chat message.
     */
    String[] quickMessages = {"Hi", "Good Luck!", "Well Played", "Thanks",
            "Yes", "HAHA", "WOW!", "LOL", "You too", "I Would have won",
            "Bring it on!", "Come on Man", "Nice one Loser",
            "Sorry, Don't Cry", "Weaksauce", "No Way", "What's Up?",
            "ZZZzzzzz", "No", "Can I get good Cards?", "I Know", "I agree",
            "OMG", "Bye"};
    /**
     * Seat number read from the "seat" intent extra, 0 when absent. It is passed with every
     * outgoing chat message.
     */
    int seat;

    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime. onClick uses it to drop
     * taps that come less than 1000 ms apart.
     */
    private long lastClickTime = 0;
    /**
     * Scales a size designed for a 1280-pixel-tall screen to the real height, and integer division
     * truncates the result; e.g. screenHeight 1920 and value 35 give 67200 / 1280 = 52.
     */
    private int scaleHeight(int value) {
        return settings.screenHeight * value / 1280;
    }
    /**
     * Chat history, one map per message with "NAME" and "MESSAGE" keys. It is replaced wholesale
     * from the intent in onCreate and from handler message 1046.
     */
    ArrayList<HashMap<String, String>> messages = new ArrayList<>();
    Animation clickAnim;
    SoundManager soundPlayer;
    private ConstraintLayout chatLayout;
    private ImageView chatBackground;
    private ImageView closeButton;
    private TextView titleText;
    private ImageView chatLineTitle;
    private ListView chatList;
    private RecyclerView chatGrid;
    private EditText editChat;
    private CountAnimationTextView sendButton;

    /**
     * Shows the current list in chatList and scrolls to the newest row. An empty list changes
     * nothing, and a null adapter causes a new ChatAdapter to be built around the current list.
     */
    private void refreshChatList() {
        if (messages.size() != 0) {
            if (chatAdapter != null) {
                GameConfig.log("<<<<<< PlayingChatScreen handler call in 11");
                chatAdapter.notifyDataSetChanged();

                // Posted so the selection is applied after the ListView has processed the data
                // change. Selecting getCount() - 1 puts the latest message in view.
                chatList.post(new Runnable() {
                    @Override
                    public void run() {
                        chatList.setSelection(chatAdapter.getCount() - 1);
                    }
                });

            } else {
                GameConfig.log("<<<<<< PlayingChatScreen handler call in 22");
                // The adapter keeps a reference to this exact list object, so a replacement of
                // messages is only seen if the adapter is rebuilt.
                chatAdapter = new ChatAdapter(messages);
                chatList.setAdapter(chatAdapter);

                chatList.post(new Runnable() {
                    @Override
                    public void run() {
                        chatList.setSelection(chatAdapter.getCount() - 1);
                    }
                });

            }
        }
    }

    /**
     * Removes both outer and inner shadows from the button, then outlines it with a stroke built
     * from the given alpha and color argument.
     */
    private void styleButton(CountAnimationTextView button, int shadowColor, float alpha) {
        button.clearOuterShadows();
        button.clearInnerShadows();
        button.setStroke(alpha, shadowColor);
    }

    private ButtonAdapter buttonAdapter;
    private ChatAdapter chatAdapter;

    /**
     * Looks up every view from playing_chat_screen. It must run after setContentView and before
     * any method that touches these fields.
     */
    private void bindViews() {
        chatLayout = (ConstraintLayout) findViewById(R.id.chat_main);
        chatBackground = (ImageView) findViewById(R.id.chat_bg);
        closeButton = (ImageView) findViewById(R.id.close);
        titleText = (TextView) findViewById(R.id.txtchat);
        chatLineTitle = (ImageView) findViewById(R.id.chat_line_title);
        chatList = (ListView) findViewById(R.id.chat_list);
        chatGrid = (RecyclerView) findViewById(R.id.chat_grid);
        editChat = (EditText) findViewById(R.id.edit_chat);
        sendButton = (CountAnimationTextView) findViewById(R.id.send_chat);

        editChat.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    // strips leading whitespace from the input
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        String str = editChat.getText().toString();
                        // Example: "  hi" becomes "hi". The watcher is detached around setText
                        // because setText fires onTextChanged again, which would otherwise
                        // re-enter this method.
                        String updatedValue = str.replaceAll("^\\s+", "");
                        if (str.length() != updatedValue.length()) {
                            editChat.removeTextChangedListener(this);
                            editChat.setText(updatedValue);
                            editChat.addTextChangedListener(this);
                        }
                    }
                });
    }

    /**
     * Scales a horizontal size designed for a 720-pixel-wide screen; e.g. screenWidth 1080 and
     * value 20 give 21600 / 720 = 30.
     */
    private int scaleWidth(int value) {
        return settings.screenWidth * value / 720;
    }

    /**
     * Text sizes are set in raw pixels, so they follow scaleHeight rather than the device density
     * or font scale.
     */
    private void applyTextStyles() {
        editChat.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(35));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(30));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(40));
        titleText.setTypeface(settings.typeface);
        editChat.setTypeface(settings.typeface);
        sendButton.setTypeface(settings.typeface);
        styleButton(sendButton, R.color.black, 0.5f);

    }

    /**
     * Sizes text from settings.scaledWidth against a 1280 base, unlike scaleHeight and scaleWidth,
     * which use the raw screen dimensions.
     */
    private int scaleText(int value) {
        return settings.scaledWidth * value / 1280;
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        // A tap on chatLayout closes the screen just as the close button does (see onClick).
        chatLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * Widths come from scaleHeight, so the panel keeps its proportions against the screen height.
     * Heights are then derived from the width to keep the artwork's ratio; e.g. a 1062-pixel title
     * line gets 1062 * 39 / 531 = 78. The params are changed in place, and this works because the
     * method runs in onCreate before the first layout pass.
     */
    private void layoutViews() {
        ConstraintLayout.LayoutParams bgParams = (ConstraintLayout.LayoutParams) chatBackground.getLayoutParams();
        bgParams.width = scaleHeight(631);

        ConstraintLayout.LayoutParams closeParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        closeParams.width = scaleHeight(97);

        ConstraintLayout.LayoutParams chatLineParams = (ConstraintLayout.LayoutParams) chatLineTitle.getLayoutParams();
        chatLineParams.width = scaleHeight(531);
        chatLineParams.height = chatLineParams.width * 39 / 531;

        ConstraintLayout.LayoutParams chatListParams = (ConstraintLayout.LayoutParams) chatList.getLayoutParams();
        chatListParams.width = scaleHeight(300);

        ConstraintLayout.LayoutParams gridParams = (ConstraintLayout.LayoutParams) chatGrid.getLayoutParams();
        gridParams.width = scaleHeight(260);
        gridParams.bottomMargin = scaleWidth(10);

        ConstraintLayout.LayoutParams editParams = (ConstraintLayout.LayoutParams) editChat.getLayoutParams();
        editParams.width = scaleHeight(408);
        editParams.height = editParams.width * 77 / 408;
        editChat.setPadding(scaleWidth(20), scaleHeight(20), scaleWidth(20), scaleHeight(20));

        ConstraintLayout.LayoutParams sendParams = (ConstraintLayout.LayoutParams) sendButton.getLayoutParams();
        sendParams.width = scaleHeight(143);
        sendParams.height = sendParams.width * 68 / 143;
    }

    /**
     * Static, so it is reachable without a reference to this activity. onResume registers it with
     * GameConfig, and finish() clears and nulls it.
     */
    public static Handler uiHandler;

    private void createHandler() {
        // Returning false means Handler.handleMessage also runs after this callback. Codes 1013,
        // 1016 and 1005 only dismiss the loader dialog.
        uiHandler = new Handler(msg -> {
            if (msg.what == 1013
                    || msg.what == 1016
                    || msg.what == 1005) {
                releaseSession();
            } else if (msg.what == 1046) {
                try {
                    GameConfig.log("<<<<<< PlayingChatScreen handler call in ");
                    // The unchecked cast assumes obj is the full message list. A
                    // ClassCastException or any later failure is caught and only logged.
                    messages = (ArrayList<HashMap<String, String>>) msg.obj;
                    // Set to null so refreshChatList builds a new ChatAdapter bound to the new
                    // list, because the old adapter still points at the replaced list.
                    chatAdapter = null;
                    refreshChatList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1006) {
                try {
                    // Message 1006 closes the screen with the same slide-out transition used by
                    // the back and close buttons.
                    chatSession.dismiss();
                    finish();
                    overridePendingTransition(0,
                            R.anim.lefttoright_to);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        });
    }

    /**
     * A null check guards the dismiss, and any exception from dismiss is caught and printed, so
     * handler codes can call this at any time.
     */
    private void releaseSession() {
        try {
            if (chatSession != null) {
                chatSession.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // After the base finish, pending messages are removed and the static handler is set to
        // null, so nothing more is delivered here. The dialog is then dismissed and dropped.
        super.finish();
        try {
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }
            if (chatSession != null) {
                chatSession.dismiss();
                chatSession = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.lefttoright_to);
    }

    @Override
    public void onClick(View v) {
        // Debounces all three click targets together: a second tap within 1000 ms of the last
        // accepted one is ignored. elapsedRealtime is not affected by wall-clock changes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;  // 1 second
        lastClickTime = SystemClock.elapsedRealtime();

        if (v == closeButton || v == chatLayout) {
            // Only the close button gets the click animation and sound. A tap on the layout closes
            // the screen silently.
            if (v == closeButton) {
                closeButton.startAnimation(clickAnim);
                if (soundPlayer != null)
                    soundPlayer.playButtonClickSound();
            }
            finish();
            overridePendingTransition(0, R.anim.lefttoright_to);
        } else if (v == sendButton) {
            sendButton.startAnimation(clickAnim);
            if (soundPlayer != null)
                soundPlayer.playButtonClickSound();
            // Whitespace-only input sends nothing. Otherwise the trimmed text is sent and the box
            // is cleared; e.g. "  gg  " is sent as "gg".
            if (editChat.getText().toString().trim().length() != 0) {
                String mes = editChat.getText().toString()
                        .trim();
                // Only the ListView is refreshed here; this step does not change the local list.
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                } else {
                    refreshChatList();
                }
                GameMessages.sendChat(seat, mes);
                editChat.getText().clear();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playing_chat_screen);
        chatSession = new LoaderDialog(this);
        soundPlayer = SoundManager.getInstance();
        clickAnim = AnimationUtils.loadAnimation(this, R.anim.click_anim);
        try {
            // Both extras are read in one try block. If reading fails, the error is only logged,
            // and any field not yet assigned keeps its prior value.
            seat = getIntent().getIntExtra("seat", 0);
            messages = (ArrayList<HashMap<String, String>>) getIntent().
                    getSerializableExtra("data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order matters: views must be bound before the handler, listeners, text styles and sizes
        // use them, and refreshChatList comes last because it needs chatList.
        bindViews();
        createHandler();
        setClickListeners();
        applyTextStyles();
        layoutViews();

        buttonAdapter = new ButtonAdapter(quickMessages);
        // The quick-reply grid is a vertical list of buttons that uses the custom layout manager.
        RecyclerView.LayoutManager gridLayout = new CustomLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        chatGrid.setLayoutManager(gridLayout);
        chatGrid.setItemAnimator(new DefaultItemAnimator());
        chatGrid.setAdapter(buttonAdapter);
        refreshChatList();
    }

    /**
     * Adapter for the quick-reply buttons, one per label, each sending its label when tapped.
     */
    public class ButtonAdapter extends RecyclerView.Adapter {
        String[] labels;

        ButtonAdapter(String[] items) {
            labels = new String[items.length];
            // clone gives the adapter its own copy of the array, so later changes to quickMessages
            // do not reach it.
            labels = items.clone();
        }

        @Override
        public int getItemCount() {
            return labels.length;
        }

        public ButtonHolder createButtonHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatbutton, parent, false);
            return new ButtonHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindButton((ButtonHolder) holder, position);
        }

        /**
         * Each bind replaces the click listener, so a recycled holder always sends the label of
         * its current position.
         */
        public void bindButton(ButtonHolder holder, int position) {
            holder.button.setText(labels[position]);
            final String label = labels[position];
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.button.startAnimation(clickAnim);
                    if (soundPlayer != null)
                        soundPlayer.playButtonClickSound();
                    GameMessages.sendChat(seat, label);
                    // Also clears the text box, so typed but unsent text is dropped when a quick
                    // message is sent.
                    editChat.getText().clear();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createButtonHolder(parent, type);
        }

        public class ButtonHolder extends RecyclerView.ViewHolder {
            public Button button;

            /**
             * Each button is sized once per holder. Its width comes from scaleHeight(250), its
             * height keeps the 250:79 artwork ratio (a width of 250 gives 79), and a top margin
             * spaces the buttons.
             */
            ButtonHolder(View view) {
                super(view);
                button = (Button) view.findViewById(R.id.button);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleText(30));
                button.setTypeface(settings.typeface);
                ConstraintLayout.LayoutParams buttonParams = (ConstraintLayout.LayoutParams) button.getLayoutParams();
                buttonParams.width = scaleHeight(250);
                buttonParams.height = buttonParams.width * 79 / 250;
                buttonParams.topMargin = scaleWidth(15);
            }
        }
    }

    /**
     * Adapter over the message list given at construction. It reads that list live, so
     * notifyDataSetChanged shows in-place changes but not a replaced list.
     */
    public class ChatAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> messages;

        ChatAdapter(ArrayList<HashMap<String, String>> chatMessages) {
            messages = chatMessages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the message map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its MessageHolder tag when the ListView recycles a row, so
         * inflation and text styling happen only for new rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageHolder mholder;
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.chatmessage, parent, false);
                mholder = new MessageHolder();
                mholder.messageText = (TextView) v.findViewById(R.id.message);
                mholder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleText(30));
                mholder.messageText.setTypeface(settings.typeface);
                v.setTag(mholder);
            } else {
                mholder = (MessageHolder) v.getTag();
            }
            // Both parts are HTML-escaped before Html.fromHtml, so characters such as < or & in a
            // name or message show as text instead of markup. String.valueOf turns a missing value
            // into "null". The sender is shown in gold and the message in white.
            String message = "<font color=#F4C514> " + TextUtils.htmlEncode(String.valueOf(PreferenceManager.firstWord(messages.get(position).get("NAME")))) + ": </font>" +
                    "<font color=#FFFFFF>" + TextUtils.htmlEncode(String.valueOf(messages.get(position).get("MESSAGE"))) + "</font>";
            mholder.messageText.setText(Html.fromHtml(message));
            return v;
        }

        class MessageHolder {
            TextView messageText;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the background resources drops the views' references to their drawables when
        // the screen is destroyed.
        chatBackground.setBackgroundResource(0);
        closeButton.setBackgroundResource(0);
        chatLineTitle.setBackgroundResource(0);
        editChat.setBackgroundResource(0);
        sendButton.setBackgroundResource(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the handler with GameConfig each time the screen returns to the front, then
        // resumes the socket connection through SocketManager.
        settings.setHandler(uiHandler);
        SocketManager.resumeConnection(this);
    }
}
