/*
 * Declares the callback used to deliver message items or to report that none exist.
 */
package unnamed;

import java.util.List;

public interface MessageSource {

    public interface MessageCallback {
        void onResult(List<MessageItem> messages);

        void onEmpty();
    }
}
