/*
 * Runs a single-player game whose GameDto comes from the intent. A ten-second player intro is
 * added when the game carries user stats and the intro preference is on. Each tick moves the
 * screen between the intro and the running game through transitionTo and setState, which show or
 * hide the field, the player rows and the countdown. Once all words are found, a delayed
 * finishGame is posted. From then on the non-null handler marks the turn as over, so exiting
 * finishes at once instead of asking to give up.
 */
package words2.gui.android.activity.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.core.IntentKeys;
import app.util.DialogBuilder;

import words2.common.dto.GameDto;
import words2.common.dto.GamePlayDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.UserStatsDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;

public class InstantGameActivity extends BaseGameActivity {

    /**
     * Decided once in onCreate and read only through isTimerEnabled.
     */
    private boolean timerEnabled;

    enum GameState {
        INIT,
        PLAYER_INTRO,
        GAME_IN_PROGRESS,

    }

    private GameDto game;

    /**
     * Reads the intent extra on first use and caches it, so every getGame call returns the same
     * object.
     */
    private GameDto loadGame() {
        if (game == null) {
             game = (GameDto) getIntent().getSerializableExtra(IntentKeys.of(getClass()));
        }
        return game;
    }

    /**
     * Without the intro it stays INIT, for which setState changes no views.
     */
    private GameState state = GameState.INIT;

    public static void start(Activity sender, GameDto game) {
        Intent intent = new Intent(sender, InstantGameActivity.class);
        intent.putExtra(IntentKeys.of(InstantGameActivity.class), game);

        sender.startActivityForResult(intent, 2001);
    }

    @Override
    protected void exitGame() {
        if (isTurnOver()) {
            finishGame();
        } else {
            confirmGiveUp();
        }
    }

    @Override
    protected void findStatsViews() {
        super.findStatsViews();

        if (isTimerEnabled()) {

            // Slot 0 is the local user, named from preferences; opponents follow in slots 1 onward
            // in the order of opponentGamePlays.
            playerStats.get(0).bindStats(
                    Words2Application.getPreferences().getUserName(),
                    0,
                    findUserStats(Words2Application.getPreferences().getUserId())
            );

            for (int i = 0; i< getGame().opponentGamePlays.size(); i++)  {
                GamePlayDto gamePlay = getGame().opponentGamePlays.get(i);

                PlayerStatsInfoView playerStatsInfoView = playerStats.get(i+1);

                playerStatsInfoView.bindStats(gamePlay.user.name, i+1,
                        findUserStats(gamePlay.user.id));

            }

            // The button replaces the start that getStartTime placed ten seconds ahead with the
            // current moment.
            findViewById(R.id.fab).setOnClickListener(v -> recordStartTime(v));
        } else {
            // With no intro, its views are hidden from the outset.
            introContainer.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void tick(boolean submitChanges) {
        if (isTimerEnabled()) {
            if (hasStarted()) {
                // transitionTo skips setState when the state is unchanged, so showHint does not
                // run again on every tick.
                transitionTo(GameState.GAME_IN_PROGRESS);
            } else {
                transitionTo(GameState.PLAYER_INTRO);
                // Shows the whole seconds left, from remainingSeconds, while the start is still
                // ahead.
                countdownText.setText(String.valueOf(remainingSeconds()));
            }
        }
        super.tick(submitChanges);
    }

    @Override
    protected void onAllWordsFound() {
        super.onAllWordsFound();

        handler = new Handler();
        // Waits out the field's ending animation plus three seconds before finishing; a 2000 ms
        // ending, for example, gives finishGame after 5000 ms.
        handler.postDelayed(
                this::finishGame,
                fieldView.getEndingDuration() + 3000L
        );
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        // Reapplies the current state directly, bypassing transitionTo's change check, so
        // refreshed views get the right visibility.
        setState(state);
    }

    protected UserStatsDto findUserStats(long id) {
        for (UserStatsDto userStats: getGame().userStats) {
            if (userStats.id == id) return userStats;
        }
        // Null when no stats entry has that id.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place for any hook the base creation runs.
        // A null or empty userStats list always disables the intro.
        timerEnabled =  getGame().userStats != null && !getGame().userStats.isEmpty()
                ? Words2Application.getPreferences().isGamePlayerIntro()
                : false;

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.give_up) {
            confirmGiveUp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setState(GameState state) {
        this.state = state;

        switch (state) {
            case GAME_IN_PROGRESS:
                fieldView.setVisibility(View.VISIBLE);
                introContainer.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);

                player1Info.setVisibility(View.VISIBLE);
                for (PlayerGameInfoView v : opponentInfos) {
                    v.setVisibility(View.VISIBLE);
                }

                if (shouldShowHint()) showHint();

                break;
            case PLAYER_INTRO:
                fieldView.setVisibility(View.INVISIBLE);
                player1Info.setVisibility(View.INVISIBLE);
                for (PlayerGameInfoView v : opponentInfos) {
                    v.setVisibility(View.INVISIBLE);
                }

                // The hint stays hidden during the intro; setState brings it back through showHint
                // once the game is running and shouldShowHint allows it.
                hintContainer.setVisibility(View.INVISIBLE);

                break;
        }
    }


    protected void confirmGiveUp() {
        // The No handler is empty, so choosing it just closes the dialog and play goes on; Yes
        // ends the game through finishGame.
        new DialogBuilder(this)
                .setTitle(R.string.give_up_game_title)

                .setMessage(R.string.give_up_game_confirmation_message)

                .setCancelable(false)
                .setNegativeButton(R.string.no, (dialogInterface, i) -> onCancel(dialogInterface,i))
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> onConfirmGiveUp(dialogInterface, i))
                .show();
    }

    private static void onCancel(DialogInterface dialogInterface, int i) {
    }

    private void onConfirmGiveUp(DialogInterface dialogInterface, int i) {
        finishGame();
    }

    protected void transitionTo(GameState state) {
        if (this.state != state) {
            setState(state);
        }
    }

    @Override
    protected GameDto getGame() {
        return loadGame();
    }

    @Override
    protected long getStartTime() {
        // Example: with the intro enabled and the clock at 1000 ms, the start is 11000 ms, which
        // gives the ten-second countdown; without the intro play starts now.
        return System.currentTimeMillis() + (isTimerEnabled() ? 10000 : 0);
    }

    private boolean isTimerEnabled() {
        return timerEnabled;
    }

    @Override
    protected LanguageDto getLanguage() {
        return Words2Application.getPreferences().getGameLanguage();
    }

    @Override
    protected Long getGameSeed() {
        // No seed, unlike the live game, which seeds from the room id.
        return null;
    }

    @Override
    protected void initBoard() {
        // Input is set up directly, with no countdown controller as in the live game.
        setupInput();
    }

    @Override
    protected boolean isTurnOver() {
        // handler is assigned in onAllWordsFound, so this becomes true once every word is found.
        return handler!=null;
    }

    private void recordStartTime(View v) {
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void addMenuItems(Menu menu) {
        // Leaves give_up in the menu, which onOptionsItemSelected handles with the confirmation
        // dialog.
        menu.removeItem(R.id.leave_room);
    }
}
