package words2.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// GET /users/{id}: the user, the account's flags and the settings the server keeps for it.
public class UserDetailedDto implements Serializable {
    public long id;
    public String name;
    public UserTypeDto type;
    public String email;
    public boolean premium;
    public boolean admin;
    public boolean tester;
    // Same keys and string values as POST /users/{id}/settings; fed to Preferences.applySettings.
    public Map<String, String> settings = new HashMap<>();
    public List<Long> friendIds = new ArrayList<>();

    public UserDetailedDto(long id, String name, UserTypeDto type, String email, boolean premium, boolean admin, boolean tester, Map<String, String> settings, List<Long> friendIds) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.email = email;
        this.premium = premium;
        this.admin = admin;
        this.tester = tester;
        this.settings = settings;
        this.friendIds = friendIds;
    }

    public UserDetailedDto() {}
}
