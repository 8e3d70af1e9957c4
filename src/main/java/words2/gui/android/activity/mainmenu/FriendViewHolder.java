/*
 * Binds one friend row: a one-based rank, a home icon when the friend has a room, the name and a
 * loss-win record. Tapping the row background opens the friend's profile unless the activity's FAB
 * is disabled. A long press joins the friend's room when one is set.
 */
package words2.gui.android.activity.mainmenu;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import app.util.RoomShareHelper;
import app.util.UiHelper;

import words2.common.dto.FriendDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.userprofile.UserProfileActivity;

class FriendViewHolder extends RowViewHolder {
    protected final MainMenuActivity activity;
    protected FriendDto friend;

    FriendViewHolder(MainMenuActivity activity, View view) {
        super(view);
        this.activity = activity;

        view.findViewById(R.id.backgroundView).setOnClickListener(this::onClick);
        view.findViewById(R.id.backgroundView).setOnLongClickListener(this::onLongClick);
    }

    private String formatRecord(FriendDto friend) {
        // The user's own row leaves the record column empty. Other rows show losses first, so 2
        // losses and 5 wins give "2 : 5".
        if (friend.user.id == Words2Application.getPreferences().getUserId()) {
            return "";
        } else {
            return friend.losses + " : " + friend.wins;
        }
    }

    private void onClick(View v) {
        if (!activity.isFabDisabled()) {
            UserProfileActivity.launch(
                    activity,
                    friend.user,
                    true,
                    null);
        }
    }

    private boolean onLongClick(View v) {
        if (friend.roomId != null) {
            RoomShareHelper.joinRoom(activity, friend.roomId, null, true, false);
        }
        // Returns true even when there is no room, so the long press is always consumed.
        return true;
    }

    void bind(int position, FriendDto friend) {
        this.friend = friend;
        positionView.setText(activity.getString(R.string.position_dot, position));
        int color = -14606047;
        // Both branches set the drawable and the padding, because a recycled holder may still
        // carry the icon from a previous friend.
        if (this.friend.roomId != null) {
            positionView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_home),
                    null,
                    null,
                    null);
            int iconPadding = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.main_row_icon_padding);
            positionView.setPadding(iconPadding, 0, 0, 0);
            TextViewCompat.setCompoundDrawableTintList(positionView, UiHelper.colorStateList(color));
        } else {
            positionView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            positionView.setPadding(0, 0, 0, 0);
        }
        nameView.setText(friend.user.name);
        scoreView.setText(formatRecord(friend));
        // AnimatedFriendViewHolder replaces these colours after calling super.bind.
        positionView.setTextColor(color);
        nameView.setTextColor(color);
        scoreView.setTextColor(color);
    }
}
