/*
 * Shows one room and keeps it current by polling. load fetches the room, and show stores it and
 * redraws the info line, the member list and the owner-only controls. show then either starts the
 * live game or queues the next load two seconds later. Setting changes, the ready toggle and the
 * points reset each send a request and pass the server's answer back into show. Leaving, or a room
 * the server no longer finds, clears the saved room id and closes the screen. The click handlers
 * build their requests from the room last shown.
 */
package words2.gui.android.activity.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.activity.BaseActivity;
import app.async.ApiError;
import app.async.ErrorHandler;
import app.room.RoomRef;
import app.util.DialogBuilder;
import app.util.GridSizeDialog;
import app.util.LanguageDialog;
import app.util.RoomShareHelper;
import app.util.TimeLimitDialog;
import app.util.UiHelper;
import app.util.UserComparator;
import words2.common.dto.LanguageDto;
import words2.common.dto.RoomDto;
import words2.common.dto.RoomMemberDto;
import words2.common.dto.RoomMembershipStateDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.game.LiveGameActivity;
import words2.gui.android.view.ToolbarController;

/**
 * A room where friends play the same grid at the same time: its members with their state and
 * points, its settings (changed by the owner), and the live game that starts once every member is
 * ready.
 */
public class RoomActivity extends BaseActivity {
    /**
     * The delay after an answer is shown before the next load runs. The poll is queued from show
     * once an answer arrives, not at a fixed rate.
     */
    private static final long POLL_MILLIS = 2000;

    /**
     * Tied to the main looper so the polled load, and the show that follows it, run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks(poll) can cancel whichever poll is queued.
     */
    private final Runnable poll = this::load;
    private long roomId;
    /**
     * The last room answer. The settings dialogs resend its unchanged values.
     */
    private RoomDto room;
    /** Server clock minus this device's clock. */
    private long timeOffset;
    /** The last game this screen started, so that each game is started once. */
    private long startedGameId = -1;

    /**
     * Passes the reference as a serializable extra keyed by the class name, the same key onCreate
     * reads back.
     */
    public static void start(Activity activity, RoomRef roomRef) {
        Intent intent = new Intent(activity, RoomActivity.class);
        intent.putExtra(RoomRef.class.getName(), roomRef);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        new ToolbarController(this, true, false);
        RoomRef roomRef = (RoomRef) getIntent().getSerializableExtra(RoomRef.class.getName());
        roomId = roomRef.getRoomId();
        // Marks this room as the current one in preferences. roomGone clears it again.
        Words2Application.getPreferences().setRoomId(roomId);
        findViewById(R.id.room_ready).setOnClickListener(v -> toggleReady());
        // Each settings dialog changes one value and copies the others from the current room,
        // because update always sends the full set.
        findViewById(R.id.room_language).setOnClickListener(v -> new LanguageDialog(this, room.language,
                language -> update(room.size, room.timeLimit, room.maxNumberOfPlayers, room.password, language)).show());
        findViewById(R.id.room_size).setOnClickListener(v -> new GridSizeDialog(this, room.size,
                size -> update(size, room.timeLimit, room.maxNumberOfPlayers, room.password, room.language)).show());
        findViewById(R.id.room_time_limit).setOnClickListener(v -> new TimeLimitDialog(this, room.timeLimit,
                seconds -> update(room.size, seconds, room.maxNumberOfPlayers, room.password, room.language)).show());
        findViewById(R.id.room_max_players).setOnClickListener(v -> chooseMaxPlayers());
        // Locking works as a toggle. An open room (null password) is sent a newly generated code,
        // and a locked room is sent a null password, which opens it.
        findViewById(R.id.room_lock).setOnClickListener(v -> update(room.size, room.timeLimit, room.maxNumberOfPlayers,
                room.password == null ? RoomShareHelper.generateRoomCode() : null, room.language));
        findViewById(R.id.room_reset_points).setOnClickListener(v -> Words2Application.getAsyncManager().resetRoomPoints(roomId,
                new ErrorHandler<>(this, this::show)));
        findViewById(R.id.room_share).setOnClickListener(v -> startActivity(Intent.createChooser(
                RoomShareHelper.createShareIntent(roomId, room, this), getString(R.string.share_room))));
        findViewById(R.id.room_leave).setOnClickListener(v -> leave());
        // A room handed in by the caller is drawn at once, before the first fetch answers.
        if (roomRef.getRoomDto() != null) {
            show(roomRef.getRoomDto());
        }
    }

    @Override
    protected void loadOnResume() {
        load();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the queued poll so no load is started from it after the screen is paused.
        handler.removeCallbacks(poll);
    }

    private void load() {
        // Drops any queued poll first, so an early call does not leave a second poll pending
        // alongside the new one.
        handler.removeCallbacks(poll);
        // A not-found answer means the room no longer exists, so the screen clears the saved room
        // and closes instead of reporting an error.
        Words2Application.getAsyncManager().getRoom(roomId, new ErrorHandler<RoomDto>(this, true, this::show) {
            @Override
            protected void onNotFound(ApiError error) {
                roomGone();
            }
        });
    }

    private void roomGone() {
        Words2Application.getPreferences().setRoomId(null);
        finish();
    }

    private boolean isOwner() {
        // Returns false before the first answer or when the room has no owner. Otherwise it
        // compares the owner's id with the signed-in user's id.
        return room != null && room.owner != null && room.owner.id == Words2Application.getPreferences().getUserId();
    }

    /**
     * Searches the members for the signed-in user and returns null when this user is not among
     * them. Callers treat null as neither ready nor playing. It needs room to be set.
     */
    private RoomMemberDto self() {
        for (RoomMemberDto member : room.members) {
            if (member.user.id == Words2Application.getPreferences().getUserId()) {
                return member;
            }
        }
        return null;
    }

    private void show(RoomDto room) {
        this.room = room;
        // serverTime is optional, so the previous offset is kept when it is missing. For example,
        // a server time of 1,000,500 ms against a device time of 999,000 ms gives an offset of
        // +1,500, which is handed to the live game.
        if (room.serverTime != null) {
            timeOffset = room.serverTime.getTime() - System.currentTimeMillis();
        }
        ((TextView) findViewById(R.id.room_info)).setText(getString(R.string.room_info, room.id,
                Words2Application.getUiHelper().describeGame(room.language, room.size), UiHelper.formatSeconds(room.timeLimit),
                room.members.size(), room.maxNumberOfPlayers,
                getString(room.password == null ? R.string.room_open : R.string.room_locked)));
        // Sorts a copy so the room's own member list keeps its order. The comparator is given the
        // signed-in user's id.
        List<RoomMemberDto> members = new ArrayList<>(room.members);
        UserComparator comparator = new UserComparator(Words2Application.getPreferences().getUserId());
        members.sort((a, b) -> comparator.compare(a.user, b.user));
        LinearLayout list = findViewById(R.id.room_members);
        // The rows are rebuilt from scratch on every show, so each answer replaces the whole list.
        list.removeAllViews();
        for (RoomMemberDto member : members) {
            TextView row = new TextView(this);
            row.setPadding(0, 8, 0, 8);
            row.setText(getString(R.string.room_member, member.user.name, member.state.name(), member.points));
            list.addView(row);
        }
        // For everyone but the owner the settings controls are removed from the layout, not just
        // disabled. Ready, share and leave stay visible for all members.
        int ownerOnly = isOwner() ? View.VISIBLE : View.GONE;
        for (int id : new int[]{R.id.room_language, R.id.room_size, R.id.room_time_limit, R.id.room_max_players,
                R.id.room_lock, R.id.room_reset_points}) {
            findViewById(id).setVisibility(ownerOnly);
        }
        RoomMemberDto self = self();
        ((Button) findViewById(R.id.room_ready)).setText(self != null && self.state == RoomMembershipStateDto.READY
                ? R.string.room_not_ready : R.string.room_ready);
        // The live game starts only when all of these hold: there is a game with a start time, its
        // id differs from the last game started here, and this member is PLAYING. In that case no
        // poll is queued.
        if (room.game != null && room.gameStartTime != null && room.game.id != startedGameId
                && self != null && self.state == RoomMembershipStateDto.PLAYING) {
            startedGameId = room.game.id;
            LiveGameActivity.start(this, room, isOwner(), timeOffset);
        } else if (isStarted()) {
            handler.postDelayed(poll, POLL_MILLIS);
        }
    }

    private void toggleReady() {
        RoomMemberDto self = self();
        // Only READY toggles to NOT_READY. Any other state, including a missing member, toggles to
        // READY.
        RoomMembershipStateDto state = self != null && self.state == RoomMembershipStateDto.READY
                ? RoomMembershipStateDto.NOT_READY : RoomMembershipStateDto.READY;
        Words2Application.getAsyncManager().setRoomMembership(roomId, state, room.password, new ErrorHandler<>(this, this::show));
    }

    private void chooseMaxPlayers() {
        // Fixed choices from 2 to 8. The tapped index maps back to its string, so which = 3 gives
        // 5 players.
        String[] values = {"2", "3", "4", "5", "6", "7", "8"};
        new DialogBuilder(this).setTitle(R.string.room_max_players)
                .setItems(values, (dialog, which) -> update(room.size, room.timeLimit, Integer.parseInt(values[which]),
                        room.password, room.language))
                .show();
    }

    /**
     * Sends all five settings in one request, and the answer is shown just like a polled room.
     */
    private void update(int size, int timeLimit, int maxPlayers, String password, LanguageDto language) {
        Words2Application.getAsyncManager().updateRoom(roomId, language, size, timeLimit, maxPlayers, password,
                new ErrorHandler<>(this, this::show));
    }

    private void leave() {
        // Leaves as the signed-in user. On success the returned value is ignored, and the saved
        // room is cleared before the screen closes.
        Words2Application.getAsyncManager().leaveRoom(roomId, Words2Application.getPreferences().getUserId(),
                new ErrorHandler<>(this, left -> roomGone()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
