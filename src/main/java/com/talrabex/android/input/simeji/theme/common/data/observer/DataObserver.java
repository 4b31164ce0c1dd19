package com.talrabex.android.input.simeji.theme.common.data.observer;

public interface DataObserver<T> {

    /**
     * Called with every result of the provider, null included.
     */
    void onDataChanged(T data);
}
