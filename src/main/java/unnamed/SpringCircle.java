package unnamed;

/**
 * One end of a SpringView: a circle's centre, radius and colour.
 */
public class SpringCircle {
    private float x;
    private float y;
    private float radius;
    private int color;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRadius() {
        return radius;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
