/*
 * Tests GameOverActivity against the GameServer from TestSession. setUp signs in a guest and
 * creates an instant game. finish builds a GameOverState with two of the grid's words found and
 * one word rejected, launches it through GameOverActivity.start from a plain launcher, and
 * rebuilds the activity from the intent the launcher recorded. awaitResult waits until the
 * activity sets the server's GameResultDto as its result. The tests then inspect the tabs, the
 * word list, the replay, the overall leaderboard, dictionary feedback and interstitial
 * bookkeeping. play must run before finish, because finish reads game and words.
 */
package words2.gui.android.activity.gameover;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestSession.await;
import static server.TestSession.snackbarText;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.game.ScoreCalculator;
import server.GameServer;
import server.TestSession;
import server.TestSession.Result;
import words2.common.dto.DictionarySuggestionsDto;
import words2.common.dto.GameDto;
import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.common.dto.GamePlayMovesDto.GamePlayMoveDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.RoomDto;
import words2.common.dto.RoomMembershipStateDto;
import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.dict.DictionaryActivity;
import words2.gui.android.activity.gameover.replay.ReplayFragment;

/** The game-over screen started from a finished instant game, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameOverActivityTest {
    /**
     * Gives access to the server's stored grids, games and suggestions, so expected values come
     * from the same data the activity receives.
     */
    private GameServer server;
    /**
     * Acts as the caller; its shadow records the intent that GameOverActivity.start fires.
     */
    private Activity launcher;
    /**
     * The signed-in guest whose play every finish call submits.
     */
    private UserDto me;
    /**
     * Set by play: the instant game from setUp, or a room's game in the room test.
     */
    private GameDto game;
    /**
     * The grid's words sorted alphabetically, so index 0 and 1 name the same two words every time
     * the grid is read.
     */
    private List<String> words;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server(getClass());
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        me = TestSession.signInGuest(launcher);
        // The 90 matches the last argument finish passes into GameOverState.
        play(TestSession.call(launcher, h -> Words2Application.getAsyncManager().createGame(LanguageDto.en1, 90, 4, false, h)));
    }

    /** The game played here, and its grid's words in order. */
    private void play(GameDto game) {
        this.game = game;
        // Copying the key set into a list lets it be sorted; the server's map keeps its own order.
        words = new ArrayList<>(server.games.grids.get(game.letterGrid.id).words.keySet());
        Collections.sort(words);
    }

    private ActivityController<GameOverActivity> finish(long gameId) {
        return finish(gameId, null);
    }

    /** Finishes the game (in the room, if one is given) with the first two grid words found and one word rejected. */
    private ActivityController<GameOverActivity> finish(long gameId, Long roomId) {
        List<GamePlayMoveDto> moves = new ArrayList<>();
        int score = 0;
        // Exactly two words are found, at move times 100 and 150.
        for (int i = 0; i < 2; i++) {
            int points = ScoreCalculator.getInstance().score(words.get(i));
            moves.add(new GamePlayMoveDto(words.get(i), 100 + 50 * i, points));
            // The submitted score is the sum of both words' points; words scoring 2 and 3 give 5,
            // the figure the result assertions compare with.
            score += points;
        }
        // The rejected set holds one word. The player count is one plus the game's opponent plays,
        // so a game with three robots gives 4.
        GameOverState state = new GameOverState(gameId, 0, null, LanguageDto.en1, game.letterGrid, roomId,
                new GamePlayDto(me, score, new GamePlayMovesDto(moves)), new HashSet<>(Collections.singleton("qzx")),
                1 + game.opponentGamePlays.size(), 90);
        GameOverActivity.start(launcher, state);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The only flag allowed is FLAG_ACTIVITY_FORWARD_RESULT, so the screen's result goes past
        // the launcher to the launcher's own caller.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, intent.getFlags());
        // setup drives the activity through create, start and resume before the test inspects it.
        return Robolectric.buildActivity(GameOverActivity.class, intent).setup();
    }

    /**
     * Polls until the result intent carries the gameResult extra, checks result code 2002, and
     * returns the deserialized result.
     */
    private static GameResultDto awaitResult(GameOverActivity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.getResultIntent() != null && shadow.getResultIntent().hasExtra("gameResult"));
        assertEquals(2002, shadow.getResultCode());
        return (GameResultDto) shadow.getResultIntent().getSerializableExtra("gameResult");
    }

    private static boolean menu(Activity activity, int id) {
        // The item is looked up in the toolbar's menu and handed to onOptionsItemSelected, so the
        // return value tells whether the screen handled it.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        return activity.onOptionsItemSelected(item);
    }

    /**
     * Collects text depth first from every TextView under the view, hidden ones included.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void theResultArrivesEnablesTheTabsAndGoesBackToTheCaller() throws Exception {
        GameOverActivity activity = finish(game.id).get();
        GameResultDto result = awaitResult(activity);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(ScoreCalculator.getInstance().score(words.get(0)) + ScoreCalculator.getInstance().score(words.get(1)),
                result.gamePlay.score);
        // Tab 0 and tab 2 must both be enabled once the result is in.
        assertTrue(tabs.getTabAt(0).view.isEnabled());
        assertTrue(tabs.getTabAt(2).view.isEnabled());
        // Exactly one game is counted in preferences after this result.
        assertEquals(1, Words2Application.getPreferences().getGamesPlayed());
        // The rating change stored in preferences must equal the server's, within 1e-9.
        assertEquals(result.ratingDifference, Words2Application.getPreferences().getRatingDiff(), 1e-9);
        // The first game of a 4×4 grid shows no interstitial (every third game does).
        assertEquals(0, activity.getPreferences(Context.MODE_PRIVATE).getLong("interstitialTime", 0));
    }

    @Test
    public void aLateSubmissionOrAnUnknownGameClosesTheScreen() throws Exception {
        // Moving the server's start time back by 200,000 makes this submission arrive long after
        // the game began.
        server.games.games.get(game.id).start -= 200_000;
        // The screen is expected to finish on its own after the server turns down the late play.
        GameOverActivity late = finish(game.id).get();
        await(late::isFinishing);
        // No game with this id was created, so the server cannot find it and the screen must close
        // as well.
        GameOverActivity unknown = finish(999_999).get();
        await(unknown::isFinishing);
    }

    @Test
    public void aNetworkFailureShowsTheWordsMaskedAndTheNextResumeSendsAgain() throws Exception {
        // Port 0 asks the system for a free port. Closing the socket at the end of the try leaves
        // a URL where nothing listens, so requests fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Words2Application.getPreferences().setServerUrl("http://127.0.0.1:" + closed.getLocalPort());
        }
        ActivityController<GameOverActivity> controller = finish(game.id);
        GameOverActivity activity = controller.get();
        // The failure is expected to show up as a snackbar.
        await(() -> snackbarText(activity) != null);
        // Before the result the list shows the grid's words masked.
        RecyclerView list = activity.findViewById(R.id.wordsListView);
        // The list already holds one row per grid word before any result arrives.
        assertEquals(words.size(), list.getAdapter().getItemCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.wordTextView)).getText().toString().matches("\u2022+"));

        // Pointing back at the real server before pause and resume makes the resumed screen's new
        // attempt succeed.
        Words2Application.getPreferences().setServerUrl(server.getBaseUrl());
        controller.pause().resume();
        assertNotNull(awaitResult(activity));
    }

    @Test
    public void aRoomGamesPlayGoesToTheRoomAndHasNoOverallPage() throws Exception {
        RoomDto room = TestSession.call(launcher, h -> Words2Application.getAsyncManager().createRoom(LanguageDto.en1, 90, 4, null, h));
        // Readying the room alone starts its game. play then swaps in that game and its grid's
        // sorted words before finish uses them.
        play(TestSession.<RoomDto>call(launcher, h -> Words2Application.getAsyncManager().setRoomMembership(room.id,
                RoomMembershipStateDto.READY, null, h)).game);
        // Passing the room id makes the play count for the room.
        GameOverActivity activity = finish(game.id, room.id).get();
        GameResultDto result = awaitResult(activity);
        assertEquals(ScoreCalculator.getInstance().score(words.get(0)) + ScoreCalculator.getInstance().score(words.get(1)),
                result.gamePlay.score);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertTrue(tabs.getTabAt(0).view.isEnabled());
        // For a room game the third tab stays disabled.
        assertFalse(tabs.getTabAt(2).view.isEnabled());
    }

    @Test
    public void theResultsPageListsEveryWordAndShowsTheSelectedOne() throws Exception {
        GameOverActivity activity = finish(game.id).get();
        GameResultDto result = awaitResult(activity);
        // The podium's texts must contain both the own name and the first opponent's name.
        List<String> podium = texts(activity.findViewById(R.id.podium));
        assertTrue(podium.contains(me.name));
        assertTrue(podium.contains(result.opponentGamePlays.get(0).user.name));

        RecyclerView list = activity.findViewById(R.id.wordsListView);
        assertEquals(words.size(), list.getAdapter().getItemCount());
        // Clicking the first row's background selects its word, which starts loading its
        // definition.
        list.getChildAt(0).findViewById(R.id.backgroundView).performClick();
        TextView definition = activity.findViewById(R.id.definition_text_view);
        // Waits until the loading text has been replaced, then requires a non-empty definition.
        await(() -> !definition.getText().toString().equals(activity.getString(R.string.loading_definition)));
        assertTrue(definition.getText().length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.field_def_container).getVisibility());
        // Word statistics: how many of the grid's players found it.
        TextView percentage = activity.findViewById(R.id.percentageTextView);
        await(() -> percentage.getText().toString().endsWith("%"));
    }

    @Test
    public void missingWordsCanBeHiddenAndShownAgain() throws Exception {
        // Turns on hiding of words nobody found.
        Words2Application.getPreferences().setHideNotFoundWordsEnabled(true);
        // Missing words fold only past the threshold: the robots find nothing here, so all but
        // the two found words are missing, in at most three runs.
        int threshold = app.gameover.results.ResultsAdapter.threshold;
        // threshold is static and shared across tests, so it is set to 0 here and restored in the
        // finally block.
        app.gameover.results.ResultsAdapter.threshold = 0;
        // Clearing the robots' moves leaves the two found words as the only found ones.
        server.games.grids.get(game.letterGrid.id).robotPlays.forEach(robot -> robot.moves.items.clear());
        try {
            GameOverActivity activity = finish(game.id).get();
            awaitResult(activity);
            RecyclerView list = activity.findViewById(R.id.wordsListView);
            // Folded runs make the count smaller than the word total.
            int folded = list.getAdapter().getItemCount();
            assertTrue("found words and folded runs of missing ones", folded < words.size());
            // Expanding shows every word again, one row each.
            menu(activity, R.id.expand_notfound_words);
            assertEquals(words.size(), list.getAdapter().getItemCount());
        } finally {
            app.gameover.results.ResultsAdapter.threshold = threshold;
        }
    }

    @Test
    public void theReplayPlaysTheMovesOnTheTimeline() throws Exception {
        GameOverActivity activity = finish(game.id).get();
        GameResultDto result = awaitResult(activity);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // Idling lets the replay page attach before its views are read.
        shadowOf(getMainLooper()).idle();
        GameStandings standings = new GameStandings(result);
        // The name and score views are indexed by the player's place in GameStandings, the same
        // order the replay uses.
        int mine = standings.getUserIndex(me.id);
        int[] names = {R.id.playerName_1_text_view, R.id.playerName_2_text_view, R.id.playerName_3_text_view, R.id.playerName_4_text_view};
        int[] scores = {R.id.playerName_1_score_view, R.id.playerName_2_score_view, R.id.playerName_3_score_view, R.id.playerName_4_score_view};
        assertEquals(me.name, ((TextView) activity.findViewById(names[mine])).getText().toString());
        MenuItem play = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.play);
        // The title reads pause while the replay runs, so the item is pressed only if it is not
        // running yet.
        if (!play.getTitle().toString().equals(activity.getString(R.string.pause))) {
            activity.onOptionsItemSelected(play);
        }
        assertEquals(activity.getString(R.string.pause), play.getTitle().toString());
        TextView myScore = activity.findViewById(scores[mine]);
        // Played to the end, every move counts. (On a device drawing dispatches the scroll change.)
        await(() -> play.getTitle().toString().equals(activity.getString(R.string.play)));
        // Called through reflection because Robolectric does not draw, and drawing is what would
        // fire the scroll listeners that update the scores.
        ReflectionHelpers.callInstanceMethod(activity.findViewById(R.id.time_scroll_view).getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(String.valueOf(result.gamePlay.score), myScore.getText().toString());
        // Put back at a moment given in tenths of a second: 2.0 s.
        for (androidx.fragment.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // The replay fragment is found among the attached fragments; 20 tenths puts the
            // timeline at 2.0 s.
            if (page instanceof ReplayFragment) ((ReplayFragment) page).scrollTo(20);
        }
        ReflectionHelpers.callInstanceMethod(activity.findViewById(R.id.time_scroll_view).getViewTreeObserver(), "dispatchOnScrollChanged");
        // After the scroll event the time label must read 0:02.0.
        assertEquals("0:02.0", ((TextView) activity.findViewById(R.id.time_text_view)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theOverallPageMergesThisGamesRobotsIntoTheGridLeaderboard() throws Exception {
        GameOverActivity activity = finish(game.id).get();
        GameResultDto result = awaitResult(activity);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView board = activity.findViewById(R.id.overall_leaderboard);
        // The leaderboard loads asynchronously, so this waits until its adapter exists and at
        // least one row is laid out.
        await(() -> board.getAdapter() != null && board.getChildCount() > 0);
        // Every human play of the grid (earlier tests' players get the same grid) plus the robots.
        Result<List<LeaderboardItemDto>> humans = new Result<>();
        // Fetches the grid's human plays straight from the server to know how many rows to expect.
        Words2Application.getAsyncManager().loadLeaderboard(game.letterGrid.id, humans.handler(launcher));
        // Humans plus this game's opponent plays; 3 humans and 2 robots would give 5 rows and "5
        // players".
        int players = humans.await().value.size() + result.opponentGamePlays.size();
        assertEquals(players, board.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        // Rows are created and bound by hand, because the RecyclerView lays out only the rows that
        // fit on screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) board.getAdapter();
        for (int i = 0; i < players; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(board, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.addAll(texts(row.itemView));
        }
        assertTrue(rows.contains(me.name));
        for (GamePlayDto robot : result.opponentGamePlays) assertTrue(rows.contains(robot.user.name));
        TextView distribution = activity.findViewById(R.id.overall_distribution_text);
        await(() -> distribution.getText().length() > 0);
        // The distribution text must name the same player count as the leaderboard.
        assertTrue(distribution.getText().toString(), distribution.getText().toString().contains(players + " players"));
    }

    @Test
    public void wordMarksFromTheDictionaryAreSentOnceWithThanks() throws Exception {
        GameOverActivity activity = finish(game.id).get();
        awaitResult(activity);
        // The edit dictionary item must be handled and must open DictionaryActivity for a result
        // with request code 1111.
        assertTrue(menu(activity, R.id.edit_dictionary));
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1111, opened.requestCode);
        ActivityController<DictionaryActivity> dictionary = Robolectric.buildActivity(DictionaryActivity.class, opened.intent).setup();
        RecyclerView rows = dictionary.get().findViewById(R.id.words_recycler_view);
        assertEquals(words.size() + 3, rows.getAdapter().getItemCount());
        // Clicking row 1 marks its word for removal; the word is kept in lower case for comparison
        // with what the server receives.
        rows.getChildAt(1).performClick();
        String removed = ((TextView) rows.getChildAt(1).findViewById(R.id.wordTextView)).getText().toString().toLowerCase();
        // A long click on row 2 must open a web search in a view intent.
        rows.getChildAt(2).performLongClick();
        Intent search = shadowOf(dictionary.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertTrue(search.getData().toString().contains("as_epq="));
        // The dictionary screen is torn down before its result reaches the game-over screen.
        dictionary.pause().stop().destroy();

        // The result comes back as RESULT_CANCELED with no data, and the marks are still expected
        // to be sent.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        await(() -> activity.getString(R.string.thanks_for_feedback).equals(snackbarText(activity)));
        // The newest stored suggestion must hold exactly the removed word.
        DictionarySuggestionsDto sent = server.suggestions.get(server.suggestions.size() - 1);
        assertEquals(Collections.singletonList(removed), sent.wordsToRemove);
        // The stored marks are cleared after sending, so they are not sent a second time.
        assertTrue(Words2Application.getPreferences().getRemovedWords().isEmpty());
    }

    @Test
    public void everyThirdGameOnThisGridSizeShowsAnInterstitial() throws Exception {
        // One earlier game is recorded in preferences before this one finishes.
        Words2Application.getPreferences().incrementGamesPlayed();
        GameOverActivity activity = finish(game.id).get();
        awaitResult(activity);
        // The interstitial is polled for until its shown time is stored.
        await(() -> activity.getPreferences(Context.MODE_PRIVATE).getLong("interstitialTime", 0) > 0);
    }

    @Test
    public void upAndBackLeaveTheScreen() {
        GameOverActivity up = finish(game.id).get();
        // The home item must be handled and must close the screen.
        assertTrue(up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(up.isFinishing());
        GameOverActivity back = finish(game.id).get();
        // Back goes through the OnBackPressedDispatcher, which also closes a fresh screen.
        back.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(back.isFinishing());
    }
}
