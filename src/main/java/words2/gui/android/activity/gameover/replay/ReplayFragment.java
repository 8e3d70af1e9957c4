/*
 * Replays a finished game on a vertical scrolling timeline with one column of word labels per
 * player (up to four). Each label sits at the pixel offset of the tenth-second its word was
 * played, and each player also has a small board showing the current word. Any scroll, by hand or
 * by an ObjectAnimator on scrollY, runs updateScores. It sums each player's words above the scroll
 * position, restyles the labels and picks each player's latest word as that board's selection.
 * onCreateView wires up the views, setResultVisible builds the layout once sizes are known, and
 * onShow starts playback unless the replay is locked, in which case the ad container shows until
 * showTimeline.
 */
package words2.gui.android.activity.gameover.replay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.Languages;
import app.util.TypefaceProvider;
import app.util.UiHelper;

import app.grid.GridConfig;
import app.grid.LetterGrid;
import app.game.ScoreCalculator;

import settings.ReplaySettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.gui.android.R;
import words2.gui.android.activity.gameover.GameOverFragment;
import words2.gui.android.view.BasicBoardController;
import words2.gui.android.view.MaterialFieldView;

public class ReplayFragment extends GameOverFragment
{

	/**
	 * Board controller whose selection is the grid coordinates of the word currently picked for
	 * its player.
	 */
	class ReplayFieldController extends BasicBoardController
	{
		private final int playerIndex;

		ReplayFieldController(LetterGrid grid, int playerIndex)
		{
			super(grid);
			this.playerIndex = playerIndex;
		}

		@Override
		public GridConfig getSelection()
		{
			if (selectedWords == null)
				return null;
			if (wordCoords == null)
				return null;
			// Reads the fragment's shared selectedWords and wordCoords on every call, so
			// updateScores only has to change selectedWords. The result is null before
			// buildWordCoords runs or when the picked word has no entry.
			return wordCoords.get(selectedWords[playerIndex]);
		}
	}

	/**
	 * Static, so the setting is shared by all instances. onShow reads it to decide whether to
	 * start playback.
	 */
	public static boolean autoScroll = true;

	/**
	 * Non-null exactly while playback runs: isAutoScrolling tests it and stopAutoScroll clears it.
	 */
	private ObjectAnimator animator;
	private RelativeLayout timeLineContainer;
	private MaterialFieldView[] fieldViews;
	private ScrollView timeScrollView;
	private RelativeLayout timeContainer;
	private TextView[] scoreViews;
	private TextView timeTextView;
	private String[] selectedWords;
	private int maxTime;
	private Typeface typeface;
	private MenuItem playMenuItem;
	/**
	 * Per player, maps each word label to its y offset in pixels (tenthSeconds times
	 * tenthSecondHeight), measured without timelineOffset. HashMap order is arbitrary, so
	 * updateScores finds the latest word by comparing offsets.
	 */
	private Map<TextView, Integer>[] timeMarkers;
	/**
	 * Holds the word as played, not upper-cased, for scoring and for lookups in wordCoords.
	 */
	private Map<TextView, String> wordsByView;
	/**
	 * Labels are restyled only when their tint is not identical to this object or to their
	 * player's entry in playerTints, so these instances must stay the same.
	 */
	private ColorStateList dimTint;
	private Button playRewardedVideoButton;
	private RelativeLayout adContainer;

	private int tenthSecondHeight;
	private ColorStateList[] playerTints;
	/**
	 * Half the scroll view height. The content at scrollY therefore lines up with the center of
	 * the viewport, where the time label sits.
	 */
	private int timelineOffset;
	private Map<String, GridConfig> wordCoords;
	private int shiftStep;
	private int rowHeight;
	private int labelOffset;

	@Override
	protected int getMenuId()
	{
		return R.menu.gameover_replay_toolbar_menu;
	}

	@Override
	protected void setupMenu(Menu menu)
	{
		playMenuItem = menu.findItem(R.id.play);
		// If the replay is locked when the menu is built, the play item stays disabled until
		// showTimeline enables it.
		if (timeLineContainer.getVisibility() == View.INVISIBLE)
			playMenuItem.setEnabled(false);
	}

	@Override
	protected void onMenuItemChosen(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.play:
				if (!isAutoScrolling())
				{
					startAutoScroll();
				} else
					stopAutoScroll();
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_replay, container, false);

		timeLineContainer = view.findViewById(R.id.time_line_view_container);

		adContainer = view.findViewById(R.id.adContainerLayout);

		playRewardedVideoButton = view.findViewById(R.id.playRewardedVideoButton);
		playRewardedVideoButton.setOnClickListener(this::onPlayRewardedVideoClicked);

		timeScrollView = view.findViewById(R.id.time_scroll_view);
		timeContainer = view.findViewById(R.id.time_container);

		// There are always four slots; setPlayerName later hides those beyond the player count.
		fieldViews = new MaterialFieldView[4];
		fieldViews[0] = createFieldView(view, R.id.field_1_view, 0);
		fieldViews[1] = createFieldView(view, R.id.field_2_view, 1);
		fieldViews[2] = createFieldView(view, R.id.field_3_view, 2);
		fieldViews[3] = createFieldView(view, R.id.field_4_view, 3);

		scoreViews = new TextView[4];
		scoreViews[0] = createScoreView(view, R.id.playerName_1_score_view, 0);
		scoreViews[1] = createScoreView(view, R.id.playerName_2_score_view, 1);
		scoreViews[2] = createScoreView(view, R.id.playerName_3_score_view, 2);
		scoreViews[3] = createScoreView(view, R.id.playerName_4_score_view, 3);

		timeTextView = view.findViewById(R.id.time_text_view);

		selectedWords = new String[4];
		maxTime = getHostActivity().getGameConfig().getDurationSeconds();

		typeface = TypefaceProvider.createMonoBold(getContext());
		// Generic arrays cannot be created directly, hence the raw HashMap array and the unchecked
		// suppression on this method.
		timeMarkers = new HashMap[4];
		wordsByView = new HashMap<>();
		playerTints = new ColorStateList[4];
		dimTint = UiHelper.colorStateList(0);

		for (int i = 0; i < timeMarkers.length; i++)
		{
			timeMarkers[i] = new HashMap<>();
			playerTints[i] = UiHelper.colorStateList(UiHelper.shade500(i));
		}

		// A double tap restarts playback from the current position. onScrollTouch has already
		// stopped it on the first touch.
		final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				startAutoScroll();
				return true;
			}
		});

		// The listener fires for both manual and animated scrolling, so scores and boards follow
		// either.
		timeScrollView.getViewTreeObserver().addOnScrollChangedListener(this::updateScores);
		// When the detector reports an event unhandled, the scroll view still receives it and
		// scrolls as usual.
		timeScrollView.setOnTouchListener((v, event) -> onScrollTouch(gestureDetector, v, event));

		tenthSecondHeight = getResources().getDimensionPixelSize(R.dimen.gameover_replay_tenth_second_height);
		setTimelineHidden(getHostActivity().isReplayLocked());

		return view;
	}

	private void onPlayRewardedVideoClicked(View v)
	{
		getHostActivity().showRewardedAd();
	}

	private MaterialFieldView createFieldView(View view, int viewId, int playerIndex)
	{
		MaterialFieldView fieldView = view.findViewById(viewId);
		fieldView.setTheme(new ReplayFieldTheme(playerIndex));
		fieldView.setTypeface(TypefaceProvider.createMonoBold(getContext()));
		// Each board gets a separate LetterGrid instance built from the game grid's size and
		// letters.
		fieldView.setController(new ReplayFieldController(new LetterGrid(getLetterGrid().size, getLetterGrid().letters),
				playerIndex));
		return fieldView;
	}

	private TextView createScoreView(View view, int viewId, int playerIndex)
	{
		TextView scoreView = view.findViewById(viewId);
		scoreView.setText("0");
		scoreView.setTypeface(Typeface.DEFAULT_BOLD);
		scoreView.setTextColor(UiHelper.shade500(playerIndex));
		return scoreView;
	}

	private boolean onScrollTouch(GestureDetector gestureDetector, View v, MotionEvent event)
	{
		// Any touch cancels playback before gesture handling, so dragging takes over at once.
		stopAutoScroll();
		return gestureDetector.onTouchEvent(event);
	}

	private void setTimelineHidden(boolean timelineHidden)
	{
		// The timeline and the ad container are shown one at a time, never together.
		timeLineContainer.setVisibility(timelineHidden ? View.INVISIBLE : View.VISIBLE);
		adContainer.setVisibility(timelineHidden ? View.VISIBLE : View.INVISIBLE);
	}

	public void showTimeline()
	{
		setTimelineHidden(false);
		enablePlayMenu();
	}

	@Keep
	public void scrollTo(int tenthSecond)
	{
		// For example, tenth-second 35 with a 4 px tenthSecondHeight scrolls to y = 140.
		int y = tenthSecond * tenthSecondHeight;
		timeScrollView.setScrollY(y);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause()
	{
		// Cancels playback and resets the play icon before the fragment pauses.
		stopAutoScroll();
		super.onPause();
	}

	private void updateScores()
	{
		int yPos = timeScrollView.getScrollY();
		// Integer division floors to whole tenth-seconds. With a 4 px height, scrollY 143 gives 35
		// tenths, or 3500 ms. The cap matters because the content has one tenth more than maxTime
		// (see layoutViews).
		int millis = Math.min(yPos / tenthSecondHeight * 100, maxTime * 1000);
		String timeText = UiHelper.formatMillis(millis);
		timeTextView.setText(timeText);

		for (int i = 0; i < timeMarkers.length; i++)
		{
			int lastTime = Integer.MIN_VALUE;
			TextView lastWordView = null;
			int score = 0;
			for (Entry<TextView, Integer> entry : timeMarkers[i].entrySet())
			{
				TextView wordView = entry.getKey();
				Integer time = entry.getValue();
				// Both values exclude timelineOffset, so a word counts once the center line
				// reaches its label.
				if (time <= yPos)
				{
					String word = wordsByView.get(wordView);
					int wordScore = ScoreCalculator.getInstance().score(word);
					score += wordScore;
					// The identity check skips labels already in the right state, so each scroll
					// event restyles only labels that crossed the line. On the first pass every
					// label is dimmed or lit.
					if (wordView.getBackgroundTintList() != playerTints[i]) {
					    wordView.setTextColor(0xffeeeeee);
						wordView.setBackgroundTintList(playerTints[i]);
						wordView.setScaleX(1);
						wordView.setScaleY(1);
					}
					// Ties keep the first entry seen in map order.
					if (time > lastTime)
					{
						lastTime = time;
						lastWordView = wordView;
					}

				} else if (wordView.getBackgroundTintList() != dimTint)
				{
				    wordView.setTextColor(0xff9e9e9e);
					wordView.setBackgroundTintList(dimTint);
					wordView.setScaleX(0.95f);
					wordView.setScaleY(0.95f);
				}
			}
			scoreViews[i].setText(String.valueOf(score));
			// The latest reached word becomes the board selection, and the board is redrawn only
			// when it changes. Scrolling back above a player's first word clears the selection.
			if (lastWordView != null)
			{
				String word = wordsByView.get(lastWordView);
				if (!word.equals(selectedWords[i])) {
					selectedWords[i] = word;
					fieldViews[i].invalidate();
				}
			} else if (selectedWords[i] != null)
			{
				selectedWords[i] = null;
				fieldViews[i].invalidate();
			}
		}
	}

	@Override
	protected void onHide()
	{
		stopAutoScroll();
	}

	@Override
	protected void onShow(boolean firstShow)
	{
		// Only the first show does anything, so later shows do not restart playback.
		if (firstShow)
		{
			if (getHostActivity().isReplayLocked())
			{
				timeLineContainer.setVisibility(View.INVISIBLE);
				getHostActivity().maybeShowAd();
			} else
			{
				enablePlayMenu();
				// Playback starts after a 600 ms delay, and startAutoScroll checks visibility
				// again at that moment.
				if (autoScroll)
					new Handler().postDelayed(this::startAutoScroll, 600);
			}
		}
	}

	private boolean isAutoScrolling()
	{
		return animator != null;
	}

	private void startAutoScroll()
	{
		if (isAutoScrolling())
			return;

		// Playback does not start when isUserVisible reports false.
		if (!isUserVisible())
			return;

		int startPos = timeScrollView.getScrollY();
		// The bottom scroll limit; equal positions mean there is nothing left to play.
		int endPos = timeContainer.getHeight() - timeScrollView.getHeight();
		if (startPos == endPos)
			return;

		animator = ObjectAnimator.ofInt(timeScrollView, "scrollY", startPos, endPos);
		// Pixels become whole game seconds: 2400 px at 4 px per tenth is 600 tenths, or 60 s. At
		// speed 1 the duration is 60 * 1000 / 2.2, about 27272 ms, and the speed floor of 0.01
		// keeps the divisor above zero.
		int duration = (endPos - startPos) / tenthSecondHeight / 10;
		float speedFactor = ReplaySettings.getSpeed(getContext());
		if (duration < 0)
			duration = 0;
		if (speedFactor < 0.01f)
			speedFactor = 0.01f;
		animator.setDuration((long) (duration * 1000 / 2.2f / speedFactor));
		animator.setInterpolator(new LinearInterpolator());
		// When playback ends, this listener runs stopAutoScroll, which clears animator and resets
		// the icon. The next play then builds a fresh animation from the current position.
		animator.addListener(new ReplayAnimatorListener());
		animator.start();

		playMenuItem.setIcon(R.drawable.ic_pause);
		playMenuItem.setTitle(R.string.pause);
	}

	private void enablePlayMenu()
	{
		if (playMenuItem != null)
			playMenuItem.setEnabled(true);
	}

	private void stopAutoScroll()
	{
		if (!isAutoScrolling())
			return;
		animator.cancel();
		animator = null;

		playMenuItem.setIcon(R.drawable.ic_play_arrow);
		playMenuItem.setTitle(R.string.play);
	}

	public void layoutViews()
	{
		// Half a viewport of padding above and below lets both the first and the last tenth reach
		// the center line.
		timelineOffset = (timeScrollView.getHeight() / 2);

		ViewGroup.LayoutParams params = timeContainer.getLayoutParams();
		// For example, an 800 px viewport, a 120 s game and 4 px tenths give 800 + 4800 + 4 = 5604
		// px. The scroll limit is then 4804 px, which is 1201 tenths.
		params.height = timelineOffset * 2 + maxTime * 10 * tenthSecondHeight + tenthSecondHeight;
		timeScrollView.requestLayout();

		int timeTextHeight = getResources().getDimensionPixelSize(R.dimen.gameover_replay_time_label_height);
		rowHeight = getResources().getDimensionPixelSize(R.dimen.gameover_replay_word_height);
		// labelOffset centers a time label vertically inside a word row; shiftStep is half a row.
		labelOffset = (rowHeight - timeTextHeight) / 2;
		shiftStep = rowHeight / 2;

		layoutTimeline();

		addWordViews(0);
		addWordViews(1);
		addWordViews(2);
		addWordViews(3);

		setPlayerName(R.id.playerName_1_text_view, 0);
		setPlayerName(R.id.playerName_2_text_view, 1);
		setPlayerName(R.id.playerName_3_text_view, 2);
		setPlayerName(R.id.playerName_4_text_view, 3);
	}

	private void layoutTimeline()
	{
		RelativeLayout.LayoutParams timeViewParams = (RelativeLayout.LayoutParams) timeTextView.getLayoutParams();
		timeViewParams.setMargins(0, timelineOffset, 0, 0);

		View bgView = getView().findViewById(R.id.time_line_background_view);
		RelativeLayout.LayoutParams bgViewParams = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
		bgViewParams.setMargins(0, 0, 0, bgView.getHeight() - timelineOffset - timeTextView.getHeight() / 2);

		View lineView = getView().findViewById(R.id.time_line_view);
		RelativeLayout.LayoutParams lineViewParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
		// Centers the line on the time label's vertical center.
		lineViewParams.setMargins(0, timelineOffset + timeTextView.getHeight() / 2 - lineView.getHeight() / 2, 0, 0);

		// One label per second, maxTime included. Every fifth second shows its formatted time and
		// the rest show "-".
		for (int i = 0; i <= maxTime; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.gameover_replay_time_label_width), ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView textView = new AppCompatTextView(getContext());
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.gameover_replay_word_size) * 0.6f);
            textView.setGravity(Gravity.CENTER);
            textView.setText(i % 5 == 0 ? UiHelper.formatSeconds(i) : "-");
            textView.setTextColor(0xff212121);

            params.setMargins(0, timelineOffset + i * 10 * tenthSecondHeight + labelOffset, 0, 0);

            textView.setLayoutParams(params);
            timeContainer.addView(textView);
        }
	}

	private void setPlayerName(int viewId, int playerIndex)
	{
		// Slots beyond the player count hide their board and score.
		if (getSnapshot().getPlayerCount() <= playerIndex)
		{
			fieldViews[playerIndex].setVisibility(View.INVISIBLE);
			scoreViews[playerIndex].setVisibility(View.INVISIBLE);
			return;
		}
		GamePlayDto gamePlay = getSnapshot().getGamePlays().get(playerIndex);
		TextView nameView = getView().findViewById(viewId);
		nameView.setText(gamePlay.user.name);
		nameView.setTextColor(UiHelper.shade500(playerIndex));
		nameView.setTypeface(Typeface.DEFAULT_BOLD);
		nameView.setGravity(Gravity.CENTER);
	}

	private void addWordViews(int playerIndex)
	{
		if (getSnapshot().getPlayerCount() <= playerIndex)
			return;

		GamePlayDto gamePlay = getSnapshot().getGamePlays().get(playerIndex);
		GamePlayMovesDto moves = gamePlay.moves;

		RelativeLayout.LayoutParams params;

		int margins = getResources().getDimensionPixelSize(R.dimen.gameover_replay_timeline_margin);
		// Four equal columns across the width minus the side margins, one column per player index.
		int columnWidth = (timeContainer.getWidth() - margins * 2) / 4;

		int markerY;
		TextView lastView = null;
		int lastMarkerY = 0;
		RelativeLayout.LayoutParams lastParams = null;
		Boolean leftShift = null;

		int wordHPadding = getResources().getDimensionPixelSize(R.dimen.gameover_replay_word_h_padding);
		int wordVPadding = getResources().getDimensionPixelSize(R.dimen.gameover_replay_word_v_padding);

		for (GamePlayMovesDto.GamePlayMoveDto move : moves.items)
		{
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight);
			TextView textView = new AppCompatTextView(getContext());

			textView.setTypeface(typeface);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.gameover_replay_word_size));
			textView.setGravity(Gravity.CENTER);
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			textView.setText(move.word.toUpperCase(Languages.getLocale(getHostActivity().getLanguage())));
			textView.setTextColor(0xffe0e0e0);

			textView.setBackgroundResource(R.drawable.replay_word_background);
			wordsByView.put(textView, move.word);
			// Measuring with unspecified specs gives the label's natural width, which is used to
			// center it in its column.
			textView.measure(0, 0);
			int width = textView.getMeasuredWidth();

			markerY = move.tenthSeconds * tenthSecondHeight;
			timeMarkers[playerIndex].put(textView, markerY);

			// With 16 px margins, 100 px columns, player 2 and a 60 px label, the left margin is
			// 16 + 200 + 20 = 236.
			params.setMargins(margins + columnWidth * playerIndex + (columnWidth - width) / 2, timelineOffset + markerY - labelOffset, 0, 0);

			// Words closer than a row apart are shifted alternately left and right
			if (lastView != null)
			{
				// Take crowded words A, B and C. For B, the previous label A is moved left and B
				// right. C then goes left, and a word a full row or more away resets the pattern.
				// lastParams is the object already set on lastView, so its shift takes effect at
				// the next layout.
				if (markerY - lastMarkerY < rowHeight) {
				    if (leftShift != null) {
				        leftShift = !leftShift;
                    } else {
				        shiftWordView(lastView, true, lastParams);
				        leftShift = false;
                    }
                    shiftWordView(textView, leftShift, params);
                } else {
				    leftShift = null;
                }
			}

			textView.setLayoutParams(params);
			textView.setPadding(wordHPadding, wordVPadding, wordHPadding, wordVPadding);
			timeContainer.addView(textView);

			lastView = textView;
			lastMarkerY = markerY;
			lastParams = params;
		}
	}

	private void shiftWordView(TextView textView, boolean left, RelativeLayout.LayoutParams params) {
		int len = wordsByView.get(textView).length();
		if (len > 6)
			len = 6;
		// The shift is half the letter count, capped at 6, times shiftStep. With a 40 px row, a
		// 7-letter word moves 3 * 20 = 60 px.
		int shift = (int) (len / 2f * shiftStep);
		shift *= left ? -1 : 1;
		params.leftMargin += shift;
	}

	private void buildWordCoords()
	{
		wordCoords = new HashMap<>();
		// Keys are the words reported by retrieveWordsWithCoords. ReplayFieldController looks them
		// up with the words as played, and each value is turned into a GridConfig of the result
		// grid's size.
		for (Entry<String, String> entry : getResultLetterGrid().retrieveWordsWithCoords().entrySet())
		{
			wordCoords.put(entry.getKey(), new GridConfig(getResultLetterGrid().size, entry.getValue()));
		}
	}

	@Override
	protected void setResultVisible(boolean animate)
	{
		// This reads measured widths and heights, so it runs when the result is shown rather than
		// in onCreateView. The animate flag is not used.
		layoutViews();
		// Until this runs, every board controller returns a null selection.
		buildWordCoords();
	}

	class ReplayAnimatorListener extends AnimatorListenerAdapter
	{
		@Override
		public void onAnimationEnd(Animator animation)
		{
			stopAutoScroll();
		}
	}
}
