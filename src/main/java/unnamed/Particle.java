package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One flying icon of the cleaning animations: moves from its start to its end point between
 * startTime and endTime, fading out and turning. The views interpolate x, y, alpha and rotation.
 */
public class Particle {
    public Drawable drawable;
    public long startTime;
    public long endTime;
    public int x;
    public int y;
    public int alpha;
    public int startAlpha;
    public int endAlpha;
    public int rotation;
    public int startRotation;
    public int endRotation;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public float scale = 1f;

    /**
     * A particle starting now, one second long, fading from opaque to clear and turning once.
     */
    public static Particle create(Drawable drawable, int startX, int startY, int endX, int endY) {
        Particle particle = new Particle();
        particle.drawable = drawable;
        particle.startX = startX;
        particle.startY = startY;
        particle.endX = endX;
        particle.endY = endY;
        particle.x = startX;
        particle.y = startY;
        particle.startTime = System.currentTimeMillis();
        particle.endTime = particle.startTime + 1000;
        particle.startAlpha = 255;
        particle.endAlpha = 0;
        particle.alpha = 255;
        particle.startRotation = 0;
        particle.endRotation = 360;
        return particle;
    }
}
