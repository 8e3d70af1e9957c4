/*
 * Runs one timed game on a letter grid. onCreate takes the game from the subclass, restores a
 * saved snapshot only if it has the same game id, binds the board and player bars, and starts the
 * clock. A main-thread ticker runs every 100 ms: it moves the opponents' scores to the elapsed
 * time and ends play once the time limit passes. GameInputController checks each swiped word
 * against the grid's word hashes and records it in foundWords, unacceptedWords and gamePlay.
 * onPause saves that shared state, and finishGame hands it to the game-over screen exactly once.
 */
package words2.gui.android.activity.game;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.activity.BaseActivity;
import app.game.ScoreCalculator;
import app.game.WordListFormatter;
import app.grid.GridConfig;
import app.grid.LetterGrid;
import app.grid.WordHashes;
import app.util.TypefaceProvider;
import app.util.UiHelper;
import words2.common.dto.GameDto;
import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.LetterGridDto;
import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.gameover.GameOverActivity;
import words2.gui.android.activity.gameover.GameOverState;
import words2.gui.android.util.Preferences;
import words2.gui.android.view.BaseTouchHandler;
import words2.gui.android.view.ColorPalette;
import words2.gui.android.view.MaterialFieldView;
import words2.gui.android.view.TouchHandler;

/**
 * One game on the letter grid: the board, the players' bars, the clock, saving on pause and the
 * hand-over to the game-over screen. Subclasses say where the game comes from and when it starts.
 */
public abstract class BaseGameActivity extends BaseActivity {

    /**
     * Tick interval; the opponents' bars and the clock title refresh this often.
     */
    private static final long TICK_MILLIS = 100;
    /**
     * Swipes shorter than this are cleared without counting as a swipe or a word.
     */
    private static final int MIN_WORD_LENGTH = 3;

    protected MaterialFieldView fieldView;
    protected TouchHandler inputMode;
    protected LetterGridDto gameBoard;
    protected GamePlayDto gamePlay;
    protected boolean saveOnPause = true;
    /** Epoch millis at which play starts. */
    protected long startTime;
    /** Stays null until the game is ending; the tick loop has its own. */
    protected Handler handler;
    protected List<PlayerStatsInfoView> playerStats;
    protected View introContainer;
    protected TextView countdownText;
    protected View hintContainer;
    protected PlayerGameInfoView player1Info;
    protected List<PlayerGameInfoView> opponentInfos;

    /**
     * Main-thread handler for the tick loop; tickLoop reposts itself through scheduleTick until
     * finished is set.
     */
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private final Runnable tickLoop = () -> {
        tick(true);
        scheduleTick();
    };
    private Set<String> foundWords = new LinkedHashSet<>();
    private Set<String> unacceptedWords = new LinkedHashSet<>();
    private int swipeCount;
    /**
     * Size of foundWords when the drawer list was last built. The starting -1 forces the first
     * build, even with zero words.
     */
    private int foundWordsShown = -1;
    /**
     * Long.MIN_VALUE means no pending elapsed time; any other value is the elapsed millis that
     * resumeClock applies once.
     */
    private long pausedElapsed = Long.MIN_VALUE;
    private boolean timeUp;
    /**
     * Set once by finishGame; it stops the tick loop, saving on pause, clock restarts and a second
     * hand-over.
     */
    private boolean finished;
    private WordHashes words;
    private Toolbar toolbar;
    private TextView wordText;
    private TextView foundWordsText;
    private GameDrawerLayout drawer;

    protected abstract GameDto getGame();

    protected abstract long getStartTime();

    protected abstract LanguageDto getLanguage();

    /** The room id of a live game, null for an instant game. */
    protected abstract Long getGameSeed();

    protected abstract void initBoard();

    protected abstract boolean isTurnOver();

    protected abstract void exitGame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
        drawer = findViewById(R.id.drawer_layout);
        foundWordsText = findViewById(R.id.found_words_text);
        wordText = findViewById(R.id.word_text);
        fieldView = findViewById(R.id.fieldView);
        fieldView.setTheme(new ColorPalette());
        fieldView.setTypeface(TypefaceProvider.createMonoBold(this));

        gameBoard = getGame().letterGrid;
        words = new WordHashes(gameBoard);
        Preferences preferences = Words2Application.getPreferences();
        gamePlay = new GamePlayDto(new UserDto(preferences.getUserId(), preferences.getUserName(), null), 0,
                new GamePlayMovesDto());
        GameSnapshot snapshot = preferences.loadSavedGameOrNull();
        // A snapshot is reused only for the same game id; otherwise play starts from an empty
        // gamePlay with score 0.
        if (snapshot != null && snapshot.getGame().id == getGame().id) {
            gamePlay = snapshot.getGamePlay();
            unacceptedWords = new LinkedHashSet<>(snapshot.getUnacceptedWords());
            foundWords = new LinkedHashSet<>(snapshot.getFoundWords());
            swipeCount = snapshot.getCount();
            pausedElapsed = snapshot.getElapsed();
        }

        // The order matters: bindPlayers needs the views from findStatsViews, and resumeClock
        // needs startTime already set.
        initBoard();
        findStatsViews();
        startTime = getStartTime();
        // resumeClock only moves startTime earlier. For example, at now 100000 with a restored
        // 30000 elapsed, a start of 90000 becomes 70000, while a start of 60000 stays.
        resumeClock();
        bindPlayers();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // This runs on every slide step; showFoundWords returns at once unless the word
                // count changed.
                showFoundWords();
            }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back closes an open drawer first and leaves the game only when the drawer is
                // closed.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    exitGame();
                }
            }
        });
    }

    protected void findStatsViews() {
        playerStats = new ArrayList<>();
        int[] statsIds = {R.id.player_stats1, R.id.player_stats2, R.id.player_stats3, R.id.player_stats4};
        int[] opponentIds = {R.id.opponent1_info, R.id.opponent2_info, R.id.opponent3_info};
        // At most three opponent bars exist, so five opponents still show only three.
        int opponents = Math.min(opponentIds.length, getGame().opponentGamePlays.size());
        for (int i = 0; i < statsIds.length; i++) {
            PlayerStatsInfoView v = findViewById(statsIds[i]);
            // Stats view i shows while i is at most the opponent count. With two opponents, views
            // 0 to 2 show (local player plus two) and view 3 is gone.
            v.setVisibility(i <= opponents ? View.VISIBLE : View.GONE);
            playerStats.add(v);
        }
        introContainer = findViewById(R.id.intro_container);
        countdownText = findViewById(R.id.countdown_text);
        hintContainer = findViewById(R.id.hint_container);
        player1Info = findViewById(R.id.player1_info);
        // only the bars in use: unused ones would show the local player's name
        opponentInfos = new ArrayList<>();
        for (int i = 0; i < opponentIds.length; i++) {
            PlayerGameInfoView v = findViewById(opponentIds[i]);
            if (i < opponents) {
                opponentInfos.add(v);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void bindPlayers() {
        int total = gameBoard.totalScore;
        // Every bar measures against the grid's total score. Index and colour shade 0 belong to
        // the local player, and opponent i takes i + 1.
        player1Info.bind(0, gamePlay, total, Color.BLACK, UiHelper.shade700(0), true);
        for (int i = 0; i < opponentInfos.size(); i++) {
            opponentInfos.get(i).bind(i + 1, getGame().opponentGamePlays.get(i), total, Color.BLACK,
                    UiHelper.shade700(i + 1), false);
        }
    }

    /** Installs the touch handler that plays the game. */
    protected void setupInput() {
        GameInputController controller = new GameInputController(
                new LetterGrid(gameBoard.size, gameBoard.letters), fieldView);
        // The controller is both the field's touch target and inputMode, which endPlay resets.
        inputMode = controller;
        fieldView.setController(controller);
    }

    protected boolean hasStarted() {
        return System.currentTimeMillis() >= startTime;
    }

    /** Whole seconds left until play starts, rounded up. */
    protected long remainingSeconds() {
        // Adding 999 before dividing rounds up: 1500 ms left gives 2, and 1000 ms gives 1. Once
        // the start has passed, the max holds the result at 0.
        return Math.max(0, (startTime - System.currentTimeMillis() + 999) / 1000);
    }

    private long elapsed() {
        return System.currentTimeMillis() - startTime;
    }

    private long timeLimitMillis() {
        // Multiplying by 1000L does the product in long arithmetic.
        return getGame().timeLimit * 1000L;
    }

    protected void tick(boolean submitChanges) {
        if (hasStarted()) {
            // Capping at the limit freezes the opponents' bars at their final scores once time is
            // up, while ticks go on.
            long elapsed = Math.min(elapsed(), timeLimitMillis());
            for (PlayerGameInfoView v : opponentInfos) {
                v.updateScoreForTime(elapsed, submitChanges);
            }
            // timeUp lets onTimeUp run only once, though ticks continue until finishGame.
            if (!timeUp && elapsed >= timeLimitMillis()) {
                timeUp = true;
                onTimeUp();
            }
        }
        updateViews();
    }

    private void onTimeUp() {
        endPlay();
        // The field may already be ending, as after all words are found; then the timeout ending
        // is not started over.
        if (!fieldView.isEnded()) {
            fieldView.startEnding(MaterialFieldView.EndingState.TIMEOUT);
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // finishGame runs one second after the ending animation; if finishGame runs earlier, it
        // clears this pending call.
        handler.postDelayed(this::finishGame, fieldView.getEndingDuration() + 1000L);
    }

    private void endPlay() {
        // Touch is disabled and any swipe in progress is dropped, so no word can be committed
        // after play ends.
        fieldView.disableTouch();
        inputMode.reset();
    }

    protected void onAllWordsFound() {
        // Only input and the animation end here. In this class the hand-over still waits for the
        // time limit, when onTimeUp schedules finishGame.
        endPlay();
        fieldView.startEnding(MaterialFieldView.EndingState.ALL_WORDS_FOUND);
    }

    protected void updateViews() {
        // Before the start, elapsed is negative; the max keeps the title at the full limit until
        // play begins.
        toolbar.setTitle(UiHelper.formatSecondsShort(timeLimitMillis() - Math.max(0, elapsed())));
        hintContainer.setVisibility(hasStarted() && shouldShowHint() ? View.VISIBLE : View.GONE);
    }

    /** The hint stays until the first word is swiped. */
    protected boolean shouldShowHint() {
        return swipeCount == 0 && !timeUp;
    }

    protected void showHint() {
        hintContainer.setVisibility(View.VISIBLE);
    }

    /** Fills the drawer's word list when it opens, if words were found since. */
    private void showFoundWords() {
        if (foundWordsShown == foundWords.size()) return;
        foundWordsShown = foundWords.size();
        // Sorted by length, then alphabetically within one length: cat, bird and dog list as cat,
        // dog, bird.
        Set<String> byLength = new TreeSet<>((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
        byLength.addAll(foundWords);
        foundWordsText.setText(HtmlCompat.fromHtml(
                WordListFormatter.INSTANCE.formatFoundWords(byLength, getLanguage()), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game, menu);
        addMenuItems(menu);
        return true;
    }

    protected void addMenuItems(Menu menu) {
    }

    private void scheduleTick() {
        // Removing first keeps at most one pending tick, however often this is called.
        ticker.removeCallbacks(tickLoop);
        if (!finished) ticker.postDelayed(tickLoop, TICK_MILLIS);
    }

    /** Puts the clock where it was when the game was paused or saved; a live game keeps its own start. */
    private void resumeClock() {
        if (pausedElapsed != Long.MIN_VALUE) {
            startTime = Math.min(startTime, System.currentTimeMillis() - pausedElapsed);
            // The reset stops the onResume that follows onCreate from applying the restored time a
            // second time.
            pausedElapsed = Long.MIN_VALUE;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A finished game has already gone to the game-over screen, so the clock does not restart.
        if (finished) return;
        resumeClock();
        tick(false);
        scheduleTick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ticker.removeCallbacks(tickLoop);
        // resumeClock reads this value. Within one activity, now minus this value is never before
        // startTime, so startTime stays put and the paused time still counts.
        pausedElapsed = elapsed();
        if (saveOnPause && !finished) {
            // The snapshot holds the play, the words, the elapsed time and the swipe count, so
            // onCreate can restore the same game id.
            Words2Application.getPreferences().saveGame(new GameSnapshot(getGame(), gamePlay,
                    unacceptedWords, foundWords, pausedElapsed, swipeCount));
        }
    }

    /** Hands the result to the game-over screen, once. */
    protected void finishGame() {
        if (finished) return;
        finished = true;
        ticker.removeCallbacks(tickLoop);
        if (handler != null) handler.removeCallbacksAndMessages(null);
        saveOnPause = false;
        // The stored snapshot is cleared so that a new game screen does not resume a game that is
        // over.
        Words2Application.getPreferences().clearSavedGame();

        // Rank counts opponents with strictly higher scores, so ties share the better place. With
        // opponents at 50, 50 and 30, a local 40 ranks 3 and a local 50 ranks 1.
        int rank = 1;
        for (GamePlayDto opponent : getGame().opponentGamePlays) {
            if (opponent.score > gamePlay.score) rank++;
        }
        List<GamePlayMovesDto.GamePlayMoveDto> moves = gamePlay.moves.items;
        // Converts the last move's tenths of a second to millis: 1234 tenths gives 123400, and no
        // words gives null.
        Long bestTime = moves.isEmpty() ? null : moves.get(moves.size() - 1).tenthSeconds * 100L;
        GameOverActivity.start(this, new GameOverState(getGame().id, rank, bestTime, getLanguage(),
                words.markFound(gameBoard, foundWords, 0), getGameSeed(), gamePlay, unacceptedWords,
                1 + getGame().opponentGamePlays.size(), getGame().timeLimit));
        finish();
    }

    /** Turns swipes into words: each lifted swipe is checked against the grid's word list. */
    public class GameInputController extends BaseTouchHandler {

        public GameInputController(LetterGrid letters, MaterialFieldView view) {
            super(letters, view);
        }

        @Override
        public GridConfig getPath() {
            return selection;
        }

        @Override
        protected void setText(String s) {
            text = s;
            wordText.setTextColor(Color.DKGRAY);
            wordText.setText(s);
        }

        @Override
        protected void commitText(String word) {
            if (word.length() < MIN_WORD_LENGTH) {
                wordText.setText("");
                return;
            }
            swipeCount++;
            updateViews();
            // A repeated word scores nothing and shows in orange; checking it first keeps repeats
            // out of unacceptedWords.
            if (foundWords.contains(word)) {
                wordText.setTextColor(0xffef6c00);
            } else if (words.contains(word)) {
                int score = ScoreCalculator.getInstance().score(word);
                foundWords.add(word);
                // Move time is stored in tenths of a second, so 12345 ms elapsed becomes 123.
                gamePlay.moves.items.add(new GamePlayMovesDto.GamePlayMoveDto(word, (int) (elapsed() / 100), score));
                gamePlay.score += score;
                player1Info.setScore(gamePlay.score, true);
                wordText.setTextColor(0xff43a047);
                wordText.setText(word + " +" + score);
                Words2Application.getUiHelper().vibrateIfEnabled();
                // Equal sizes mean every word of the grid is found, since foundWords only takes
                // words that the grid's list contains.
                if (foundWords.size() == words.size()) {
                    onAllWordsFound();
                }
            } else {
                unacceptedWords.add(word);
                wordText.setTextColor(0xffbdbdbd);
            }
        }
    }
}
