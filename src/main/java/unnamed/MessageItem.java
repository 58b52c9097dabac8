/*
 * Holds one message entry: an int type code and an optional payload. In MessageTriggers the
 * payload is set only for type 1, where it is a list of package names.
 */
package unnamed;

public class MessageItem {

    private Object payload;

    private int type;

    public int getType() {
        return type;
    }

    public MessageItem(int type) {
        this.type = type;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
