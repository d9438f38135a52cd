// Stand-in for JDA's (as bundled by DiscordSRV) Discord user account.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public class User {
    private final String id, name;
    private final boolean bot;

    public User(String id, String name, boolean bot) { this.id = id; this.name = name; this.bot = bot; }

    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isBot() { return bot; }
}
