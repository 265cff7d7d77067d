// Stand-in for the Zendesk Messaging SDK (not served by Maven Central): only the members this app calls.
package zendesk.messaging;

import android.content.Context;
import android.util.Log;

import zendesk.chat.ChatEngine;

/** Support chat screen launcher; with no chat service available, show() only logs the request. */
public class MessagingActivity {

    private MessagingActivity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ChatEngine[] engines = new ChatEngine[0];

        public Builder withEngines(ChatEngine... engines) {
            this.engines = engines;
            return this;
        }

        public void show(Context context) {
            Log.i("MessagingActivity", "Support chat is not available (" + engines.length + " engine(s) given)");
        }
    }
}
