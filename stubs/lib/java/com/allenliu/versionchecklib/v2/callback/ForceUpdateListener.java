// Stand-in for the AllenVersionChecker v2 forced-update callback (com.allenliu.versionchecklib).
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {

    void onShouldForceUpdate();
}
