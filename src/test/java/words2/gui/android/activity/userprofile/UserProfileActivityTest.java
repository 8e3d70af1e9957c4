/*
 * Robolectric tests that drive the user profile screen against an in-process GameServer reached
 * through TestSession. Each test signs in guests and plays games or creates rooms through the
 * application's async manager. It then opens a profile with open(), which seeds the shared
 * RandomSource to fix the interstitial draw, builds the activity from the intent the launch
 * recorded, and waits until the user id row is filled. Helpers find views by walking the window's
 * view tree by class and text, read statistics rows, and press toolbar items and dialog buttons,
 * idling the main looper so posted work runs before each assertion.
 */
package words2.gui.android.activity.userprofile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestSession.await;
import static server.TestSession.call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButtonToggleGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.common.RandomSource;
import app.stats.view.ModeToggleLayout;
import app.util.LanguageItem;
import app.util.ShareIntentFactory;
import app.util.UiHelper;
import server.GameServer;
import server.TestSession;
import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.GameDto;
import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.common.dto.GamePlayMovesDto.GamePlayMoveDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.GameSolutionDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.RoomDto;
import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.mainmenu.MainMenuActivity;
import words2.gui.android.activity.room.RoomActivity;
import words2.gui.android.activity.startup.StartupActivity;

/** The profile screen against the stand-in server: another player's and the user's own. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    /**
     * Obtained from TestSession before each test; tests read its users, games and grids maps
     * directly to check what the app sent.
     */
    private GameServer server;
    private Activity caller;
    /**
     * Stays null until a test builds a profile activity, so tearDown only winds down a lifecycle
     * that was started.
     */
    private ActivityController<UserProfileActivity> controller;
    private UserProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server(getClass());
        // A bare started activity that launches the profile and is passed to every
        // TestSession.call; open() reads back the intent it recorded.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy walk the activity back out of the resumed state that setup()
        // left it in.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A finished instant game of the signed-in user, finding all of the grid's words or just one. */
    private GameResultDto play(int size, boolean all) throws InterruptedException {
        return play(LanguageDto.en1, size, all);
    }

    /**
     * Creates a game through createGame and looks its grid up on the server to learn the words. It
     * submits one move per word, or only the first word when all is false, with the second move
     * argument counting up from 50 (50, 51, 52, ...). The returned result carries the player's
     * stats that the tests compare against the screen.
     */
    private GameResultDto play(LanguageDto language, int size, boolean all) throws InterruptedException {
        final GameDto game = call(caller, h -> Words2Application.getAsyncManager().createGame(language, 180, size, false, h));
        final List<GamePlayMoveDto> moves = new ArrayList<>();
        for (String word : server.games.grids.get(game.letterGrid.id).words.keySet()) {
            moves.add(new GamePlayMoveDto(word, 50 + moves.size(), 1));
            if (!all) break;
        }
        // Only the id is set, and it comes from the preferences, so the play is credited to
        // whichever guest signed in last.
        final UserDto me = new UserDto(Words2Application.getPreferences().getUserId(), null, null);
        return call(caller, h -> Words2Application.getAsyncManager().submitSolution(new GameSolutionDto(game.id,
                new GamePlayDto(me, 0, new GamePlayMovesDto(moves)), new ArrayList<>()), h));
    }

    /** Opens the profile as the drawer and the friend rows do, seeding the one-in-five interstitial draw. */
    private void open(UserDto user, boolean interstitial) throws InterruptedException {
        // Finds the smallest seed whose first nextInt(5) from a java.util.Random is 0 exactly when
        // an interstitial is wanted. For example, with interstitial true the seed rises until that
        // draw is 0. RandomSource is then seeded with it before launch so the activity's
        // one-in-five draw comes out as required.
        long seed = 0;
        while ((new Random(seed).nextInt(5) == 0) != interstitial) seed++;
        RandomSource.get().setSeed(seed);
        // The caller's shadow records the start instead of running it; the next line takes the
        // recorded intent back out.
        UserProfileActivity.launch(caller, user, true, null);
        final Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // setup() runs create, start, resume and visible, so the profile's menus and views exist
        // before the await below.
        controller = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        activity = controller.get();
        // The profile fills in asynchronously, and an empty user id row means the data has not
        // arrived yet.
        await(() -> !row(R.string.user_id).isEmpty());
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private <V extends View> V find(Class<V> type, java.util.function.Predicate<String> text) {
        return find(activity.getWindow().getDecorView(), type, text);
    }

    /**
     * Depth-first search in tree order that returns the first match. A null predicate accepts any
     * view of the type; otherwise the view must also be a TextView whose text passes. A null
     * result means nothing matched, which tests use to assert that a label is absent.
     */
    private static <V extends View> V find(View view, Class<V> type, java.util.function.Predicate<String> text) {
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.test(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final V found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of a stats row, found by its label, after the label. */
    private String row(int label) {
        // The label's parent is taken as the row, and its later children are its cells, joined by
        // single spaces. For example, a label followed by "1" and "100%" gives "1 100%". Every
        // cell must be a TextView.
        final ViewGroup row = (ViewGroup) find(TextView.class, activity.getString(label)::equals).getParent();
        final StringBuilder cells = new StringBuilder();
        for (int i = 1; i < row.getChildCount(); i++) {
            cells.append(i > 1 ? " " : "").append(((TextView) row.getChildAt(i)).getText());
        }
        return cells.toString();
    }

    private void menu(int id) {
        final Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns false for an item that is not in the menu, so the
        // assertion makes a missing item fail here rather than later.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        // Idling runs whatever the menu action posted, such as showing a dialog or a message.
        shadowOf(getMainLooper()).idle();
    }

    private boolean hasMenu(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    private boolean shows(int message) {
        // Idles first so that a message posted by async work is in the view tree before the
        // exact-text search.
        shadowOf(getMainLooper()).idle();
        return find(TextView.class, activity.getString(message)::equals) != null;
    }

    private static AlertDialog dialog() {
        // The latest dialog shown anywhere in the process; the cast fails if it is not an
        // appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button; the dialog delivers the press through the main looper. */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private UserDto signIn() throws InterruptedException {
        return TestSession.signInGuest(caller);
    }

    @Test
    public void anotherPlayersStatisticsChartsAndBanner() throws Exception {
        final UserDto other = signIn();
        play(3, true);
        final GameResultDto last = play(4, false);
        signIn();
        open(other, false);

        assertEquals(other.name, text(R.id.header_view_title));
        assertEquals(String.valueOf(last.playerStats.score), text(R.id.scoreTextView));
        assertEquals(UiHelper.formatTwoDecimals(last.playerStats.rating), text(R.id.ratingTextView));
        assertEquals("2", text(R.id.numberOfGamesTextView));
        // 3x3 (the stored default size) holds one game, found 100%.
        assertEquals("1 100%", row(R.string._100PercentGames));
        // Each size holds one of the two games, so each row reads 1 and 50%.
        assertEquals("1 50%", row(R.string._3x3));
        assertEquals("1 50%", row(R.string._4x4));
        assertTrue(row(R.string.victories).startsWith(last.playerStats.numberOfPos1 + " "));
        assertEquals("English (US)", row(R.string.favourite_language));
        // The id is zero-padded to three digits after a fixed prefix, so an id of 7 reads
        // "#000-000-007".
        assertEquals(String.format("#000-000-%03d", other.id), row(R.string.user_id));
        assertFalse(row(R.string.registration_date).isEmpty());

        // The 100% chart shows the 3x3 game; the 4x4 size has none, so its chart and section hide.
        final SwitchCompat percentage = find(SwitchCompat.class, null);
        // The plot is found by its position as the second child of the switch's grandparent, so
        // this step depends on that layout.
        final View percentagePlot = ((ViewGroup) percentage.getParent().getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, percentagePlot.getVisibility());
        // The toggle group's second button moves the statistics to the 4x4 size, where no game was
        // found at 100%.
        find(MaterialButtonToggleGroup.class, null).getChildAt(1).performClick();
        assertEquals(View.GONE, percentagePlot.getVisibility());
        assertEquals(activity.getString(R.string.not_applicable), row(R.string.fastest100PercentCompletion));
        assertEquals(View.GONE, ((View) find(TextView.class, activity.getString(R.string.fastest100PercentCompletion)::equals)
                .getParent().getParent()).getVisibility());
        // Turning the percentage switch brings up the rate label in place of the count view.
        percentage.performClick();
        assertNotNull(find(TextView.class, activity.getString(R.string.rateOf100PercentGames)::equals));

        // No interstitial drawn: the banner sits on top of the statistics.
        final ViewGroup stats = activity.findViewById(R.id.stat_layout);
        // With no interstitial drawn, the first child of the statistics layout is the toggle
        // layout, and it holds the AdView.
        assertTrue(stats.getChildAt(0) instanceof ModeToggleLayout);
        assertNotNull(find(stats.getChildAt(0), AdView.class, null));
    }

    @Test
    public void theLanguageSpinnerShowsTheChosenLanguagesStatistics() throws Exception {
        final UserDto other = signIn();
        play(3, false);
        play(LanguageDto.da, 3, false);
        play(LanguageDto.da, 4, false);
        signIn();
        open(other, false);
        assertEquals("1", text(R.id.numberOfGamesTextView));
        final Spinner spinner = (Spinner) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_language).getActionView();
        int danish = 0;
        while (((LanguageItem) spinner.getItemAtPosition(danish)).language != LanguageDto.da) danish++;
        spinner.setSelection(danish);
        shadowOf(getMainLooper()).idle();
        assertEquals("2", text(R.id.numberOfGamesTextView));
        assertEquals(LanguageDto.en1, Words2Application.getPreferences().getGameLanguage());
    }

    @Test
    public void robotProfileCountsItsGamesBySize() throws Exception {
        signIn();
        // The opponent recorded in an instant game's result is the robot whose profile is opened.
        final UserDto robot = play(3, false).opponentGamePlays.get(0).user;
        open(robot, false);
        assertEquals(robot.name, text(R.id.header_view_title));
        // A robot's games are the sum of its games per size.
        int sum = 0;
        // The first cell of each size row is its game count. The exact counts depend on the
        // robot's other games, so the test only needs at least one and a total that matches the
        // header.
        for (int size : new int[]{R.string._3x3, R.string._4x4, R.string._5x5}) sum += Integer.parseInt(row(size).split(" ")[0]);
        assertTrue(sum >= 1);
        assertEquals(String.valueOf(sum), text(R.id.numberOfGamesTextView));
        // Robots get no places and no favourite language.
        assertNull(find(TextView.class, activity.getString(R.string.victories)::equals));
        assertNull(find(TextView.class, activity.getString(R.string.favourite_language)::equals));
    }

    @Test
    public void friendToggleFullListAndAbuseReport() throws Exception {
        final UserDto other = signIn();
        final UserDto me = signIn();
        // Seeded for an interstitial, so the toggle layout is not first, and the time of the shown
        // interstitial is stored under interstitialTime in the activity's preferences.
        open(other, true);
        // The interstitial was drawn instead of the banner, and shown once loaded.
        assertFalse(((ViewGroup) activity.findViewById(R.id.stat_layout)).getChildAt(0) instanceof ModeToggleLayout);
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getLong("interstitialTime", 0) > 0);

        // The friend item toggles: the first press adds, the second removes, and loadFriends
        // confirms each change on the server. The test expects result code 1006 after the removal.
        menu(R.id.menu_friend);
        await(() -> shows(R.string.userprofile_friend_added));
        assertEquals(1, TestSession.<List<words2.common.dto.FriendDto>>call(caller, h -> Words2Application.getAsyncManager().loadFriends(me.id, false, false, h)).size());
        menu(R.id.menu_friend);
        await(() -> shows(R.string.userprofile_friend_removed));
        assertTrue(TestSession.<List<words2.common.dto.FriendDto>>call(caller, h -> Words2Application.getAsyncManager().loadFriends(me.id, false, false, h)).isEmpty());
        assertEquals(1006, shadowOf(activity).getResultCode());

        menu(R.id.report_abuse);
        await(() -> shows(R.string.thanks_for_feedback));
        // The server stores a report as the reporter's id followed by ": Abuse".
        assertEquals(me.id + ": Abuse", server.users.get(other.id).reports.get(0));

        // Fifty new guest accounts are made and each is added as a friend of the current user,
        // which is enough for the next add to be refused as a full list.
        for (int i = 0; i < 50; i++) {
            final long id = TestSession.<app.api.AuthResponse<UserDto>>call(caller, h -> Words2Application.getAsyncManager()
                    .login("", AuthenticationTypeDto.GUEST, h)).value.id;
            TestSession.<Void>call(caller, h -> Words2Application.getAsyncManager().addFriend(me.id, id, h));
        }
        menu(R.id.menu_friend);
        await(() -> shows(R.string.userprofile_friend_list_full));
    }

    @Test
    public void ownProfileChangesNameSharesAndLogsOutAfterConfirming() throws Exception {
        final UserDto me = signIn();
        open(me, true);
        assertFalse(hasMenu(R.id.report_abuse) || hasMenu(R.id.menu_friend));
        // The own profile never draws an interstitial: the banner shows.
        assertTrue(((ViewGroup) activity.findViewById(R.id.stat_layout)).getChildAt(0) instanceof ModeToggleLayout);
        // A new account has no statistics in any language; the percentage switch still works.
        find(SwitchCompat.class, null).performClick();
        assertEquals("", text(R.id.numberOfGamesTextView));

        menu(R.id.edit_name);
        final AlertDialog nameDialog = dialog();
        final EditText input = nameDialog.findViewById(R.id.editText);
        final String[][] refused = {{"ab", "Too short"}, {"abcdefghijklm", "Too long"}, {"ab<c>", "Invalid character"}};
        for (String[] entry : refused) {
            input.setText(entry[0]);
            assertEquals(entry[1], String.valueOf(input.getError()));
            assertFalse(nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        }
        // The padded name is saved trimmed, as the preferences, the server record and the header
        // all show "Zed"; the test expects result code 1005.
        input.setText(" Zed ");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Zed".equals(Words2Application.getPreferences().getUserName()));
        assertEquals("Zed", server.users.get(me.id).name);
        assertEquals("Zed", text(R.id.header_view_title));
        assertEquals(1005, shadowOf(activity).getResultCode());

        menu(R.id.menu_share);
        // Sharing starts a chooser that wraps an ACTION_SEND whose text ends with the profile link
        // built from the user's id.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://game.example/users/" + me.id));

        // A guest is asked first: "No" stays, "Yes" leaves with 1002 for the main menu.
        menu(R.id.logout);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        menu(R.id.logout);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(1002, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSharedProfileLinkOpensThatProfileFromTheStartScreen() throws Exception {
        final UserDto other = signIn();
        signIn();
        final String text = ShareIntentFactory.create(other.id, caller).getStringExtra(Intent.EXTRA_TEXT);
        // The link is the text after the last newline; with no newline, lastIndexOf gives -1 and
        // the whole text is used.
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf('\n') + 1)));
        assertEquals(StartupActivity.class.getName(), caller.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, link).setup().get();
        // The start screen forwards to the main menu, which starts the profile for a result; each
        // step is run by building the next recorded intent.
        final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(startup).getNextStartedActivity()).setup().get();
        controller = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup();
        activity = controller.get();
        await(() -> !row(R.string.user_id).isEmpty());
        assertEquals(other.name, text(R.id.header_view_title));
    }

    @Test
    public void deletesOwnAccountAfterConfirming() throws Exception {
        final UserDto me = signIn();
        open(me, false);
        menu(R.id.delete_account);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deletion finishes asynchronously after confirming. The test expects result code 1004 and
        // that the server no longer holds the account.
        await(activity::isFinishing);
        assertEquals(1004, shadowOf(activity).getResultCode());
        assertFalse(server.users.containsKey(me.id));
    }

    @Test
    public void joinsTheRoomOfTheViewedPlayerFromTheFab() throws Exception {
        final UserDto owner = signIn();
        // The viewed player owns a room created through createRoom. The floating button appears
        // only once the profile has loaded, so its visibility is awaited.
        final RoomDto room = call(caller, h -> Words2Application.getAsyncManager().createRoom(LanguageDto.en1, 90, 3, null, h));
        signIn();
        open(owner, false);
        final View fab = activity.findViewById(R.id.create_room_fab);
        await(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        await(activity::isFinishing);
        // Pressing the button finishes the profile with result code 1006 and starts RoomActivity.
        // The room's members on the server then include the current user.
        assertEquals(1006, shadowOf(activity).getResultCode());
        assertEquals(RoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        final long me = Words2Application.getPreferences().getUserId();
        assertTrue(TestSession.<RoomDto>call(caller, h -> Words2Application.getAsyncManager().getRoom(room.id, h)).members.stream()
                .anyMatch(m -> m.user.id == me));
    }
}
