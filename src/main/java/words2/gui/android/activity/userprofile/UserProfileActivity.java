/*
 * Shows one user's profile: a colored header, per-language and per-board-size statistics with
 * charts, friend and room actions, and account actions for the signed-in user. onCreate reads the
 * UserContext extra into a StatsViewModel, picks the header and chart colors, and builds every
 * stats widget in a fixed order. loadOnResume starts room polling and, if no language stats are
 * held yet, observes the stats LiveData. Each delivery runs refreshFromState, which rebuilds the
 * language spinner, picks a board size that has games, and binds the numbers and charts. Room
 * polling runs on a java.util.Timer thread and hands results back to the UI thread. Outcomes go
 * back to the launching activity as result codes 1002 to 1006.
 */
package words2.gui.android.activity.userprofile;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.async.ApiError;
import app.async.ErrorHandler;
import app.ads.AdManager;
import app.profile.model.StatsViewModel;
import app.profile.model.UserContext;
import app.profile.model.UserLangSizeStats;
import app.util.DialogBuilder;
import app.util.GradientAnimatedBackground;
import app.util.LanguageItem;
import app.util.Languages;
import app.util.NameInputDialog;
import app.util.PrivacyConsentHelper;
import app.util.RoomShareHelper;
import app.util.ShareIntentFactory;
import app.util.TileBackgroundDrawable;
import app.util.UiHelper;
import app.util.UserIdFormat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import androidx.core.math.MathUtils;
import app.common.RandomSource;
import app.activity.BaseActivity;
import app.core.AdGatedActivity;
import app.core.IntentKeys;
import app.ui.ActivityTheme;
import app.ui.ColorMath;
import app.stats.view.AllModesCell;
import app.stats.view.ChartView;
import app.stats.view.ModeToggleLayout;
import app.stats.view.StatSection;
import app.stats.chart.ChartContext;
import app.stats.chart.ChartDataPoint;
import app.stats.chart.ChartDataSet;
import app.stats.chart.ChartSeries;
import app.stats.chart.CountByMode;
import app.stats.chart.GameCount;
import app.stats.chart.PercentageByMode;
import app.stats.chart.RatingValue;
import app.stats.chart.ResultDistribution;

import words2.common.dto.ExceptionTypeDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.UserDetailedStatsDto;
import words2.common.dto.UserDto;
import words2.common.dto.UserLanguageStatsDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.util.ToolbarGeneratedBackgroundView;
import words2.gui.android.view.ProminentAppBarCenteredHeaderView;
import words2.gui.android.view.ToolbarController;

public class UserProfileActivity extends BaseActivity implements AdGatedActivity {

	/**
	 * Polling ends when roomPollAttempts reaches this count. With the 3000 ms period, calls run at
	 * 0, 3, …, 27 s, so requests go out at 0 to 24 s (nine of them) and the call at 27 s only
	 * stops the timer.
	 */
	private static final int ROOM_POLL_RETRIES = 10;
	private static final long ROOM_POLL_PERIOD_MILLIS = 3000L;
	/**
	 * Largest hue offset, in HSV degrees, that jitterHue adds to the background hue. A hue of 200
	 * yields tile hues from 185 to 215.
	 */
	@SuppressWarnings("WeakerAccess")
	protected static final int COLOR_SCATTER = 15;
	/**
	 * Compared with the header's collapse percentage in updateRoomFab. Below 0.15 the floating
	 * room button is shown; from 0.15 upward it is hidden and the toolbar join-room item takes its
	 * place.
	 */
	private static final float ROOM_FAB_HIDE_PERCENTAGE = 0.15f;
	/**
	 * Text colors for the board-size buttons: dark when unchecked and light when checked. This
	 * suits the accent-colored checked background that createGameModeButton sets.
	 */
	private static final ColorStateList TOGGLE_TEXT_COLORS = new ColorStateList(
		new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
		new int[]{Color.rgb(0x21, 0x21, 0x21), Color.rgb(0xf5, 0xf5, 0xf5)});

	/**
	 * Set by maybeLoadInterstitial before setUpViews runs. When true, setUpViews adds no
	 * ModeToggleLayout to the stats column.
	 */
	private boolean showInterstitial;
	/**
	 * Room the viewed user is in, or null when none was found. It is written from polling
	 * callbacks, including onNotFound on the Timer thread, and read by onJoinRoomClicked and
	 * updateRoomFab.
	 */
	private Long roomId;
	private MenuItem friendMenuItem;
	private MenuItem joinRoomMenuItem;
	/**
	 * Language whose stats are shown and the key into the view model's language stats map.
	 * populateLanguageSpinner sets it, and so does the spinner's listener.
	 */
	private LanguageDto selectedLanguage;
	private Spinner languageSpinner;
	private FloatingActionButton roomFab;
	private AdManager adController;
	/**
	 * Task and timer of the current polling round. A cancelled Timer cannot take new tasks, so
	 * startRoomPolling creates both anew each round.
	 */
	private TimerTask roomPollTask;
	private Timer roomPollTimer;
	/**
	 * Counts pollRoom calls in the current round; startRoomPolling resets it to zero.
	 */
	private int roomPollAttempts;
	private StatsViewModel viewModel;
	private ToolbarController toolbarHeader;
	private ProminentAppBarCenteredHeaderView prominentHeader;
	private ToolbarGeneratedBackgroundView headerBackground;
	private LinearLayout statsLayout;
	private ChartView<Double> ratingChart;
	private ChartView<Integer> resultDistributionChart;
	private ChartView<Integer> gamesChart;
	private SwitchCompat percentageSwitch;
	private TextView favouriteLanguageView;
	private TextView userIdView;
	private TextView registrationDateView;
	private MaterialButtonToggleGroup toggleGroup;
	private MaterialButton threeByThreeButton;
	private MaterialButton fourByFourButton;
	private MaterialButton fiveByFiveButton;
	/**
	 * The count and percentage series of 100% games for the selected board size. Both stay null
	 * until bindStats has run with stats, and updateResultChart checks for that.
	 */
	private ChartDataSet<Integer> percentageDataSet;
	private ChartView percentageChart;
	private ChartDataSet<Float> percentageFloatDataSet;
	private TextView[] threeByThreeCells;
	private TextView[] fourByFourCells;
	private TextView[] fiveByFiveCells;
	private TextView[] hundredPercentCells;
	private TextView[] victoryCells;
	private TextView[] secondPlaceCells;
	private TextView[] thirdPlaceCells;
	private TextView[] fourthPlaceCells;
	private TextView[] percentageCells;
	private TextView fastestCompletionView;
	private StatSection percentageSection;
	/**
	 * Filled by resolveColors before any chart, button or header colorizer reads them.
	 */
	private int backgroundColor;
	private int accentColor;
	private TextView ratingView;
	private TextView scoreView;
	private TextView gamesView;

	/**
	 * True while the lifecycle is STARTED or RESUMED.
	 */
	@Override
	public boolean isStarted() {
		return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
	}

	/**
	 *  Launches this activity.
	 */
	public static void launch(Activity activity, UserDto userDto, boolean friend, Integer paletteIndex) {
		Intent intent = new Intent(activity, UserProfileActivity.class);
		intent.putExtra(IntentKeys.of(UserProfileActivity.class), new UserContext(userDto, friend, paletteIndex));
		activity.startActivityForResult(intent, 1001);
	}

	@Override
	protected void loadOnResume() {
		adController.resumeBanner();
		updateTitle();
		startRoomPolling();
		// Stats are loaded only once per view model. A view model that already holds language
		// stats keeps showing them until the refresh item reloads.
		if (!viewModel.hasLanguageStats()) {
			observeStats();
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTheme.apply(this);
		setContentView(R.layout.activity_user_profile);
		// The session must be set before resolveColors and setUpViews, because both read it
		// through the view model.
		viewModel = new ViewModelProvider(this).get(StatsViewModel.class);
		viewModel.setSession((UserContext) getIntent().getSerializableExtra(
			IntentKeys.of(UserProfileActivity.class)));
		toolbarHeader = new ToolbarController(this, false, false);
		prominentHeader = findViewById(R.id.float_header_view);
		headerBackground = findViewById(R.id.title_image);
		// Must come before headerBackground.setup and setUpViews, which pass or read
		// backgroundColor and accentColor.
		resolveColors();
		// The second argument is half the header background height in pixels.
		headerBackground.setup(new GeneratedHeaderColorizer(),
			getResources().getDimensionPixelSize(R.dimen.header_background_height) / 2.0f,
			findViewById(R.id.collapsing_toolbar_layout), new ProminentHeaderColorizer());
		scoreView = findViewById(R.id.scoreTextView);
		ratingView = findViewById(R.id.ratingTextView);
		gamesView = findViewById(R.id.numberOfGamesTextView);
		roomFab = findViewById(R.id.create_room_fab);
		roomFab.setOnClickListener(this::onJoinRoomClicked);
		statsLayout = findViewById(R.id.stat_layout);
		// Created before maybeLoadInterstitial and setUpViews, which both use it.
		adController = new PrivacyConsentHelper(this);
		maybeLoadInterstitial();
		// Each change of the header's collapse percentage re-runs updateRoomFab, so the room
		// button and menu item swap as the header scrolls.
		prominentHeader.setOnPercentageChangedHandler(this::updateRoomFab);
		setUpViews();
	}

	/**
	 * Picks background and accent shades in priority order. Robot profiles get fixed colors, the
	 * signed-in user gets palette 0, and a session without a palette index gets one derived from
	 * the user id. Any other session uses the palette index it carries.
	 */
	private void resolveColors() {
		if (viewModel.isRobot()) {
			backgroundColor = -6381922;
			accentColor = -2039584;
			return;
		}
		if (isOwnProfile()) {
			backgroundColor = UiHelper.shade700(0);
			accentColor = UiHelper.shade300(0);
			return;
		}
		if (viewModel.getUserSession().paletteIndex == null) {
			// Derive a stable palette index (1..9) from the user id.
			final int key = (int)(viewModel.getUserId() % 9L + 1L);
			backgroundColor = UiHelper.shade700(key);
			accentColor = UiHelper.shade300(key);
			return;
		}
		backgroundColor = UiHelper.shade700(viewModel.getUserSession().paletteIndex);
		accentColor = UiHelper.shade300(viewModel.getUserSession().paletteIndex);
	}

	/**
	 * Only runs when isNotTestLab holds; otherwise showInterstitial keeps its default of false.
	 * Other users' profiles load an interstitial with a one-in-five chance (nextInt(5) == 0), and
	 * showInterstitial stores what loadInterstitial returns.
	 */
	private void maybeLoadInterstitial() {
		if (!Words2Application.getPreferences().isNotTestLab()) {
			return;
		}
		if (!isOwnProfile() && RandomSource.get().nextInt(5) == 0) {
			showInterstitial = adController.loadInterstitial(
				R.string.admob_ad_unit_id_userprofile_interstitial, 300);
		} else {
			showInterstitial = false;
		}
	}

	/**
	 * Views are appended to statsLayout in call order, which fixes their vertical order on screen.
	 * Robot profiles get no placement rows and no favourite-language row, so those fields stay
	 * null; bindStats skips them under the same isRobot check.
	 */
	private void setUpViews() {
		if (!showInterstitial && Words2Application.getPreferences().isNotTestLab()) {
			new ModeToggleLayout(statsLayout, this, adController);
		}
		ratingChart = new ChartView<>(statsLayout, R.string.rating, backgroundColor);
		gamesChart = new ChartView<>(statsLayout, R.string.number_of_games, backgroundColor);
		addGameModeToggles(statsLayout);
		resultDistributionChart = new ChartView<>(statsLayout, R.string.result_distribution, backgroundColor);
		percentageSection = new StatSection(statsLayout);
		percentageCells = percentageSection.addRow(R.string._100PercentGames, true);
		fastestCompletionView = percentageSection.addTextRow(R.string.fastest100PercentCompletion);
		percentageChart = new ChartView<>(statsLayout, R.string.numberOf100PercentGames, backgroundColor);
		percentageSwitch = percentageChart.addSwitch(R.string.percentage);
		percentageSwitch.setOnCheckedChangeListener(this::onPercentageToggled);
		new AllModesCell(statsLayout, R.string.all_game_modes);
		if (!viewModel.isRobot()) {
			final StatSection resultsCells = new StatSection(statsLayout);
			victoryCells = resultsCells.addRow(R.string.victories, true);
			secondPlaceCells = resultsCells.addRow(R.string.second_places, true);
			thirdPlaceCells = resultsCells.addRow(R.string.third_places, true);
			fourthPlaceCells = resultsCells.addRow(R.string.fourth_places, true);
		}
		final StatSection groupCells = new StatSection(statsLayout);
		threeByThreeCells = groupCells.addRow(R.string._3x3, true);
		fourByFourCells = groupCells.addRow(R.string._4x4, true);
		fiveByFiveCells = groupCells.addRow(R.string._5x5, true);
		final StatSection aggregatedCells = new StatSection(statsLayout);
		hundredPercentCells = aggregatedCells.addRow(R.string._100PercentGames, true);
		final StatSection detailedTextCells = new StatSection(statsLayout);
		if (!viewModel.isRobot()) {
			favouriteLanguageView = detailedTextCells.addTextRow(R.string.favourite_language);
		}
		registrationDateView = detailedTextCells.addTextRow(R.string.registration_date);
		userIdView = detailedTextCells.addTextRow(R.string.user_id);
		// Checking a button here fires onGameModeChecked, so bindStats runs once with no stats yet
		// loaded. A stored size other than 3, 4 or 5 leaves every button unchecked.
		selectToggle(Words2Application.getPreferences().getGameFieldSize());
	}

	/**
	 * Builds a single-choice toggle row for the 3x3, 4x4 and 5x5 boards. Because selection is
	 * required, once a button is checked one always stays checked. toggleGroup is assigned before
	 * the buttons are made, since createGameModeButton adds each button to that field.
	 */
	private void addGameModeToggles(LinearLayout statsLayout) {
		final RelativeLayout relativeLayout = new RelativeLayout(this);
		toggleGroup = new MaterialButtonToggleGroup(this, null,
			R.attr.materialButtonToggleGroupStyle);
		toggleGroup.setGravity(Gravity.CENTER);
		toggleGroup.setSingleSelection(true);
		toggleGroup.setSelectionRequired(true);
		toggleGroup.addOnButtonCheckedListener(this::onGameModeChecked);
		final RelativeLayout.LayoutParams layoutParams
			= new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.addView(toggleGroup, layoutParams);
		threeByThreeButton = createGameModeButton(3);
		fourByFourButton = createGameModeButton(4);
		fiveByFiveButton = createGameModeButton(5);
		// The row's height is 120 pixels, since LayoutParams sizes are in pixels.
		final LinearLayout.LayoutParams statsLayoutParams
			= new LinearLayout.LayoutParams(MATCH_PARENT, 120);
		statsLayout.addView(relativeLayout, statsLayoutParams);
	}

	/**
	 * A single switch of size may fire this for the button being unchecked as well as the one
	 * being checked. Each call rebinds from the current state, so the last call decides what is
	 * shown.
	 */
	private void onGameModeChecked(MaterialButtonToggleGroup toggleGroup, int viewId, boolean isChecked) {
		bindStats();
	}

	/**
	 * The generated id lets selectToggle check the button by id. A checked button fills with
	 * accentColor, and the outline always uses backgroundColor.
	 */
	private MaterialButton createGameModeButton(int mode) {
		final MaterialButton button = new MaterialButton(this, null,
			R.attr.materialButtonOutlinedStyle);
		button.setId(View.generateViewId());
		button.setBackgroundTintList(new ColorStateList(
			new int[][] {new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
			new int[] {Color.TRANSPARENT, accentColor}));
		button.setTextColor(TOGGLE_TEXT_COLORS);
		button.setText(UiHelper.formatSquare(mode));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			getResources().getDimensionPixelSize(R.dimen.userprofile_toggle_button_text_size));
		button.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.userprofile_toggle_button_radius));
		button.setStrokeColor(UiHelper.colorStateList(backgroundColor));
		toggleGroup.addView(button);
		return button;
	}

	/**
	 * Only swaps the 100% chart between counts and percentages; the other stats stay as they are.
	 */
	private void onPercentageToggled(CompoundButton compoundButton, boolean checked) {
		updateResultChart();
	}

	/**
	 * The language spinner and friend item exist only from here on, so the spinner is populated
	 * and the friend icon set now. The join-room item starts hidden until a room is found. Items
	 * are then pruned. Account deletion stays only for the signed-in user or an admin. The
	 * signed-in user loses report and friend, while others lose share, rename and logout. Sessions
	 * not flagged as friend also lose rename, delete, logout and join room. Menu.removeItem does
	 * nothing for an id already removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.user_profile_activity_toolbar_menu, menu);
		joinRoomMenuItem = menu.findItem(R.id.menu_join_room);
		friendMenuItem = menu.findItem(R.id.menu_friend);
		languageSpinner = (Spinner) menu.findItem(R.id.menu_language).getActionView();
		populateLanguageSpinner();
		updateFriendButton();
		setJoinRoomVisible(false);
		if (!isOwnProfile() && !Words2Application.getPreferences().isUserAdmin()) {
			menu.removeItem(R.id.delete_account);
		}
		if (isOwnProfile()) {
			menu.removeItem(R.id.report_abuse);
			menu.removeItem(R.id.menu_friend);
		} else {
			menu.removeItem(R.id.menu_share);
			menu.removeItem(R.id.edit_name);
			menu.removeItem(R.id.logout);
		}
		if (!viewModel.getUserSession().friend) {
			menu.removeItem(R.id.edit_name);
			menu.removeItem(R.id.delete_account);
			menu.removeItem(R.id.logout);
			menu.removeItem(R.id.menu_join_room);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Ad resources are released before the base class tears down the activity.
		adController.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.edit_name) {
			editName();
			return true;
		}
		if (id == R.id.logout) {
			confirmLogout();
			return true;
		}
		if (id == R.id.report_abuse) {
			reportAbuse();
			return true;
		}
		if (id == R.id.delete_account) {
			confirmDeleteAccount();
			return true;
		}
		if (id == R.id.refresh) {
			refreshAll();
			return true;
		}
		if (id == R.id.menu_join_room) {
			// A null view is passed, since onJoinRoomClicked does not read it.
			onJoinRoomClicked(null);
			return true;
		}
		if (id == R.id.menu_friend) {
			toggleFriend();
			return true;
		}
		if (id == R.id.menu_share) {
			shareProfile();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing until polling has found a room. Result 1006 is set before the room is joined.
	 */
	private void onJoinRoomClicked(View view) {
		if (roomId != null) {
			setResult(1006);
			RoomShareHelper.joinRoom(this, roomId, null, true, true);
		}
	}

	@Override
	protected void onPause() {
		// Polling stops whenever the activity pauses, and loadOnResume starts a new round.
		adController.pauseBanner();
		stopRoomPolling();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Widgets already exist from onCreate. This rebinds them from the view model, which may
		// still hold stats loaded before the restore.
		refreshFromState();
	}


	/**
	 * The menu item is null until onCreateOptionsMenu has run, so earlier calls do nothing.
	 */
	private void setJoinRoomVisible(boolean visible) {
		if (joinRoomMenuItem != null) {
			joinRoomMenuItem.setVisible(visible);
		}
	}

	private LanguageDto selectedLanguageDto() {
		return selectedLanguage;
	}

	/**
	 *  Updates displayed user stats according to the currently selected game mode and language.
	 */
	private void bindStats() {
		final LanguageDto languageDto = selectedLanguageDto();
		final int gameMode = selectedGameMode();
		// With no stats for the selected language the whole first block is skipped, and the
		// widgets keep whatever they showed before.
		final UserLanguageStatsDto userLanguageStatsDto = viewModel.hasLanguageStats()
			? viewModel.getLanguageStats().get(languageDto) : null;
		if (userLanguageStatsDto != null) {
			final int numberOfPlayedGames = viewModel.totalGames(userLanguageStatsDto);
			scoreView.setText(String.valueOf(userLanguageStatsDto.score));
			ratingView.setText(UiHelper.formatTwoDecimals(userLanguageStatsDto.rating));
			gamesView.setText(String.valueOf(numberOfPlayedGames));
			// Total 100% games across all three board sizes, set against all games played in this
			// language.
			final int hundredPercentGames = userLanguageStatsDto._100percent3x3games
				+ userLanguageStatsDto._100percent4x4games + userLanguageStatsDto._100percent5x5games;
			StatSection.setValues(hundredPercentCells, numberOfPlayedGames, hundredPercentGames);
			if (!viewModel.isRobot()) {
				StatSection.setValues(victoryCells, numberOfPlayedGames, userLanguageStatsDto.numberOfPos1);
				StatSection.setValues(secondPlaceCells, numberOfPlayedGames, userLanguageStatsDto.numberOfPos2);
				StatSection.setValues(thirdPlaceCells, numberOfPlayedGames, userLanguageStatsDto.numberOfPos3);
				// Fourth places are whatever remains after the first three places. For example, 20
				// games with 8, 5 and 4 placings give 3.
				StatSection.setValues(fourthPlaceCells, numberOfPlayedGames, numberOfPlayedGames
					- (userLanguageStatsDto.numberOfPos1 + userLanguageStatsDto.numberOfPos2
					+ userLanguageStatsDto.numberOfPos3));
			}
			// Per-size figures for the 100% section and charts follow the selected board size,
			// while the size and placement rows use all-size totals.
			final UserLangSizeStats statRow = buildStatsRow(userLanguageStatsDto, gameMode);
			if (statRow.getFastest100PercentCompletion() != null) {
				fastestCompletionView.setText(UiHelper.formatMillis(statRow.getFastest100PercentCompletion()));
			} else {
				fastestCompletionView.setText(R.string.not_applicable);
			}
			// The 100% section is hidden for a board size with no 100% games.
			percentageSection.setVisible(statRow.getHundredPercentGames() > 0);
			StatSection.setValues(percentageCells, statRow.getNumberOfGames(), statRow.getHundredPercentGames());
			StatSection.setValues(threeByThreeCells, numberOfPlayedGames, userLanguageStatsDto.numberOf3x3games);
			StatSection.setValues(fourByFourCells, numberOfPlayedGames, userLanguageStatsDto.numberOf4x4games);
			StatSection.setValues(fiveByFiveCells, numberOfPlayedGames, userLanguageStatsDto.numberOf5x5games);
			final ChartContext chartContext = viewModel.getHistory();
			final ChartDataPoint<Double> ratingGraphPoint
				= new ChartDataPoint<>(chartContext, languageDto, new RatingValue(userLanguageStatsDto.rating));
			// The rating axis spans at least 10 rating points, so small changes do not fill the chart.
			ratingChart.setRangeData(ratingGraphPoint, 0.0f, 10.0f,
				viewModel.getDetailedStats().createdAt);
			gamesChart.setData(new ChartSeries<>(chartContext, languageDto, new GameCount()),
				viewModel.getDetailedStats().createdAt);
			// The data sets are stored before updateResultChart is called, because that method
			// binds whichever one the switch selects.
			percentageDataSet = new ChartSeries<>(chartContext, languageDto, new CountByMode(gameMode));
			percentageFloatDataSet = new ChartSeries<>(chartContext, languageDto,
				new PercentageByMode(gameMode));
			resultDistributionChart.setData(new ResultDistribution(chartContext, languageDto, gameMode),
				viewModel.getDetailedStats().createdAt);
			updateResultChart();
			if (!viewModel.isRobot()) {
				favouriteLanguageView.setText(Languages.getNameResource(viewModel.getFavoriteLanguage()));
			}
		}
		// User id and registration date only need the detailed stats, so they are shown even when
		// the selected language has no stats.
		if (viewModel.hasStats()) {
			userIdView.setText(UserIdFormat.formatUserId(viewModel.getDetailedStats().user.id));
			final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
				Locale.getDefault());
			registrationDateView.setText(dateFormat.format(viewModel.getDetailedStats().createdAt));
		}
	}

	/**
	 * Picks the counts and fastest time for one board size. Any other size yields zero games and
	 * no fastest time, which bindStats shows as not applicable.
	 */
	private UserLangSizeStats buildStatsRow(UserLanguageStatsDto statsDto, int gameMode) {
		switch (gameMode) {
			case 3:
				return new UserLangSizeStats(gameMode, statsDto.numberOf3x3games, statsDto._100percent3x3games,
					statsDto.fastest100percent3x3TimeMillis);
			case 4:
				return new UserLangSizeStats(gameMode, statsDto.numberOf4x4games, statsDto._100percent4x4games,
					statsDto.fastest100percent4x4TimeMillis);
			case 5:
				return new UserLangSizeStats(gameMode, statsDto.numberOf5x5games, statsDto._100percent5x5games,
					statsDto.fastest100percent5x5TimeMillis);
			default:
				return new UserLangSizeStats(gameMode, 0, 0, null);
		}
	}

	/**
	 * Returns 5 whenever neither the 3x3 nor the 4x4 button is checked, including when no button
	 * is checked at all.
	 */
	private int selectedGameMode() {
		if (threeByThreeButton.isChecked()) {
			return 3;
		}
		if (fourByFourButton.isChecked()) {
			return 4;
		}
		return 5;
	}

	/**
	 * The signed-in user's name comes from preferences, so a name just edited shows at once.
	 * Others show the loaded name once stats exist, else the name passed to launch; null becomes
	 * an empty title.
	 */
	private void updateTitle() {
		String userName = viewModel.getUserSession().user.name;
		if (isOwnProfile()) {
			userName = Words2Application.getPreferences().getUserName();
		} else if (viewModel.hasStats()) {
			userName = viewModel.getUserName();
		}
		prominentHeader.setTitle(userName == null ? "" : userName);
	}

	/**
	 * Refreshes the menu, the title, the language selection and the displayed stats.
	 */
	private void refreshFromState() {
		// The spinner is rebuilt before showSelectedLanguage, because it sets the selectedLanguage
		// that the later steps read.
		updateFriendButton();
		updateTitle();
		populateLanguageSpinner();
		showSelectedLanguage();
	}

	/** Shows the statistics and charts of the selected language, on a board size that has games. */
	private void showSelectedLanguage() {
		final int selectedGameMode = selectedGameMode();
		final int gameMode = viewModel.findBoardSizeWithGames(selectedLanguageDto(), selectedGameMode);
		// Checking another button fires onGameModeChecked, which already calls bindStats.
		// bindStats is called directly only when the size stays the same, so one pass binds the
		// stats.
		if (gameMode != selectedGameMode) {
			selectToggle(gameMode);
		} else {
			bindStats();
		}
	}

	/**
	 * Values other than 3, 4 and 5 leave the toggle group unchanged.
	 */
	private void selectToggle(int gameMode) {
		if (gameMode == 3) {
			toggleGroup.check(threeByThreeButton.getId());
		} else if (gameMode == 4) {
			toggleGroup.check(fourByFourButton.getId());
		} else if (gameMode == 5) {
			toggleGroup.check(fiveByFiveButton.getId());
		}
	}

	/**
	 * Compares the viewed user's id with the signed-in id from preferences.
	 */
	private boolean isOwnProfile() {
		return viewModel.getUserId() == Words2Application.getPreferences().getUserId();
	}

	/**
	 * A language is enabled only if the loaded stats contain it; before any stats load, every
	 * entry is disabled. The app's current language is selected if enabled, otherwise the first
	 * enabled entry. With none enabled, the current index is kept. A new adapter is built on each
	 * call.
	 */
	private void populateLanguageSpinner() {
		List<LanguageItem> items = Languages.languageItems(this);
		List<Boolean> enabledList = new ArrayList<>();
		int selectedIndex = Languages.currentLanguageIndex();
		if (viewModel.hasLanguageStats()) {
			for (LanguageItem entry : items) {
				enabledList.add(viewModel.getLanguageStats().containsKey(entry.language));
			}
		} else {
			for (int i = 0; i < items.size(); ++i) {
				enabledList.add(false);
			}
		}
		final ArrayAdapter<LanguageItem> adapter
			= new ArrayAdapter<LanguageItem>(this, android.R.layout.simple_spinner_item, items) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				final TextView view = (TextView)super.getDropDownView(position, convertView, parent);
				// Disabled languages get the disabled text color and are disabled in the dropdown,
				// so they cannot be picked.
				view.setTextColor(getResources().getColor(isEnabled(position)
					? R.color.spinner_enabled_text_color : R.color.spinner_disabled_text_color));
				view.setEnabled(isEnabled(position));
				return view;
			}

			@Override
			public boolean isEnabled(int position) {
				return enabledList.get(position);
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (!enabledList.get(selectedIndex)) {
			for (int i = 0; i < enabledList.size(); ++i) {
				if (enabledList.get(i)) {
					selectedIndex = i;
					break;
				}
			}
		}
		this.selectedLanguage = items.get(selectedIndex).language;
		// The spinner is null until the options menu exists. Choosing a language shows its
		// statistics; the game language stays.
		if (languageSpinner != null) {
			languageSpinner.setAdapter(adapter);
			languageSpinner.setSelection(selectedIndex);
			languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Acts only when the picked language differs from the stored one. The
					// selection applied just above therefore does not trigger a second rebind.
					if (items.get(position).language != UserProfileActivity.this.selectedLanguage) {
						UserProfileActivity.this.selectedLanguage = items.get(position).language;
						showSelectedLanguage();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * Result 1006 is set before the request is sent. The friend flag and icon change only in the
	 * success callbacks.
	 */
	private void toggleFriend() {
		setResult(1006);
		if (viewModel.isFriend()) {
			Words2Application.getAsyncManager().removeFriend(Words2Application.getPreferences().getUserId(), viewModel.getUserId(),
				new ErrorHandler<Void>(this, this::onFriendRemoved));
		} else {
			Words2Application.getAsyncManager().addFriend(Words2Application.getPreferences().getUserId(), viewModel.getUserId(),
				new ErrorHandler<Void>(this, this::onFriendAdded) {
					@Override
					protected boolean handleOtherError(final ApiError err) {
						// A full friend list is answered with a snackbar; every other error type
						// goes to the base handler.
						if (err.getType() == ExceptionTypeDto.FRIEND_LIST_FULL) {
							Words2Application.getUiHelper().showSnackbarResId(
								UserProfileActivity.this.findViewById(R.id.snackbar_frame),
								R.string.userprofile_friend_list_full, Snackbar.LENGTH_SHORT);
							return true;
						}
						return super.handleOtherError(err);
					}
				});
		}
	}

	private void onFriendAdded(Void unused) {
		viewModel.setFriend(true);
		updateFriendButton();
		Words2Application.getUiHelper().showSnackbarResId(findViewById(R.id.snackbar_frame),
			R.string.userprofile_friend_added, Snackbar.LENGTH_SHORT);
	}

	/**
	 * The item stays hidden until language stats are loaded. Its icon is filled for a friend and
	 * outlined otherwise.
	 */
	private void updateFriendButton() {
		if (friendMenuItem == null) {
			return;
		}
		friendMenuItem.setVisible(viewModel.hasLanguageStats());
		friendMenuItem.setIcon(viewModel.isFriend() ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
	}

	private void onFriendRemoved(Void unused) {
		viewModel.setFriend(false);
		updateFriendButton();
		Words2Application.getUiHelper().showSnackbarResId(findViewById(R.id.snackbar_frame),
			R.string.userprofile_friend_removed, Snackbar.LENGTH_SHORT);
	}

	private void finishWithLogoutResult() {
		// Result 1002 tells the launching activity to log out; this activity only finishes.
		setResult(1002);
		finish();
	}

	/**
	 * Timer.cancel ends the timer thread, and neither the task nor the timer can be scheduled
	 * again afterwards.
	 */
	private void stopRoomPolling() {
		if (roomPollTask != null) {
			roomPollTask.cancel();
		}
		if (roomPollTimer != null) {
			roomPollTimer.cancel();
		}
	}

	private void onFeedbackSent(@SuppressWarnings("unused") Void unused) {
		Words2Application.getUiHelper().showSnackbarResId(findViewById(R.id.snackbar_frame),
			R.string.thanks_for_feedback, Snackbar.LENGTH_SHORT);
	}

	private void reportAbuse() {
		sendReport("Abuse");
	}

	/**
	 * Sends the given report label with the viewed user's id, and thanks the user in a snackbar on
	 * success.
	 */
	private void sendReport(String report) {
		Words2Application.getAsyncManager().reportUser(viewModel.getUserId(), report,
			new ErrorHandler<>(this, this::onFeedbackSent));
	}

	private void confirmLogout() {
		// Users without a stored email must confirm logging out in a dialog that cannot be
		// cancelled. All others log out at once.
		if (Words2Application.getPreferences().hasNoUserEmail()) {
			new DialogBuilder(this)
					.setTitle(R.string.guest_logout_confirmation_title)
					.setMessage(R.string.guest_logout_confirmation_message)
					.setCancelable(false)
					.setNegativeButton(R.string.no, UserProfileActivity::onLogoutCancelled)
					.setPositiveButton(R.string.yes, this::onLogoutConfirmed)
					.show();
		} else {
			finishWithLogoutResult();
		}
	}

	private static void onLogoutCancelled(DialogInterface dialog, int which) {
	}

	/**
	 * Only the Yes button leads on to deleteAccount; No closes the dialog and does nothing else.
	 */
	private void confirmDeleteAccount() {
		new DialogBuilder(this)
			.setTitle(R.string.delete_account)
			.setMessage(R.string.delete_account_confirmation)
			.setCancelable(false)
			.setNegativeButton(R.string.no, UserProfileActivity::onDeleteCancelled)
			.setPositiveButton(R.string.yes, this::onDeleteConfirmed)
			.show();
	}

	private void deleteAccount() {
		Words2Application.getAsyncManager().deleteUser(viewModel.getUserId(), new ErrorHandler<>(this, this::onAccountResult));
	}

	private static void onDeleteCancelled(DialogInterface dialog, int which) {
	}

	private void onAccountResult(Void unused) {
		// Result 1004 reports that the user's own account was deleted; 1003 reports that another
		// user's account was deleted.
		setResult(isOwnProfile() ? 1004 : 1003);
		finish();
	}

	private void editName() {
		new NameInputDialog(this, false)
			.show(this::onProfileChanged);
	}

	/**
	 * Result 1005 tells the caller that the profile changed. The title is reread from preferences.
	 */
	private void onProfileChanged() {
		setResult(1005);
		updateTitle();
	}

	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		deleteAccount();
	}

	private void onLogoutConfirmed(DialogInterface dialog, int which) {
		finishWithLogoutResult();
	}

	/**
	 * The signed-in user's own profile is never polled. A fresh task and timer are created each
	 * round, because cancelled ones cannot be reused.
	 */
	private void startRoomPolling() {
		if (isOwnProfile()) {
			return;
		}
		roomPollAttempts = 0;
		roomPollTask = new TimerTask() {
			@Override
			public void run() {
				pollRoom();
			}
		};
		roomPollTimer = new Timer();
		// A zero delay makes the first poll immediate. Fixed-rate scheduling then repeats it every
		// ROOM_POLL_PERIOD_MILLIS.
		roomPollTimer.scheduleAtFixedRate(roomPollTask, 0L, ROOM_POLL_PERIOD_MILLIS);
	}

	private void pollRoom() {
		// Runs on the Timer's background thread. The tenth call cancels polling without making a
		// request, so each polling round sends at most ROOM_POLL_RETRIES - 1 requests.
		if (++roomPollAttempts == ROOM_POLL_RETRIES) {
			stopRoomPolling();
			return;
		}
		// If the server finds no room, the room id is cleared. updateRoomFab is then posted to the
		// UI thread, since this callback runs off it.
		Words2Application.getAsyncManager().getUserRoom(viewModel.getUserId(), new ErrorHandler<Long>(
			this, true, this::onRoomIdReceived) {
			@Override
			protected void onNotFound(ApiError e) {
				UserProfileActivity.this.roomId = null;
				UserProfileActivity.this.runOnUiThread(UserProfileActivity.this::updateRoomFab);
			}
		});
	}

	/**
	 * Acts only for sessions flagged as friend. With no room, both the button and the menu item
	 * are hidden. Otherwise the header percentage chooses between them: 0.10 shows the floating
	 * button, 0.50 shows the menu item. The visibility checks make the swap happen only when the
	 * state changes.
	 */
	private void updateRoomFab() {
		if (!viewModel.getUserSession().friend) {
			return;
		}
		if (roomId == null) {
			roomFab.hide();
			setJoinRoomVisible(false);
		} else if (prominentHeader.getPercentage() < ROOM_FAB_HIDE_PERCENTAGE) {
			if (roomFab.getVisibility() != View.VISIBLE) {
				roomFab.show();
				setJoinRoomVisible(false);
			}
		} else {
			if (roomFab.getVisibility() == View.VISIBLE) {
				roomFab.hide();
				setJoinRoomVisible(true);
			}
		}
	}

	private void refreshAll() {
		// startRoomPolling overwrites roomPollTask and roomPollTimer. Stopping first keeps the old
		// timer from running on with nothing left to cancel it.
		stopRoomPolling();
		startRoomPolling();
		// The stats are loaded again and, on delivery, rebound through onStatsLoaded.
		observeStats();
	}

	private void observeStats() {
		final LiveData<UserDetailedStatsDto> liveData = viewModel.loadStats(this);
		// Removing this activity's earlier observers first stops a repeated call on the same
		// LiveData from delivering each update twice.
		liveData.removeObservers(this);
		liveData.observe(this, this::onStatsLoaded);
	}

	private void onStatsLoaded(UserDetailedStatsDto userDetailedStatsDto) {
		// The delivered value is ignored; refreshFromState reads everything from the view model.
		refreshFromState();
	}

	private void onRoomIdReceived(Long roomId) {
		this.roomId = roomId;
		updateRoomFab();
	}

	private void updateResultChart() {
		// The title follows the switch: a rate of 100% games when checked, a count when unchecked.
		percentageChart.setTitle(percentageSwitch.isChecked() ? R.string.rateOf100PercentGames
			: R.string.numberOf100PercentGames);
		// The title follows the switch even before stats exist. The data is bound only once
		// bindStats has built the data sets, which a language without stats never gets.
		if (percentageDataSet == null) {
			return;
		}
		if (percentageSwitch.isChecked()) {
			// Checked shows the percentage series with a "%" unit; unchecked shows the count
			// series.
			percentageChart.setUnitData(percentageFloatDataSet, 0.0f, 0.0f,
				"%", viewModel.getDetailedStats().createdAt);
		} else {
			percentageChart.setRangeData(percentageDataSet, 0.0f, 0.0f, viewModel.getDetailedStats().createdAt);
		}
		// The chart is hidden when the count series for this language and size has no data,
		// whichever series is displayed.
		percentageChart.setChartVisible(percentageDataSet.hasData());
	}

	private void shareProfile() {
		// Opens the system chooser for the share intent, with no chooser title.
		startActivity(Intent.createChooser(
			ShareIntentFactory.create(viewModel.getUserId(), this), null));
	}

	/**
	 * Starts from the background color's HSV hue and adds a Gaussian sample times 15, clamped to
	 * ±15. A sample of 0.4 adds 6 degrees; a sample of 2.0 would add 30 and is cut to 15. Each
	 * call draws a new sample, so neighbouring tiles differ.
	 */
	protected float jitterHue(float angle, float distance) {
		final float[] hsv = new float[3];
		Color.colorToHSV(backgroundColor, hsv);
		return hsv[0] + MathUtils.clamp((float)RandomSource.get().nextGaussian() * COLOR_SCATTER,
			-COLOR_SCATTER, COLOR_SCATTER);
	}

	/**
	 * Robot profiles pass every header color through ColorMath.adjust; other profiles keep the
	 * color unchanged.
	 */
	protected int tintForTheme(final int color) {
		return viewModel.isRobot() ? ColorMath.adjust(color, -1.0f, -0.2f) : color;
	}

	/**
	 * Colors the tiles of the generated header background, using the same hue and tint rules as
	 * the collapsing header gradient.
	 */
	private class GeneratedHeaderColorizer extends TileBackgroundDrawable {

		@Override
		protected float hue(TileBackgroundDrawable.Tile tile) {
			return jitterHue(tile.angle, tile.distance);
		}

		@Override
		protected int adjustColor(float distance, int combinedColor) {
			return tintForTheme(combinedColor);
		}
	}

	/**
	 * Colors the collapsing header's animated gradient with the same hue and tint rules as the
	 * tiles, so both share one palette.
	 */
	private class ProminentHeaderColorizer extends GradientAnimatedBackground {

		@Override
		protected float hue(TileBackgroundDrawable.Tile tile) {
			return jitterHue(tile.angle, tile.distance);
		}

		@Override
		protected int adjustColor(float distance, int combinedColor) {
			return tintForTheme(combinedColor);
		}
	}
}
