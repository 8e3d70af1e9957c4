/*
 * Turns a leaderboard into a mixed RecyclerView list of player rows, gap markers and rating-class
 * headers. buildItems runs in the constructor and records where the last gap and the current
 * user's row fall; those indexes later drive row shading and the self lookup. View type 0 is the
 * current user's row, 1 another player, 2 a gap and 3 a class header. The first holder created for
 * type 0 is animated with the previous position, score and rating read from preferences.
 */
package words2.gui.android.activity.mainmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rankings.ClassItem;
import rankings.GapItem;

import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LeaderboardTypeDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final MainMenuActivity activity;
    private final LeaderboardTypeDto type;
    private final List<Object> items;
    private final long previousPosition;
    private final float previousScore;
    private final double previousRating;
    private int gapIndex = -1;
    private int selfIndex = -1;
    private boolean animateFirst = true;

    public LeaderboardAdapter(MainMenuActivity activity, List<LeaderboardItemDto> items, LeaderboardTypeDto type) {
        this.activity = activity;
        // type must be set before buildItems runs, since buildItems reads it to decide on class
        // headers.
        this.type = type;
        this.items = buildItems(items);
        previousPosition = Words2Application.getPreferences().getPrevLeaderboardPosition();
        previousScore = Words2Application.getPreferences().getPrevLeaderboardValue();
        previousRating = Words2Application.getPreferences().getRatingDiff();
    }

    // Inserts a gap marker where positions are not consecutive and, for ratings, class headers per 100 points.
    public List<Object> buildItems(List<LeaderboardItemDto> items) {
        List<Object> result = new ArrayList<>();
        long lastPos = -1;
        long lastClassNumber = -1;
        for (LeaderboardItemDto item : items) {
            // Positions 1, 2, 3, 47, 48 give [1, 2, 3, gap, 47, 48] with gapIndex 3. When there
            // are several breaks, gapIndex keeps only the last one.
            if (lastPos != -1 && item.getPosition() != lastPos + 1) {
                gapIndex = result.size();
                result.add(new GapItem());
            }
            lastPos = item.getPosition();
            if (type == LeaderboardTypeDto.RATING && Words2Application.getPreferences().isRatingClasses()) {
                // Integer division groups values into bands of 100, so 1534 and 1599 both fall in
                // class 15. A header is added only when the band differs from the previous row's
                // band.
                int classNumber = (int) (item.getLongValue() / 100);
                if (lastClassNumber != classNumber) {
                    result.add(new ClassItem(classNumber));
                }
                lastClassNumber = classNumber;
            }
            if (item.getUserId() == Words2Application.getPreferences().getUserId()) {
                // Recorded before the item is added, so selfIndex is the item's own index,
                // counting any gap and header entries before it.
                selfIndex = result.size();
            }
            result.add(item);
        }
        return result;
    }

    public LeaderboardItemDto getSelfItem() {
        if (selfIndex == -1) {
            return null;
        }
        return (LeaderboardItemDto) items.get(selfIndex);
    }

    public void refreshSelfName() {
        LeaderboardItemDto self = getSelfItem();
        if (self != null) {
            self.setUserName(Words2Application.getPreferences().getUserName());
            notifyItemChanged(selfIndex);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof GapItem) {
            return 2;
        } else if (item instanceof LeaderboardItemDto) {
            // Compares against preferences on each call, so the view type follows the stored user
            // id rather than selfIndex.
            return ((LeaderboardItemDto) item).getUserId() == Words2Application.getPreferences().getUserId() ? 0 : 1;
        } else {
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof GapItem) {
            return;
        }
        if (item instanceof ClassItem) {
            ((ClassHeaderViewHolder) holder).bindClass((ClassItem) item);
            return;
        }
        if (item instanceof LeaderboardItemDto) {
            // The distance from the gap marker is measured in list indexes, so gapIndex 3 and
            // position 5 give 2. When there is no gap, -1 is passed and every row keeps the base
            // colour.
            int rowsFromGap = Math.abs(gapIndex - position);
            LeaderboardViewHolder rowHolder = (LeaderboardViewHolder) holder;
            rowHolder.bind(
                    (LeaderboardItemDto) item,
                    type,
                    gapIndex == -1 ? -1 : rowsFromGap);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rankings_class, parent, false);
            return new ClassHeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rankings_gap, parent, false);
            // Gap rows have nothing to bind, so an empty anonymous holder is enough.
            return new RecyclerView.ViewHolder(view) {};
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rankings_player, parent, false);
            // previousRating reaches the holder only for the RATING type. For other types the
            // holder gets null and falls back to the value minus previousScore.
            LeaderboardViewHolder leaderboardViewHolder = new AnimatedLeaderboardViewHolder(
                    activity,
                    view,
                    previousPosition,
                    previousScore,
                    type == LeaderboardTypeDto.RATING ? previousRating : null,
                    animateFirst);
            // Cleared after the first self holder, so a holder created later for the self row does
            // not animate.
            animateFirst = false;
            return leaderboardViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rankings_opponent, parent, false);
            return new LeaderboardViewHolder(activity, view);
        }
    }

    public int getSelfIndex() {
        return selfIndex;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
