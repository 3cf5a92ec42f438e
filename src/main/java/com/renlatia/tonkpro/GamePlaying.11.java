package com.renlatia.tonkpro;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.renlatia.Helper.RoundProgress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import org.json.JSONObject;
import unnamed.GameConfig;
import unnamed.LoaderDialog;
import unnamed.BaseActivity;

public class GamePlaying extends BaseActivity implements View.OnClickListener {
	public static Handler uiHandler;

	Timer delayTimer;

	Timer botTurnTimer;

	private LinearLayout handPanel;
	
	private ImageView drawPile;
	private ImageView discardTarget;
	
	private ImageView chipIconH;
	private ImageView chipIconI;
	private ImageView chipIconJ;
	private LinearLayout bottomSeatLayout;
	private RoundProgress progressBottom;
	private LinearLayout bottomInviteCardsView;
	private ImageView btnSlotThree;
	private ImageView btnLeftSlot;
	
	
	private LinearLayout firstTileRow;
	
	private ImageView bonusIconA;
	private AnimationDrawable cardAnimA;
	private ImageView avatarView;
	private RoundProgress knockProgress;
	private ImageView avatarImage;
	private AnimationDrawable cardAnimB;
	private ImageView avatarFrameA;
	private RoundProgress bottomUserProgress;
	private ImageView avatarFrameB;
	private AnimationDrawable cardAnimC;
	private ImageView avatarFrameC;
	
	TextView bottomUserBoot;
	TextView infoText;
	TextView timerText;

	
	
	ImageView[] seatTwoCards;

	ImageView[] seatThreeCards;

	GameConfig config = GameConfig.getInstance();

	int[] seatScores = new int[6];

	int[] cardY = new int[6];

	ImageView[] seatAvatars = new ImageView[6];

	private ImageView[] bonusArray = new ImageView[6];

	private ImageView[] bottomCards = new ImageView[6];

	/**
	 * One flag per seat numbered 1 to 3, read at seat - 1. A set flag makes the meld methods take
	 * their else branch, so the first-time layout runs once per seat. A seat outside 1..3 throws.
	 */
	private boolean[] flagsArray = new boolean[3];

	boolean gameOver = false;

	boolean flagReady = false;

	boolean bottomSlotActive = false;

	/**
	 * -1 means no seat; every seat number is compared against the "seat" value in the response
	 * data.
	 */
	int mySeat = -1;

	int leftSeat = -1;

	int leftSeat2 = -1;

	int turnCount = 0;

	ArrayList<String> handCards = new ArrayList<>();

	/**
	 * Six entries, one per card slot in bonusArray and bottomCards.
	 */
	boolean[] cardSelected = new boolean[6];

	ArrayList<String> discardHistory = new ArrayList<>();

	int handSize = 5;

	int bottomSeatCount = 5;

	ArrayList<String> cardsSeat0 = new ArrayList<>();

	ArrayList<String> cardsSeat1 = new ArrayList<>();

	ArrayList<String> cardsSeat2 = new ArrayList<>();

	ArrayList<String> bottomInviteCards = new ArrayList<>();
	LoaderDialog callback;
	/**
	 * Comparator for the Cards
	 */
	public class CardComparator implements Comparator<String> {
		@Override
		public int compare(String a, String b) {
			return compareByValue(a, b);
		}

		public int compareByValue(String a, String b) {
			Integer cardA = parseSeatNumber(a);
			Integer cardB = parseSeatNumber(b);
			return (cardA.compareTo(cardB));
		}
	}

	private void animateSeatTwoMeld() {
		Handler handler;
		Runnable animRunner;
		// A leftSeat of -1 also takes the else branch, so it never indexes the array.
		if (leftSeat != -1 && !flagsArray[leftSeat - 1]) {
			flagsArray[leftSeat - 1] = true;
			cardsSeat0 = containsOne(cardsSeat0) && hasBothSpecialCards(cardsSeat0) ? rotateHand(cardsSeat0) : sortHand(cardsSeat0, true);

			// Sorted ascending so the i-th animation goes to the i-th lowest slot; seatScores is
			// read by animation order i, not by slot index.
			ArrayList<Integer> visibleIdxs = previousSeats(handSize, cardsSeat0.size());
			Collections.sort(visibleIdxs);

			// Shrink to 70% while the cards move
			ScaleAnimation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			shrink.setDuration(config.animDuration);
			// With fill-after off, every card snaps back at the end; the delayed runnable then
			// rebuilds the views in their final state.
			shrink.setFillAfter(false);

			TranslateAnimation[] dropAnims = new TranslateAnimation[visibleIdxs.size()];
			AnimationSet[] comboAnims = new AnimationSet[visibleIdxs.size()];
			for (int i = 0; i < dropAnims.length; i++) {
				float startX = seatScores[i] - getViewScreenX(bonusArray[visibleIdxs.get(i)]);
				// Each term is truncated separately. With a 720 px screen this is 255 - 360 =
				// -105; with 1080 it is 382 - 540 = -158, an upward move.
				float startY = (config.screenHeight * 255 / 720)
						- (config.screenHeight * 360 / 720);
				dropAnims[i] = new TranslateAnimation(0f, startX, 0f, startY);
				dropAnims[i].setDuration(config.animDuration);
				dropAnims[i].setFillAfter(false);
				comboAnims[i] = new AnimationSet(false);
				comboAnims[i].addAnimation(shrink);
				comboAnims[i].addAnimation(dropAnims[i]);
				comboAnims[i].setFillAfter(false);
				bonusArray[visibleIdxs.get(i)].startAnimation(comboAnims[i]);
			}

			// The rebuild is posted after animDuration so it starts when the animations end;
			// runOnUiThread keeps the view changes on the UI thread.
			handler = new Handler();
			animRunner = new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshHand();

							// All six slots are hidden and then the first handSize are shown
							// again, so handSize must not exceed the array length of 6.
							for (ImageView slot : bonusArray) {
								slot.setVisibility(View.GONE);
							}
							for (int i = 0; i < handSize; i++) {
								bonusArray[i].setVisibility(View.VISIBLE);
							}
						}
					});
				}
			};
		} else {
			cardsSeat1 = containsOne(cardsSeat1) && hasBothSpecialCards(cardsSeat1) ? rotateHand(cardsSeat1) : sortHand(cardsSeat1, true);

			ArrayList<Integer> visibleIdxs = previousSeats(handSize, cardsSeat1.size());
			Collections.sort(visibleIdxs);

			// Shrink to 70% while the cards move
			ScaleAnimation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			shrink.setDuration(config.animDuration);
			shrink.setFillAfter(false);

			TranslateAnimation[] dropAnims = new TranslateAnimation[visibleIdxs.size()];
			AnimationSet[] comboAnims = new AnimationSet[visibleIdxs.size()];
			for (int i = 0; i < dropAnims.length; i++) {
				float startX = seatScores[i] - getViewScreenX(bonusArray[visibleIdxs.get(i)]);
				float startY = getScreenY(btnSlotThree)-getScreenY(bonusArray[visibleIdxs.get(i)]);
				dropAnims[i] = new TranslateAnimation(0f, startX, 0f, startY);
				dropAnims[i].setDuration(config.animDuration);
				dropAnims[i].setFillAfter(false);
				comboAnims[i] = new AnimationSet(false);
				comboAnims[i].addAnimation(shrink);
				comboAnims[i].addAnimation(dropAnims[i]);
				comboAnims[i].setFillAfter(false);
				bonusArray[visibleIdxs.get(i)].startAnimation(comboAnims[i]);
			}

			handler = new Handler();
			animRunner = new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bottomSeatLayout.removeAllViews();
							// Only the first three cards are drawn. An empty list adds no views; a
							// non-empty one must hold at least three, since get(i) reads indexes 0
							// to 2.
							for (int i = 0; i < 3; i++) {
								ImageView card = new ImageView(getApplicationContext());
								// Width is 64/1280 of the screen and height keeps a 64:89 ratio:
								// at 1920 px that is 96 x 133.
								int cw = 64 * config.screenWidth / 1280;
								int ch = cw * 89 / 64;
								LinearLayout.LayoutParams layoutParams;
								if (i == 0) {
									layoutParams = new LinearLayout.LayoutParams(cw, ch);
								} else {
									layoutParams = new LinearLayout.LayoutParams(cw, ch);
									// A negative left margin overlaps the cards; at 1920 px it is
									// -60, leaving 36 px of each following card in view.
									layoutParams.leftMargin = -(40 * config.screenWidth / 1280);
								}
								card.setLayoutParams(layoutParams);
								if (cardsSeat1.size() > 0) {
									card.setBackgroundResource(getDrawableIdPlain(cardsSeat1.get(i)));
									if (bottomSeatLayout != null) {
										bottomSeatLayout.addView(card);
									}
								}
								for (ImageView slot : bonusArray) {
									slot.setVisibility(View.GONE);
								}
								for (int i2 = 0; i2 < handSize; i2++) {
									bonusArray[i2].setVisibility(View.VISIBLE);
								}
							}
						}
					});
				}
			};
		}
		// Both branches share this delay, so the rebuild always comes one animDuration after the
		// animations start.
		handler.postDelayed(animRunner, config.animDuration);
	}

	private void flyTileAToSeat(int dest) {
		// A chip still held by fill-after from an earlier flight is released before the new one
		// starts.
		if (chipIconH.getAnimation() != null) {
			chipIconH.clearAnimation();
		}
		chipIconH.setVisibility(View.INVISIBLE);
		chipIconH.setVisibility(View.VISIBLE);
		chipIconH.bringToFront();
		int[] srcLoc = new int[2];
		int[] dstLoc = new int[2];
		chipIconH.getLocationOnScreen(srcLoc);
		// If dest matches none of the three seats, dstLoc stays 0,0 and the start offset is
		// measured from the screen's top-left corner.
		int adj = 0, yOff = 0;
		if (dest == mySeat) {
			avatarImage.getLocationOnScreen(dstLoc);
			adj = avatarImage.getWidth() / 2;
			yOff = avatarImage.getHeight() / 2;
		} else if (dest == leftSeat2) {
			avatarView.getLocationOnScreen(dstLoc);
			adj = avatarView.getWidth() / 2;
			yOff = avatarView.getHeight() / 2;

		} else if (dest == leftSeat) {
			bonusIconA.getLocationOnScreen(dstLoc);
			adj = bonusIconA.getWidth() / 2;
			yOff = bonusIconA.getHeight() / 2;

		}
		AnimationSet moveSet = new AnimationSet(true);
		// The chip starts over the centre of the seat view and moves back to its own layout
		// position (to 0,0). With the chip at x=600 and 40 wide, and a target at x=100 and 80
		// wide, fromX = 100 - 600 - 20 + 40 = -480.
		TranslateAnimation dropTrans = new TranslateAnimation(
				dstLoc[0] - srcLoc[0] - (chipIconH.getWidth() / 2) + adj, 0f, dstLoc[1] - srcLoc[1] - (chipIconH.getHeight() / 2) + yOff, 0f);
		// Grows from nothing around its own centre while it travels.
		moveSet.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		moveSet.addAnimation(dropTrans);
		// Keeps the chip at its end state until the delayed runnable below clears and hides it.
		moveSet.setFillAfter(true);
		// A fixed 300 ms here, while the other two chips use config.slowDuration and
		// config.delayMs.
		moveSet.setDuration(300L);

		dropTrans.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				chipIconH.bringToFront();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (chipIconH.getAnimation() != null) {
							chipIconH.clearAnimation();
						}
						chipIconH.setVisibility(View.INVISIBLE);
					}
				}, 400);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		chipIconH.startAnimation(moveSet);
	}

	/**
	 * Hides the turn ring of the seat in "data.seat": mySeat uses bottomUserProgress and A,
	 * leftSeat uses knockProgress and B, leftSeat2 uses progressBottom and C.
	 */
	private void hideSeatTimer(String response) {
		try {
			int seatNo = new JSONObject(response).getJSONObject("data").getInt("seat");

			if (seatNo == mySeat) {
				bottomUserProgress.setVisibility(View.GONE);
				// The avatar frame is hidden only when its animation was still running; a stopped
				// or null animation leaves the frame as it is.
				if (cardAnimA != null && cardAnimA.isRunning()) {
					cardAnimA.stop();
					avatarFrameA.setVisibility(View.GONE);
				}
			} else if (seatNo == leftSeat) {
				knockProgress.setVisibility(View.GONE);
				if (cardAnimB != null && cardAnimB.isRunning()) {
					cardAnimB.stop();
					avatarFrameB.setVisibility(View.GONE);
				}
			} else {
				// An unknown seat returns before setProgressRingStyle, as does a parse error,
				// which is caught and printed.
				if (seatNo != leftSeat2) {
					return;
				}
				progressBottom.setVisibility(View.GONE);
				if (cardAnimC != null && cardAnimC.isRunning()) {
					cardAnimC.stop();
					avatarFrameC.setVisibility(View.GONE);
				}
			}
			setProgressRingStyle(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshHand() {
		firstTileRow.removeAllViews();
		if (leftSeat != -1) {
			// Marks the seat as laid out even when called directly, so a later animateSeatTwoMeld
			// takes its else branch.
			flagsArray[leftSeat - 1] = true;
		}

		cardsSeat0 = containsOne(cardsSeat0) && hasBothSpecialCards(cardsSeat0) ? rotateHand(cardsSeat0) : sortHand(cardsSeat0, true);

		// Rebuilt with the hand's current size, replacing any earlier views.
		seatTwoCards = new ImageView[cardsSeat0.size()];
		firstTileRow.setVisibility(View.VISIBLE);
		handPanel.setVisibility(View.VISIBLE);
		for (int i = 0; i < cardsSeat0.size(); i++) {
			seatTwoCards[i] = new ImageView(getApplicationContext());
			int cw = 64 * config.screenWidth / 1280;
			int ch = cw * 89 / 64;
			LinearLayout.LayoutParams layoutParams;
			ImageView anchor;
			if (i == 0) {
				layoutParams = new LinearLayout.LayoutParams(cw, ch);
				anchor = seatTwoCards[i];
			} else {
				layoutParams = new LinearLayout.LayoutParams(cw, ch);
				layoutParams.leftMargin = -(40 * config.screenWidth / 1280);
				anchor = seatTwoCards[i];
			}
			anchor.setLayoutParams(layoutParams);
			seatTwoCards[i].setBackgroundResource(R.drawable.back_card);
			seatTwoCards[i].setBackgroundResource(getDrawableIdPlain(cardsSeat0.get(i)));
			if (firstTileRow != null)
				firstTileRow.addView(seatTwoCards[i]);
		}
		for (int i = 0; i < seatTwoCards.length; i++) {
			final int idx = i;
			seatTwoCards[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks from views left over from an earlier refreshHand never match the
					// current array, so only the latest row of cards reacts.
					if (v == seatTwoCards[idx]) {
						// The click is acted on only while drawPile or discardTarget is visible;
						// otherwise it is ignored.
						boolean deckUp = isEitherVisible(drawPile, discardTarget);
						if (deckUp) {
							resetBoard();
							sendCards(leftSeat);
						}
					}
				}
			});
		}
	}

	/**
	 * Same path as flyTileAToSeat, but timed by config.slowDuration and config.delayMs, and
	 * without clearing an earlier animation first.
	 */
	private void flyTileBToSeat(int dest) {
		chipIconI.setVisibility(View.VISIBLE);
		chipIconI.bringToFront();
		int[] srcLoc = new int[2];
		int[] dstLoc = new int[2];
		chipIconI.getLocationOnScreen(srcLoc);
		int adj = 0, yOff = 0;
		if (dest == mySeat) {
			avatarImage.getLocationOnScreen(dstLoc);
			adj = avatarImage.getWidth() / 2;
			yOff = avatarImage.getHeight() / 2;
		} else if (dest == leftSeat2) {
			avatarView.getLocationOnScreen(dstLoc);
			adj = avatarView.getWidth() / 2;
			yOff = avatarView.getHeight() / 2;

		} else if (dest == leftSeat) {
			bonusIconA.getLocationOnScreen(dstLoc);
			adj = bonusIconA.getWidth() / 2;
			yOff = bonusIconA.getHeight() / 2;

		}
		AnimationSet moveSet = new AnimationSet(true);
		TranslateAnimation dropTrans = new TranslateAnimation(
				dstLoc[0] - srcLoc[0] - (chipIconI.getWidth() / 2) + adj, 0f, dstLoc[1] - srcLoc[1] - (chipIconI.getHeight() / 2) + yOff, 0f);
		moveSet.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		moveSet.addAnimation(dropTrans);
		moveSet.setFillAfter(true);
		moveSet.setDuration(config.slowDuration);

		dropTrans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				chipIconI.bringToFront();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (chipIconI.getAnimation() != null) {
							chipIconI.clearAnimation();
						}
						chipIconI.setVisibility(View.INVISIBLE);
					}
				}, config.delayMs);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		chipIconI.startAnimation(moveSet);
	}

	/**
	 * Clears the board and every selection before parsing, so that reset happens even if the
	 * response cannot be read.
	 */
	private void onCardPlayed(final String response) {
		try {
			resetBoard();
			showSpread(false);
			hideOverlay();

			for (int i = 0; i < cardSelected.length; i++) {
				cardSelected[i] = false;
			}
			JSONObject obj = new JSONObject(response).getJSONObject("data");

			String cardId = obj.getString("card");
			final int seatNo = obj.getInt("seat");

			// An empty card id skips discard handling, but the chip still flies to the seat.
			if (!cardId.equals("")) {
				handleDiscardEvent(response);
			}
			// The chip flight waits 300 ms after the discard handling starts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					flyFirstChipToSeat(seatNo);
				}
			}, 300);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same flow as animateSeatTwoMeld, but for leftSeat2, using bottomCards, cardY and
	 * bottomSeatCount.
	 */
	private void animateSeatThreeMeld() {
		Handler handler;
		Runnable animRunner;
		if (leftSeat2 != -1 && !flagsArray[leftSeat2 - 1]) {
			flagsArray[leftSeat2 - 1] = true;
			cardsSeat2 = containsOne(cardsSeat2) && hasBothSpecialCards(cardsSeat2) ? rotateHand(cardsSeat2) : sortHand(cardsSeat2, true);

			ArrayList<Integer> visibleIdxs = previousSeats(bottomSeatCount, cardsSeat2.size());
			Collections.sort(visibleIdxs);

			// Shrink to 70% while the cards move
			ScaleAnimation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			shrink.setDuration(config.animDuration);
			shrink.setFillAfter(false);

			TranslateAnimation[] dropAnims = new TranslateAnimation[visibleIdxs.size()];
			AnimationSet[] comboAnims = new AnimationSet[visibleIdxs.size()];
			for (int i = 0; i < dropAnims.length; i++) {
				// cardY is read by animation order i, not by the slot index the animation is
				// applied to.
				float startX = cardY[i] - getViewScreenX(bottomCards[visibleIdxs.get(i)]);
				float startY = (config.screenHeight * 255 / 720)
						- (config.screenHeight * 360 / 720);
				dropAnims[i] = new TranslateAnimation(0f, startX, 0f, startY);
				dropAnims[i].setDuration(config.animDuration);
				dropAnims[i].setFillAfter(false);
				comboAnims[i] = new AnimationSet(false);
				comboAnims[i].addAnimation(shrink);
				comboAnims[i].addAnimation(dropAnims[i]);
				comboAnims[i].setFillAfter(false);
				bottomCards[visibleIdxs.get(i)].startAnimation(comboAnims[i]);
			}

			handler = new Handler();
			animRunner = new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshSeatThreeMeld();

							for (ImageView slot : bottomCards) {
								slot.setVisibility(View.GONE);
							}
							// bottomSeatCount must not exceed 6, the length of bottomCards.
							for (int i = 0; i < bottomSeatCount; i++) {
								bottomCards[i].setVisibility(View.VISIBLE);
							}
						}
					});
				}
			};
		} else {
			bottomInviteCards = containsOne(bottomInviteCards) && hasBothSpecialCards(bottomInviteCards) ? rotateHand(bottomInviteCards) : sortHand(bottomInviteCards, true);

			ArrayList<Integer> visibleIdxs = previousSeats(bottomSeatCount, bottomInviteCards.size());
			Collections.sort(visibleIdxs);

			// Shrink to 70% while the cards move
			ScaleAnimation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			shrink.setDuration(config.animDuration);
			shrink.setFillAfter(false);

			TranslateAnimation[] dropAnims = new TranslateAnimation[visibleIdxs.size()];
			AnimationSet[] comboAnims = new AnimationSet[visibleIdxs.size()];
			for (int i = 0; i < dropAnims.length; i++) {
				float startX = cardY[i] - getViewScreenX(bottomCards[visibleIdxs.get(i)]);
				float startY = getScreenY(btnLeftSlot)-getScreenY(bottomCards[visibleIdxs.get(i)]);
				dropAnims[i] = new TranslateAnimation(0f, startX, 0f, startY);
				dropAnims[i].setDuration(config.animDuration);
				dropAnims[i].setFillAfter(false);
				comboAnims[i] = new AnimationSet(false);
				comboAnims[i].addAnimation(shrink);
				comboAnims[i].addAnimation(dropAnims[i]);
				comboAnims[i].setFillAfter(false);
				bottomCards[visibleIdxs.get(i)].startAnimation(comboAnims[i]);
			}

			handler = new Handler();
			animRunner = new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bottomInviteCardsView.removeAllViews();
							// Same three-card rule as the left seat: a non-empty list needs at
							// least three entries.
							for (int i = 0; i < 3; i++) {
								ImageView card = new ImageView(getApplicationContext());
								int cw = 64 * config.screenWidth / 1280;
								int ch = cw * 89 / 64;
								LinearLayout.LayoutParams layoutParams;
								if (i == 0) {
									layoutParams = new LinearLayout.LayoutParams(cw, ch);
								} else {
									layoutParams = new LinearLayout.LayoutParams(cw, ch);
									layoutParams.leftMargin = -(40 * config.screenWidth / 1280);
								}
								card.setLayoutParams(layoutParams);
								if (bottomInviteCards.size() > 0) {
									card.setBackgroundResource(getDrawableIdPlain(bottomInviteCards.get(i)));
									if (bottomInviteCardsView != null) {
										bottomInviteCardsView.addView(card);
									}
								}
							}

							for (ImageView slot : bottomCards) {
								slot.setVisibility(View.GONE);
							}
							for (int i = 0; i < bottomSeatCount; i++) {
								bottomCards[i].setVisibility(View.VISIBLE);
							}
						}
					});
				}
			};
		}
		handler.postDelayed(animRunner, config.animDuration);
	}

	/**
	 * Same path as flyTileBToSeat, using chipIconJ.
	 */
	private void flyTileCToSeat(int dest) {
		chipIconJ.setVisibility(View.VISIBLE);
		chipIconJ.bringToFront();
		int[] srcLoc = new int[2];
		int[] dstLoc = new int[2];
		chipIconJ.getLocationOnScreen(srcLoc);
		int adj = 0, yOff = 0;
		if (dest == mySeat) {
			avatarImage.getLocationOnScreen(dstLoc);
			adj = avatarImage.getWidth() / 2;
			yOff = avatarImage.getHeight() / 2;
		} else if (dest == leftSeat2) {
			avatarView.getLocationOnScreen(dstLoc);
			adj = avatarView.getWidth() / 2;
			yOff = avatarView.getHeight() / 2;

		} else if (dest == leftSeat) {
			bonusIconA.getLocationOnScreen(dstLoc);
			adj = bonusIconA.getWidth() / 2;
			yOff = bonusIconA.getHeight() / 2;

		}
		AnimationSet moveSet = new AnimationSet(true);
		TranslateAnimation dropTrans = new TranslateAnimation(
				dstLoc[0] - srcLoc[0] - (chipIconJ.getWidth() / 2) + adj, 0f, dstLoc[1] - srcLoc[1] - (chipIconJ.getHeight() / 2) + yOff, 0f);
		moveSet.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		moveSet.addAnimation(dropTrans);
		moveSet.setFillAfter(true);
		moveSet.setDuration(config.slowDuration);
		dropTrans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				chipIconJ.bringToFront();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (chipIconJ.getAnimation() != null) {
							chipIconJ.clearAnimation();
						}
						chipIconJ.setVisibility(View.INVISIBLE);
					}
				}, config.delayMs);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		chipIconJ.startAnimation(moveSet);
	}
} // class
