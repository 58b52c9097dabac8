package unnamed;

/**
 * A message shown at a position of the app at a given time.
 */
public class TimedContent {
    public final long id;
    private String position;
    private long executionTime;

    public TimedContent(long id) {
        this.id = id;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }
}
