/*
 * Serializable value naming what the main menu should open: a room, a user or nothing, with an
 * optional id and name.
 */
package words2.gui.android.activity.mainmenu;

import java.io.Serializable;

public class MenuTarget implements Serializable {
    final TargetType type;
    final Long id;
    final String name;

    public MenuTarget(TargetType type, Long id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public enum TargetType {
        NONE,
        ROOM,
        USER
    }
}
