/*
 * A user's public identity: id, display name, and human or robot. The game screen builds its local
 * player with a null type.
 */
package words2.common.dto;

import java.io.Serializable;

public class UserDto implements Serializable {
    public long id;
    public String name;
    public UserTypeDto type;

    public UserDto(long id, String name, UserTypeDto type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public UserDto() {}
}
