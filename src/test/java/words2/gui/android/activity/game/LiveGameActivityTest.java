package words2.gui.android.activity.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.AfterClass;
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
    private static GameServer server;
    private LiveGameActivity activity;

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static <T> T call(Activity host, java.util.function.Consumer<app.async.ErrorHandler<T>> call) throws Exception {
        TestSession.Result<T> r = new TestSession.Result<>();
        call.accept(r.handler(host));
        return r.await().value;
    }

    private void touch(int action, int col, int row, int size) {
        MaterialFieldView field = activity.fieldView;
        int cell = (field.getWidth() - field.getPaddingLeft() - field.getPaddingRight()) / size;
        float x = field.getPaddingLeft() + (col + 0.5f) * cell, y = field.getPaddingTop() + (row + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("in time", condition.getAsBoolean());
    }

    @Test
    public void countdownThenSwipesTheOtherMembersScoreAndLeaving() throws Exception {
        server = new GameServer(0).start();
        Preferences prefs = Words2Application.getPreferences();
        prefs.setServerUrl(server.getBaseUrl());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserDto other = TestSession.signInGuest(host);
        String otherToken = prefs.getServerAuthToken();
        UserDto me = TestSession.signInGuest(host);
        String myToken = prefs.getServerAuthToken();
        RoomDto created = call(host, h -> Words2Application.getHelper().createRoom(LanguageDto.en1, 60, 3, null, h));
        prefs.setServerAuthToken(otherToken);
        prefs.setUserId(other.id);
        LiveGameActivityTest.<RoomDto>call(host, h -> Words2Application.getHelper().joinRoom(created.id, otherToken, null, h));
        LiveGameActivityTest.<RoomDto>call(host, h -> Words2Application.getHelper().setRoomMembership(created.id, RoomMembershipStateDto.READY, null, h));
        prefs.setServerAuthToken(myToken);
        prefs.setUserId(me.id);
        RoomDto room = call(host, h -> Words2Application.getHelper().setRoomMembership(created.id, RoomMembershipStateDto.READY, null, h));
        Map<String, String> words = server.games.grids.get(room.game.letterGrid.id).words;
        String word = Collections.max(words.keySet(), (a, b) -> a.length() - b.length());
        String path = words.get(word);
        long offset = room.serverTime.getTime() - System.currentTimeMillis();

        Intent intent = new Intent().putExtra(IntentKeys.of(LiveGameActivity.class), new LiveGameActivity.RoomParams(room, true, offset));
        activity = Robolectric.buildActivity(LiveGameActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("the countdown on the board", activity.inputMode instanceof RemainingTimeController);

        prefs.setServerAuthToken(otherToken);
        prefs.setUserId(other.id);
        ArrayList<GamePlayMovesDto.GamePlayMoveDto> moves = new ArrayList<>();
        moves.add(new GamePlayMovesDto.GamePlayMoveDto(word, 10, ScoreCalculator.getInstance().score(word)));
        GameSolutionDto theirs = new GameSolutionDto(room.game.id, new GamePlayDto(other, 0, new GamePlayMovesDto(moves)));
        GameStandingDto standing = call(host, h -> Words2Application.getHelper().submitSolution(room.id, theirs, h));
        assertEquals(2, standing.gamePlays.size());
        prefs.setServerAuthToken(myToken);
        prefs.setUserId(me.id);

        idleUntil(() -> activity.inputMode instanceof BaseGameActivity.GameInputController);
        int size = room.game.letterGrid.size;
        touch(MotionEvent.ACTION_DOWN, path.charAt(0) - '0', path.charAt(1) - '0', size);
        for (int i = 2; i < path.length(); i += 2) touch(MotionEvent.ACTION_MOVE, path.charAt(i) - '0', path.charAt(i + 1) - '0', size);
        touch(MotionEvent.ACTION_UP, path.charAt(path.length() - 2) - '0', path.charAt(path.length() - 1) - '0', size);
        String points = String.valueOf(ScoreCalculator.getInstance().score(word));
        assertEquals(points, ((TextView) activity.player1Info.findViewById(R.id.player_points)).getText().toString());
        idleUntil(() -> points.equals(((TextView) activity.opponentInfos.get(0).findViewById(R.id.player_points)).getText().toString()));

        shadowOf(activity).clickMenuItem(R.id.leave_room);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2003, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
