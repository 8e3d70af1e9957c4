/*
 * Binds one leaderboard row: rank, name and value, a cup icon for first place, and a shade chosen
 * by distance from the gap marker. It also keeps a UserDto for the row, so a tap on the background
 * can open that user's profile unless the activity's FAB is disabled.
 */
package words2.gui.android.activity.mainmenu;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import app.util.UiHelper;

import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LeaderboardTypeDto;
import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.activity.userprofile.UserProfileActivity;

class LeaderboardViewHolder extends RowViewHolder {
    protected final MainMenuActivity activity;
    protected UserDto user;

    LeaderboardViewHolder(MainMenuActivity activity, View view) {
        super(view);
        this.activity = activity;

        view.findViewById(R.id.backgroundView).setOnClickListener(this::onClick);
    }

    private void onClick(View v) {
        if (!activity.isFabDisabled()) {
            UserProfileActivity.launch(
                    activity,
                    user,
                    true,
                    null);
        }
    }

    void bind(LeaderboardItemDto item, LeaderboardTypeDto type, int rowsFromGap) {
        // Rebuilt on each bind, so the click handler always opens the user this recycled holder
        // currently shows.
        user = new UserDto(item.getUserId(), item.getUserName(), item.getUserType());
        positionView.setText(activity.getString(R.string.position_dot, item.getPosition()));
        // Rows next to the gap are drawn in lighter shades.
        int color;
        // The row right beside the gap gets the first, lightest shade. A rowsFromGap of -1 (no
        // gap) or more than 3 falls to the default colour.
        switch (rowsFromGap) {
            case 1: color = -6381922; break;
            case 2: color = -9079435; break;
            case 3: color = -10395295; break;
            default: color = -14606047;
        }
        // Icon and padding are set or cleared in both branches, because holders are reused for
        // other positions.
        if (item.getPosition() == 1) {
            positionView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_cup),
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
        nameView.setText(item.getUserName());
        // RATING values are decimals formatted by UiHelper. Other types show the long value as a
        // whole number.
        scoreView.setText(type == LeaderboardTypeDto.RATING ? UiHelper.formatDecimal(item.getValue()) : String.valueOf(item.getLongValue()));
        positionView.setTextColor(color);
        nameView.setTextColor(color);
        scoreView.setTextColor(color);
    }
}
