/*
 * Forwards broadcasts whose action equals FILTER_ACTION_FROM_EXTBROACAST to one static listener.
 * Registering replaces any previous listener, and unRegisterListener clears it.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ThemeBroadcastReceiver extends BroadcastReceiver {

    public static final String FILTER_ACTION_FROM_EXTBROACAST = "simeji_automatic_filter_action_form_extbrapcast";
    private static IBroadcastListener sListener = null;

    public ThemeBroadcastReceiver() {

    }
    
    public static void registerListener(IBroadcastListener listener) {
        sListener = listener;
    }

    public static void unRegisterListener() {
        sListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Matching broadcasts that arrive with no listener registered are dropped.
        if((intent.getAction().equals(FILTER_ACTION_FROM_EXTBROACAST)) && sListener != null) 
            sListener.onReceiver();
    }
}
