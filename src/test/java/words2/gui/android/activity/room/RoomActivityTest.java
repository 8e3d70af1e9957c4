/*
 * Tests the room screen and the ways of joining a room, using Robolectric against a test game
 * server. setUp signs in two guests from one host activity and keeps the first guest's token, so
 * callAs can act as that user while the app's stored preferences hold the second guest, "me".
 * Helpers open a RoomActivity for a room id, read a TextView's text, and fetch a room's current
 * server state, so UI actions can be checked against the server. Each test drives either the UI or
 * the async manager, then polls with await until the round trip shows up in views, dialogs,
 * snackbars or started intents.
 */
package words2.gui.android.activity.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestSession.await;
import static server.TestSession.call;
import static server.TestSession.callAs;
import static server.TestSession.nextStarted;
import static server.TestSession.snackbarText;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import app.game.ScoreCalculator;
import app.room.RoomRef;
import app.util.RoomShareHelper;
import server.GameServer;
import server.TestSession;
import words2.common.dto.GameDto;
import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.common.dto.GamePlayMovesDto.GamePlayMoveDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.GameSolutionDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.RoomDto;
import words2.common.dto.RoomMembershipStateDto;
import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.game.LiveGameActivity;
import words2.gui.android.activity.mainmenu.MainMenuActivity;
import words2.gui.android.activity.startup.StartupActivity;
import com.google.android.material.navigation.NavigationView;
import words2.gui.android.util.Preferences;

/** The room screen and joining rooms, with two users of the stand-in in one room. */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {
    /**
     * Server for this test class; one test reads its letter grids directly to find a word that
     * scores.
     */
    private GameServer server;
    private Preferences prefs;
    /**
     * Bare activity that the async calls and the join helper run from; it needs the snackbar frame
     * set up below.
     */
    private AppCompatActivity host;
    /**
     * The first guest signed in, who owns or joins rooms as the second party.
     */
    private UserDto other;
    /**
     * Read right after the first sign-in, because the second sign-in replaces the stored token and
     * this one would be lost.
     */
    private String otherToken;
    /**
     * The second guest, whose token stays stored, so plain call, open and the joining helper all
     * act as this user.
     */
    private UserDto me;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server(getClass());
        prefs = Words2Application.getPreferences();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        // snackbarText looks on the host for messages, so the content frame must carry the
        // snackbar frame id.
        frame.setId(R.id.snackbar_frame);
        host.setContentView(frame);
        other = TestSession.signInGuest(host);
        otherToken = prefs.getServerAuthToken();
        me = TestSession.signInGuest(host);
    }

    private RoomActivity open(RoomDto room) {
        // Only the room id travels in the RoomRef, under the class name as key; the screen loads
        // the rest itself.
        Intent intent = new Intent(host, RoomActivity.class).putExtra(RoomRef.class.getName(), new RoomRef(room.id));
        return Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RoomDto room(long id) throws InterruptedException {
        // Asks the server afresh rather than reading the screen, so assertions see what the server
        // actually holds after an action.
        return call(host, h -> Words2Application.getAsyncManager().getRoom(id, h));
    }

    @Test
    public void roomScreenListsMembersAndTheOwnerChangesTheRoom() throws Exception {
        // "me" creates the room, so "me" is the owner and sees the owner-only controls; the null
        // means no password.
        RoomDto room = call(host, h -> Words2Application.getAsyncManager().createRoom(LanguageDto.en1, 90, 3, null, h));
        TestSession.<RoomDto>callAs(other, otherToken, host, h -> Words2Application.getAsyncManager().joinRoom(room.id, otherToken, null, h));
        RoomActivity activity = open(room);
        LinearLayout members = activity.findViewById(R.id.room_members);
        // The member rows fill in asynchronously; the first row belongs to the owner, "me".
        await(() -> members.getChildCount() == 2);
        assertTrue(((TextView) members.getChildAt(0)).getText().toString().startsWith(me.name + ": NOT_READY"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.room_size).getVisibility());

        activity.findViewById(R.id.room_size).performClick();
        // The size picker is an AlertDialog list; clicking item 1 must leave the info line showing
        // 4×4.
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        sizes.getListView().performItemClick(null, 1, 1);
        await(() -> text(activity, R.id.room_info).contains("4×4"));
        activity.findViewById(R.id.room_time_limit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        await(() -> text(activity, R.id.room_info).contains("2:00"));
        activity.findViewById(R.id.room_lock).performClick();
        await(() -> text(activity, R.id.room_info).contains("locked"));
        // Locking makes the server generate a password of exactly five digits.
        assertTrue(room(room.id).password.matches("\\d{5}"));

        activity.findViewById(R.id.room_ready).performClick();
        // "READY," alone would also match "NOT_READY,", so the second clause excludes the
        // not-ready text.
        await(() -> ((TextView) members.getChildAt(0)).getText().toString().contains("READY,")
                && !((TextView) members.getChildAt(0)).getText().toString().contains("NOT_READY"));

        activity.findViewById(R.id.room_share).performClick();
        // Sharing starts a chooser that wraps the real send intent in EXTRA_INTENT; that inner
        // intent carries the link with the room path and the p query parameter.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/rooms/" + room.id + "?p="));

        activity.findViewById(R.id.room_leave).performClick();
        // Leaving finishes the screen, clears the stored room id, and the server keeps only the
        // other member.
        await(activity::isFinishing);
        assertNull(prefs.getRoomId());
        assertEquals(1, room(room.id).members.size());
    }

    @Test
    public void joiningALockedRoomAsksForThePasswordAgainWhenWrong() throws Exception {
        // The other user owns this room, so "me" joins it as an outsider; the create call returns
        // the password as given.
        RoomDto locked = callAs(other, otherToken, host, h -> Words2Application.getAsyncManager().createRoom(LanguageDto.en1, 90, 3, "1&2 3", h));
        assertEquals("1&2 3", locked.password);
        // Changes the password, so nothing "me" could know from before is valid.
        TestSession.<RoomDto>callAs(other, otherToken, host, h -> Words2Application.getAsyncManager().updateRoom(locked.id, LanguageDto.en1, 3, 90, null, "4&5 6+", h));
        // Joining with a null password must bring up the password dialog rather than join.
        RoomShareHelper.joinRoom(host, locked.id, null, true, false);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.password_required), ((TextView) ask.findViewById(R.id.hintText)).getText().toString());
        ((EditText) ask.findViewById(R.id.editText)).setText("54321");
        ((AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong password opens a new dialog instance, which is why the check compares against
        // ask and not only for visibility.
        await(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.password_incorrect), ((TextView) again.findViewById(R.id.hintText)).getText().toString());
        ((EditText) again.findViewById(R.id.editText)).setText("4&5 6+");
        ((AlertDialog) again).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The correct password starts RoomActivity from the host, and the server then lists both
        // users.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(RoomActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, room(locked.id).members.size());
    }

    @Test
    public void aFullRoomAndAnUnknownRoomShowTheirMessages() throws Exception {
        RoomDto full = callAs(other, otherToken, host, h -> Words2Application.getAsyncManager().createRoom(LanguageDto.en1, 90, 3, null, h));
        // Same update call as elsewhere, with 1 instead of null in that position; after it, the
        // join below must end in the room_full snackbar.
        TestSession.<RoomDto>callAs(other, otherToken, host, h -> Words2Application.getAsyncManager().updateRoom(full.id, LanguageDto.en1, 3, 90, 1, null, h));
        RoomShareHelper.joinRoom(host, full.id, null, true, false);
        await(() -> snackbarText(host) != null);
        assertEquals(host.getString(R.string.room_full), snackbarText(host));
        // An id 1000 past a fresh room is taken to be unknown; the check uses equals because the
        // earlier room_full message is already showing.
        RoomShareHelper.joinRoom(host, full.id + 1000, null, true, false);
        await(() -> host.getString(R.string.room_not_found).equals(snackbarText(host)));
    }

    @Test
    public void aLockedRoomCreatedFromTheDrawerAndASharedLinkOpenedOnTheStartScreen() throws Exception {
        // Sets the lock preference before the menu creates the room, so the new room is created
        // with a five-digit password.
        android.preference.PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putBoolean(host.getString(R.string.room_locked_key), true).commit();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_create_room, 0);
        Intent opened = nextStarted(menu);
        while (!RoomActivity.class.getName().equals(opened.getComponent().getClassName())) opened = nextStarted(menu);
        // The created room comes back inside the RoomRef of the started intent, which gives the
        // password needed for the link.
        RoomDto created = ((RoomRef) opened.getSerializableExtra(RoomRef.class.getName())).getRoomDto();
        assertTrue(created.password.matches("\\d{5}"));
        assertEquals(me.id, created.owner.id);

        // Switching the stored token and user id makes the startup screen act as the other user,
        // who is not yet a member.
        prefs.setServerAuthToken(otherToken);
        prefs.setUserId(other.id);
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "https://game.example/rooms/" + created.id + "?p=" + created.password));
        // The link goes StartupActivity to MainMenuActivity, which gets the forwarded intent and
        // then opens the room; two members on the server confirm the join.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, link).setup().get();
        Intent main = nextStarted(startup);
        MainMenuActivity otherMenu = Robolectric.buildActivity(MainMenuActivity.class, main).setup().get();
        Intent room = nextStarted(otherMenu);
        while (!RoomActivity.class.getName().equals(room.getComponent().getClassName())) room = nextStarted(otherMenu);
        assertEquals(2, room(created.id).members.size());
    }

    @Test
    public void aLiveGameStartsWhenEveryMemberIsReady() throws Exception {
        RoomDto room = call(host, h -> Words2Application.getAsyncManager().createRoom(LanguageDto.en1, 60, 3, null, h));
        TestSession.<RoomDto>callAs(other, otherToken, host, h -> Words2Application.getAsyncManager().joinRoom(room.id, otherToken, null, h));
        RoomActivity activity = open(room);
        activity.findViewById(R.id.room_ready).performClick();
        // Once both members are ready the screen starts the live game for a result, with the game
        // already set on the room.
        TestSession.<RoomDto>callAs(other, otherToken, host, h -> Words2Application.getAsyncManager().setRoomMembership(room.id, RoomMembershipStateDto.READY, null, h));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent game = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LiveGameActivity.class.getName(), game.getComponent().getClassName());
        LiveGameActivity.RoomParams params = (LiveGameActivity.RoomParams) game.getSerializableExtra(app.core.IntentKeys.of(LiveGameActivity.class));
        assertNotNull(params.room.game);
        // "me" created the room, so the game parameters mark this user as owner.
        assertTrue(params.owner);
    }

    @Test
    public void theOwnerResetsThePointsOfTheFinishedGames() throws Exception {
        RoomDto room = call(host, h -> Words2Application.getAsyncManager().createRoom(LanguageDto.en1, 60, 3, null, h));
        // With "me" the only member, setting READY alone returns a room that already has a game.
        GameDto game = TestSession.<RoomDto>call(host, h -> Words2Application.getAsyncManager().setRoomMembership(room.id, RoomMembershipStateDto.READY, null, h)).game;
        // Takes any word the server holds for the game's grid, so the submitted move counts.
        String word = server.games.grids.get(game.letterGrid.id).words.keySet().iterator().next();
        List<GamePlayMoveDto> moves = Collections.singletonList(new GamePlayMoveDto(word, 10, 0));
        GameSolutionDto solution = new GameSolutionDto(game.id, new GamePlayDto(me, 0, new GamePlayMovesDto(moves)));
        TestSession.<GameResultDto>call(host, h -> Words2Application.getAsyncManager().finishLiveGame(room.id, solution, h));

        RoomActivity activity = open(room);
        LinearLayout members = activity.findViewById(R.id.room_members);
        // The expected row suffix uses the same ScoreCalculator score of that word; after the
        // reset the suffix must be ", 0 points".
        String points = ", " + ScoreCalculator.getInstance().score(word) + " points";
        await(() -> members.getChildCount() == 1 && ((TextView) members.getChildAt(0)).getText().toString().endsWith(points));
        activity.findViewById(R.id.room_reset_points).performClick();
        await(() -> ((TextView) members.getChildAt(0)).getText().toString().endsWith(", 0 points"));
        // The toolbar's back arrow closes the screen; the user stays in the room.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
