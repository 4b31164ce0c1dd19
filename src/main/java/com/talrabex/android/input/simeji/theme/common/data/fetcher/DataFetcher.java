package com.talrabex.android.input.simeji.theme.common.data.fetcher;

public interface DataFetcher<T> {

    /**
     * Blocks until the data is there; null when it can't be had.
     */
    T fetch();
}
