/*
 * Single shared entry point for the message flow that hands every request to the MessageCollector
 * it was first built with. loadMessages relays the collector's list or empty signal to the caller,
 * and runAction forwards a type code unchanged.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.List;

public class MessageCenter implements MessageSource {

    private static MessageCenter instance;

    private final MessageCollector source;

    private MessageCenter(@NonNull MessageCollector source) {
        this.source = source;
    }

    /**
     * Only the first call creates the instance. Later calls return it and ignore their argument.
     */
    public static MessageCenter getInstance(@NonNull MessageCollector source) {
        if (instance == null) {
            instance = new MessageCenter(source);
        }
        return instance;
    }

    public void loadMessages(@NonNull MessageCallback callback) {
        // MessageCollector calls this wrapper synchronously, so the caller's callback runs before
        // loadMessages returns.
        source.fetchMessages(new MessageCallback() {
            @Override
            public void onResult(List<MessageItem> messageItems) {
                callback.onResult(messageItems);
            }

            @Override
            public void onEmpty() {
                callback.onEmpty();
            }
        });
    }

    public void runAction(@NonNull int type) {
        source.runAction(type);
    }
}
