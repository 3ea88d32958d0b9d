/*
 * Binds annotated fields of a target object to views by reflection. Each inject overload wraps its
 * View, Activity or Dialog in a ViewFinder, so injectFields resolves ids and finds views the same
 * way for all three. injectFields walks the target's class chain up to the first class under
 * android. or java. For each field carrying one of the six annotations, it resolves an id, either
 * literal or by resource name, and sets the field. A field whose id or view is not found is logged
 * and left as it was; a view whose type does not fit the field aborts the whole call.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 控件注入：把 target 中带 BindView、BindViewId、InjectView、ViewInject、ViewId、ViewByName 注解的字段
 * （包括父类的私有字段）设为 root 中对应 id 的 View。按名字绑定的 id 用
 * Resources.getIdentifier(name, "id", packageName) 查找。
 */
public class ViewInjector {

    /**
     * Where the views are looked up: a View tree, an Activity or a Dialog.
     */
    private interface ViewFinder {
        View findViewById(int id);

        /**
         * Supplies the Context whose resources and package name turn id names into ids.
         */
        Context getContext();
    }

    /**
     * Binds against root and the views below it, resolving id names through root's Context.
     */
    public static void inject(Object target, final View root) {
        injectFields(target, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return root.findViewById(id);
            }

            @Override
            public Context getContext() {
                return root.getContext();
            }
        });
    }

    /**
     * The Activity itself serves as the Context for name lookups.
     */
    static void inject(Object target, final Activity activity) {
        injectFields(target, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return activity.findViewById(id);
            }

            @Override
            public Context getContext() {
                return activity;
            }
        });
    }

    static void inject(Object target, final Dialog dialog) {
        injectFields(target, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return dialog.findViewById(id);
            }

            @Override
            public Context getContext() {
                return dialog.getContext();
            }
        });
    }

    private static void injectFields(Object target, ViewFinder finder) {
        // Superclasses are walked too (CommonDialog's private fields are bound for ConfirmDialog),
        // up to the platform classes, which carry no bindings.
        for (Class<?> clazz = target.getClass(); clazz != null && !isPlatformClass(clazz);
             clazz = clazz.getSuperclass()) {
            // getDeclaredFields includes private fields but only those declared in this class,
            // which is why the outer loop climbs the superclasses.
            for (Field field : clazz.getDeclaredFields()) {
                if (!isBound(field)) {
                    continue;
                }
                int id = resolveId(field, finder.getContext());
                // An id of 0 means a name did not resolve, so no lookup is tried and the field is
                // only logged and skipped.
                View view = id == 0 ? null : finder.findViewById(id);
                if (view == null) {
                    Logger.warn(ViewInjector.class, "no view for " + clazz.getSimpleName() + "." + field.getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // IllegalArgumentException arises when the found view's type does not fit the
                    // field's declared type; unlike a missing view, this stops the injection of
                    // all remaining fields.
                    throw new RuntimeException("cannot bind " + view.getClass().getSimpleName() + " to "
                            + clazz.getSimpleName() + "." + field.getName(), e);
                }
            }
        }
    }

    /**
     * Prefix check on the binary name: for example android.app.Activity and java.lang.Object end
     * the walk, so their fields are never scanned.
     */
    private static boolean isPlatformClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static boolean isBound(Field field) {
        return field.isAnnotationPresent(BindView.class)
                || field.isAnnotationPresent(BindViewId.class)
                || field.isAnnotationPresent(InjectView.class)
                || field.isAnnotationPresent(ViewInject.class)
                || field.isAnnotationPresent(ViewId.class)
                || field.isAnnotationPresent(ViewByName.class);
    }

    /**
     * @return the view id named by the field's annotation, 0 if a name does not resolve
     */
    private static int resolveId(Field field, Context context) {
        // Annotations are tried in a fixed order, so a field with several uses the first found
        // here. For BindView, value() wins and id() is used only when value() is 0.
        BindView bindView = field.getAnnotation(BindView.class);
        if (bindView != null) {
            return bindView.value() != 0 ? bindView.value() : bindView.id();
        }
        BindViewId bindViewId = field.getAnnotation(BindViewId.class);
        if (bindViewId != null) {
            return bindViewId.value();
        }
        InjectView injectView = field.getAnnotation(InjectView.class);
        if (injectView != null) {
            return injectView.value();
        }
        ViewInject viewInject = field.getAnnotation(ViewInject.class);
        if (viewInject != null) {
            return viewInject.id();
        }
        ViewId viewId = field.getAnnotation(ViewId.class);
        if (viewId != null) {
            // A non-zero id makes ViewId ignore its name.
            return viewId.id() != 0 ? viewId.id() : idByName(context, viewId.name());
        }
        // Reached only for fields that passed isBound and matched none of the five checks above,
        // so ViewByName is present here.
        return idByName(context, field.getAnnotation(ViewByName.class).idName());
    }

    /**
     * getIdentifier returns 0 for an unknown name, which injectFields then treats as no view.
     */
    private static int idByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
