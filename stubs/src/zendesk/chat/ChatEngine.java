// Stand-in for the Zendesk Chat SDK (not served by Maven Central): only the members this app calls.
package zendesk.chat;

/** The chat engine handed to MessagingActivity's builder; the stand-in has no chat service behind it. */
public class ChatEngine {

    private ChatEngine() {
    }

    public static ChatEngine engine() {
        return new ChatEngine();
    }
}
