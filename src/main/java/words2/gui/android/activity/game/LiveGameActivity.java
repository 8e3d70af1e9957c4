/*
 * Plays a shared game in a room. The room, the owner flag and a clock offset reach it through the
 * intent as RoomParams. Before the room's start time each tick keeps a countdown controller on the
 * field, and after it the base game input controller takes over. Each tick also sends the local
 * solution, rate limited, and the server's standing updates the opponents' rows. Leaving asks for
 * confirmation and ends with result code 2003, a not-found reply closes the screen, and both skip
 * the save on pause.
 */
package words2.gui.android.activity.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.async.ApiError;
import app.async.ErrorHandler;
import app.core.IntentKeys;
import app.game.GameTheme;
import app.game.RemainingTimeController;
import app.grid.LetterGrid;
import app.util.DialogBuilder;

import java.io.Serializable;

import words2.common.dto.GameDto;
import words2.common.dto.GamePlayDto;
import words2.common.dto.GameSolutionDto;
import words2.common.dto.GameStandingDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.RoomDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.view.BasicBoardController;

public class LiveGameActivity extends BaseGameActivity {

    private RoomParams roomParams;

    /**
     * Read from the intent on first use and cached; the game, language, start time and seed all
     * come from it.
     */
    private RoomParams loadParams() {
        if (roomParams == null) {
             roomParams = (RoomParams) getIntent().getSerializableExtra(IntentKeys.of(getClass()));
        }
        return roomParams;
    }


    /**
     * Carried as a Serializable extra, so RoomDto has to be serializable as well for the intent to
     * hold it.
     */
    public static class RoomParams implements Serializable {
        public final RoomDto room;
        public final boolean owner;
        /**
         * Subtracted from the room's start time in getStartTime.
         */
        public final long timeOffset;

        public RoomParams(RoomDto room, boolean owner, long timeOffset) {
            this.room = room;
            this.owner = owner;
            this.timeOffset = timeOffset;
        }
    }

    private void finishWithResult() {
        // Cleared before finish so the pause that follows skips its save.
        saveOnPause = false;
        setResult(2003);
        finish();
    }

    private void updateStandings(GameStandingDto standing) {
        for (GamePlayDto gamePlay : standing.gamePlays) {
            for (PlayerGameInfoView v : opponentInfos) {
                // Rows without a game play cannot be matched and are skipped.
                if (v.getGamePlay()==null) continue;

                // Matched by user id. setGamePlay only stores the newer play, so the shown score
                // is not touched here.
                if (v.getGamePlay().user.id == gamePlay.user.id) {
                    v.setGamePlay(gamePlay);
                }
            }
        }
    }

    public static void start(Activity sender, RoomDto room, boolean owner, long timeOffset) {
        Intent intent = new Intent(sender, LiveGameActivity.class);
        intent.putExtra(IntentKeys.of(LiveGameActivity.class), new RoomParams(
                room, owner, timeOffset
        ));

        sender.startActivityForResult(intent, 2001);
    }

    @Override
    protected void exitGame() {
        confirmLeave();
    }

    private void ensureController() {
        // Once started, setupInput runs only while the current input is not already the game
        // controller, so it happens once per switch.
        if (hasStarted() && !(inputMode instanceof BaseGameActivity.GameInputController)) {
            setupInput();
        } else if (!hasStarted()) {
            long seconds = remainingSeconds();

            // A new countdown controller is made only when there is none or its seconds differ, so
            // the field gets one per remaining second rather than one per tick.
            if (!(this.inputMode instanceof RemainingTimeController) || ((RemainingTimeController) inputMode).getRemainingSeconds() != seconds) {
                RemainingTimeController controller = new RemainingTimeController(gameBoard.letters, seconds);
                inputMode = controller;
                fieldView.setController(controller);
            }
        }
    }

    private long lastSubmitTime = 0;

    // sends the current solution at most every two seconds
    private void submitSolution() {
        long time = System.currentTimeMillis();
        long elapsed = time-lastSubmitTime;
        // lastSubmitTime starts at 0, so the first tick always sends. After a send at 10000 ms,
        // the next goes at the first tick after 12000 ms.
        if (elapsed > 2000L) {
            Words2Application.getAsyncManager().submitSolution(loadParams().room.id, new GameSolutionDto(getGame().id, gamePlay),
                    new ErrorHandler<GameStandingDto>(this, true, dto -> updateStandings(dto)) {
                        @Override
                        protected void onNotFound(ApiError apiError) {
                            // Reached through the ErrorHandler override when the server answers
                            // not found for the room.
                            LiveGameActivity.this.saveOnPause = false;
                            LiveGameActivity.this.finish();
                        }
                    });

            // Updated only when a request is sent, so skipped ticks do not push the window back.
            lastSubmitTime = time;
        }
    }

    @Override
    protected void initBoard() {
        // Starts on a BasicBoardController over the letters, which ensureController may swap on
        // later ticks for a countdown or game controller.
        BasicBoardController controller = new BasicBoardController(new LetterGrid(gameBoard.letters));
        inputMode = controller;
        fieldView.setController(controller);
    }

    @Override
    protected boolean isTurnOver() {
        return false;
    }

    @Override
    protected boolean shouldShowHint() {
        return false;
    }

    @Override
    protected void findStatsViews() {
        super.findStatsViews();
        countdownText.setVisibility(View.GONE);
        introContainer.setVisibility(View.GONE);
    }

    @Override
    protected void tick(boolean submitChanges) {
        ensureController();
        submitSolution();

        super.tick(submitChanges);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fieldView.setTheme(new GameTheme());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.leave_room) {
            confirmLeave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void confirmLeave() {
        // Owners get their own title and message for leaving. Either way Yes ends through
        // finishWithResult, and No only closes the dialog.
        new DialogBuilder(this)
                .setTitle(
                        loadParams().owner
                                ? R.string.leave_live_game_owner_title
                                : R.string.leave_live_game_title
                )

                .setMessage(
                        loadParams().owner
                                ? R.string.leave_live_game_owner_confirmation
                                : R.string.leave_live_game_confirmation
                )

                .setCancelable(false)
                .setNegativeButton(R.string.no, (dialogInterface, i) -> onCancel(dialogInterface,i))
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> onLeaveConfirmed(dialogInterface, i))
                .show();
    }

    private static void onCancel(DialogInterface dialogInterface, int i) {
    }

    private void onLeaveConfirmed(DialogInterface dialogInterface, int i) {
        finishWithResult();
    }

    @Override
    protected GameDto getGame() {
        return loadParams().room.game;
    }

    @Override
    protected long getStartTime() {
        // Example: a start of 100000 ms on the room's clock and an offset of 2000 give 98000 ms
        // locally.
        return loadParams().room.gameStartTime.getTime()-loadParams().timeOffset;
    }

    @Override
    protected LanguageDto getLanguage() {
        return loadParams().room.language;
    }

    @Override
    protected Long getGameSeed() {
        // The room id seeds the game, so the same room always yields the same seed.
        return loadParams().room.id;
    }


    @Override
    protected void addMenuItems(Menu menu) {
        // Leaves leave_room, which onOptionsItemSelected handles with confirmLeave.
        menu.removeItem(R.id.give_up);
    }
}
