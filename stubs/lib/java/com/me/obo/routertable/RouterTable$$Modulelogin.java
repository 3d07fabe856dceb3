// Stand-in for the route table that the RouterGuider annotation processor generates for the login module.
package com.me.obo.routertable;

import android.content.Context;
import android.content.Intent;

public class RouterTable$$Modulelogin {

    public static Navigation launchLoginMain() {
        return new Navigation("com.ralvario.modulelogin.LoginActivity");
    }

    /** Opens one screen of the table. */
    public static class Navigation {
        private final String className;

        Navigation(String className) {
            this.className = className;
        }

        public void navigate(Context context) {
            context.startActivity(new Intent().setClassName(context, className));
        }
    }
}
