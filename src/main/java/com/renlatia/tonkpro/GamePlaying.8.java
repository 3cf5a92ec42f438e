package com.renlatia.tonkpro;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.RoundProgress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.GameMessages;
import unnamed.SeatPlayer;

public class GamePlaying extends BaseActivity implements View.OnClickListener {
    public static Handler uiHandler;
    private ImageView backButton,btnChat,blindIcon,sortButton,knockButton;
    private ImageView boardImageLeft,boardImageCenter,boardImageRight;
    private ConstraintLayout chipLayout,topPanel,btlButtonContainer, bottomPanel, knockLayout;
    private TextView closeButton,statusText,maintenanceText,allInLabel;
    private FrameLayout bottomBar;
    private LinearLayout handPanel,firstTileRow,leftSpread2,bottomSeatLayout,centerSeatLayout,rightSpread2,bottomSlotCardsView,bottomInviteCardsView,bottomSpread,bottomHandLayout,bottomHandLayout2;
    private ImageView drawPile,discardTarget,btnSlotThree,bottomSeatIcon,bottomSeatDot,bottomMarker,btnLeftSlot,btnRightSlot,bottomHit1Before,bottomHit1After,bottomHit2Before,bottomDot;
    private LinearLayout bonusLayout,bottomSeatLayout2;
    private TextView bottomUsername,bonusLabel,inviteLabelA;
    private ImageView avatarImage,avatarRing2,avatarImageA,avatarImageB,avatarView,avatarRing,bonusIconA,bonusIconB;
    private Group inviteGroupA,bottomUserDotGroup,bonusGroup; private ConstraintLayout bottomUserLayout;
    private ImageView[] bottomUserDots = new ImageView[5];
    ImageView[] seatAvatars=new ImageView[6], emojiIcons=new ImageView[4];
    private ImageView[] bonusIcons = new ImageView[5], bonusArray=new ImageView[6], bottomDots = new ImageView[5], bottomCards=new ImageView[6];
    private SeatPlayer cardSetA; TextView bottomUserBoot,infoText,timerText;
    private TextView loseLabelB,loseLabelC ,btlText,modeText,betText,cardCountText;
    private TextView bottomChat,inviteLabelD,chipLabelC;
    private ImageView backIcon,soundIcon,drawIconB,vibrateIcon,btlBottomLine,allInIcon,hammerView;
    private ImageView chipIconD,chipIconE,autoWinImage,chipIconG,chipIconH,chipIconI,chipIconJ,chipIconK,chipIconL;
    private ImageView btnCallTwo,callOneIndicator,callTwoIndicator;
    private ConstraintLayout drawLayout, foldLayout;
    private RoundProgress bottomUserProgress,knockProgress,progressBottom;
    private ImageView avatarFrameA,avatarFrameB,avatarFrameC;
    private TextView spreadText; private ImageView spreadHand;
    private Group spreadGroup;
    private Animation alphaAnimation,flipAnim,moveAnim;
    /**
     * The six-entry arrays match the six "card" slots looked up in initViews.
     */
    int[] seatScores=new int[6],cardY=new int[6],cardCounts=new int[6];
    boolean[] cardSelected=new boolean[6];
    ArrayList<String> chatHistory=new ArrayList<>();
    ArrayList<String> discardHistory=new ArrayList<>();
    int cardHeight;GameConfig config=GameConfig.getInstance();private boolean cardPlayed=false;RelativeLayout bottomEmojiLayout,leftEmojiLayout,bannerOverlay;
    private TextView chatBadge; private CountAnimationTextView scoreCounter;boolean hasCards=false;
    ArrayList<HashMap<String, String>> chatMessages = new ArrayList<HashMap<String, String>>();

    // Orders cards by the number parsed from each card string.
    public class CardComparator implements Comparator<String>{
        /**
         * Cards with equal numbers compare as 0, so a stable sort keeps them in their input order.
         */
        public int compareByValue(String leftCard,String rightCard){return parseSeatNumber(leftCard).compareTo(parseSeatNumber(rightCard));}
        @Override public int compare(String leftCard,String rightCard){return compareByValue(leftCard, rightCard);}
    }

    /**
     * Clears every pending notification when the table opens. Any failure is printed and swallowed
     * so that view setup still runs.
     */
    private void initViews() { try{NotificationManager manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);if(manager!=null){manager.cancelAll();}}catch(Exception e){e.printStackTrace();}
        alphaAnimation= AnimationUtils.loadAnimation(this,R.anim.alpha_anim);chipLayout=findViewById(R.id.main);boardImageLeft=findViewById(R.id.playing_table);boardImageCenter=findViewById(R.id.playing_table1);boardImageRight=findViewById(R.id.high_light_area);
        backButton=findViewById(R.id.playing_btn_back);scoreCounter=findViewById(R.id.txt_chips);btnChat=findViewById(R.id.playing_btn_chat);blindIcon=findViewById(R.id.playing_info);sortButton=findViewById(R.id.playing_btn_sort);
        knockButton=findViewById(R.id.playing_btn_knock); knockLayout=findViewById(R.id.knockGroup);
        closeButton=findViewById(R.id.knockCount); statusText=findViewById(R.id.middle_text); bottomBar=findViewById(R.id.frame_middle);
        handPanel=findViewById(R.id.left_spread1);drawPile=findViewById(R.id.left_hit1_before);
        firstTileRow=findViewById(R.id.left_spread_card_linear1);discardTarget=findViewById(R.id.left_hit1_after);
        leftSpread2=findViewById(R.id.left_spread2);btnSlotThree=findViewById(R.id.left_hit2_before);bottomSeatLayout=findViewById(R.id.left_spread_card_linear2);
        bottomSeatIcon=findViewById(R.id.left_hit2_after);centerSeatLayout=findViewById(R.id.right_spread1);bottomSeatDot=findViewById(R.id.right_hit1_before);
        bottomSlotCardsView=findViewById(R.id.right_spread_card_linear1);bottomMarker=findViewById(R.id.right_hit1_after);rightSpread2=findViewById(R.id.right_spread2);
        btnLeftSlot=findViewById(R.id.right_hit2_before);bottomInviteCardsView=findViewById(R.id.right_spread_card_linear2);btnRightSlot=findViewById(R.id.right_hit2_after);
        bottomSpread=findViewById(R.id.bottom_spread);bottomHit1Before=findViewById(R.id.bottom_hit1_before);bottomHandLayout=findViewById(R.id.bottom_spread_card_linear1);
        bottomHit1After=findViewById(R.id.bottom_hit1_after);bottomHit2Before=findViewById(R.id.bottom_hit2_before);bottomHandLayout2=findViewById(R.id.bottom_spread_card_linear2);bottomDot=findViewById(R.id.bottom_hit2_after);
        bottomUserLayout=findViewById(R.id.lin_bottomuser);bottomUsername=findViewById(R.id.txt_username_bottom);avatarImage=findViewById(R.id.user_profile_bottom);avatarRing2=findViewById(R.id.invite_userRing_bottom);
        avatarImageA=findViewById(R.id.bunch_new_cards);avatarImageB=findViewById(R.id.bunch_newopen_cards);chipIconD=findViewById(R.id.back_card_right);
        // Resource names are 1-based while the array is 0-based: the pre-increment inside
        // getIdentifier looks up "bottom_user_dot1" to "bottom_user_dot5" and stores them at
        // indexes 0 to 4. That increment is also the only thing that advances the loop.
        bottomUserDotGroup=findViewById(R.id.bottom_user_dot_linear); int dotIndex=0;while(dotIndex<bottomUserDots.length){bottomUserDots[dotIndex]=(ImageView)findViewById(getResources().getIdentifier("bottom_user_dot"+(++dotIndex),"id",getPackageName()));}
        // Fills emojiIcons from "emoji1" to "emoji4", using the same pre-increment pattern.
        int emojiIndex=0;while(emojiIndex<emojiIcons.length){emojiIcons[emojiIndex]=(ImageView)findViewById(getResources().getIdentifier("emoji"+(++emojiIndex),"id",getPackageName()));}
        // Looks up "card1" to "card6". After the pre-increment, cardIndex-1 is the slot just
        // filled, so each card starts invisible and sends its clicks to slotClickListener.
        int cardIndex=0;while(cardIndex<seatAvatars.length){seatAvatars[cardIndex]=(ImageView)findViewById(getResources().getIdentifier("card"+(++cardIndex),"id",getPackageName()));seatAvatars[cardIndex-1].setVisibility(View.INVISIBLE);seatAvatars[cardIndex-1].setOnClickListener(slotClickListener);}
        bonusLabel=findViewById(R.id.txt_username_left);bonusIconA=findViewById(R.id.user_profile_left);bonusIconB=findViewById(R.id.invite_userRing_left);bonusGroup=findViewById(R.id.left_user_dot_linear);bonusGroup.setVisibility(View.INVISIBLE); int bonusDotIndex=0;while(bonusDotIndex<bonusIcons.length){bonusIcons[bonusDotIndex]=(ImageView)findViewById(getResources().getIdentifier("left_user_dot"+(++bonusDotIndex),"id",getPackageName()));}
        // Same 1-based lookup, for "left_user_card1" to "left_user_card6", each hidden as soon as
        // it is found.
        bonusLayout=findViewById(R.id.left_user_card);int bonusCardIndex=0;while(bonusCardIndex<bonusArray.length){bonusArray[bonusCardIndex]=(ImageView)findViewById(getResources().getIdentifier("left_user_card"+(++bonusCardIndex),"id",getPackageName()));bonusArray[bonusCardIndex-1].setVisibility(View.INVISIBLE);}
        inviteLabelA=findViewById(R.id.txt_username_right);avatarView=findViewById(R.id.user_profile_right);avatarRing=findViewById(R.id.invite_userRing_right);inviteGroupA=findViewById(R.id.right_user_dot_linear);inviteGroupA.setVisibility(View.INVISIBLE);int bottomDotIndex=0;while(bottomDotIndex<bottomDots.length){bottomDots[bottomDotIndex]=(ImageView)findViewById(getResources().getIdentifier("right_user_dot"+(++bottomDotIndex),"id",getPackageName()));}
        // Same 1-based lookup, for "right_user_card1" to "right_user_card6", each hidden as soon
        // as it is found.
        bottomSeatLayout2=findViewById(R.id.right_user_card);int bottomCardIndex=0;while(bottomCardIndex<bottomCards.length){bottomCards[bottomCardIndex]=(ImageView)findViewById(getResources().getIdentifier("right_user_card"+(++bottomCardIndex),"id",getPackageName()));bottomCards[bottomCardIndex-1].setVisibility(View.INVISIBLE);}
        topPanel=findViewById(R.id.btl_popup_container); btlButtonContainer=findViewById(R.id.btl_btn_container); backIcon=findViewById(R.id.icn_back); btlText=findViewById(R.id.btl_text); loseLabelB=findViewById(R.id.txt_vibration);loseLabelC=findViewById(R.id.txt_sound); btlBottomLine=findViewById(R.id.btl_btm_line);
        drawLayout=findViewById(R.id.sound_container); soundIcon=findViewById(R.id.icn_sound_on); drawIconB=findViewById(R.id.sound_line);
        foldLayout=findViewById(R.id.vibration_container); vibrateIcon=findViewById(R.id.icn_vibrate); bottomPanel=findViewById(R.id.ti_popup_container);
        betText=findViewById(R.id.txt_bv);modeText=findViewById(R.id.txt_mode);maintenanceText=findViewById(R.id.txt_maintenance);allInLabel=findViewById(R.id.txt_message);
        allInIcon=findViewById(R.id.bunch_cards);cardCountText=findViewById(R.id.card_total_count);btnCallTwo=findViewById(R.id.bunch_open_cards);callOneIndicator=findViewById(R.id.bunch_hand1);
        callTwoIndicator=findViewById(R.id.bunch_hand2);bottomUserProgress=findViewById(R.id.bottom_user_progress);knockProgress=findViewById(R.id.left_user_progress);progressBottom=findViewById(R.id.right_user_progress);
        setProgressRingStyle(true); avatarFrameA=findViewById(R.id.ring_bottom_animation);avatarFrameB=findViewById(R.id.ring_left_animation);avatarFrameC=findViewById(R.id.ring_right_animation);
        // The animated rings and all three progress views start out GONE, so they take no layout
        // space until they are shown.
        avatarFrameA.setVisibility(View.GONE);avatarFrameB.setVisibility(View.GONE);avatarFrameC.setVisibility(View.GONE);bottomUserProgress.setVisibility(View.GONE);
        knockProgress.setVisibility(View.GONE);progressBottom.setVisibility(View.GONE);hammerView=findViewById(R.id.hammerAnimation);
        // Both hand animations use the application context rather than the activity.
        flipAnim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.handanim);moveAnim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.updown_anim);
        spreadGroup=findViewById(R.id.group_spread);spreadText=findViewById(R.id.txt_spread);spreadHand=findViewById(R.id.spreadhand);chatBadge=findViewById(R.id.chatCount);
        bottomChat=findViewById(R.id.bottom_chat);inviteLabelD=findViewById(R.id.left_chat);chipLabelC=findViewById(R.id.right_chat);chipIconE=findViewById(R.id.txtTimeout);
        autoWinImage=findViewById(R.id.txtAutoWin);  chipIconG=findViewById(R.id.txtknock);chipIconI=findViewById(R.id.txtHit);chipIconH=findViewById(R.id.txtDouble);
        chipIconJ=findViewById(R.id.txtSpreadImg);chipIconK=findViewById(R.id.txtTonksOutImg);chipIconL=findViewById(R.id.txtTonkImg);
        bottomUserBoot=findViewById(R.id.bottom_user_boot);infoText=findViewById(R.id.right_user_boot);timerText=findViewById(R.id.left_user_boot);
        bottomEmojiLayout=findViewById(R.id.emoji_bottom); leftEmojiLayout=findViewById(R.id.emoji_left);bannerOverlay=findViewById(R.id.emoji_right);
        // Chat bubble widths are given for a 1280-wide layout. On a 1920-wide screen the maximum
        // becomes 1920*300/1280 = 450 and the minimum 1920*173/1280 = 259, since integer division
        // truncates.
        bottomChat.setMaxWidth(scaleByWidth(300)); bottomChat.setMinWidth(scaleByWidth(173));inviteLabelD.setMaxWidth(scaleByWidth(300)); inviteLabelD.setMinWidth(scaleByWidth(173));chipLabelC.setMaxWidth(scaleByWidth(300)); chipLabelC.setMinWidth(scaleByWidth(173));
        // Empties the chat list so a fresh table starts with no messages.
        chatMessages.clear(); }

    /**
     * Shows the wait message and sends the discard before any local state changes. It then clears
     * hasCards and cardPlayed and hides the pick-card state.
     */
    private void resetWithMessage(String message){notifyCallback(getResources().getString(R.string.PLEASEWAIT));GameMessages.sendDiscardCard(message);hasCards=false;cardPlayed=false;updatePickCard(false,false);
        // Clears all six selection flags and disables knock, so no earlier selection or knock
        // stays active after the discard.
        int index=0;while(index<cardSelected.length){cardSelected[index++]=false;}knockButton.setEnabled(false);knockButton.setBackgroundResource(R.drawable.playing_btn_knock_disable);hideOverlay();}

    // Scales a size given for a 1280-wide layout to the screen width.
    private int scaleByWidth(int value){return config.screenWidth*value/1280;}

    /**
     * Marks the turn as started. The first pick indicator always shows, and the second only shows
     * when discardHistory has at least one card. Knock is enabled only when cardSetA exists and
     * its dot count is zero. Otherwise it is disabled and uses the disabled image.
     */
    private void onMyTurn(){cardPlayed=true;callOneIndicator.setVisibility(View.VISIBLE);callOneIndicator.startAnimation(flipAnim);if(discardHistory.size()>0){callTwoIndicator.setVisibility(View.VISIBLE);callTwoIndicator.startAnimation(flipAnim);}if(cardSetA!=null&&cardSetA.getDotCount()==0){knockButton.setEnabled(true);knockButton.setBackgroundResource(R.drawable.playing_btn_knock);GameConfig.log("<<<<<<<<<< playingBtnKnock MyTurnCome ");}else{knockButton.setEnabled(false);knockButton.setBackgroundResource(R.drawable.playing_btn_knock_disable);}setDotIndicators(bottomUserDots,cardSetA.getDotCount());}

    /**
     * Returns true only when every card in chatHistory has the same prefix as the given card. For
     * 3 entries with 3 matches it returns true; with 2 matches it returns false. An empty
     * chatHistory gives 0 == 0, so the result is true. The local result is never changed, so the
     * mismatch branch always returns false.
     */
    private boolean allSameValue(String card){boolean result=false;int matches=0;int index=0;while(index<chatHistory.size()){if(parseSeatPrefix(chatHistory.get(index)).equals(parseSeatPrefix(card))){matches++;}index++;}return chatHistory.size()==matches?true:result;}

    /**
     * True as soon as any card parses to the number 1. An empty list returns false.
     */
    private boolean containsOne(ArrayList<String> cards){int index=0;while(index<cards.size()){if(parseSeatNumber(cards.get(index)).intValue()==1){return true;}index++;}return false;}

    /**
     * Sends chatHistory in its current order, wrapped in a JSONArray, together with transferType.
     * The wait message is shown first. If anything throws, the exception is printed and
     * hideOverlay is skipped.
     */
    private void sendCards(int transferType){try{notifyCallback(getResources().getString(R.string.PLEASEWAIT));JSONArray cardsObj=new JSONArray();int index=0;while(index<chatHistory.size()){cardsObj.put(chatHistory.get(index));index++;}GameMessages.sendCardSeat(cardsObj,transferType);hideOverlay();}catch(Exception e){e.printStackTrace();}}
}
