/*
 * Plays a live room game in Robolectric against the GameServer from TestSession. Two guests join
 * one room and both set READY, so the room returned by the last call carries a started game. The
 * activity is started with that room and the clock offset, and the test waits for the countdown
 * controller to hand over to the play controller. It then swipes the grid's longest word with
 * synthesized touches along the path the server stores for it, checks the own score and the other
 * member's submitted score, and leaves through the menu and its confirmation dialog.
 */
package words2.gui.android.activity.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestSession.await;
import static server.TestSession.call;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.core.IntentKeys;
import app.game.RemainingTimeController;
import app.game.ScoreCalculator;
import server.GameServer;
import server.TestSession;
import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.common.dto.GameSolutionDto;
import words2.common.dto.GameStandingDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.RoomDto;
import words2.common.dto.RoomMembershipStateDto;
import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.util.Preferences;
import words2.gui.android.view.MaterialFieldView;

/** A live game in a room of two: countdown, swipes, the other member's score, leaving. */
@RunWith(RobolectricTestRunner.class)
public class LiveGameActivityTest {
    /**
     * Must be set before touch is called, because touch reads this activity's field view.
     */
    private LiveGameActivity activity;

    /**
     * Sends one motion event at the centre of cell (col, row) of a size-by-size grid. The cell
     * side is the inner width divided by size. With an inner width of 300 and size 3, the cell is
     * 100 and cell (1, 2) lands at the left and top padding plus (150, 250). Integer division
     * drops any leftover pixels.
     */
    private void touch(int action, int col, int row, int size) {
        MaterialFieldView field = activity.fieldView;
        int cell = (field.getWidth() - field.getPaddingLeft() - field.getPaddingRight()) / size;
        float x = field.getPaddingLeft() + (col + 0.5f) * cell, y = field.getPaddingTop() + (row + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void countdownThenSwipesTheOtherMembersScoreAndLeaving() throws Exception {
        GameServer server = TestSession.server(getClass());
        Preferences prefs = Words2Application.getPreferences();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserDto other = TestSession.signInGuest(host);
        // The first guest's token must be read here, because the next sign-in overwrites the
        // stored token; callAs later uses it to act as that guest.
        String otherToken = prefs.getServerAuthToken();
        // This second guest stays signed in, so it creates the room and is the player the activity
        // shows.
        TestSession.signInGuest(host);
        RoomDto created = call(host, h -> Words2Application.getAsyncManager().createRoom(LanguageDto.en1, 60, 3, null, h));
        TestSession.<RoomDto>callAs(other, otherToken, host, h -> Words2Application.getAsyncManager().joinRoom(created.id, otherToken, null, h));
        TestSession.<RoomDto>callAs(other, otherToken, host, h -> Words2Application.getAsyncManager().setRoomMembership(created.id, RoomMembershipStateDto.READY, null, h));
        // Only after both members are READY does the returned room carry the game, its grid and
        // the server time used below.
        RoomDto room = call(host, h -> Words2Application.getAsyncManager().setRoomMembership(created.id, RoomMembershipStateDto.READY, null, h));
        // The server's map for this grid gives each word its path, which is read below as pairs of
        // column and row digits.
        Map<String, String> words = server.games.grids.get(room.game.letterGrid.id).words;
        // The comparator looks only at length, so among equally long words the map's iteration
        // order decides which one is picked.
        String word = Collections.max(words.keySet(), (a, b) -> a.length() - b.length());
        String path = words.get(word);
        // Server clock minus local clock in milliseconds; the activity receives it so its timing
        // follows the server.
        long offset = room.serverTime.getTime() - System.currentTimeMillis();

        Intent intent = new Intent().putExtra(IntentKeys.of(LiveGameActivity.class), new LiveGameActivity.RoomParams(room, true, offset));
        activity = Robolectric.buildActivity(LiveGameActivity.class, intent).setup().get();
        // Advancing the main looper by 100 ms lets the activity lay out and start its countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("the countdown on the board", activity.inputMode instanceof RemainingTimeController);

        ArrayList<GamePlayMovesDto.GamePlayMoveDto> moves = new ArrayList<>();
        moves.add(new GamePlayMovesDto.GamePlayMoveDto(word, 10, ScoreCalculator.getInstance().score(word)));
        GameSolutionDto theirs = new GameSolutionDto(room.game.id, new GamePlayDto(other, 0, new GamePlayMovesDto(moves)));
        // The standing comes back with both members' plays, which shows the other member's move
        // reached the room.
        GameStandingDto standing = TestSession.callAs(other, otherToken, host, h -> Words2Application.getAsyncManager().submitSolution(room.id, theirs, h));
        assertEquals(2, standing.gamePlays.size());

        // The swipe is sent only once the play controller has replaced the countdown.
        await(() -> activity.inputMode instanceof BaseGameActivity.GameInputController);
        int size = room.game.letterGrid.size;
        // Each path digit pair is column then row, so '3' - '0' gives 3. The first pair is the
        // press.
        touch(MotionEvent.ACTION_DOWN, path.charAt(0) - '0', path.charAt(1) - '0', size);
        // Starting at index 2, every later pair, the last one included, is sent as a move.
        for (int i = 2; i < path.length(); i += 2) touch(MotionEvent.ACTION_MOVE, path.charAt(i) - '0', path.charAt(i + 1) - '0', size);
        // The release repeats the last cell of the path. For the path "0011" this gives down at
        // (0,0), move at (1,1) and up at (1,1).
        touch(MotionEvent.ACTION_UP, path.charAt(path.length() - 2) - '0', path.charAt(path.length() - 1) - '0', size);
        String points = String.valueOf(ScoreCalculator.getInstance().score(word));
        // The own score is checked right after the release, without waiting.
        assertEquals(points, ((TextView) activity.player1Info.findViewById(R.id.player_points)).getText().toString());
        // The other member's score arrives asynchronously, so it is polled.
        await(() -> points.equals(((TextView) activity.opponentInfos.get(0).findViewById(R.id.player_points)).getText().toString()));

        shadowOf(activity).clickMenuItem(R.id.leave_room);
        // Idling lets the confirmation dialog appear before its button is looked up.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The activity must close with result code 2003.
        assertEquals(2003, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
