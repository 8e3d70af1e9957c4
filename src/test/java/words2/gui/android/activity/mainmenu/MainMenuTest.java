/*
 * Exercises StartupActivity and MainMenuActivity against the GameServer from TestSession. It
 * covers guest and Google sign-in through SignInStandInActivity, skipping the choice when already
 * signed in, and linking a Google account from the guest warning. It also covers leaderboard and
 * friends pages filled from plays, the floating button starting an instant game, drawer settings
 * saved both locally and on the server, and the name prompt after sign-in. setUp fixes the grid
 * size at 3 for every test. play submits solutions directly through the async manager so the pages
 * have data to show.
 */
package words2.gui.android.activity.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestSession.await;
import static server.TestSession.call;
import static server.TestSession.nextStarted;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.IntentKeys;
import server.GameServer;
import server.TestSession;
import words2.common.dto.GameDto;
import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.common.dto.GamePlayMovesDto.GamePlayMoveDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.GameSolutionDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.game.InstantGameActivity;
import words2.gui.android.activity.startup.StartupActivity;
import words2.gui.android.util.Preferences;

/** Start, sign-in and the main menu against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Read to check users, their settings and grids as the server stored them.
     */
    private GameServer server;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server(getClass());
        // The shared preferences the app writes sign-in state and settings to.
        prefs = Words2Application.getPreferences();
        // Small grids: the stand-in builds them much faster.
        prefs.setGameFieldSize(3);
    }

    /**
     * Builds the menu through create, start and resume, so dialogs and pages are already started
     * when the test looks at them.
     */
    private MainMenuActivity menu(Intent intent) {
        return Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
    }

    private MainMenuActivity menu() {
        return menu(new Intent(Words2Application.getInstance(), MainMenuActivity.class));
    }

    /**
     * Collects text depth first from shown TextViews only, so hidden rows and labels do not
     * pollute the page text.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Joins the drawer header's name, id and email as name|id|email, so tests can check the start
     * or end.
     */
    private static String header(MainMenuActivity menu) {
        View h = ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
        return ((TextView) h.findViewById(R.id.user_name_text_view)).getText() + "|" + ((TextView) h.findViewById(R.id.user_id_text_view)).getText()
                + "|" + ((TextView) h.findViewById(R.id.user_email_address_text_view)).getText();
    }

    /**
     * Finds the attached fragment whose simple class name starts with the ordinal for the index;
     * index 3 picks the class starting with "Fourth". get throws if that page is not attached yet.
     */
    private static RecyclerView page(MainMenuActivity menu, int index) {
        return menu.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().startsWith(new String[]{"First", "Second", "Third", "Fourth", "Fifth"}[index]))
                .findFirst().get().requireView().findViewById(R.id.list);
    }

    /**
     * Joins a page's shown texts with "|", so a name followed by its score reads as name|score.
     */
    private static String pageText(RecyclerView list) {
        return String.join("|", texts(list));
    }

    /** The signed-in user plays an instant game on the server, finding the given number of words. */
    private GameResultDto play(Activity activity, UserDto user, int words) throws InterruptedException {
        // Uses the time limit and grid size from preferences, so the game matches what the menu
        // would request.
        GameDto game = call(activity, h -> Words2Application.getAsyncManager().createGame(LanguageDto.en1, prefs.getGameTimeLimit(), prefs.getGameFieldSize(), false, h));
        List<GamePlayMoveDto> moves = new ArrayList<>();
        // Takes the first given number of words in the map's order, timed 10, 20, 30 and so on,
        // with 1 point each.
        for (String word : server.games.grids.get(game.letterGrid.id).words.keySet()) {
            if (moves.size() < words) moves.add(new GamePlayMoveDto(word, 10 * (moves.size() + 1), 1));
        }
        // The submitted score is 0, so the tests read the score from the returned result.
        GameSolutionDto solution = new GameSolutionDto(game.id, new GamePlayDto(user, 0, new GamePlayMovesDto(moves)), new ArrayList<>());
        return call(activity, h -> Words2Application.getAsyncManager().submitSolution(solution, h));
    }

    @Test
    public void guestFirstStartReachesMenuWithDrawerHeader() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The startup screen must offer the guest choice as visible text.
        assertTrue(texts(startup.getWindow().getDecorView()).contains("Play as guest"));
        startup.findViewById(R.id.guest_button).performClick();
        Intent next = nextStarted(startup);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        // Choosing guest signs in, registers the user on the server and closes the startup screen.
        assertTrue(startup.isFinishing());
        assertTrue(prefs.isLoggedIn());
        assertTrue(server.users.containsKey(prefs.getUserId()));

        MainMenuActivity menu = menu(next);
        String header = header(menu);
        // The header shows the stored name, then the id with a leading "#", then "Guest account"
        // where the email goes.
        assertTrue(header, header.startsWith(prefs.getUserName() + "|#"));
        assertTrue(header, header.endsWith("|Guest account"));
    }

    @Test
    public void googleSignInReachesMenuAndCancelStays() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.google_button).performClick();
        Intent signIn = nextStarted(startup);
        assertEquals(SignInStandInActivity.class.getName(), signIn.getComponent().getClassName());
        // A cancelled sign-in must re-enable the buttons, leave the user signed out, and start
        // nothing.
        shadowOf(startup).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        await("buttons back", () -> startup.findViewById(R.id.google_button).isEnabled());
        assertFalse(prefs.isLoggedIn());
        assertNull(shadowOf(startup).getNextStartedActivity());

        startup.findViewById(R.id.google_button).performClick();
        signIn = nextStarted(startup);
        // A successful sign-in returns an email extra, which is stored and shown at the end of the
        // header.
        shadowOf(startup).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(SignInStandInActivity.EXTRA_EMAIL, "ann@example.com"));
        Intent next = nextStarted(startup);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.com", prefs.getUserEmail());
        assertTrue(header(menu(next)).endsWith("|ann@example.com"));
    }

    @Test
    public void loggedInStartSkipsTheChoice() throws Exception {
        TestSession.signInGuest(Robolectric.buildActivity(Activity.class).setup().get());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // When already signed in, the startup screen finishes at once and opens the menu.
        assertTrue(startup.isFinishing());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestWarningLinksAGoogleAccountToTheSameUser() throws Exception {
        UserDto me = TestSession.signInGuest(Robolectric.buildActivity(Activity.class).setup().get());
        MainMenuActivity menu = menu();
        // A guest opening the menu gets a warning dialog whose positive button offers to link a
        // Google account.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.link_google_account), warning.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        warning.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent signIn = nextStarted(menu);
        assertEquals(SignInStandInActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(menu).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(SignInStandInActivity.EXTRA_EMAIL, "cy@example.com"));
        // Linking is asynchronous; the header changes to the linked email.
        await("linked", () -> header(menu).endsWith("|cy@example.com"));
        // The user id stays the guest's, so the account is linked rather than replaced.
        assertEquals(me.id, prefs.getUserId());
        assertTrue(prefs.isLoggedIn());
    }

    @Test
    public void leaderboardAndFriendsShowServerData() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserDto bob = TestSession.signInGuest(host);
        // The first guest finds three words and the second finds one; the second guest then adds
        // the first as a friend while still signed in.
        int bobScore = play(host, bob, 3).gamePlay.score;
        UserDto me = TestSession.signInGuest(host);
        int myScore = play(host, me, 1).gamePlay.score;
        TestSession.<Void>call(host, h -> Words2Application.getAsyncManager().addFriend(me.id, bob.id, h));

        // Stored before the menu opens, so the rating page can show it.
        prefs.setRatingDiff(12.5);
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        RecyclerView today = page(menu, 0);
        await("today's board", () -> pageText(today).contains(bob.name));
        String text = pageText(today);
        // Each player's row shows the name directly followed by that player's score.
        assertTrue(text, text.contains(bob.name + "|" + bobScore));
        assertTrue(text, text.contains(me.name + "|" + myScore));
        // The top board stores the own standing for the next change animation.
        assertEquals(myScore, prefs.getPrevLeaderboardValue(), 0.01);
        // The rating board shows the rating change of the games played since.
        ((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(3).select();
        RecyclerView rating = page(menu, 3);
        // The rating page shows the stored change 12.5 with its marker.
        await("rating board", () -> pageText(rating).contains("\u25B2 12.5"));
        // Recreated (e.g. turned), the shown page loads again.
        menu = controller.recreate().get();
        RecyclerView recreated = page(menu, 3);
        await("rating board recreated", () -> pageText(recreated).contains(me.name));

        ((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(4).select();
        RecyclerView friends = page(menu, 4);
        await("friends", () -> pageText(friends).contains(bob.name));
        text = pageText(friends);
        boolean iWon = myScore > bobScore;
        // The friend's row shows "0 : 1" when the own score is higher and "1 : 0" otherwise, ties
        // included.
        assertTrue(text, text.contains(bob.name + "|" + (iWon ? "0 : 1" : "1 : 0")));
        // Selecting the friends tab is stored as the chosen leaderboard.
        assertEquals("FRIENDS", prefs.getSelectedLeaderboard());
    }

    @Test
    public void fabStartsAnInstantGameWithTheServersGrid() throws Exception {
        TestSession.signInGuest(Robolectric.buildActivity(Activity.class).setup().get());
        MainMenuActivity menu = menu();
        menu.findViewById(R.id.fab).performClick();
        // The button is disabled while the game is being fetched.
        assertTrue(menu.isFabDisabled());
        Intent next = nextStarted(menu);
        assertEquals(InstantGameActivity.class.getName(), next.getComponent().getClassName());
        // The started game must use a grid the server built, of the size 3 set in setUp, and the
        // button is enabled again afterwards.
        GameDto game = (GameDto) next.getSerializableExtra(IntentKeys.of(InstantGameActivity.class));
        assertTrue(server.games.grids.containsKey(game.letterGrid.id));
        assertEquals(3, game.letterGrid.size);
        assertFalse(menu.isFabDisabled());
    }

    @Test
    public void drawerSizeAndLanguageAreStoredAndPagesRefreshed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserDto me = TestSession.signInGuest(host);
        prefs.setGameLanguage(LanguageDto.en1);
        // One play in English puts the user on the English board.
        play(host, me, 1);
        MainMenuActivity menu = menu();
        RecyclerView today = page(menu, 0);
        await("board", () -> pageText(today).contains(me.name));

        NavigationView nav = menu.findViewById(R.id.nav_view);
        View item = findText(nav, "5×5");
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        assertEquals(5, prefs.getGameFieldSize());
        assertTrue(nav.getMenu().findItem(R.id.menu_5x5).isChecked());
        // The server stores settings as strings, so the size is compared as "5".
        await("size on the server", () -> "5".equals(server.users.get(me.id).settings.get("gameFieldSize")));

        // Opens the language dialog the same way a tap on the menu item would.
        nav.getMenu().performIdentifierAction(R.id.menu_language, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View hungarian = findText(dialog.getWindow().getDecorView(), "Hungarian");
        ((View) hungarian.getParent()).performClick();
        assertEquals(LanguageDto.hu, prefs.getGameLanguage());
        await("language on the server", () -> "hu".equals(server.users.get(me.id).settings.get("gameLanguage")));
        assertEquals("Hungarian", nav.getMenu().findItem(R.id.menu_language).getTitle().toString());
        // The own play was in English, so the board reloaded for Hungarian no longer lists the
        // user and shows its empty text.
        await("board reloaded for Hungarian", () -> !pageText(today).contains(me.name));
        assertTrue(((View) today.getParent()).findViewById(R.id.empty_text).isShown());
    }

    /**
     * Returns the first view, depth first, whose text equals the given text, or null if none does;
     * contentEquals compares content only, so styled text still matches.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void namePromptAfterSignInOffersTheGivenNameAndStoresTheChosenOne() throws Exception {
        UserDto me = TestSession.signInGuest(Robolectric.buildActivity(Activity.class).setup().get());
        // The signedIn extra makes the menu show the name prompt.
        Intent intent = new Intent(Words2Application.getInstance(), MainMenuActivity.class).putExtra("signedIn", true);
        MainMenuActivity menu = menu(intent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        EditText input = dialog.findViewById(R.id.editText);
        // The prompt is prefilled with the user's current name.
        assertEquals(me.name, input.getText().toString());
        input.setText("Alice");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Saving is asynchronous; the new name must reach preferences, the server and the drawer
        // header.
        await("name stored", () -> "Alice".equals(prefs.getUserName()));
        assertEquals("Alice", server.users.get(me.id).name);
        assertTrue(header(menu).startsWith("Alice|"));
    }
}
