// Stand-in for XRecyclerView's footer (com.jcodecraeer.xrecyclerview.LoadingMoreFooter): holds the hint texts.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.widget.TextView;

public class LoadingMoreFooter extends TextView {

    String loadingHint = "";
    String noMoreHint = "";

    public LoadingMoreFooter(Context context) {
        super(context);
    }

    /**
     * Hints are only stored here; the library footer shows them as its state changes.
     */
    public void setLoadingHint(String hint) {
        loadingHint = hint;
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
    }
}
