// Stand-in for the DiscordSRV plug-in: a guild with a main text channel "general", its event API,
// and console posts in that channel.
package github.scarsz.discordsrv;

import github.scarsz.discordsrv.api.ApiManager;
import github.scarsz.discordsrv.api.events.DiscordGuildMessagePostProcessEvent;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Member;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Message;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Role;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import github.scarsz.discordsrv.dependencies.jda.api.entities.User;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInPlugin;
import standin.plugins.StandInPlugins;

public class DiscordSRV extends StandInPlugin {

    /** The event API; each new stand-in plug-in starts one with no subscribers. */
    public static ApiManager api = new ApiManager();
    private static DiscordSRV plugin;

    private final TextChannel mainChannel = new TextChannel("100000000000000001", "general");
    private final Map<String, User> users = new ConcurrentHashMap<>();

    public DiscordSRV() {
        super("DiscordSRV");
        api = new ApiManager();
        plugin = this;
    }

    public static DiscordSRV getPlugin() { return plugin; }

    public TextChannel getMainTextChannel() { return mainChannel; }

    /**
     * Console: discord <user> [role <name> <#RRGGBB|->] <text...> posts the text in the main channel
     * as that user, a member whose top role is the one given ('-': a role with the default color).
     */
    @Override
    public boolean onConsole(String[] w) {
        if (!w[0].equals("discord")) return false;
        boolean role = w.length > 2 && w[2].equals("role");
        if (w.length < 3 || role && (w.length < 6 || !w[4].matches("-|#[0-9a-fA-F]{6}"))) {
            getLogger().warning("usage: discord <user> [role <name> <#RRGGBB|->] <text...>");
            return true;
        }
        List<Role> roles = !role ? List.of()
                : List.of(new Role(w[3], w[4].equals("-") ? null : new Color(Integer.parseInt(w[4].substring(1), 16))));
        String text = StandInPlugins.rest(w, role ? 5 : 2);
        User author = users.computeIfAbsent(w[1], n -> new User(String.valueOf(200000000000000001L + users.size()), n, false));
        getLogger().info(w[1] + " posted in #" + mainChannel.getName() + ": " + text);
        api.callEvent(new DiscordGuildMessagePostProcessEvent(new Member(author, null, roles), mainChannel, new Message(author, text)));
        return true;
    }
}
