package com.renlatia.tonkpro;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.GameConfig;
import unnamed.SeatPlayer;
import unnamed.SoundManager;

public class GamePlaying extends BaseActivity implements View.OnClickListener {
	private SeatPlayer bottomPlayer;
	GameConfig config = GameConfig.getInstance();
	int cardWidth2;
	int cardHeight;
	int[] pointScore = new int[6];
	int[] cardY = new int[6];
	ImageView[] ivIcon = new ImageView[6];
	ImageView[] emIcon = new ImageView[4];
	private ImageView ivAvatar;
	private ImageView ivIsTonk;
	private ImageView ivIsTonk2;
	private ImageView ivAvatar1;
	boolean readyForCard = false;
	boolean readyForChat = false;
	int mySeat = -1;
	int seat1 = -1;
	int seat2 = -1;
	private Timer animTimer;
	Timer oppositeChatTimer;
	Timer nextSeatChatTimer;
	Timer delayTimer;
	boolean[] cardSelected = new boolean[6];
	private boolean cardPlayed = false;
	private ImageView ivLastCard;
	private SeatPlayer oppositePlayer;
	private SeatPlayer nextSeatPlayer;
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	private TextView tvGenerateCard;
	private TextView tvNextSeatChat;
	SoundManager globalAppClass;
	int seqNumber = 0;
	private ImageView ivTonk2;
	private ImageView ivTonk;
	private ImageView ivCardSelection;
	private TextView tvOppositeChat;
	private ImageView ivCoin;
	TextView tvUserBoot;
	TextView infoText;
	TextView tvTimer;
	private TextView tv2;
	private ImageView ivAvatarA2;
	private ImageView ivAvatarA32;
	private TextView tvCoin2;

	/**
	 * Orders cards by their parsed value, ascending. The raw Comparator casts both arguments to
	 * String, so any other element type throws ClassCastException.
	 */
	public class CardComparator implements Comparator {
		public int compareCards(String card_1, String card_2) {
			Integer cardVal_1 = parseSeatNumber(card_1);
			Integer cardVal_2 = parseSeatNumber(card_2);

			return cardVal_1.compareTo(cardVal_2);
		}

		@Override
		public int compare(Object ob1, Object ob2) {
			return compareCards((String) ob1, (String) ob2);
		}
	}

	public static Handler uiHandler;

	private void showRoundResults(final String msg) {
		// Stop the running animation timer before the table is reset for the results.
		if (animTimer != null) {
			animTimer.cancel();
			animTimer = null;
		}

		notifyChatScreens();
		cardPlayed = false;
		tv2.setText("");
		tv2.setVisibility(View.GONE);
		updatePickCard(false, false);

		try {
			JSONObject json = new JSONObject(msg);
			json = json.getJSONObject("data");
			JSONArray cardData = json.getJSONArray("userData");

			// Only the first entry with autoWin set gets the chip; a missing "autoWin" key throws
			// and skips everything after this point.
			for (int i = 0; i < cardData.length(); i++) {
				JSONObject user1 = cardData.getJSONObject(i);
				boolean autoWin = user1.getBoolean("autoWin");

				if (autoWin) {

					flySecondChipToSeat(cardData.getJSONObject(i).getInt(
							"seat"));
					break;
				}
			}

			// Only the first entry with tonk_out == 1 is animated to the pile.
			for (int i = 0; i < cardData.length(); i++) {
				JSONObject user1 = cardData.getJSONObject(i);
				int isTonk = user1.getInt("tonk_out");

				if (isTonk == 1) {
					animateCardToPile(cardData.getJSONObject(i).getInt("seat"));
					break;
				}
			}

			// Example: entries with penalties 0, 5, 0, -3 reveal the second at index 1 and the
			// fourth at index 2.
			int penaltyIndex = 0;

			// Reveal penalized hands, offset by the number of players
			// without a penalty listed before them
			for (int i = 0; i < cardData.length(); i++) {
				int seat = cardData.getJSONObject(i).getInt("seat");

				if (Math.abs(cardData.getJSONObject(i).getInt("penalty_amount")) <= 0) {
					penaltyIndex++;
				}
				// A hand is revealed only for mySeat, seat1 or seat2; penalized entries for any
				// other seat are skipped but still read. A penalty of either sign counts; only
				// zero counts as none.
				if (seat == mySeat
						&& Math.abs(cardData.getJSONObject(i).getInt(
								"penalty_amount")) > 0) {
					scheduleCardReveal(penaltyIndex, mySeat);
				}
				if (seat == seat1
						&& Math.abs(cardData.getJSONObject(i).getInt(
								"penalty_amount")) > 0) {
					scheduleCardReveal(penaltyIndex, seat1);
				}
				if (seat == seat2
						&& Math.abs(cardData.getJSONObject(i).getInt(
								"penalty_amount")) > 0) {
					scheduleCardReveal(penaltyIndex, seat2);
				}
			}

			for (int i = 0; i < cardData.length(); i++) {
				JSONArray cards = cardData.getJSONObject(i).getJSONArray("card");
				ArrayList<String> cardArray = new ArrayList<String>();
				for (int j = 0; j < cards.length(); j++) {
					cardArray.add(cards.getString(j));
				}
				int seat = cardData.getJSONObject(i).getInt("seat");
				showSeatCards(seat, cardArray);
			}
			// The move to Champion is posted only if uiHandler is set; without it the table is
			// never reset and the saved game state is never cleared.
			if (uiHandler != null) {
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						resetTable(false);
						config.preferences.setGameState("");
						// CLEAR_TOP drops any activities above an existing Champion, and the raw
						// round message is passed on unchanged.
						Intent i = new Intent(GamePlaying.this, Champion.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("data", msg);
						startActivity(i);
					}
				}, 3000);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleInviteAllRequest(String msg) {
		// The 1006 message goes out before parsing, so it is sent even when msg cannot be parsed.
		try {
			if (InviteFriendsPlaying.messageHandler != null) {
				Message message = new Message();
				message.what = 1006;
				InviteFriendsPlaying.messageHandler.sendMessage(message);
			}

			JSONObject json = new JSONObject(msg);
			JSONObject json2 = json.getJSONObject("data");
			JSONArray jsonArray = json2.getJSONArray("seat");

			ArrayList<Integer> playerList = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) {
				playerList.add(jsonArray.getInt(i));
			}
			// Seats map to labels as mySeat to tvUserBoot, seat1 to tvTimer and seat2 to infoText.
			// A seat still at -1 matches only a listed -1.
			boolean sameS = false, seat1B = false, seat2B = false;
			for (int i = 0; i < playerList.size(); i++) {
				if (playerList.get(i) == seat1) {
					seat1B = true;
				}
				if (playerList.get(i) == seat2) {
					seat2B = true;
				}
				if (playerList.get(i) == mySeat) {
					sameS = true;
				}
			}
			// Sound and label animations play only while the app is in the foreground; otherwise
			// the message is only parsed.
			boolean appIsDisplayed = isAppForeground();
			if (appIsDisplayed == true) {

				if (globalAppClass != null) {
					globalAppClass.playCollectBootValueSound();
				}

				if (sameS == true) {
					animateLossText(this.tvUserBoot);
				}
				if (seat1B == true) {
					animateLossText(this.tvTimer);
				}
				if (seat2B == true) {
					animateLossText(infoText);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false on any exception, and on Lollipop itself the task-list branch is used. On the
	 * older path an empty task list throws in get(0) and also yields false.
	 */
	private boolean isAppForeground() {
		boolean foreground = false;
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				List<ActivityManager.RunningAppProcessInfo> l = null;
				if (activityManager != null) {
					l = activityManager.getRunningAppProcesses();
				}
				if (l != null) {
					for (ActivityManager.RunningAppProcessInfo process : l) {
						// The app counts as foreground if any foreground process lists this
						// package in its pkgList.
						if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							String[] processNames = process.pkgList;
							for (String name : processNames) {
								if (name.equals(getPackageName())) {
									foreground = true;
								}
							}
						}
					}
				}
			} else {
				List<ActivityManager.RunningTaskInfo> runningTaskInfo = null;
				if (activityManager != null) {
					runningTaskInfo = activityManager.getRunningTasks(1);
				}
				ComponentName componentInfo = null;
				if (runningTaskInfo != null) {
					componentInfo = runningTaskInfo.get(0).topActivity;
				}
				if (componentInfo != null
						&& componentInfo.getPackageName()
								.equals(getPackageName())) {
					foreground = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return foreground;
	}

	/**
	 * True only when one card parses to 12 and another parses to 13; an empty list gives false.
	 */
	private boolean hasBothSpecialCards(ArrayList<String> cardList) {
		int twelve = 0, thirteen = 0;
		for (int i = 0; i < cardList.size(); i++) {
			Integer value = parseSeatNumber(cardList.get(i));
			if (value == 12) {
				twelve = 1;
				break;
			}
		}
		for (int i = 0; i < cardList.size(); i++) {
			Integer value = parseSeatNumber(cardList.get(i));
			if (value == 13) {
				thirteen = 1;
				break;
			}
		}
		return twelve != 0 && thirteen != 0;
	}

	/**
	 * Sum of the parsed values of every card; an empty list gives 0.
	 */
	private int sumCardScores(ArrayList<String> cardList) {
		int result = 0;
		for (int i = 0; i < cardList.size(); i++) {
			int value = parseSeatNumber(cardList.get(i));
			result += value;
		}
		return result;
	}

	private void flyFirstChipToSeat(final int seat) {
		ivCoin.setVisibility(View.VISIBLE);
		ivCoin.bringToFront();
		int[] otiginLocation = new int[2];
		int[] targetLocation = new int[2];
		ivCoin.getLocationOnScreen(otiginLocation);
		int targetWidth = 0, targetHeight = 0;
		if (seat == mySeat) {
			ivAvatar.getLocationOnScreen(targetLocation);
			targetWidth = ivAvatar.getWidth() / 2;
			targetHeight = ivAvatar.getHeight() / 2;
		} else if (seat == seat2) {
			ivAvatar1.getLocationOnScreen(targetLocation);
			targetWidth = ivAvatar1.getWidth() / 2;
			targetHeight = ivAvatar1.getHeight() / 2;
		} else if (seat == seat1) {
			ivLastCard.getLocationOnScreen(targetLocation);
			targetWidth = ivLastCard.getWidth() / 2;
			targetHeight = ivLastCard.getHeight() / 2;
		}

		AnimationSet cardMovement = new AnimationSet(true);
		// The move starts with the chip's centre over the target's centre and ends at the chip's
		// own layout position. For an unmatched seat the target is {0,0} with size 0, so the chip
		// starts centred on the screen's top-left corner.
		TranslateAnimation cardMoveX = new TranslateAnimation(targetLocation[0]
				- otiginLocation[0] - ivCoin.getWidth() / 2 + targetWidth, 0f,
				targetLocation[1] - otiginLocation[1] - ivCoin.getHeight() / 2
						+ targetHeight, 0f);
		ScaleAnimation cardScale = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		cardMovement.addAnimation(cardScale);
		cardMovement.addAnimation(cardMoveX);
		// The duration and fill set on the set apply to both the scale and the move.
		cardMovement.setFillAfter(true);
		cardMovement.setDuration(config.animDuration);
		cardMoveX.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivCoin.bringToFront();
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						if (ivCoin.getAnimation() != null) {
							ivCoin.clearAnimation();
						}
						ivCoin.setVisibility(View.INVISIBLE);
					}
				};

				// The chip stays at its end state for hideDelay, then its animation is cleared and
				// it is hidden.
				handler.postDelayed(r, config.hideDelay);
			}
		});

		ivCoin.startAnimation(cardMovement);
	}

	private void handleChatMessage(final String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			JSONObject data = json.getJSONObject("data");
			int seat = data.getInt("seat");

			// Count unread messages while the chat screen is closed
			if (PlayingChatScreen.uiHandler == null
					&& seat != oppositePlayer.getSeat()) {
				seqNumber++;
			}
			tvGenerateCard.setText(String.format("%d", seqNumber));

			HashMap<String, String> chatMessage = new HashMap<String, String>();
			chatMessage.put("NAME", data.getString("un"));
			chatMessage.put("MESSAGE", data.getString("msg"));
			chatMessage.put("SEAT", String.valueOf(data.getInt("seat")));

			arrayList.add(chatMessage);

			// The badge is hidden only while the count is zero.
			if (seqNumber == 0) {
				tvGenerateCard.setVisibility(View.GONE);
			} else {
				tvGenerateCard.setVisibility(View.VISIBLE);
			}

			// Send message to PlayingChatScreen
			if (PlayingChatScreen.uiHandler != null) {
				GameConfig.log("<<<<<< PlayingChatScreen handler call");
				Message m = new Message();
				m.what = 1046;
				// The same growing list is handed over, not a copy, so the chat screen sees every
				// later message too.
				m.obj = arrayList;

				PlayingChatScreen.uiHandler.sendMessage(m);
			}

			// A bubble goes to the first of opposite, next seat and bottom whose seat matches and
			// whose userId is not empty.
			if (oppositePlayer != null
					&& !(oppositePlayer.getUserId().isEmpty())
					&& seat == oppositePlayer.getSeat()) {
				tvOppositeChat.setText(String.format("%s",
						data.getString("msg")));
				tvOppositeChat.setVisibility(View.VISIBLE);

				// Replacing the timer restarts the countdown, so the bubble hides 2 s after the
				// latest message.
				if (oppositeChatTimer != null) {
					oppositeChatTimer.cancel();
					oppositeChatTimer = null;
				}

				oppositeChatTimer = new Timer();
				oppositeChatTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on a background thread, so the view change must go
						// through the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								tvOppositeChat.setVisibility(View.GONE);
							}
						});
					}
				}, 2000, 2000);
			} else if (nextSeatPlayer != null
					&& !(nextSeatPlayer.getUserId().isEmpty())
					&& seat == nextSeatPlayer.getSeat()) {
				tvNextSeatChat.setText(String.format("%s",
						data.getString("msg")));
				tvNextSeatChat.setVisibility(View.VISIBLE);

				if (nextSeatChatTimer != null) {
					nextSeatChatTimer.cancel();
					nextSeatChatTimer = null;
				}

				nextSeatChatTimer = new Timer();
				nextSeatChatTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								tvNextSeatChat.setVisibility(View.GONE);
							}
						});
					}
				}, 2000, 2000);
			} else if (bottomPlayer != null
					&& !(bottomPlayer.getUserId().isEmpty())
					&& seat == bottomPlayer.getSeat()) {
				tvCoin2.setText(String.format("%s", data.getString("msg")));
				tvCoin2.setVisibility(View.VISIBLE);

				if (delayTimer != null) {
					delayTimer.cancel();
					delayTimer = null;
				}

				delayTimer = new Timer();
				delayTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								tvCoin2.setVisibility(View.GONE);
							}
						});
					}
				}, 2000, 2000);
			}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True if any one of the six tonk badges is visible.
	 */
	private boolean anyTonkBadgeVisible() {
		return ivTonk.getVisibility() == View.VISIBLE
				|| ivTonk2.getVisibility() == View.VISIBLE
				|| ivIsTonk2.getVisibility() == View.VISIBLE
				|| ivIsTonk.getVisibility() == View.VISIBLE
				|| ivAvatarA2.getVisibility() == View.VISIBLE
				|| ivAvatarA32.getVisibility() == View.VISIBLE;
	}

	/**
	 * Counts the set entries in cardSelected, from 0 to 6.
	 */
	private int countActivePlayers() {
		int activePlayers = 0;
		for (boolean b : cardSelected)
			if (b)
				activePlayers++;
		return activePlayers;
	}

	private void flySecondChipToSeat(final int seat) {
		ivCardSelection.setVisibility(View.VISIBLE);
		ivCardSelection.bringToFront();
		int[] otiginLocation = new int[2];
		int[] targetLocation = new int[2];
		ivCardSelection.getLocationOnScreen(otiginLocation);
		int targetWidth = 0, targetHeight = 0;
		if (seat == mySeat) {
			ivAvatar.getLocationOnScreen(targetLocation);
			targetWidth = ivAvatar.getWidth() / 2;
			targetHeight = ivAvatar.getHeight() / 2;
		} else if (seat == seat2) {
			ivAvatar1.getLocationOnScreen(targetLocation);
			targetWidth = ivAvatar1.getWidth() / 2;
			targetHeight = ivAvatar1.getHeight() / 2;
		} else if (seat == seat1) {
			ivLastCard.getLocationOnScreen(targetLocation);
			targetWidth = ivLastCard.getWidth() / 2;
			targetHeight = ivLastCard.getHeight() / 2;
		}

		AnimationSet cardMovement = new AnimationSet(true);
		// Same path as the first chip: from the target's centre back to ivCardSelection's own
		// position.
		TranslateAnimation cardMoveX = new TranslateAnimation(targetLocation[0]
				- otiginLocation[0] - ivCardSelection.getWidth() / 2
				+ targetWidth, 0f, targetLocation[1] - otiginLocation[1]
				- ivCardSelection.getHeight() / 2 + targetHeight, 0f);
		ScaleAnimation cardScale = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		cardMovement.addAnimation(cardScale);
		cardMovement.addAnimation(cardMoveX);
		cardMovement.setFillAfter(true);
		cardMovement.setDuration(config.animDuration);

		cardMoveX.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivCardSelection.bringToFront();
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						if (ivCardSelection.getAnimation() != null) {
							ivCardSelection.clearAnimation();
						}
						ivCardSelection.setVisibility(View.INVISIBLE);
					}
				};

				handler.postDelayed(r, config.hideDelay);
			}
		});

		ivCardSelection.startAnimation(cardMovement);
	}

}
