// Stand-in for JDA's (as bundled by DiscordSRV) text channel: what is sent prints as [Discord #<name>] <text>.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import github.scarsz.discordsrv.dependencies.jda.api.requests.RestAction;

import standin.StandInServer;

public class TextChannel {
    private final String id, name;

    public TextChannel(String id, String name) { this.id = id; this.name = name; }

    public String getId() { return id; }
    public String getName() { return name; }
    /** Nothing is sent until the returned action is queued. */
    public RestAction<Void> sendMessage(CharSequence text) { return () -> StandInServer.out("[Discord #" + name + "] " + text); }
}
