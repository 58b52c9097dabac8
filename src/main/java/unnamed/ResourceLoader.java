/*
 * Turns a file name into a resource id by cutting it at the first dot and passing the rest to
 * Resources.getIdentifier in this app's package. The id is then used to inflate, load or read the
 * resource through the application context. createStateList builds a button background from up to
 * three drawables.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.hi.security.application.SecurityApplication;

/**
 * Looks up the feedback module's resources by file name, e.g. "page_title_view.xml" or
 * "feedback_btn_blue.9.png", among the app's resources.
 */
public class ResourceLoader {

    private static int findId(Context context, String fileName, String type) {
        // The first dot, not the last, so "feedback_btn_blue.9.png" becomes "feedback_btn_blue". A
        // name with no dot is used whole.
        int dot = fileName.indexOf('.');
        String name = dot < 0 ? fileName : fileName.substring(0, dot);
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static View inflateLayout(String fileName) {
        Context context = SecurityApplication.getAppContext();
        // Inflated with no parent, so the root's layout_ attributes apply only once the caller
        // adds the view to a parent.
        return LayoutInflater.from(context).inflate(findId(context, fileName, "layout"), null);
    }

    public static Drawable getDrawable(String fileName) {
        Context context = SecurityApplication.getAppContext();
        return context.getResources().getDrawable(findId(context, fileName, "drawable"));
    }

    public static String getString(String name) {
        Context context = SecurityApplication.getAppContext();
        return context.getString(findId(context, name, "string"));
    }

    /**
     * Pressed, focused and normal states; a null drawable leaves its state out.
     */
    public static StateListDrawable createStateList(Drawable pressed, Drawable focused, Drawable normal) {
        StateListDrawable states = new StateListDrawable();
        if (pressed != null) {
            // Order matters. StateListDrawable picks the first state that matches, and the empty
            // state set matches everything, so normal must be added last.
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (focused != null) {
            states.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        if (normal != null) {
            states.addState(new int[]{}, normal);
        }
        return states;
    }
}
