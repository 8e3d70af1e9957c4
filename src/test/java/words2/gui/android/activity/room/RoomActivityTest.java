package words2.gui.android.activity.room;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.async.ErrorHandler;
import app.room.RoomRef;
import app.util.RoomShareHelper;
import server.GameServer;
import server.TestSession;
import server.TestSession.Result;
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
    private static GameServer server;
    private Preferences prefs;
    private AppCompatActivity host;
    private UserDto other;
    private String otherToken;
    private UserDto me;

    @Before
    public void setUp() throws Exception {
        if (server == null) server = new GameServer(0).start();
        prefs = Words2Application.getPreferences();
        prefs.setServerUrl(server.getBaseUrl());
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(R.id.snackbar_frame);
        host.setContentView(frame);
        other = TestSession.signInGuest(host);
        otherToken = prefs.getServerAuthToken();
        me = TestSession.signInGuest(host);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    private <T> T call(Consumer<ErrorHandler<T>> call) throws InterruptedException {
        Result<T> r = new Result<>();
        call.accept(r.handler(host));
        assertNull("no error", r.await().error);
        return r.value;
    }

    /** Makes the call as the other user, through the stand-in's API. */
    private <T> T asOther(Consumer<ErrorHandler<T>> call) throws InterruptedException {
        String myToken = prefs.getServerAuthToken();
        prefs.setServerAuthToken(otherToken);
        prefs.setUserId(other.id);
        try {
            return call(call);
        } finally {
            prefs.setServerAuthToken(myToken);
            prefs.setUserId(me.id);
        }
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("in time", condition.getAsBoolean());
    }

    private RoomActivity open(RoomDto room) {
        Intent intent = new Intent(host, RoomActivity.class).putExtra(RoomRef.class.getName(), new RoomRef(room.id));
        return Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RoomDto room(long id) throws InterruptedException {
        return call(h -> Words2Application.getHelper().getRoom(id, h));
    }

    @Test
    public void roomScreenListsMembersAndTheOwnerChangesTheRoom() throws Exception {
        RoomDto room = call(h -> Words2Application.getHelper().createRoom(LanguageDto.en1, 90, 3, null, h));
        this.<RoomDto>asOther(h -> Words2Application.getHelper().joinRoom(room.id, otherToken, null, h));
        RoomActivity activity = open(room);
        LinearLayout members = activity.findViewById(R.id.room_members);
        idleUntil(() -> members.getChildCount() == 2);
        assertTrue(((TextView) members.getChildAt(0)).getText().toString().startsWith(me.name + ": NOT_READY"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.room_size).getVisibility());

        activity.findViewById(R.id.room_size).performClick();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        sizes.getListView().performItemClick(null, 1, 1);
        idleUntil(() -> text(activity, R.id.room_info).contains("4×4"));
        activity.findViewById(R.id.room_lock).performClick();
        idleUntil(() -> text(activity, R.id.room_info).contains("locked"));
        assertTrue(room(room.id).password.matches("\\d{5}"));

        activity.findViewById(R.id.room_ready).performClick();
        idleUntil(() -> ((TextView) members.getChildAt(0)).getText().toString().contains("READY,")
                && !((TextView) members.getChildAt(0)).getText().toString().contains("NOT_READY"));

        activity.findViewById(R.id.room_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/rooms/" + room.id + "?p="));

        activity.findViewById(R.id.room_leave).performClick();
        idleUntil(activity::isFinishing);
        assertNull(prefs.getRoomId());
        assertEquals(1, room(room.id).members.size());
    }

    @Test
    public void joiningALockedRoomAsksForThePasswordAgainWhenWrong() throws Exception {
        RoomDto locked = this.<RoomDto>asOther(h -> Words2Application.getHelper().createRoom(LanguageDto.en1, 90, 3, "12345", h));
        RoomShareHelper.joinRoom(host, locked.id, null, true, false);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.password_required), ((TextView) ask.findViewById(R.id.hintText)).getText().toString());
        ((EditText) ask.findViewById(R.id.editText)).setText("54321");
        ((AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.password_incorrect), ((TextView) again.findViewById(R.id.hintText)).getText().toString());
        ((EditText) again.findViewById(R.id.editText)).setText("12345");
        ((AlertDialog) again).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(RoomActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, room(locked.id).members.size());
    }

    @Test
    public void aFullRoomAndAnUnknownRoomShowTheirMessages() throws Exception {
        RoomDto full = this.<RoomDto>asOther(h -> Words2Application.getHelper().createRoom(LanguageDto.en1, 90, 3, null, h));
        this.<RoomDto>asOther(h -> Words2Application.getHelper().updateRoom(full.id, LanguageDto.en1, 3, 90, 1, null, h));
        RoomShareHelper.joinRoom(host, full.id, null, true, false);
        idleUntil(() -> snackbarText(host) != null);
        assertEquals(host.getString(R.string.room_full), snackbarText(host));
        RoomShareHelper.joinRoom(host, full.id + 1000, null, true, false);
        idleUntil(() -> host.getString(R.string.room_not_found).equals(snackbarText(host)));
    }

    private static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The next activity started, resolved through the package manager as a device would. */
    private Intent nextStarted(Activity activity) throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getPackageManager().getActivityInfo(intent.getComponent(), 0));
        return intent;
    }

    @Test
    public void aLockedRoomCreatedFromTheDrawerAndASharedLinkOpenedOnTheStartScreen() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putBoolean(host.getString(R.string.room_locked_key), true).commit();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_create_room, 0);
        Intent opened = nextStarted(menu);
        while (!RoomActivity.class.getName().equals(opened.getComponent().getClassName())) opened = nextStarted(menu);
        RoomDto created = ((RoomRef) opened.getSerializableExtra(RoomRef.class.getName())).getRoomDto();
        assertTrue(created.password.matches("\\d{5}"));
        assertEquals(me.id, created.owner.id);

        prefs.setServerAuthToken(otherToken);
        prefs.setUserId(other.id);
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "https://game.example/rooms/" + created.id + "?p=" + created.password));
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, link).setup().get();
        Intent main = nextStarted(startup);
        MainMenuActivity otherMenu = Robolectric.buildActivity(MainMenuActivity.class, main).setup().get();
        Intent room = nextStarted(otherMenu);
        while (!RoomActivity.class.getName().equals(room.getComponent().getClassName())) room = nextStarted(otherMenu);
        assertEquals(2, room(created.id).members.size());
    }

    @Test
    public void aLiveGameStartsWhenEveryMemberIsReady() throws Exception {
        RoomDto room = call(h -> Words2Application.getHelper().createRoom(LanguageDto.en1, 60, 3, null, h));
        this.<RoomDto>asOther(h -> Words2Application.getHelper().joinRoom(room.id, otherToken, null, h));
        RoomActivity activity = open(room);
        activity.findViewById(R.id.room_ready).performClick();
        this.<RoomDto>asOther(h -> Words2Application.getHelper().setRoomMembership(room.id, RoomMembershipStateDto.READY, null, h));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent game = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LiveGameActivity.class.getName(), game.getComponent().getClassName());
        LiveGameActivity.RoomParams params = (LiveGameActivity.RoomParams) game.getSerializableExtra(app.core.IntentKeys.of(LiveGameActivity.class));
        assertNotNull(params.room.game);
        assertTrue(params.owner);
    }
}
