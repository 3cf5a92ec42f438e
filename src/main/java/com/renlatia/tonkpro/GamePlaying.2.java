package com.renlatia.tonkpro;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.RoundProgress;
import java.util.ArrayList;
import unnamed.BaseActivity;
import unnamed.GameConfig;

/**
 * Game table screen. resizeViews() assumes every view field and every slot of the view arrays is
 * already bound, because each one is dereferenced without a null check.
 */
public class GamePlaying extends BaseActivity implements View.OnClickListener {

    private FrameLayout bottomBar;
    private LinearLayout bottomSlotCardsView, bottomHandLayout, bottomHandLayout2, bottomSeatLayout, bottomSpread, bottomInviteCardsView, firstTileRow;
    private LinearLayout leftSpread2, rightSpread2;

    private ImageView drawPile;
    private ImageView discardTarget;
    private ImageView bottomHit1Before, bottomHit2Before, bottomSeatIcon;
    private ImageView btnSlotThree;
    private ImageView bottomSeatDot, bottomDot, bottomMarker;
    private ImageView bottomHit1After;
    private ImageView btnLeftSlot, btnRightSlot;
    private ConstraintLayout topPanel, btlButtonContainer, foldLayout, drawLayout;
    private ImageView backIcon, soundIcon, vibrateIcon;
    private TextView btlText, loseLabelB, loseLabelC;
    private ConstraintLayout bottomPanel, bottomUserLayout;
    private ImageView knockButton, sortButton;
    private TextView closeButton;
    private ImageView avatarView, avatarImage, avatarImageB;
    private ImageView autoWinImage, allInIcon;
    private ImageView chipIconG, chipIconH, chipIconI, chipIconJ, chipIconK, chipIconL;
    private TextView cardCountText, allInLabel;
    private ImageView btnCallTwo, callOneIndicator, callTwoIndicator;
    private ImageView hammerView, avatarRing2, avatarImageA, spreadHand;
    private TextView spreadText;
    private ImageView avatarFrameA, avatarFrameB, avatarFrameC, avatarRing;
    private ImageView bonusIconA;
    private ImageView bonusIconB;
    private ImageView backButton, btnChat;
    private TextView maintenanceText, chatBadge;
    private CountAnimationTextView scoreCounter;
    private ImageView chipIconE;
    private ImageView blindIcon;
    private ImageView boardImageLeft, boardImageCenter, boardImageRight;
    private ImageView btlBottomLine, drawIconB;
    private RoundProgress bottomUserProgress, knockProgress, progressBottom;

    ImageView[] seatAvatars = new ImageView[6];
    private ImageView[] bonusArray = new ImageView[6];
    private ImageView[] bonusIcons = new ImageView[5];
    ImageView[] emojiIcons = new ImageView[4];
    private ImageView[] bottomCards = new ImageView[6];

    ArrayList<String> handCards = new ArrayList<>();

    int[] cardY = new int[6];
    int cardWidth, cardWidth2;
    int activeSeat;
    int cardHeight;
    TextView infoText, timerText;
    RelativeLayout bottomEmojiLayout, leftEmojiLayout, bannerOverlay;
    GameConfig config = GameConfig.getInstance();
    private ImageView[] bottomDots = new ImageView[5];
    private ImageView[] bottomUserDots = new ImageView[5];
    int[] cardCounts = new int[6];
    int[] seatScores = new int[6];
    boolean canSkip = true;

    // Scales the game screen's views to the current display size.
    private void resizeViews() {
        // cardWidth2 and cardHeight are used only for the seatAvatars params built below.
        cardWidth2 = scaleByWidth(164);
        cardHeight = scaleHeight2(224);

        // All seat avatars are hidden on every call, even when handCards is empty and the sizing
        // block is skipped. In that case they keep their old params and stay GONE.
        for (ImageView img : seatAvatars) img.setVisibility(View.GONE);
        // A negative margin makes each avatar after the first overlap the one before it by 65
        // scaled units.
        int margin = scaleByWidth(-65);
        if (handCards.size() > 0) {
            // cardCounts holds left margins here, not counts: a positive offset for the first slot
            // and the shared overlap for the rest.
            cardCounts[0] = scaleByWidth(100);
            for (int i = 1; i < cardCounts.length; i++) cardCounts[i] = margin;
            for (int i = 0; i < seatAvatars.length; i++) {
                // These are new LinearLayout params that replace the existing ones, so any gravity
                // or weight set in the layout file is dropped. The parent must be a LinearLayout
                // for them to apply.
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(cardWidth2, cardHeight);
                cp.leftMargin = cardCounts[i];
                cp.topMargin = 0;
                seatAvatars[i].setLayoutParams(cp);
            }
        }

        // From here on, most params are edited in place and setLayoutParams or requestLayout is
        // never called. The new sizes take effect on the next layout pass. Each cast must match
        // the type of the view's parent; changing the container in the layout file makes the cast
        // throw ClassCastException.
        ConstraintLayout.LayoutParams msgParams = (ConstraintLayout.LayoutParams) maintenanceText.getLayoutParams();
        msgParams.width = scaleByWidth(597);
        // Height is derived from the scaled width times the design ratio, so the asset keeps its
        // aspect ratio on any screen. Integer division truncates: with a scaled width of 300, the
        // height is 300 * 163 / 597 = 81, not 81.9.
        msgParams.height = scaleByWidth(597) * 163 / 597;

        ConstraintLayout.LayoutParams spreadParams = (ConstraintLayout.LayoutParams) allInLabel.getLayoutParams();
        spreadParams.width = scaleByWidth(763);
        spreadParams.height = scaleByWidth(763) * 78 / 763;

        ConstraintLayout.LayoutParams spreadLeftParams = (ConstraintLayout.LayoutParams) boardImageLeft.getLayoutParams();
        // Width comes from scaleWidth while height comes from scaleByWidth. These are separate
        // helpers, so changing one does not move the other. The same pattern repeats for the
        // center and right board images.
        spreadLeftParams.width = scaleWidth(1280);
        spreadLeftParams.height = scaleByWidth(1280) * 629 / 1280;
        ConstraintLayout.LayoutParams spreadCenterParams = (ConstraintLayout.LayoutParams) boardImageCenter.getLayoutParams();
        spreadCenterParams.width = scaleWidth(1280);
        spreadCenterParams.height = scaleByWidth(1280) * 629 / 1280;
        ConstraintLayout.LayoutParams spreadRightParams = (ConstraintLayout.LayoutParams) boardImageRight.getLayoutParams();
        spreadRightParams.width = scaleWidth(1280);
        spreadRightParams.height = scaleByWidth(1280) * 629 / 1280;

        ConstraintLayout.LayoutParams back = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        back.width = scaleByWidth(91);
        back.height = scaleByWidth(91) * 86 / 91;
        back.rightMargin = scaleByWidth(5);

        ConstraintLayout.LayoutParams score = (ConstraintLayout.LayoutParams) scoreCounter.getLayoutParams();
        score.width = scaleByWidth(234);
        score.height = scaleByWidth(234) * 50 / 234;

        ConstraintLayout.LayoutParams chat = (ConstraintLayout.LayoutParams) btnChat.getLayoutParams();
        chat.width = scaleByWidth(91);
        chat.height = scaleByWidth(91) * 86 / 91;

        ConstraintLayout.LayoutParams dot = (ConstraintLayout.LayoutParams) chatBadge.getLayoutParams();
        dot.width = scaleByWidth(30);
        dot.height = scaleByWidth(30) * 30 / 30;

        ConstraintLayout.LayoutParams blindParams = (ConstraintLayout.LayoutParams) blindIcon.getLayoutParams();
        blindParams.width = scaleByWidth(91);
        blindParams.height = scaleByWidth(91) * 86 / 91;

        ConstraintLayout.LayoutParams sortParams = (ConstraintLayout.LayoutParams) sortButton.getLayoutParams();
        sortParams.width = scaleByWidth(115);
        sortParams.height = scaleByWidth(115);
        sortParams.rightMargin = scaleByWidth(12);
        // Vertical margins use scaleHeight2, so they follow screen height while the sizes follow
        // screen width.
        sortParams.bottomMargin = scaleHeight2(10);


        ConstraintLayout.LayoutParams knockParams = (ConstraintLayout.LayoutParams) knockButton.getLayoutParams();
        knockParams.width = scaleByWidth(115);
        knockParams.height = scaleByWidth(115);
        knockParams.rightMargin = scaleByWidth(10);

        ConstraintLayout.LayoutParams closeParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        closeParams.width = scaleByWidth(30);
        closeParams.height = scaleByWidth(30);

        ConstraintLayout.LayoutParams bottomLayoutParams = (ConstraintLayout.LayoutParams) bottomUserLayout.getLayoutParams();
        bottomLayoutParams.leftMargin = scaleByWidth(8);
        bottomLayoutParams.bottomMargin = scaleHeight2(10);

        ConstraintLayout.LayoutParams bottomAvatarParams = (ConstraintLayout.LayoutParams) avatarImage.getLayoutParams();
        bottomAvatarParams.width = scaleByWidth(170);
        bottomAvatarParams.height = scaleByWidth(170);
        bottomAvatarParams.topMargin = scaleHeight2(5);

        ConstraintLayout.LayoutParams bottomAvatarRingParams = (ConstraintLayout.LayoutParams) avatarRing2.getLayoutParams();
        bottomAvatarRingParams.width = scaleByWidth(190);
        bottomAvatarRingParams.height = scaleByWidth(190);

        // The three five-element dot arrays (bottomUserDots, bonusIcons, bottomDots) all get the
        // same 24-unit square size.
        for (ImageView img : bottomUserDots) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            lp.width = scaleByWidth(24);
            lp.height = scaleByWidth(24);
        }

        ConstraintLayout.LayoutParams bottomBonusParams = (ConstraintLayout.LayoutParams) bonusIconA.getLayoutParams();
        bottomBonusParams.width = scaleByWidth(170);
        bottomBonusParams.height = scaleByWidth(170);
        bottomBonusParams.topMargin = scaleHeight2(5);

        ConstraintLayout.LayoutParams bottomBonusRingParams = (ConstraintLayout.LayoutParams) bonusIconB.getLayoutParams();
        bottomBonusRingParams.width = scaleByWidth(190);
        bottomBonusRingParams.height = scaleByWidth(190);

        for (ImageView img : bonusIcons) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            lp.width = scaleByWidth(24);
            lp.height = scaleByWidth(24);
        }

        cardWidth = scaleByWidth(58);
        // activeSeat receives the small-card height, the same value given to each bonusArray card
        // below.
        activeSeat = scaleByWidth(58) * 79 / 58;
        for (int i = 0; i < bonusArray.length; i++) {
            LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) bonusArray[i].getLayoutParams();
            // The first card has no margin and each later card overlaps its left neighbour by 30
            // scaled units, which fans the row. At a scale of 1, each card shows 58 - 30 = 28
            // pixels before the next one covers it.
            cp.leftMargin = i == 0 ? 0 : -scaleByWidth(30);
            cp.width = scaleByWidth(58);
            cp.height = scaleByWidth(58) * 79 / 58;
        }

        ConstraintLayout.LayoutParams bottomTileParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
        bottomTileParams.width = scaleByWidth(170);
        bottomTileParams.height = scaleByWidth(170);
        bottomTileParams.topMargin = scaleHeight2(5);


        ConstraintLayout.LayoutParams bottomTileRingParams = (ConstraintLayout.LayoutParams) avatarRing.getLayoutParams();
        bottomTileRingParams.width = scaleByWidth(190);
        bottomTileRingParams.height = scaleByWidth(190);

        for (ImageView img : bottomDots) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            lp.width = scaleByWidth(24);
            lp.height = scaleByWidth(24);
        }

        // bottomCards uses the same fan layout and card size as bonusArray, so both rows line up.
        for (int i = 0; i < bottomCards.length; i++) {
            LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) bottomCards[i].getLayoutParams();
            cp.leftMargin = i == 0 ? 0 : -scaleByWidth(30);
            cp.width = scaleByWidth(58);
            cp.height = scaleByWidth(58) * 79 / 58;
        }

        ConstraintLayout.LayoutParams bp = (ConstraintLayout.LayoutParams) bottomUserProgress.getLayoutParams();
        bp.width = scaleByWidth(175);
        bp.height = scaleByWidth(175);
        ConstraintLayout.LayoutParams kp = (ConstraintLayout.LayoutParams) knockProgress.getLayoutParams();
        kp.width = scaleByWidth(175);
        kp.height = scaleByWidth(175);
        ConstraintLayout.LayoutParams pp = (ConstraintLayout.LayoutParams) progressBottom.getLayoutParams();
        pp.width = scaleByWidth(175);
        pp.height = scaleByWidth(175);

        ConstraintLayout.LayoutParams frameA = (ConstraintLayout.LayoutParams) avatarFrameA.getLayoutParams();
        frameA.width = scaleByWidth(315);
        frameA.height = scaleByWidth(315);
        ConstraintLayout.LayoutParams frameB = (ConstraintLayout.LayoutParams) avatarFrameB.getLayoutParams();
        frameB.width = scaleByWidth(315);
        frameB.height = scaleByWidth(315);
        ConstraintLayout.LayoutParams frameC = (ConstraintLayout.LayoutParams) avatarFrameC.getLayoutParams();
        frameC.width = scaleByWidth(315);
        frameC.height = scaleByWidth(315);

        ConstraintLayout.LayoutParams btlBottomLineParams = (ConstraintLayout.LayoutParams) btlBottomLine.getLayoutParams();
        btlBottomLineParams.width = scaleByWidth(250);
        btlBottomLineParams.height = scaleByWidth(250) * 3 / 250;

        ConstraintLayout.LayoutParams topPanelParams = (ConstraintLayout.LayoutParams) topPanel.getLayoutParams();
        topPanelParams.width = scaleByWidth(371);
        topPanelParams.height = scaleByWidth(371) * 236 / 371;

        ConstraintLayout.LayoutParams btlButtonContainerParams = (ConstraintLayout.LayoutParams) btlButtonContainer.getLayoutParams();
        btlButtonContainerParams.width = scaleByWidth(250);
        btlButtonContainerParams.height = scaleByWidth(250) * 73 / 250;

        ConstraintLayout.LayoutParams backIconParams = (ConstraintLayout.LayoutParams) backIcon.getLayoutParams();
        backIconParams.width = scaleByWidth(50);
        backIconParams.height = scaleByWidth(50);

        ConstraintLayout.LayoutParams btlTextParams = (ConstraintLayout.LayoutParams) btlText.getLayoutParams();
        btlTextParams.leftMargin = scaleByWidth(10);

        ConstraintLayout.LayoutParams loseLabelCParams = (ConstraintLayout.LayoutParams) loseLabelC.getLayoutParams();
        loseLabelCParams.leftMargin = scaleByWidth(10);

        ConstraintLayout.LayoutParams loseLabelBParams = (ConstraintLayout.LayoutParams) loseLabelB.getLayoutParams();
        loseLabelBParams.leftMargin = scaleByWidth(10);


        ConstraintLayout.LayoutParams drawLayoutParams = (ConstraintLayout.LayoutParams) drawLayout.getLayoutParams();
        drawLayoutParams.width = scaleByWidth(250);
        drawLayoutParams.height = scaleByWidth(250) * 73 / 250;

        ConstraintLayout.LayoutParams soundIconParams = (ConstraintLayout.LayoutParams) soundIcon.getLayoutParams();
        soundIconParams.width = scaleByWidth(50);
        soundIconParams.height = scaleByWidth(50);

        ConstraintLayout.LayoutParams drawIconBParams = (ConstraintLayout.LayoutParams) drawIconB.getLayoutParams();
        drawIconBParams.width = scaleByWidth(307);
        drawIconBParams.height = scaleByWidth(307) * 3 / 307;


        ConstraintLayout.LayoutParams foldLayoutParams = (ConstraintLayout.LayoutParams) foldLayout.getLayoutParams();
        foldLayoutParams.width = scaleByWidth(250);
        foldLayoutParams.height = scaleByWidth(250) * 73 / 250;

        ConstraintLayout.LayoutParams vibrateIconParams = (ConstraintLayout.LayoutParams) vibrateIcon.getLayoutParams();
        vibrateIconParams.width = scaleByWidth(50);
        vibrateIconParams.height = scaleByWidth(50);


        ConstraintLayout.LayoutParams centerLayoutParams = (ConstraintLayout.LayoutParams) bottomPanel.getLayoutParams();
        centerLayoutParams.width = scaleByWidth(310);
        centerLayoutParams.height = scaleByWidth(310) * 153 / 310;

        ConstraintLayout.LayoutParams allInIconParams = (ConstraintLayout.LayoutParams) allInIcon.getLayoutParams();
        allInIconParams.width = scaleByWidth(123);
        allInIconParams.height = scaleByWidth(123) * 128 / 123;

        ConstraintLayout.LayoutParams cardCountTextParams = (ConstraintLayout.LayoutParams) cardCountText.getLayoutParams();
        cardCountTextParams.width = scaleByWidth(50);
        cardCountTextParams.height = scaleByWidth(50);

        ConstraintLayout.LayoutParams btnCallTwoParams = (ConstraintLayout.LayoutParams) btnCallTwo.getLayoutParams();
        btnCallTwoParams.width = scaleByWidth(132);
        btnCallTwoParams.height = scaleByWidth(132) * 131 / 132;
        btnCallTwoParams.leftMargin = scaleByWidth(5);

        ConstraintLayout.LayoutParams callOneIndicatorParams = (ConstraintLayout.LayoutParams) callOneIndicator.getLayoutParams();
        callOneIndicatorParams.width = scaleByWidth(100);
        callOneIndicatorParams.height = scaleByWidth(100) * 117 / 100;

        ConstraintLayout.LayoutParams callTwoIndicatorParams = (ConstraintLayout.LayoutParams) callTwoIndicator.getLayoutParams();
        callTwoIndicatorParams.width = scaleByWidth(100);
        callTwoIndicatorParams.height = scaleByWidth(100) * 117 / 100;

        ConstraintLayout.LayoutParams hammerViewParams = (ConstraintLayout.LayoutParams) hammerView.getLayoutParams();
        hammerViewParams.width = scaleByWidth(592);
        hammerViewParams.height = scaleByWidth(592) * 517 / 592;

        ConstraintLayout.LayoutParams bottomBarParams = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
        bottomBarParams.width = scaleByWidth(750);
        bottomBarParams.height = scaleByWidth(750) * 280 / 750;

        // One width and height pair is shared by every pile and slot image below, keeping a 64:89
        // card ratio. A scaled width of 128 gives a height of 128 * 89 / 64 = 178.
        int width = scaleByWidth(64), height = width * 89 / 64;

        LinearLayout.LayoutParams dp = (LinearLayout.LayoutParams) drawPile.getLayoutParams();
        dp.width = width;
        dp.height = height;

        LinearLayout.LayoutParams slotParams = (LinearLayout.LayoutParams) firstTileRow.getLayoutParams();
        slotParams.height = height;
        // The -40 left margin pulls each row or card onto its previous sibling, so the piles
        // overlap instead of leaving gaps.
        slotParams.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams rc = (LinearLayout.LayoutParams) discardTarget.getLayoutParams();
        rc.width = width;
        rc.height = height;
        rc.leftMargin = scaleByWidth(-40);

        FrameLayout.LayoutParams ls = (FrameLayout.LayoutParams) leftSpread2.getLayoutParams();
        // leftSpread2 and rightSpread2 sit in a FrameLayout, so only their top margin is set and
        // their size comes from the layout file.
        ls.topMargin = scaleHeight2(100);

        LinearLayout.LayoutParams sp = (LinearLayout.LayoutParams) btnSlotThree.getLayoutParams();
        sp.width = width;
        sp.height = height;

        LinearLayout.LayoutParams rs = (LinearLayout.LayoutParams) bottomSeatLayout.getLayoutParams();
        rs.height = height;
        rs.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams cc = (LinearLayout.LayoutParams) bottomSeatIcon.getLayoutParams();
        cc.width = width;
        cc.height = height;
        cc.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams pd = (LinearLayout.LayoutParams) bottomSeatDot.getLayoutParams();
        pd.width = width;
        pd.height = height;

        LinearLayout.LayoutParams rv = (LinearLayout.LayoutParams) bottomSlotCardsView.getLayoutParams();
        rv.height = height;
        rv.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams sd = (LinearLayout.LayoutParams) bottomMarker.getLayoutParams();
        sd.width = width;
        sd.height = height;
        sd.leftMargin = scaleByWidth(-40);

        FrameLayout.LayoutParams rs2 = (FrameLayout.LayoutParams) rightSpread2.getLayoutParams();
        rs2.topMargin = scaleHeight2(100);

        LinearLayout.LayoutParams slotCardsContainer = (LinearLayout.LayoutParams) btnLeftSlot.getLayoutParams();
        slotCardsContainer.width = width;
        slotCardsContainer.height = height;

        LinearLayout.LayoutParams slotCardsView = (LinearLayout.LayoutParams) bottomInviteCardsView.getLayoutParams();
        slotCardsView.height = height;
        slotCardsView.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams navContainer2 = (LinearLayout.LayoutParams) btnRightSlot.getLayoutParams();
        navContainer2.width = width;
        navContainer2.height = height;
        navContainer2.leftMargin = scaleByWidth(-40);

        FrameLayout.LayoutParams hs = (FrameLayout.LayoutParams) bottomSpread.getLayoutParams();
        hs.height = height;
        hs.bottomMargin = scaleHeight2(10);

        LinearLayout.LayoutParams discardCardsNav = (LinearLayout.LayoutParams) bottomHit1Before.getLayoutParams();
        discardCardsNav.width = width;
        discardCardsNav.height = height;

        LinearLayout.LayoutParams discardCardsCarousel = (LinearLayout.LayoutParams) bottomHandLayout.getLayoutParams();
        discardCardsCarousel.height = height;
        discardCardsCarousel.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams discardCardsRow = (LinearLayout.LayoutParams) bottomHit1After.getLayoutParams();
        discardCardsRow.width = width;
        discardCardsRow.height = height;
        discardCardsRow.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams discardCardsSidebar = (LinearLayout.LayoutParams) bottomHit2Before.getLayoutParams();
        discardCardsSidebar.width = width;
        discardCardsSidebar.height = height;
        // This slot uses a positive 27-unit margin where its neighbours use -40, so it starts a
        // visible gap instead of overlapping.
        discardCardsSidebar.leftMargin = scaleByWidth(27);

        LinearLayout.LayoutParams discardCardsBottomBar = (LinearLayout.LayoutParams) bottomHandLayout2.getLayoutParams();
        discardCardsBottomBar.height = height;
        discardCardsBottomBar.leftMargin = scaleByWidth(-40);

        LinearLayout.LayoutParams discardCardsBottomBarAlt = (LinearLayout.LayoutParams) bottomDot.getLayoutParams();
        discardCardsBottomBarAlt.width = width;
        discardCardsBottomBarAlt.height = height;
        discardCardsBottomBarAlt.leftMargin = scaleByWidth(-40);

        ConstraintLayout.LayoutParams t = (ConstraintLayout.LayoutParams) spreadText.getLayoutParams();
        t.width = scaleByWidth(763);
        t.height = scaleByWidth(763) * 78 / 763;

        ConstraintLayout.LayoutParams sh = (ConstraintLayout.LayoutParams) spreadHand.getLayoutParams();
        sh.width = scaleByWidth(100);
        sh.height = scaleByWidth(100) * 117 / 100;

        ConstraintLayout.LayoutParams op = (ConstraintLayout.LayoutParams) avatarImageA.getLayoutParams();
        op.width = scaleByWidth(123);
        op.height = scaleByWidth(123) * 128 / 123;

        ConstraintLayout.LayoutParams t1 = (ConstraintLayout.LayoutParams) avatarImageB.getLayoutParams();
        t1.width = scaleByWidth(123);
        t1.height = scaleByWidth(123) * 128 / 123;

        // These positions are computed from the raw config.screenWidth rather than the scale
        // helpers. The multiplication comes before the division so the 281/1280 fraction is not
        // truncated to zero. At a width of 1280, seatScores[0] is 281 and cardY[0] is 922. At
        // 1920, they are 421 (421.5 truncated) and 1383.
        seatScores[0] = config.screenWidth * 281 / 1280;
        cardY[0] = config.screenWidth * 922 / 1280;
        // diff is the per-slot step. At 1280 it is 30, so seatScores runs 281, 311, ..., 431 and
        // cardY runs 922, 892, ..., 772. The two arrays move in opposite directions by the same
        // amount, and both must have the same length because one loop fills them.
        int diff = config.screenWidth * 30 / 1280;
        for (int i = 1; i < seatScores.length; i++) {
            seatScores[i] = seatScores[i - 1] + diff;
            cardY[i] = cardY[i - 1] - diff;
        }

        // The chip banners share a height ratio of 154 over their own widths. Since the height
        // always equals scaled width * 154 / width, every banner has roughly the same height
        // regardless of width.
        ConstraintLayout.LayoutParams chipA = (ConstraintLayout.LayoutParams) chipIconE.getLayoutParams();
        chipA.width = scaleByWidth(615);
        chipA.height = scaleByWidth(615) * 154 / 615;

        ConstraintLayout.LayoutParams chip1 = (ConstraintLayout.LayoutParams) autoWinImage.getLayoutParams();
        chip1.width = scaleByWidth(654);
        chip1.height = scaleByWidth(654) * 154 / 654;

        ConstraintLayout.LayoutParams chip2 = (ConstraintLayout.LayoutParams) chipIconG.getLayoutParams();
        chip2.width = scaleByWidth(450);
        chip2.height = scaleByWidth(450) * 154 / 450;

        ConstraintLayout.LayoutParams chip3 = (ConstraintLayout.LayoutParams) chipIconH.getLayoutParams();
        chip3.width = scaleByWidth(757);
        chip3.height = scaleByWidth(757) * 154 / 757;

        ConstraintLayout.LayoutParams chip4 = (ConstraintLayout.LayoutParams) chipIconI.getLayoutParams();
        chip4.width = scaleByWidth(242);
        chip4.height = scaleByWidth(242) * 154 / 242;

        ConstraintLayout.LayoutParams chip5 = (ConstraintLayout.LayoutParams) chipIconJ.getLayoutParams();
        chip5.width = scaleByWidth(491);
        chip5.height = scaleByWidth(491) * 154 / 491;

        ConstraintLayout.LayoutParams chip6 = (ConstraintLayout.LayoutParams) chipIconK.getLayoutParams();
        chip6.width = scaleByWidth(703);
        chip6.height = scaleByWidth(703) * 154 / 703;

        ConstraintLayout.LayoutParams chip7 = (ConstraintLayout.LayoutParams) chipIconL.getLayoutParams();
        chip7.width = scaleByWidth(366);
        chip7.height = scaleByWidth(366) * 154 / 366;


        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) bottomEmojiLayout.getLayoutParams();
        p.width = scaleByWidth(315);
        // Multiplying by 315 / 315 leaves the value unchanged, so these three layouts are squares
        // of the scaled width.
        p.height = scaleByWidth(315) * 315 / 315;

        ConstraintLayout.LayoutParams cip = (ConstraintLayout.LayoutParams) leftEmojiLayout.getLayoutParams();
        cip.width = scaleByWidth(315);
        cip.height = scaleByWidth(315) * 315 / 315;

        ConstraintLayout.LayoutParams bnr = (ConstraintLayout.LayoutParams) bannerOverlay.getLayoutParams();
        bnr.width = scaleByWidth(315);
        bnr.height = scaleByWidth(315) * 315 / 315;

        for (ImageView img : emojiIcons) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            lp.width = scaleByWidth(50);
            lp.height = scaleByWidth(50);
        }
    }

}
