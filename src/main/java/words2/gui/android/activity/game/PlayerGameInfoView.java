/*
 * Displays one player's name, points and progress bar on a game screen. The child views are
 * inflated in onFinishInflate, so bind and the setters need that to have run. bind stores the game
 * play and styles the row. setScore updates bar and points together, and updateScoreForTime
 * replays the play's moves up to a given time.
 */
package words2.gui.android.activity.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;

public class PlayerGameInfoView extends RelativeLayout {
    private PlayerGameProgressView progressView;
    private TextView nameView;
    private TextView pointsView;
    private GamePlayDto gamePlay;
    private int score;

    public void bind(int slot, GamePlayDto gamePlay, int total, int foregroundColor, int backgroundColor, boolean visible) {
        this.gamePlay = gamePlay;

        progressView.setup(slot, total, backgroundColor);
        nameView.setTextColor(foregroundColor);
        pointsView.setTextColor(foregroundColor);

        updateName();

        if (visible) {
            // A row bound as not visible shows 0 rather than the play's recorded score.
            setScore(gamePlay.score, false);
        } else {
            setScore(0, false);
        }
    }

    public void setScore(int score, boolean animate) {
        this.score = score;
        progressView.setProgress(score, animate);
        pointsView.setText(String.valueOf(score));
    }

    // sums the scores of all moves made up to the given time
    void updateScoreForTime(long millis, boolean animate) {

        if (!hasGamePlay()) return;

        // Moves are stamped in tenths of a second: 12345 ms becomes 123, so moves stamped 123 or
        // earlier count.
        int tenthSeconds = (int) (millis / 100);
        int score = 0;

        if (gamePlay.moves != null) {
            for (GamePlayMovesDto.GamePlayMoveDto move : gamePlay.moves.items) {
                if (move.tenthSeconds <= tenthSeconds) {
                    score += move.score;
                }
            }
        }

        // setScore runs only on a change, so repeated calls at the same score do not call
        // setProgress again.
        if (this.score != score) setScore(score, animate);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout is inflated into this view itself, since it is the parent passed to inflate.
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_game_player, this);

        progressView = findViewById(R.id.player_progress);
        nameView = findViewById(R.id.player_name);
        pointsView = findViewById(R.id.player_points);
    }

    public PlayerGameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean hasGamePlay() {
        return gamePlay !=null;
    }

    void updateName() {
        // Without a game play, the row shows the local user's name from preferences.
        nameView.setText(hasGamePlay() ? gamePlay.user.name : Words2Application.getPreferences().getUserName());
    }

    public GamePlayDto getGamePlay() {
        return gamePlay;
    }

    public void setGamePlay(GamePlayDto gamePlay) {
        // Only stores the play; the name and score on screen keep their old values until
        // updateName or setScore runs.
        this.gamePlay = gamePlay;
    }
}
