/*
 * Builds or returns the shared MessageCenter, backed by the shared MessageCollector for the given
 * context.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

public class MessageCenterProvider {
    public static MessageCenter getMessageCenter(@NonNull Context context){
        return MessageCenter.getInstance(MessageCollector.getInstance(context));
    }
}
