package unnamed;

/**
 * A message that replaces the material (an image) at a position from a given time.
 */
public class ReplaceContent {
    public final long id;
    private int replacePos;
    private String material;
    private long executionTime;

    public ReplaceContent(long id) {
        this.id = id;
    }

    public void setReplacePos(int replacePos) {
        this.replacePos = replacePos;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }
}
