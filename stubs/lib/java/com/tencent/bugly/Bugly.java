// Stand-in for Tencent Bugly (com.tencent.bugly): crash reporting is not sent anywhere.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
        Log.d("Bugly", "init " + appId + " debug=" + isDebug);
    }
}
