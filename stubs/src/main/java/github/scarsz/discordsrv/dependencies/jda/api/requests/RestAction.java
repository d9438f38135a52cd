// Stand-in for JDA's (as bundled by DiscordSRV) request that runs when queued.
package github.scarsz.discordsrv.dependencies.jda.api.requests;

@FunctionalInterface
public interface RestAction<T> {

    void queue();
}
