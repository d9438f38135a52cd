// Stand-in for DiscordSRV's event of a guild message that it has processed.
package github.scarsz.discordsrv.api.events;

import github.scarsz.discordsrv.dependencies.jda.api.entities.Member;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Message;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import github.scarsz.discordsrv.dependencies.jda.api.entities.User;

public class DiscordGuildMessagePostProcessEvent {
    private final Member member;
    private final TextChannel channel;
    private final Message message;

    public DiscordGuildMessagePostProcessEvent(Member member, TextChannel channel, Message message) { this.member = member; this.channel = channel; this.message = message; }

    public User getAuthor() { return message.getAuthor(); }
    /** Null when the author is not a member of the guild (e.g. a webhook). */
    public Member getMember() { return member; }
    public TextChannel getChannel() { return channel; }
    public Message getMessage() { return message; }
}
