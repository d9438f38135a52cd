// Stand-in for JDA's (as bundled by DiscordSRV) message.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public class Message {
    private final User author;
    private final String content;

    public Message(User author, String content) { this.author = author; this.content = content; }

    public User getAuthor() { return author; }
    public String getContentRaw() { return content; }
    /** The text as shown in Discord; the stand-in has no mentions to resolve, so the raw text. */
    public String getContentDisplay() { return content; }
}
