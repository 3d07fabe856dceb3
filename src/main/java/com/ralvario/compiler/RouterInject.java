/*
 * Loads a class by name through reflection, reads its RegisterRouter annotation and registers a
 * Rule with Router that joins the annotation's module and path to that class. If the class is
 * missing or has no annotation, the error is logged and no route is added.
 */
package com.ralvario.compiler;

import android.util.Log;

import com.ralvario.annotation.RegisterRouter;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;

/**
 * Registers the route that a class's {@link RegisterRouter} annotation names.
 */
public class RouterInject {

    private static final String TAG = RouterInject.class.getSimpleName();

    public static void inject(String className) {
        try {
            Class<?> target = Class.forName(className);
            RegisterRouter route = target.getAnnotation(RegisterRouter.class);
            if (route == null) {
                Log.e(TAG, className + " has no @RegisterRouter");
                return;
            }
            Router.register(new Rule(route.module(), route.path(), target));
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "no class " + className, e);
        }
    }
}
