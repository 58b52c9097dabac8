package unnamed;

/**
 * Holds an int that has no setter, so it stays fixed after construction.
 */
public class ValueHolder2 {
    private int value;

    public ValueHolder2(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
