/*
 * Builds the list of message items by asking MessageTriggers about each known type in a fixed
 * order and keeping the non-null results. It then reports either the list or an empty signal
 * through the callback. It also forwards action codes to MessageTriggers. A single static instance
 * is created on the first getInstance call.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class MessageCollector implements MessageSource {

    private static MessageCollector instance;

    /**
     * The context is neither stored nor used.
     */
    private MessageCollector(@NonNull Context context) {

    }

    public static MessageCollector getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new MessageCollector(context);
        }
        return instance;
    }

    public void fetchMessages(@NonNull MessageCallback callback) {
        List<MessageItem> messages = new ArrayList<>();
        collectItems(messages);
        // Exactly one callback method runs: onEmpty when no trigger produced an item, otherwise
        // onResult with the list.
        if (messages.isEmpty()) {
            callback.onEmpty();
        } else {
            callback.onResult(messages);
        }
    }

    /**
     * The call order sets the list order: 4, 5, 0, 6, 7, 2, 1, 3. A type whose trigger condition
     * fails returns null and is left out.
     */
    private void collectItems(List<MessageItem> messages) {
        MessageItem secondaryItem = MessageTriggers.createItem(4);
        if (secondaryItem != null) {
            messages.add(secondaryItem);
        }
        MessageItem cacheItem = MessageTriggers.createItem(5);
        if (cacheItem != null) {
            messages.add(cacheItem);
        }
        MessageItem recommendItem = MessageTriggers.createItem(0);
        if (recommendItem != null) {
            messages.add(recommendItem);
        }
        MessageItem deepScanItem = MessageTriggers.createItem(6);
        if (deepScanItem != null) {
            messages.add(deepScanItem);
        }
        MessageItem regularScanItem = MessageTriggers.createItem(7);
        if (regularScanItem != null) {
            messages.add(regularScanItem);
        }
        MessageItem memoryItem = MessageTriggers.createItem(2);
        if (memoryItem != null) {
            messages.add(memoryItem);
        }
        MessageItem newInstallItem = MessageTriggers.createItem(1);
        if (newInstallItem != null) {
            messages.add(newInstallItem);
        }
        MessageItem countItem = MessageTriggers.createItem(3);
        if (countItem != null) {
            messages.add(countItem);
        }
    }

    public void runAction(@NonNull int type) {
        MessageTriggers.runAction(type);
    }
}
