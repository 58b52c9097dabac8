/*
 * LayoutInflater factory that creates views itself and, for each TextView, resets its text from
 * the inflating context using the android:text resource id. Fully qualified names are tried as
 * given, bare names with the android.widget, android.webkit and android.view prefixes in that
 * order. Returning null lets the inflater fall back to its default creation.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class LanguageViewFactory implements LayoutInflater.Factory2 {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LanguageViewFactory instance;
    private static final String[] packagePrefixes = new String[]{"android.widget.", "android.webkit.", "android.view."};

    private LanguageViewFactory() {
    }

    public static LanguageViewFactory getInstance() {
        LanguageViewFactory factory;
        if (instance != null) {
            factory = instance;
        } else {
            factory = new LanguageViewFactory();
            instance = factory;
        }
        return factory;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return createViewByName(name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return createViewByName(name, context, attrs);
    }

    private View createViewByName(String name, Context context, AttributeSet attrs) {
        View view = null;
        // A dotted name such as a custom view class is tried without a prefix first; if that
        // fails, the prefixes are still tried.
        if (name.contains(".")) {
            view = createViewWithPrefix(name, null, context, attrs);
        }
        if (view == null) {
            for (String prefix : packagePrefixes) {
                view = createViewWithPrefix(name, prefix, context, attrs);
                if (view != null) {
                    return view;
                }
            }
        }
        return view;
    }

    // Returns null on any failure, leaving creation to the inflater
    private static View createViewWithPrefix(String name, String prefix, Context context, AttributeSet attrs) {
        View view;
        try {
            view = LayoutInflater.from(context).createView(name, prefix, attrs);
            if (view instanceof TextView) {
                // The compiled android:text reference reads as "@<resource id>"
                String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
                if (text != null) {
                    // Stripping '@' leaves just the digits for parseInt; literal text that is not
                    // numeric throws, and the catch then discards the whole view so the inflater
                    // creates it instead.
                    text = text.replace("@", "");
                }
                int resourceId;
                if (text != null && text.length() > 0) {
                    resourceId = Integer.parseInt(text);
                    ((TextView) view).setText(context.getText(resourceId));
                }
            }
        } catch (Throwable th) {
            // Covers a class not found under a wrong prefix as well as parse and resource errors.
            view = null;
        }
        return view;
    }
}
