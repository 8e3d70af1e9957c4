/*
 * Loads the user's friends, stores their ids in preferences and shows them in a list, then polls
 * the friends' rooms through a main-thread handler while the page is visible and resumed.
 * scheduleRoomRefresh removes any pending run before it posts, so repeated calls leave a single
 * pending run, and onHide and pause cancel it. A poll posts the next one only after it succeeds.
 */
package fragments;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.async.ErrorHandler;

import words2.common.dto.FriendDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.mainmenu.FriendListAdapter;

/**
 * Page 5 of the main menu: the friends with the user's wins and losses against each. While the
 * page is visible, the friends' rooms are refreshed every {@link #ROOM_REFRESH_MS} ms.
 */
public class FifthPageFragment extends RankingPageFragment {
    static final long ROOM_REFRESH_MS = 15000;
    /**
     * The main looper runs the polls on the UI thread, where the adapter is used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable roomRefresh = this::refreshRooms;
    private FriendListAdapter adapter;

    @Override
    protected void load() {
        long me = Words2Application.getPreferences().getUserId();
        Words2Application.getAsyncManager().loadFriends(me, true, true, new ErrorHandler<>(getHostActivity(), this::show));
    }

    private void show(List<FriendDto> friends) {
        // A result that arrives after the page has stopped showing is dropped.
        if (!isShowing()) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (FriendDto friend : friends) {
            ids.add(friend.user.id);
        }
        Words2Application.getPreferences().setFriendIds(ids);
        adapter = new FriendListAdapter(getHostActivity(), friends);
        showList(adapter, friends.isEmpty());
        scheduleRoomRefresh();
    }

    private void scheduleRoomRefresh() {
        handler.removeCallbacks(roomRefresh);
        // Posts only while the page is both visible to the user and resumed; otherwise onShow or
        // onResume schedules it later.
        if (isUserVisible() && isResumed()) {
            handler.postDelayed(roomRefresh, ROOM_REFRESH_MS);
        }
    }

    private void refreshRooms() {
        // With no list yet, or no host activity, the poll is skipped and not rescheduled.
        if (adapter == null || getHostActivity() == null) {
            return;
        }
        long me = Words2Application.getPreferences().getUserId();
        // Only the success callback reschedules, so a failed poll stops polling until the page is
        // shown or resumed again.
        Words2Application.getAsyncManager().loadFriends(me, false, true, new ErrorHandler<>(getHostActivity(), true, friends -> {
            if (adapter != null) {
                adapter.updateRoomIds(friends);
                scheduleRoomRefresh();
            }
        }));
    }

    @Override
    protected void onShow(boolean firstShow) {
        super.onShow(firstShow);
        // The first showing is covered by show, which schedules once the first load has finished.
        if (!firstShow) {
            scheduleRoomRefresh();
        }
    }

    @Override
    protected void onHide() {
        handler.removeCallbacks(roomRefresh);
    }

    @Override
    public void pause() {
        handler.removeCallbacks(roomRefresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            scheduleRoomRefresh();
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
        return R.string.friends_empty;
    }
}
