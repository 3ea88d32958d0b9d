/*
 * The activity form looks its root up by android.R.id.content, while the view form uses the given
 * view as the root for both injection and theming.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * 注入 target 的绑定字段，然后对控件树应用当前主题
 */
public class ThemeApplier {

    /**
     * Binds the target's fields from the activity's content and themes the content views (not
     * the decor view). Called from setContentView, so the fields are ready right after it.
     */
    public static void apply(ThemeAware target, Activity activity) {
        ViewInjector.inject(target, activity);
        View content = activity.findViewById(android.R.id.content);
        // Without a content view the fields are still injected and only theming is skipped.
        if (content != null) {
            ThemeUtils.applyThemeToView(activity, content);
        }
    }

    /**
     * Binds the target's fields from the view tree, then themes the tree.
     */
    public static void apply(ThemeAware target, View view) {
        ViewInjector.inject(target, view);
        // Themes with the view's own context rather than an activity.
        ThemeUtils.applyThemeToView(view.getContext(), view);
    }
}
