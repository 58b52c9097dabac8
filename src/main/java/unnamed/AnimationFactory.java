package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Builds the app's simple view animations.
 */
public class AnimationFactory {

    /**
     * Scales the view about its centre from one size to another.
     */
    public static Animation createEnterAnimation(float fromScale, float toScale, long duration) {
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        return animation;
    }

    public static Animation createAlphaAnimation(float fromAlpha, float toAlpha, long duration) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * An alpha animation that keeps its last frame when fillAfter is set.
     */
    public static Animation createFadeAnimation(boolean fillAfter, float fromAlpha, float toAlpha, long duration) {
        Animation animation = createAlphaAnimation(fromAlpha, toAlpha, duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }
}
