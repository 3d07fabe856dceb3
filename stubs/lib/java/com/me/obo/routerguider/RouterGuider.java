// Stand-in for the RouterGuider library: its generated tables need no set-up here.
package com.me.obo.routerguider;

import android.app.Application;

public class RouterGuider {

    public static void inject(Application application) {
    }
}
