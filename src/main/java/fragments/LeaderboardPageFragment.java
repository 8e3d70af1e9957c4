package fragments;

import java.util.List;

import app.async.ErrorHandler;

import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.mainmenu.LeaderboardAdapter;
import words2.gui.android.util.Preferences;

/**
 * One leaderboard of the stored game language. Only the top board (the first page) shows the own
 * row's change since the stored previous position and value, and stores them anew; the rating board
 * shows the rating change of the games since it was last shown.
 */
public abstract class LeaderboardPageFragment extends RankingPageFragment {
    private final LeaderboardTypeDto type;
    private final LeaderboardTimeRangeDto timeRange;
    private final boolean top;
    private LeaderboardAdapter adapter;

    protected LeaderboardPageFragment(LeaderboardTypeDto type, LeaderboardTimeRangeDto timeRange, boolean top) {
        this.type = type;
        this.timeRange = timeRange;
        this.top = top;
    }

    @Override
    protected void load() {
        Words2Application.getAsyncManager().loadLeaderboard(Words2Application.getPreferences().getGameLanguage(), type, timeRange,
                new ErrorHandler<>(getHostActivity(), this::show));
    }

    private void show(List<LeaderboardItemDto> items) {
        if (!isShowing()) {
            return;
        }
        Preferences prefs = Words2Application.getPreferences();
        // The adapter consumes the stored previous values: the position is kept for the top board,
        // the rating change for the rating board, the only one that shows it.
        long keptPosition = top ? 0 : prefs.getPrevLeaderboardPosition();
        double keptRating = type == LeaderboardTypeDto.RATING ? 0 : prefs.getRatingDiff();
        adapter = new LeaderboardAdapter(getHostActivity(), items, type);
        if (top) {
            LeaderboardItemDto self = adapter.getSelfItem();
            if (self != null) {
                prefs.setPrevLeaderboardPosition(self.getPosition());
                prefs.setPrevLeaderboardValue((float) self.getValue());
            }
        } else {
            prefs.setPrevLeaderboardPosition(keptPosition);
        }
        if (type != LeaderboardTypeDto.RATING) {
            prefs.setRatingDiff(keptRating);
        }
        showList(adapter, items.isEmpty());
        if (adapter.getSelfIndex() >= 0) {
            list.scrollToPosition(adapter.getSelfIndex());
        }
    }

    @Override
    public void refreshSelfName() {
        if (adapter != null) {
            adapter.refreshSelfName();
        }
    }

    @Override
    protected int getEmptyText() {
        return R.string.leaderboard_empty;
    }
}
