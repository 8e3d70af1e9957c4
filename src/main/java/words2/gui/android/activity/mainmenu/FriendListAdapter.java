/*
 * Lists the user's friends together with the user themself in one sorted RecyclerView list. The
 * constructor copies the given friends, appends an entry for the current user with zero counts and
 * no room, sorts the list with FriendComparator and remembers where that entry ended up. That
 * index drives getItemViewType: the self row gets view type 0 and an AnimatedFriendViewHolder, and
 * every other row gets a plain FriendViewHolder. refreshSelfName and updateRoomIds change entries
 * in place and notify only the rows they touch.
 */
package words2.gui.android.activity.mainmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import words2.common.dto.FriendDto;
import words2.common.dto.UserDto;
import words2.common.dto.UserTypeDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final MainMenuActivity activity;
    private final List<FriendDto> friends;
    private int selfPosition;
    private boolean animateFirstRow = true;

    public FriendListAdapter(MainMenuActivity activity, List<FriendDto> friends) {
        this.activity = activity;
        long userId = Words2Application.getPreferences().getUserId();
        // Copying means the caller's list is not changed when the self entry is added and the list
        // is sorted.
        this.friends = new ArrayList<>(friends);
        this.friends.add(new FriendDto(
                new UserDto(userId, Words2Application.getPreferences().getUserName(), UserTypeDto.HUMAN),
                0,
                0,
                0,
                null));
        Collections.sort(this.friends, new FriendComparator());
        // If the user id matches more than one entry, the last matching index is kept.
        for (int i = 0; i < this.friends.size(); i++) {
            if (this.friends.get(i).user.id == userId) {
                selfPosition = i;
            }
        }
    }

    public FriendDto getSelfFriend() {
        if (selfPosition == -1) {
            return null;
        }
        return friends.get(selfPosition);
    }

    public void refreshSelfName() {
        FriendDto self = getSelfFriend();
        if (self != null) {
            // Changes the entry in place, and notifyItemChanged makes the RecyclerView rebind that
            // row with the new name.
            self.user.name = Words2Application.getPreferences().getUserName();
            notifyItemChanged(selfPosition);
        }
    }

    /**
     * A friend missing from updatedFriends ends up with a null roomId, because Map.get returns
     * null for an absent id. Only rows whose room actually changed are rebound.
     */
    public void updateRoomIds(List<FriendDto> updatedFriends) {
        Map<Long, Long> rooms = new HashMap<>();
        for (FriendDto updated : updatedFriends) {
            rooms.put(updated.user.id, updated.roomId);
        }
        for (int i = 0; i < friends.size(); i++) {
            FriendDto friend = friends.get(i);
            if (!Objects.equals(friend.roomId, rooms.get(friend.user.id))) {
                friend.roomId = rooms.get(friend.user.id);
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rankings_player, parent, false);
            // Only the first self holder created gets the caller's animation flag through
            // animateFirstRow. The previous position, score and rating are passed as zero.
            FriendViewHolder friendViewHolder = new AnimatedFriendViewHolder(
                    activity,
                    view,
                    0,
                    0,
                    0.0,
                    animateFirstRow);
            animateFirstRow = false;
            return friendViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
            return new FriendViewHolder(activity, view);
        }
    }

    public int getSelfPosition() {
        return selfPosition;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == getSelfPosition() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FriendViewHolder friendHolder = (FriendViewHolder) holder;
        // Holders receive a one-based rank, so list index 0 shows as position 1.
        friendHolder.bind(position + 1, friends.get(position));
    }

    // Orders by wins / losses ratio, falling back to wins and then the name.
    public static class FriendComparator implements Comparator<FriendDto> {
        @Override
        public int compare(FriendDto o1, FriendDto o2) {
            // The same user compares as equal before any counts are looked at.
            if (o1.user.id == o2.user.id) {
                return 0;
            }
            // When neither entry has losses, fewer wins sort first, and equal wins fall back to
            // the name.
            if (o1.losses == 0 && o2.losses == 0) {
                if (Objects.equals(o1.wins, o2.wins)) {
                    return o1.user.name.compareTo(o2.user.name);
                } else {
                    return Long.compare(o1.wins, o2.wins);
                }
            }

            // Otherwise the ratios sort in ascending order: 4 wins and 2 losses (2.0) come before
            // 3 wins and 1 loss (3.0). A zero-loss entry gives Infinity, or NaN with 0 wins, and
            // Double.compare places both after every finite ratio.
            double score1 = ((double) o1.wins) / o1.losses;
            double score2 = ((double) o2.wins) / o2.losses;
            if (score1 == score2) {
                return o1.user.name.compareTo(o2.user.name);
            }
            return Double.compare(score1, score2);
        }
    }
}
