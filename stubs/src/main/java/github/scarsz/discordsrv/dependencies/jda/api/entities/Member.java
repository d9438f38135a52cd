// Stand-in for JDA's (as bundled by DiscordSRV) guild member: a user with an optional nickname and roles.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import java.util.List;

public class Member {
    private final User user;
    private final String nickname;
    private final List<Role> roles;

    /** roles from the highest to the lowest. */
    public Member(User user, String nickname, List<Role> roles) { this.user = user; this.nickname = nickname; this.roles = List.copyOf(roles); }

    public User getUser() { return user; }
    public String getNickname() { return nickname; }
    public String getEffectiveName() { return nickname != null ? nickname : user.getName(); }
    /** Highest first. */
    public List<Role> getRoles() { return roles; }
}
