/*
 * Forwards every broadcast it receives to the IMessage callback; setMessage must be called before
 * the first broadcast arrives, because onReceive calls the callback without a null check.
 */
package com.ralvario.modulelogin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * desc : 登陆选择节点更新UI
 */

public class LoginNetSpinnerReceive extends BroadcastReceiver {
    private IMessage message;

    @Override
    public void onReceive(Context context, Intent intent) {
        message.getUpdateNetMessage();
    }

    public void setMessage(IMessage message){
        this.message = message;
    }

    public interface IMessage{
        void getUpdateNetMessage();
    }
}
