/*
 * Maps a theme name to its background color: a fixed ARGB value for the classic theme and a
 * resource color for the simple one.
 */
package unnamed;

import android.content.Context;

import com.hi.security.R;

public class ThemeColors {
    public static int getThemeBackgroundColor(Context context, String themeName) {
        // Any other theme name returns 0.
        int backgroundColor = 0;
        if (themeName.equals("com.hi.security.internal.classic")) {
            backgroundColor = 0xff5d9cec;
        } else if (themeName.equals("com.hi.security.internal.simple")) {
            backgroundColor = context.getResources().getColor(R.color.simple_theme_background_color);
        }
        return backgroundColor;
    }
}
