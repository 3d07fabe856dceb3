/*
 * Keeps one static map from Rule to activity class, filled by register or from a provider's list.
 * create() returns a builder holding a rule and extras; navigate looks the rule up in the map and
 * starts the activity. Lookup compares only domain and path, so a rule built without a target
 * still finds the registered class.
 */
package com.ralvario.librouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens the activity registered for a rule's domain and path.
 */
public class Router {

    private static final String TAG = Router.class.getSimpleName();
    /**
     * ConcurrentHashMap rejects null values, so registering a Rule whose target is null throws.
     * Registering the same domain and path again replaces the earlier entry.
     */
    private static final Map<Rule, Class<?>> ROUTES = new ConcurrentHashMap<>();

    public interface RouterProvider {
        List<Rule> provide();
    }

    private Rule rule;
    private Bundle extras;

    public static void registerRouters(RouterProvider provider) {
        for (Rule rule : provider.provide()) {
            register(rule);
        }
    }

    public static void register(Rule rule) {
        ROUTES.put(rule, rule.getTarget());
    }

    public static Router create() {
        return new Router();
    }

    public Router buildRule(Rule rule) {
        this.rule = rule;
        return this;
    }

    public Router withExtra(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public void navigate(Context context) {
        navigate(context, 0);
    }

    public void navigate(Context context, int flags) {
        // An unset or unknown rule is logged and no activity starts.
        Class<?> target = rule == null ? null : ROUTES.get(rule);
        if (target == null) {
            Log.e(TAG, "no route for " + rule);
            return;
        }
        // Android ignores CLEAR_TASK without NEW_TASK, and a non-activity context needs NEW_TASK.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || !(context instanceof Activity)) {
            // Example: navigate(applicationContext) with flags 0 ends up with NEW_TASK set.
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
