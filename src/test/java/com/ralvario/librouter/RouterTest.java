/*
 * Exercises the Router: a rule registered through a supplier is resolved by group and name into an
 * explicit Intent, an unknown rule starts nothing, and RouterInject registers a route from a class
 * name. Each test navigates from a bare Activity, and reads the started Intent back from
 * Robolectric's shadow.
 */
package com.ralvario.librouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvario.compiler.RouterInject;
import com.ralvario.moduleuser.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void registeredRouteOpensItsActivityWithExtrasAndFlags() {
        // The supplier replaces the registered rules with this single rule; the rule built at
        // navigation names only group and path, and the class is looked up from the registration.
        Router.registerRouters(() -> Collections.singletonList(new Rule("user", "main", MainActivity.class)));
        Bundle extras = new Bundle();
        extras.putString("user", "{\"userId\":7}");

        Router.create().buildRule(new Rule("user", "main")).withExtra(extras).navigate(activity, Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"userId\":7}", started.getStringExtra("user"));
        // Only CLEAR_TASK is passed to navigate, yet the started Intent must carry NEW_TASK as
        // well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // Starting the target with the routed Intent checks that it gets through its whole setup
        // with that extra.
        Robolectric.buildActivity(MainActivity.class, started).setup();
    }

    @Test
    public void unknownRouteOpensNothing() {
        Router.create().buildRule(new Rule("nowhere", "main")).withExtra(new Bundle()).navigate(activity);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void routerInjectRegistersTheAnnotatedRoute() {
        // No rule is registered by hand here; the navigation below succeeds only if this call
        // registered the user/main route for that class.
        RouterInject.inject("com.ralvario.moduleuser.MainActivity");

        Router.create().buildRule(new Rule("user", "main")).navigate(activity);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
