/*
 * Shows the end-of-round result screen for one to three players, built from a JSON string passed
 * in the launching intent's "data" extra. onCreate looks up views, creates the message handler,
 * attaches touch listeners, scales text and view sizes from a 1280 px reference, then parses the
 * result to set the title, fill one row per player and start a countdown when the payload asks for
 * one. Three near-identical bind methods fill the rows through view arrays that share the same row
 * index, and a winner's trophy is revealed by a one-second post on the handler. The screen closes
 * from the close, continue or back-to-lobby controls or when the countdown reaches zero. finish
 * and onDestroy then drop pending posts, the timer, trophy animations and the loader dialog.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlatia.Helper.CountAnimationTextView;
import com.renlatia.Helper.PreferenceManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GameConfig;
import unnamed.SocketManager;
import unnamed.LoaderDialog;
import unnamed.SoundManager;
import unnamed.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * One onTouch method serves the close button and both text buttons, telling them apart by
 * comparing the touched view against the fields.
 */
public class Champion extends BaseActivity implements View.OnTouchListener {
	GameConfig gameConfig = GameConfig.getInstance();
	private ConstraintLayout rootLayout;
	private TextView titleText;
	private ImageView closeButton;
	private ImageView titleLine;
	/**
	 * The three-element arrays hold one view per player row; index i is looked up from the layout
	 * id with suffix i + 1.
	 */
	private ImageView[] winnerLines = new ImageView[3];
	private ImageView[] winBackgrounds = new ImageView[3];
	private ImageView[] winnerNumbers = new ImageView[3];
	private TextView[] usernameTexts = new TextView[3];
	private ImageView[] profileImages = new ImageView[3];
	private ImageView[] userRings = new ImageView[3];
	private ImageView[] trophyImages = new ImageView[3];
	private LinearLayout[] cardRows = new LinearLayout[3];
	private TextView[] cardTotalTexts = new TextView[3];
	private TextView[] winTexts = new TextView[3];
	private TextView[] penaltyTexts = new TextView[3];
	private ImageView[] typeImages = new ImageView[3];
	/**
	 * The four vertical separators are not tied to a row, so setRowVisibility never hides them.
	 */
	private ImageView[] verticalLines = new ImageView[4];
	/**
	 * Each row has six card slots; showCardImages drops any cards past the sixth.
	 */
	private ImageView[] cardsRow1 = new ImageView[6];
	private ImageView[] cardsRow2 = new ImageView[6];
	private ImageView[] cardsRow3 = new ImageView[6];
	private CountAnimationTextView continueText;
	private CountAnimationTextView backToLobbyText;
	private TextView playersText;
	private TextView cardsText;
	private TextView winAmountText;
	private TextView penaltyText;
	private TextView typeText;
	private TextView messageText;
	private ImageView scoreboardButton;
	SoundManager soundManager;
	/**
	 * Time of the last handled release, on the elapsedRealtime clock; onTouch ignores touches for
	 * one second after it.
	 */
	private long lastClickTime = 0;
	/**
	 * Bounds of the pressed view in its parent's coordinates, recorded on ACTION_DOWN and checked
	 * on ACTION_UP.
	 */
	private Rect touchBounds;
	private Animation zoomAnimation;
	/**
	 * Created in onCreate and set to null in finish; the bind methods skip the trophy reveal when
	 * it is null.
	 */
	public Handler handler;
	/**
	 * Number of players flagged isWin, counted once in populateResults; a value above 1 turns the
	 * local winner's title into a draw.
	 */
	int winCount;
	Timer countdownTimer;
	/**
	 * Decremented on the Timer thread and read by the runnable posted to the UI thread.
	 */
	int countdownSeconds;
	LoaderDialog loaderDialog;

	// Sizes are designed for a 1280 px reference and scaled to the screen.
	private int scaleHeight(int originalHeight) {
		// Multiplication happens before the integer division, so precision is kept until the end:
		// with screenHeight 720, scaleHeight(40) is 720 * 40 / 1280 = 22.
		return gameConfig.screenHeight * originalHeight / 1280;
	}

	/**
	 * Used only for the scoreboard image width; every other size follows the screen height.
	 */
	private int scaleWidth(int originalWidth) {
		return gameConfig.screenWidth * originalWidth / 1280;
	}

	/**
	 * The empty body disables the back key, so the screen leaves only through its buttons or the
	 * countdown.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.champion);
		loaderDialog = new LoaderDialog(this);
		soundManager = SoundManager.getInstance();
		zoomAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scale_zoon_anim);
		findViews();
		// The handler must exist before populateResults, because the bind methods post the trophy
		// reveal on it and skip the reveal when it is null.
		createHandler();
		bindClickListeners();
		applyTextStyles();
		applyLayoutSizes();
		// A missing or malformed extra makes parsing fail; populateResults catches any exception,
		// so the layout keeps its defaults and no countdown starts.
		String resultData = getIntent().getStringExtra("data");
		populateResults(resultData);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen's handler with the shared GameConfig on every resume, so messages
		// routed through it reach createHandler's callback while this screen is in front.
		gameConfig.setHandler(handler);
		SocketManager.resumeConnection(this);
	}

	private void findViews() {
		rootLayout = (ConstraintLayout) findViewById(R.id.main);
		titleText = (TextView) findViewById(R.id.title);
		titleLine = (ImageView) findViewById(R.id.title_line);
		playersText = (TextView) findViewById(R.id.txt_players);
		cardsText = (TextView) findViewById(R.id.txt_cards);
		winAmountText = (TextView) findViewById(R.id.txt_winamount);
		penaltyText = (TextView) findViewById(R.id.txt_penalty);
		typeText = (TextView) findViewById(R.id.txt_type);
		closeButton = (ImageView) findViewById(R.id.close);
		scoreboardButton = (ImageView) findViewById(R.id.bt_scoreboard_win);
		for (int i = 0; i < winnerLines.length; i++) {
			// Views are found by building id names at run time, so the layout must define every
			// suffixed id from 1 to 3 for each prefix.
			winnerLines[i] = (ImageView) findViewById(getResources().getIdentifier("winner_line_hori" + (i + 1), "id", getPackageName()));
			winBackgrounds[i] = (ImageView) findViewById(getResources().getIdentifier("win_bg" + (i + 1), "id", getPackageName()));
			winnerNumbers[i] = (ImageView) findViewById(getResources().getIdentifier("winner_no_" + (i + 1), "id", getPackageName()));
			usernameTexts[i] = (TextView) findViewById(getResources().getIdentifier("txt_username" + (i + 1), "id", getPackageName()));
			profileImages[i] = (ImageView) findViewById(getResources().getIdentifier("user_profile" + (i + 1), "id", getPackageName()));
			userRings[i] = (ImageView) findViewById(getResources().getIdentifier("userRing" + (i + 1), "id", getPackageName()));
			trophyImages[i] = (ImageView) findViewById(getResources().getIdentifier("winner_trophy" + (i + 1), "id", getPackageName()));
			// Trophies start hidden and are shown only by the delayed post in a bind method for a
			// row whose isWin is true.
			trophyImages[i].setVisibility(View.GONE);
			cardRows[i] = (LinearLayout) findViewById(getResources().getIdentifier("linCard" + (i + 1), "id", getPackageName()));
			cardTotalTexts[i] = (TextView) findViewById(getResources().getIdentifier("txt_card_total" + (i + 1), "id", getPackageName()));
			winTexts[i] = (TextView) findViewById(getResources().getIdentifier("txt_win" + (i + 1), "id", getPackageName()));
			penaltyTexts[i] = (TextView) findViewById(getResources().getIdentifier("txt_penalty" + (i + 1), "id", getPackageName()));
			typeImages[i] = (ImageView) findViewById(getResources().getIdentifier("img_type" + (i + 1), "id", getPackageName()));
		}
		for (int i = 0; i < verticalLines.length; i++) {
			verticalLines[i] = (ImageView) findViewById(getResources().getIdentifier("winner_line_vert" + (i + 1), "id", getPackageName()));
		}
		for (int i = 0; i < cardsRow1.length; i++) {
			cardsRow1[i] = (ImageView) findViewById(getResources().getIdentifier("l1_card" + (i + 1), "id", getPackageName()));
			cardsRow2[i] = (ImageView) findViewById(getResources().getIdentifier("l2_card" + (i + 1), "id", getPackageName()));
			cardsRow3[i] = (ImageView) findViewById(getResources().getIdentifier("l3_card" + (i + 1), "id", getPackageName()));
		}
		continueText = (CountAnimationTextView) findViewById(R.id.txt_continue);
		backToLobbyText = (CountAnimationTextView) findViewById(R.id.txt_backtolobby);
		messageText = (TextView) findViewById(R.id.txt_message);
	}

	private void bindClickListeners() {
		closeButton.setOnTouchListener(this);
		continueText.setOnTouchListener(this);
		backToLobbyText.setOnTouchListener(this);
	}

	private void applyTextStyles() {
		// Sizes are given in raw pixels (COMPLEX_UNIT_PX) taken from the scaled height, so text
		// keeps the same share of the screen height on any device.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(40));
		playersText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(22));
		cardsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(22));
		winAmountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(22));
		penaltyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(22));
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(22));
		continueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(32));
		backToLobbyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(32));
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(25));
		for (TextView usernameText : usernameTexts) {
			usernameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(20));
			usernameText.setTypeface(gameConfig.typeface);
			usernameText.setSelected(true);
		}
		for (TextView winText : cardTotalTexts) {
			winText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(25));
			winText.setTypeface(gameConfig.typeface);
		}
		for (TextView winNumberText : winTexts) {
			winNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(25));
			winNumberText.setTypeface(gameConfig.typeface);
		}
		// The loop variable shadows the penaltyText field only inside the loop, so the header line
		// below still styles the field.
		for (TextView penaltyText : penaltyTexts) {
			penaltyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(25));
			penaltyText.setTypeface(gameConfig.typeface);
		}
		titleText.setTypeface(gameConfig.typeface);
		playersText.setTypeface(gameConfig.typeface);
		cardsText.setTypeface(gameConfig.typeface);
		winAmountText.setTypeface(gameConfig.typeface);
		penaltyText.setTypeface(gameConfig.typeface);
		typeText.setTypeface(gameConfig.typeface);
		continueText.setTypeface(gameConfig.typeface);
		backToLobbyText.setTypeface(gameConfig.typeface);
		messageText.setTypeface(gameConfig.typeface);
		styleTextView(continueText, R.color.black, 0.5f);
		styleTextView(backToLobbyText, R.color.black, 0.5f);
	}

	/**
	 * Removes every inner and outer shadow from the text, then draws a stroke of the given width
	 * and color; the parameter names say shadow, but only the stroke is set.
	 */
	private void styleTextView(CountAnimationTextView textView, int shadowColor, float shadowSize) {
		textView.clearInnerShadows();
		textView.clearOuterShadows();
		textView.setStroke(shadowSize, shadowColor);
	}

	private void applyLayoutSizes() {
		// Only the width is set here; the height comes from the layout.
		ConstraintLayout.LayoutParams closeParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
		closeParams.width = scaleHeight(104);
		ConstraintLayout.LayoutParams titleLineParams = (ConstraintLayout.LayoutParams) titleLine.getLayoutParams();
		titleLineParams.width = scaleHeight(1082);
		// The height keeps the 1082:37 ratio of the art: with screenHeight 720 the width is 720 *
		// 1082 / 1280 = 608 and the height is 608 * 37 / 1082 = 20.
		titleLineParams.height = scaleHeight(1082) * 37 / 1082;
		for (ImageView winnerLine : winnerLines) {
			ConstraintLayout.LayoutParams lineParams = (ConstraintLayout.LayoutParams) winnerLine.getLayoutParams();
			lineParams.width = scaleHeight(1072);
			lineParams.height = scaleHeight(1072) * 3 / 1072;
		}
		for (ImageView winBg : winBackgrounds) {
			ConstraintLayout.LayoutParams bgParams = (ConstraintLayout.LayoutParams) winBg.getLayoutParams();
			bgParams.width = scaleHeight(1072);
			bgParams.height = scaleHeight(1072) * 140 / 1072;
		}
		for (ImageView winnerNumber : winnerNumbers) {
			ConstraintLayout.LayoutParams numParams = (ConstraintLayout.LayoutParams) winnerNumber.getLayoutParams();
			numParams.width = scaleHeight(18);
			numParams.height = scaleHeight(18) * 30 / 18;
		}
		for (TextView username : usernameTexts) {
			((ConstraintLayout.LayoutParams) username.getLayoutParams()).width = scaleHeight(150);
		}
		for (ImageView profile : profileImages) {
			((ConstraintLayout.LayoutParams) profile.getLayoutParams()).width = scaleHeight(95);
		}
		for (ImageView ring : userRings) {
			((ConstraintLayout.LayoutParams) ring.getLayoutParams()).width = scaleHeight(110);
		}
		for (ImageView trophy : trophyImages) {
			ConstraintLayout.LayoutParams trophyParams = (ConstraintLayout.LayoutParams) trophy.getLayoutParams();
			trophyParams.width = scaleHeight(46);
			trophyParams.height = scaleHeight(46) * 57 / 46;
		}
		for (LinearLayout cardRow : cardRows) {
			ConstraintLayout.LayoutParams cardRowParams = (ConstraintLayout.LayoutParams) cardRow.getLayoutParams();
			cardRowParams.width = scaleHeight(300);
			cardRowParams.height = scaleHeight(300) * 60 / 300;
		}
		for (ImageView typeImage : typeImages) {
			ConstraintLayout.LayoutParams typeParams = (ConstraintLayout.LayoutParams) typeImage.getLayoutParams();
			typeParams.width = scaleHeight(169);
			typeParams.height = scaleHeight(169) * 127 / 169;
		}
		for (ImageView verticalLine : verticalLines) {
			ConstraintLayout.LayoutParams verticalParams = (ConstraintLayout.LayoutParams) verticalLine.getLayoutParams();
			verticalParams.width = scaleHeight(3);
			// A tiny base loses precision to integer division: with screenHeight 720,
			// scaleHeight(3) is 1, so the line is 1 px wide and 1 * 491 / 3 = 163 px tall.
			verticalParams.height = scaleHeight(3) * 491 / 3;
		}
		ConstraintLayout.LayoutParams continueParams = (ConstraintLayout.LayoutParams) continueText.getLayoutParams();
		continueParams.width = scaleHeight(249);
		continueParams.height = scaleHeight(249) * 69 / 249;
		continueParams.rightMargin = scaleHeight(10);
		ConstraintLayout.LayoutParams backToLobbyParams = (ConstraintLayout.LayoutParams) backToLobbyText.getLayoutParams();
		backToLobbyParams.width = scaleHeight(297);
		backToLobbyParams.height = scaleHeight(297) * 69 / 297;
		ConstraintLayout.LayoutParams scoreboardParams = (ConstraintLayout.LayoutParams) scoreboardButton.getLayoutParams();
		// The width fills the whole screen width, while the height follows the screen height at a
		// 1280:671 ratio; with screenHeight 720 that is 720 * 671 / 1280 = 377.
		scoreboardParams.width = scaleWidth(1280);
		scoreboardParams.height = scaleHeight(1280) * 671 / 1280;
		for (ImageView cardImage : cardsRow1) {
			LinearLayout.LayoutParams cardImageParams = (LinearLayout.LayoutParams) cardImage.getLayoutParams();
			cardImageParams.width = scaleHeight(46);
			cardImageParams.height = scaleHeight(46) * 60 / 46;
		}
		for (ImageView cardImage : cardsRow2) {
			LinearLayout.LayoutParams cardImageParams = (LinearLayout.LayoutParams) cardImage.getLayoutParams();
			cardImageParams.width = scaleHeight(46);
			cardImageParams.height = scaleHeight(46) * 60 / 46;
		}
		for (ImageView cardImage : cardsRow3) {
			LinearLayout.LayoutParams cardImageParams = (LinearLayout.LayoutParams) cardImage.getLayoutParams();
			cardImageParams.width = scaleHeight(46);
			cardImageParams.height = scaleHeight(46) * 60 / 46;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Ignore touches within a second of the last handled release.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			// Returning false leaves the event unconsumed, so inside the one-second window even
			// ACTION_DOWN is ignored and no press animation plays.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			gameConfig.playPressAnimation(this, v);
			// Bounds are taken in parent coordinates so the release point can be checked after
			// converting it from view-local coordinates.
			touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			break;
		case MotionEvent.ACTION_UP:
			// The debounce time is set on every release, even one that ends outside the view and
			// triggers nothing.
			lastClickTime = SystemClock.elapsedRealtime();
			gameConfig.playReleaseAnimation(this, v);
			// getX and getY are relative to the view, so adding left and top moves them into
			// parent coordinates. For a view at left 100, top 50, sized 200 by 60, the bounds are
			// (100, 50, 300, 110); a release at (30, 20) maps to (130, 70), which is inside, while
			// a release at (250, 20) maps to (350, 70), which is outside, so nothing happens.
			if (touchBounds == null || !touchBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
				break;
			}
			if (v == continueText) {
				if (soundManager != null) {
					soundManager.playButtonClickSound();
				}
			} else if (v == closeButton) {
				if (soundManager != null) {
					soundManager.playButtonClickSound();
				}
			} else if (v == backToLobbyText) {
				if (soundManager != null) {
					soundManager.playButtonClickSound();
				}
				// The message goes to the game screen's static handler before this screen closes,
				// and is skipped when that handler is null.
				Message msg = new Message();
				msg.what = 1039;
				if (GamePlaying.uiHandler != null) {
					GamePlaying.uiHandler.sendMessage(msg);
				}
			} else {
				// Any other view that reaches this listener ends here without closing the screen.
				break;
			}
			// All three controls close the screen with the same exit animation; only back-to-lobby
			// also sends a message first.
			finish();
			overridePendingTransition(0, R.anim.screen_anim_exit);
			break;
		}
		return true;
	}

	private void populateResults(String jsonResponse) {
		try {
			JSONObject data = new JSONObject(jsonResponse).getJSONObject("data");
			JSONArray users = data.getJSONArray("userData");
			// First pass: count the winners so the title logic below can tell a sole win from a
			// shared one.
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getBoolean("isWin")) {
					winCount++;
				}
			}
			// Second pass: find the local player by uid and set the title from their result. If no
			// uid matches, the title keeps its layout text.
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if (user.getString("uid").equals(PreferenceManager.getId())) {
					if (user.getBoolean("isWin")) {
						// A winner is shown as the winner only when winCount is exactly 1; with
						// two or more winners the same player sees the draw text.
						if (winCount == 1) {
							titleText.setText(String.valueOf("YOU ARE THE WINNER!!!"));
						} else {
							titleText.setText(String.valueOf("GAME DRAW"));
						}
					} else {
						titleText.setText(String.valueOf("YOU LOSE..!"));
					}
					break;
				}
			}
			// Rows are filled by position in userData, not by result. Any count other than 3 or 2
			// takes the last branch and shows only the first row.
			if (users.length() == 3) {
				bindFirstPlayer(users.getJSONObject(0));
				bindSecondPlayer(users.getJSONObject(1));
				bindThirdPlayer(users.getJSONObject(2));
			} else if (users.length() == 2) {
				setRowVisibility(2, View.GONE);
				bindFirstPlayer(users.getJSONObject(0));
				bindSecondPlayer(users.getJSONObject(1));
			} else {
				setRowVisibility(1, View.GONE);
				setRowVisibility(2, View.GONE);
				bindFirstPlayer(users.getJSONObject(0));
			}
			// The countdown starts only when win_time is present and positive; otherwise the
			// screen stays until a button is tapped.
			if (data.has("win_time")) {
				countdownSeconds = data.getInt("win_time");
				if (countdownSeconds > 0) {
					startCountdown();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides or shows every view of one row except its trophy and the shared vertical lines.
	 */
	private void setRowVisibility(int index, int visibility) {
		winBackgrounds[index].setVisibility(visibility);
		winnerNumbers[index].setVisibility(visibility);
		usernameTexts[index].setVisibility(visibility);
		profileImages[index].setVisibility(visibility);
		userRings[index].setVisibility(visibility);
		cardRows[index].setVisibility(visibility);
		cardTotalTexts[index].setVisibility(visibility);
		winTexts[index].setVisibility(visibility);
		penaltyTexts[index].setVisibility(visibility);
		typeImages[index].setVisibility(visibility);
		winnerLines[index].setVisibility(visibility);
	}

	/**
	 * Fills row 0 from one player object. Each key is read with a getter that throws JSONException
	 * when the key is missing or has the wrong type; the catch then skips every later step for
	 * this row.
	 */
	private void bindFirstPlayer(JSONObject player) {
		try {
			usernameTexts[0].setText(PreferenceManager.firstWord(player.getString("name")));
			Glide.with(this).load(PreferenceManager.toAbsoluteUrl(player.getString("pp"))).apply(RequestOptions.placeholderOf(R.drawable.default_profile)).apply(RequestOptions.errorOf(R.drawable.default_profile)).apply(RequestOptions.circleCropTransform()).into(profileImages[0]);
			cardTotalTexts[0].setText(String.valueOf("TOTAL : " + player.getInt("cardsum")));
			// A plus sign is added only for positive chips: 500 becomes " +" followed by
			// formatCompact(500), while 0 or -200 get no sign before the formatted value.
			winTexts[0].setText(String.valueOf(" " + (player.getInt("chips") > 0 ? "+" : "") + PreferenceManager.formatCompact((long) player.getInt("chips"))));
			penaltyTexts[0].setText(String.valueOf(" " + PreferenceManager.formatCompact((long) player.getInt("penalty_amount"))));
			// Only a negative penalty turns red; any other value keeps the layout color.
			if (player.getInt("penalty_amount") < 0) {
				penaltyTexts[0].setTextColor(getApplicationContext().getResources().getColor(R.color.red));
			}
			showCardImages(cardsRow1, player.getJSONArray("card"));
			// The badge is cleared first, then at most one is shown, in order of priority:
			// tonk_out equal to 1, then knock, then autoWin.
			typeImages[0].setVisibility(View.GONE);
			typeImages[0].setBackgroundResource(0);
			if (player.getInt("tonk_out") == 1) {
				typeImages[0].setVisibility(View.VISIBLE);
				typeImages[0].setBackgroundResource(R.drawable.win_btn_tonks_out);
			} else if (player.getBoolean("knock")) {
				typeImages[0].setVisibility(View.VISIBLE);
				typeImages[0].setBackgroundResource(R.drawable.win_txt_knock);
			} else if (player.getBoolean("autoWin")) {
				typeImages[0].setVisibility(View.VISIBLE);
				typeImages[0].setBackgroundResource(R.drawable.win_txt_auto_win);
			}
			// The trophy appears one second after binding. The handler was created on the main
			// thread in onCreate, so the inner runOnUiThread runs its body at once. finish removes
			// this post if it has not run yet.
			if (player.getBoolean("isWin") && handler != null) {
				handler.postDelayed(new Runnable() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								trophyImages[0].setVisibility(View.VISIBLE);
								trophyImages[0].startAnimation(zoomAnimation);
							}
						});
					}
				}, 1000);
			}
			// Only the local player's row gets the glow background.
			if (player.getString("uid").equals(PreferenceManager.getId())) {
				winBackgrounds[0].setBackgroundResource(R.drawable.win_glow);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as bindFirstPlayer, applied to row index 1 and cardsRow2.
	 */
	private void bindSecondPlayer(JSONObject player) {
		try {
			usernameTexts[1].setText(PreferenceManager.firstWord(player.getString("name")));
			Glide.with(this).load(PreferenceManager.toAbsoluteUrl(player.getString("pp"))).apply(RequestOptions.placeholderOf(R.drawable.default_profile)).apply(RequestOptions.errorOf(R.drawable.default_profile)).apply(RequestOptions.circleCropTransform()).into(profileImages[1]);
			cardTotalTexts[1].setText(String.valueOf("TOTAL : " + player.getInt("cardsum")));
			winTexts[1].setText(String.valueOf(" " + (player.getInt("chips") > 0 ? "+" : "") + PreferenceManager.formatCompact((long) player.getInt("chips"))));
			penaltyTexts[1].setText(String.valueOf(" " + PreferenceManager.formatCompact((long) player.getInt("penalty_amount"))));
			if (player.getInt("penalty_amount") < 0) {
				penaltyTexts[1].setTextColor(getApplicationContext().getResources().getColor(R.color.red));
			}
			showCardImages(cardsRow2, player.getJSONArray("card"));
			typeImages[1].setVisibility(View.GONE);
			typeImages[1].setBackgroundResource(0);
			if (player.getInt("tonk_out") == 1) {
				typeImages[1].setVisibility(View.VISIBLE);
				typeImages[1].setBackgroundResource(R.drawable.win_btn_tonks_out);
			} else if (player.getBoolean("knock")) {
				typeImages[1].setVisibility(View.VISIBLE);
				typeImages[1].setBackgroundResource(R.drawable.win_txt_knock);
			} else if (player.getBoolean("autoWin")) {
				typeImages[1].setVisibility(View.VISIBLE);
				typeImages[1].setBackgroundResource(R.drawable.win_txt_auto_win);
			}
			if (player.getBoolean("isWin") && handler != null) {
				handler.postDelayed(new Runnable() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								trophyImages[1].setVisibility(View.VISIBLE);
								trophyImages[1].startAnimation(zoomAnimation);
							}
						});
					}
				}, 1000);
			}
			if (player.getString("uid").equals(PreferenceManager.getId())) {
				winBackgrounds[1].setBackgroundResource(R.drawable.win_glow);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as bindFirstPlayer, applied to row index 2 and cardsRow3.
	 */
	private void bindThirdPlayer(JSONObject player) {
		try {
			usernameTexts[2].setText(PreferenceManager.firstWord(player.getString("name")));
			Glide.with(this).load(PreferenceManager.toAbsoluteUrl(player.getString("pp"))).apply(RequestOptions.placeholderOf(R.drawable.default_profile)).apply(RequestOptions.errorOf(R.drawable.default_profile)).apply(RequestOptions.circleCropTransform()).into(profileImages[2]);
			cardTotalTexts[2].setText(String.valueOf("TOTAL : " + player.getInt("cardsum")));
			winTexts[2].setText(String.valueOf(" " + (player.getInt("chips") > 0 ? "+" : "") + PreferenceManager.formatCompact((long) player.getInt("chips"))));
			penaltyTexts[2].setText(String.valueOf(" " + PreferenceManager.formatCompact((long) player.getInt("penalty_amount"))));
			if (player.getInt("penalty_amount") < 0) {
				penaltyTexts[2].setTextColor(getApplicationContext().getResources().getColor(R.color.red));
			}
			showCardImages(cardsRow3, player.getJSONArray("card"));
			typeImages[2].setVisibility(View.GONE);
			typeImages[2].setBackgroundResource(0);
			if (player.getInt("tonk_out") == 1) {
				typeImages[2].setVisibility(View.VISIBLE);
				typeImages[2].setBackgroundResource(R.drawable.win_btn_tonks_out);
			} else if (player.getBoolean("knock")) {
				typeImages[2].setVisibility(View.VISIBLE);
				typeImages[2].setBackgroundResource(R.drawable.win_txt_knock);
			} else if (player.getBoolean("autoWin")) {
				typeImages[2].setVisibility(View.VISIBLE);
				typeImages[2].setBackgroundResource(R.drawable.win_txt_auto_win);
			}
			if (player.getBoolean("isWin") && handler != null) {
				handler.postDelayed(new Runnable() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								trophyImages[2].setVisibility(View.VISIBLE);
								trophyImages[2].startAnimation(zoomAnimation);
							}
						});
					}
				}, 1000);
			}
			if (player.getString("uid").equals(PreferenceManager.getId())) {
				winBackgrounds[2].setBackgroundResource(R.drawable.win_glow);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a row's cards as drawable backgrounds, one card per slot in array order.
	 */
	private void showCardImages(ImageView[] cardImages, JSONArray cards) {
		try {
			for (ImageView image : cardImages) {
				// All slots are hidden first, so a row with fewer cards than slots shows no empty
				// or leftover images.
				image.setVisibility(View.GONE);
			}
			for (int i = 0; i < cards.length(); i++) {
				if (i < cardImages.length) {
					// Each "-" is removed from the card string to form the drawable name.
					// getIdentifier returns 0 when no drawable has that name, and
					// setBackgroundResource(0) then leaves the slot visible but with no
					// background.
					String cardName = cards.getString(i).replace("-", "");
					int resourceId = getResources().getIdentifier(cardName, "drawable", getPackageName());
					cardImages[i].setVisibility(View.VISIBLE);
					cardImages[i].setBackgroundResource(resourceId);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any running timer is cancelled first, so only one countdown ever ticks.
	 */
	private void startCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		// The first tick runs at once and decrements before anything is shown. With win_time 5,
		// the ticks show 4, 3, 2, 1 and then 0, finishing about four seconds after the start, so
		// the starting value never appears.
		countdownTimer = new Timer();
		countdownTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// This runs on the Timer thread, so the text update and the finish are posted to
				// the UI thread.
				countdownSeconds--;
				runOnUiThread(new Runnable() {
					public void run() {
						String message = "NEXT ROUND WILL START IN " + countdownSeconds + " SEC.";
						messageText.setText(message);
						// At zero or below, the timer is cancelled before finish, so no further
						// tick posts work to the closing screen.
						if (countdownSeconds <= 0) {
							if (countdownTimer != null) {
								countdownTimer.cancel();
								countdownTimer = null;
							}
							finish();
							overridePendingTransition(0, R.anim.screen_anim_exit);
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Drops background drawables from the views and cancels the countdown if finish has not
	 * already done so.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting resource 0 clears each background so the drawables are no longer held by views
		// of a destroyed screen.
		rootLayout.setBackgroundResource(0);
		closeButton.setBackgroundResource(0);
		titleLine.setBackgroundResource(0);
		for (int i = 0; i < winnerLines.length; i++) {
			winnerLines[i].setBackgroundResource(0);
			winBackgrounds[i].setBackgroundResource(0);
			winnerNumbers[i].setBackgroundResource(0);
			usernameTexts[i].setBackgroundResource(0);
			profileImages[i].setBackgroundResource(0);
			userRings[i].setBackgroundResource(0);
			trophyImages[i].setBackgroundResource(0);
			cardRows[i].setBackgroundResource(0);
			cardTotalTexts[i].setBackgroundResource(0);
			winTexts[i].setBackgroundResource(0);
			penaltyTexts[i].setBackgroundResource(0);
			typeImages[i].setBackgroundResource(0);
		}
		for (ImageView verticalLine : verticalLines) {
			verticalLine.setBackgroundResource(0);
		}
		continueText.setBackgroundResource(0);
		backToLobbyText.setBackgroundResource(0);
		for (int i = 0; i < cardsRow1.length; i++) {
			cardsRow1[i].setBackgroundResource(0);
			cardsRow2[i].setBackgroundResource(0);
			cardsRow3[i].setBackgroundResource(0);
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * The callback reacts to only three message codes, each of which dismisses the loader dialog;
	 * every other code is ignored.
	 */
	private void createHandler() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1013
						|| msg.what == 1016
						|| msg.what == 1005) {
					dispatchPending();
				}
				// Returning false lets the Handler's own handleMessage run after the callback.
				return false;
			}
		});
	}

	/**
	 * Dismisses the loader dialog if one exists; any exception from the dismissal is caught and
	 * printed.
	 */
	private void dispatchPending() {
		try {
			if (loaderDialog != null) {
				loaderDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cleanup runs after super.finish on every way out: the buttons, the countdown, or any other
	 * call.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			if (handler != null) {
				// Removing every callback and message cancels trophy reveals still waiting on
				// their one-second delay; the handler is then set to null so the bind methods skip
				// posting to it.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			// Stops any trophy zoom animation that is still running.
			for (ImageView trophy : trophyImages) {
				if (trophy.getAnimation() != null) {
					trophy.clearAnimation();
				}
			}
			if (loaderDialog != null) {
				loaderDialog.dismiss();
				loaderDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
