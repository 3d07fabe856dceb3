// Stand-in for the AllenVersionChecker v2 request callback (com.allenliu.versionchecklib).
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {

    /** @return the dialog data, or null for no update */
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
