/*
 * Callback a fragment registers with ThemeBroadcastReceiver to learn of received broadcasts.
 */
package com.talrabex.android.input.simeji.theme.template;

public interface IBroadcastListener {
    public void onReceiver();
}
