package words2.gui.android.activity.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.core.IntentKeys;
import app.game.ScoreCalculator;
import server.GameServer;
import server.TestSession;
import words2.common.dto.GameDto;
import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto.GamePlayMoveDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.UserStatsDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.gameover.GameOverActivity;
import words2.gui.android.activity.gameover.GameOverState;
import words2.gui.android.view.ColorPalette;
import words2.gui.android.view.MaterialFieldView;

/** The instant game against the stand-in server's games, played by touches on the board. */
@RunWith(RobolectricTestRunner.class)
public class InstantGameActivityTest {
    /**
     * One server per test class, shared by its tests through TestSession.server.
     */
    private GameServer server;
    private GameDto game;
    /** The grid's words and their paths (column,row digit pairs), as the stand-in knows them. */
    private Map<String, String> words;
    /**
     * The controller is kept so that a test can pause, stop and destroy the screen and then open a
     * fresh one.
     */
    private ActivityController<InstantGameActivity> controller;
    private InstantGameActivity activity;

    /**
     * A throwaway host activity makes the API calls: it signs in a new guest, and createGame
     * returns the game whose grid id locates the words on the server.
     */
    private InstantGameActivity start(boolean withStats) throws Exception {
        server = TestSession.server(getClass());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSession.signInGuest(host);
        game = TestSession.call(host, h -> Words2Application.getAsyncManager().createGame(LanguageDto.en1, 90, 4, withStats, h));
        words = server.games.grids.get(game.letterGrid.id).words;
        return open();
    }

    private InstantGameActivity open() {
        // The game travels as an intent extra under the key that IntentKeys.of derives from the
        // activity class, so a reopened screen gets the same game.
        Intent intent = new Intent().putExtra(IntentKeys.of(InstantGameActivity.class), game);
        controller = Robolectric.buildActivity(InstantGameActivity.class, intent).setup();
        activity = controller.get();
        // Idling runs the work that the activity posted while starting, before the test looks at
        // its views.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private void advance(long millis) {
        // Moves the looper's fake clock forward and runs each task that comes due, such as the
        // game's timer ticks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, int col, int row) {
        MaterialFieldView field = activity.fieldView;
        // The cell side is the content width divided by the grid size, in integer pixels; with a
        // width of 400, padding of 20 on each side and size 4, the cell is 90 and column 1's
        // centre x is 20 + 1.5 * 90 = 155.
        int cell = (field.getWidth() - field.getPaddingLeft() - field.getPaddingRight()) / game.letterGrid.size;
        // y uses the same cell side as x, so the cells are taken to be square.
        float x = field.getPaddingLeft() + (col + 0.5f) * cell, y = field.getPaddingTop() + (row + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Swipes through the cells of a path of column,row digit pairs. */
    private void swipe(String path) {
        // The path must have an even length; "00" sends only DOWN and UP on one cell, because the
        // MOVE loop starts at index 2.
        int n = path.length();
        touch(MotionEvent.ACTION_DOWN, path.charAt(0) - '0', path.charAt(1) - '0');
        for (int i = 2; i < n; i += 2) touch(MotionEvent.ACTION_MOVE, path.charAt(i) - '0', path.charAt(i + 1) - '0');
        // UP repeats the last cell so that the release happens where the last move ended.
        touch(MotionEvent.ACTION_UP, path.charAt(n - 2) - '0', path.charAt(n - 1) - '0');
    }

    /** Whether a cell, drawn now, shows the long shadow that a selected letter casts in the board color. */
    private boolean showsSelectedLetter(int col, int row) {
        MaterialFieldView field = activity.fieldView;
        // Drawing the whole view and scanning one cell's square for any pixel exactly equal to the
        // board colour detects the shadow; a cell that is only partly painted still counts.
        Bitmap bitmap = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(bitmap));
        int cell = (field.getWidth() - field.getPaddingLeft() - field.getPaddingRight()) / game.letterGrid.size;
        int left = field.getPaddingLeft() + col * cell, top = field.getPaddingTop() + row * cell;
        for (int x = left; x < left + cell; x++) {
            for (int y = top; y < top + cell; y++) {
                if (bitmap.getPixel(x, y) == new ColorPalette().getBoardColor()) return true;
            }
        }
        return false;
    }

    private String letters(String path) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < path.length(); i += 2) {
            // A path pair is column then row, so the index is row * size + column; on a 4-wide
            // grid, the pair "21" reads index 1 * 4 + 2 = 6.
            s.append(game.letterGrid.letters.charAt((path.charAt(i + 1) - '0') * game.letterGrid.size + path.charAt(i) - '0'));
        }
        return s.toString();
    }

    /** A path of three neighbouring cells in the top rows that spells no word. */
    private String noWordPath() {
        // Each candidate is three neighbouring cells in rows 0 to 2, e.g. "001011" is (0,0),
        // (1,0), (1,1); the first one whose letters are not a grid word is used.
        for (String path : Arrays.asList("001011", "000110", "102011", "112102", "203031", "213122")) {
            if (!words.containsKey(letters(path))) return path;
        }
        throw new AssertionError("every candidate is a word");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String myPoints() {
        return text(activity.player1Info, R.id.player_points);
    }

    private static int score(String word) {
        return ScoreCalculator.getInstance().score(word);
    }

    private GameOverState gameOver() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), next.getComponent().getClassName());
        // getNextStartedActivity consumes the intent it returns, so a second non-null intent would
        // mean the game over screen was started twice.
        assertNull("game over is started once", shadowOf(activity).getNextStartedActivity());
        return (GameOverState) next.getSerializableExtra(IntentKeys.of(GameOverActivity.class));
    }

    @Test
    public void introShowsEveryPlayersStatsAndCountsDownUntilTheFabSkipsIt() throws Exception {
        start(true);
        assertEquals(View.VISIBLE, activity.introContainer.getVisibility());
        assertEquals(View.INVISIBLE, activity.fieldView.getVisibility());
        assertEquals("10", activity.countdownText.getText().toString());
        List<GamePlayDto> robots = game.opponentGamePlays;
        // Slot 0 is the signed-in player and slots 1 to the robot count are the opponents, which
        // is why the loop runs up to and including the size and names are checked only from slot
        // 1.
        for (int slot = 0; slot <= robots.size(); slot++) {
            UserStatsDto stats = game.userStats.get(slot);
            View view = activity.playerStats.get(slot);
            // "%.0f" rounds the rating to a whole number, e.g. 1234.6 shows as 1235.
            assertEquals(String.format("%.0f", stats.rating), text(view, R.id.player_rating_text_view));
            assertEquals(String.valueOf(stats.numberOfGames), text(view, R.id.player_numberofgames_text_view));
            assertEquals(stats.rank == -1 ? activity.getString(R.string.not_applicable) : "#" + stats.rank,
                    text(view, R.id.player_rank_text_view));
            if (slot > 0) assertEquals(robots.get(slot - 1).user.name, text(view, R.id.player_name_text_view));
        }
        // Slots beyond the players, up to four, must be hidden.
        for (int slot = robots.size() + 1; slot < 4; slot++) {
            assertEquals(View.GONE, activity.playerStats.get(slot).getVisibility());
        }

        activity.findViewById(R.id.fab).performClick();
        // The switch from the intro to the board is posted, so the clock has to move before the
        // board is visible.
        advance(100);
        assertEquals(View.VISIBLE, activity.fieldView.getVisibility());
        assertEquals(View.GONE, activity.introContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.hintContainer.getVisibility());

        // without stats there is no intro: play starts at once
        controller.pause().stop().destroy();
        // The same class reuses the same server, and a new guest creates the second game.
        start(false);
        assertEquals(View.GONE, activity.introContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.fieldView.getVisibility());
    }

    @Test
    public void swipesAreAcceptedRejectedOrIgnored() throws Exception {
        start(false);
        // Any grid word will do; its path comes from the server's map.
        String word = words.keySet().iterator().next(), path = words.get(word);
        swipe(path);
        assertEquals(String.valueOf(score(word)), myPoints());
        assertEquals(word, activity.gamePlay.moves.items.get(0).word);
        assertEquals(View.GONE, activity.hintContainer.getVisibility());
        swipe(path); // already found: no change
        swipe("00"); // one letter does nothing
        // 21 is two columns away from 00, so the move is dropped and only one letter remains,
        // which the game ignores.
        swipe("0021"); // a cell that is no neighbour is not taken: one letter again
        String noWord = noWordPath();
        // A path of real neighbours that spells no word adds no move and no points but is kept for
        // the game over screen.
        swipe(noWord); // kept as unaccepted
        assertEquals(1, activity.gamePlay.moves.items.size());
        assertEquals(String.valueOf(score(word)), myPoints());

        activity.finishGame();
        GameOverState state = gameOver();
        assertEquals(Arrays.asList(letters(noWord)), new ArrayList<>(state.getUnacceptedWords()));
        assertEquals(score(word), state.getGamePlay().score);
        // In an item laid out like GridRulesTest's item(), "NN:F:hash", index 3 is the flag digit
        // F, and '1' marks a word found by this player only.
        long foundByMe = state.getLetterGrid().retrieveHashes().stream().filter(h -> h.charAt(3) == '1').count();
        assertEquals(1, foundByMe);
    }

    @Test
    public void steppingBackRemovesTheLastLetter() throws Exception {
        start(false);
        for (Map.Entry<String, String> e : words.entrySet()) {
            // The swipe goes out to a free neighbour of the last cell and back onto that cell, and
            // stepping back must drop the extra letter so that the word is still accepted.
            String path = e.getValue(), end = path.substring(path.length() - 2);
            // The candidate cells cover a 4 by 4 grid.
            for (String next : Arrays.asList("00", "10", "20", "30", "01", "11", "21", "31", "02", "12", "22", "32", "03", "13", "23", "33")) {
                // The digits are compared as chars, so a difference of at most 1 in both column
                // and row means an adjacent cell; the last cell itself also passes here but is
                // ruled out as not free.
                boolean neighbour = Math.abs(next.charAt(0) - end.charAt(0)) <= 1 && Math.abs(next.charAt(1) - end.charAt(1)) <= 1;
                boolean free = true;
                // Only even offsets are tested, so a match can only be a whole cell pair of the
                // path.
                for (int i = 0; i < path.length(); i += 2) free &= !path.startsWith(next, i);
                if (neighbour && free) {
                    swipe(path + next + end);
                    assertEquals(e.getKey(), activity.gamePlay.moves.items.get(0).word);
                    return;
                }
            }
        }
        throw new AssertionError("no word with a free neighbour");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aResizedBoardDrawsTheSelectionAtItsNewSize() throws Exception {
        start(false);
        // DOWN on (1,1) followed by a move to (2,1) leaves a selection open, so both letters are
        // drawn as selected.
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        touch(MotionEvent.ACTION_MOVE, 2, 1);
        assertTrue(showsSelectedLetter(1, 1));
        MaterialFieldView field = activity.fieldView;
        // Measuring at twice the width with EXACTLY and laying out again changes the cell side,
        // which showsSelectedLetter recomputes from the new width.
        int size = View.MeasureSpec.makeMeasureSpec(field.getWidth() * 2, View.MeasureSpec.EXACTLY);
        field.measure(size, size);
        field.layout(0, 0, field.getMeasuredWidth(), field.getMeasuredHeight());
        assertTrue(showsSelectedLetter(1, 1));
    }

    @Test
    public void opponentsBarsRiseAsTheirMovesComeDue() throws Exception {
        start(false);
        assertEquals(game.opponentGamePlays.size(), activity.opponentInfos.size());
        for (long seconds : new long[]{0, 45, 95}) {
            // Shifting startTime back fakes the elapsed game time, and the 100 ms advance lets the
            // timer tick and refresh the opponents' points.
            activity.startTime = System.currentTimeMillis() - seconds * 1000;
            advance(100);
            for (int i = 0; i < game.opponentGamePlays.size(); i++) {
                int due = 0;
                for (GamePlayMoveDto m : game.opponentGamePlays.get(i).moves.items) {
                    // The elapsed time is capped at 90 s, the game length passed to createGame, so
                    // at 95 s every move up to 900 tenths counts, and at 45 s those up to 450.
                    if (m.tenthSeconds <= Math.min(seconds, 90) * 10) due += m.score;
                }
                assertEquals(String.valueOf(due), text(activity.opponentInfos.get(i), R.id.player_points));
            }
        }
    }

    @Test
    public void timeRunningOutEndsTheGame() throws Exception {
        start(false);
        // 88.3 s elapsed leaves 1.7 s of the 90-second game, which the toolbar title must show
        // starting with "1.".
        activity.startTime = System.currentTimeMillis() - 88_300;
        advance(100);
        String left = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
        assertTrue(left, left.startsWith("1."));
        // Another 1.7 s reaches 90 s exactly, which must end the board.
        activity.startTime -= 1_700;
        advance(100);
        assertTrue(activity.fieldView.isEnded());
        swipe(words.values().iterator().next()); // the board no longer takes swipes
        assertEquals("0", myPoints());
        // Game over starts only after the ending animation; the extra second covers the tick that
        // notices it.
        advance(activity.fieldView.getEndingDuration() + 1000);
        assertEquals(game.id, gameOver().getGameId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findingEveryWordEndsTheGameAfterItsAnimation() throws Exception {
        start(false);
        int total = 0;
        for (Map.Entry<String, String> e : words.entrySet()) {

            // The board must not end before the last word, only after it.
            assertFalse(activity.fieldView.isEnded());
            swipe(e.getValue());
            total += score(e.getKey());
        }
        assertTrue(activity.fieldView.isEnded());
        assertTrue(activity.isTurnOver());
        // Finding every word ends the turn, but the screen waits for the animation before leaving.
        assertFalse(activity.isFinishing());
        // The wait is the ending animation plus three seconds of fake time, after which game over
        // must have started once with the sum of all word scores.
        advance(activity.fieldView.getEndingDuration() + 3000);
        assertEquals(total, gameOver().getGamePlay().score);
        // gameOver() has already consumed the one start, so any further start would show up as a
        // non-null intent below.
        activity.exitGame(); // Back during the wait must not finish twice
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void givingUpAsksFirst() throws Exception {
        start(false);
        shadowOf(activity).clickMenuItem(R.id.give_up);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // Back asks the same question as the menu item, and the positive answer finishes the
        // screen and starts game over.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(game.id, gameOver().getGameId());
    }

    @Test
    public void drawerListsTheFoundWordsByLength() throws Exception {
        start(false);
        List<String> found = new ArrayList<>(words.keySet()).subList(0, 3);
        for (String w : found) swipe(words.get(w));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Each ImageButton in the toolbar is clicked, which includes the navigation button
            // that opens the drawer.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // the drawer slides in as frames are drawn
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twelve frames, 50 ms apart, give the slide 600 ms of fake time, and drawing each frame
        // moves it on.
        for (int frame = 0; frame < 12; frame++) {
            advance(50);
            decor.draw(canvas);
        }
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        String shown = text(activity.getWindow().getDecorView(), R.id.found_words_text);
        // The expected text sorts by length and then alphabetically, e.g. cats, dog, cat becomes
        // "3 CAT DOG 4 CATS", with each length number followed by a no-break space.
        found.sort((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < found.size(); i++) {
            String w = found.get(i);
            boolean label = i == 0 || found.get(i - 1).length() != w.length();
            expected.append(i == 0 ? "" : " ").append(label ? w.length() + "\u00a0" : "").append(w.toUpperCase());
        }
        assertEquals(expected.toString(), shown);
    }

    @Test
    public void pausingSavesTheGameAndANewScreenRestoresIt() throws Exception {
        start(false);
        String word = words.keySet().iterator().next();
        swipe(words.get(word));
        // Moving startTime back 20 s before pausing lets the restored screen prove that it kept
        // the elapsed time.
        activity.startTime -= 20_000;
        controller.pause();
        assertEquals(game.id, Words2Application.getPreferences().loadSavedGameOrNull().getGame().id);
        controller.stop().destroy();

        // The new screen reads the saved game and not the intent's fresh copy, so the points and
        // the found word come back.
        open();
        assertEquals(String.valueOf(score(word)), myPoints());
        assertTrue(System.currentTimeMillis() - activity.startTime >= 20_000);
        swipe(words.get(word)); // still known as found
        assertEquals(1, activity.gamePlay.moves.items.size());
        activity.finishGame();
        // Finishing the game removes the saved copy, so the next screen starts clean.
        assertNull(Words2Application.getPreferences().loadSavedGameOrNull());
    }
}
