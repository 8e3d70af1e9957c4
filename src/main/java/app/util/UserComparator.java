/*
 * Orders users for display: the current user first, then humans before other types, and users of
 * the same type by ascending id.
 */
package app.util;

import java.util.Comparator;

import words2.common.dto.UserDto;
import words2.common.dto.UserTypeDto;

public class UserComparator implements Comparator<UserDto> {

    private final long currentUserId;

    public UserComparator(final long currentUserId) {
        this.currentUserId = currentUserId;
    }

    @Override
    public int compare(final UserDto u1, final UserDto u2) {
        if (u1 == u2) {
            return 0;
        }
        // Equal ids compare as equal before the current-user check, so two objects for the same
        // user never rank apart.
        if (u1.id == u2.id) {
            return 0;
        }
        if (u1.id == currentUserId) {
            return -1;
        }
        if (u2.id == currentUserId) {
            return 1;
        }
        if (u1.type == u2.type) {
            return Long.compare(u1.id, u2.id);
        }
        if (u1.type == UserTypeDto.HUMAN) {
            return -1;
        }
        return 1;
    }
}
