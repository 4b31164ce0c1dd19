package com.talrabex.android.input.simeji.theme.common.data.provider;

import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;
import com.talrabex.android.input.simeji.theme.common.data.observer.DataObserver;
import com.baidu.simeji.common.util.WorkerThreadPool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches with the current fetcher on refresh() and hands every result, null included, to the
 * observers registered when it arrives. Async providers fetch on the worker pool and deliver on
 * the main thread; the others do both on the caller's thread.
 */
public abstract class AbstractDataProvider<T> {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final List<DataObserver<T>> mObservers = new CopyOnWriteArrayList<>();
    private DataFetcher<T> mFetcher;
    private boolean mAsync;

    public void setFetcher(DataFetcher<T> fetcher) {
        mFetcher = fetcher;
    }

    public void setAsync(boolean async) {
        mAsync = async;
    }

    public void registerDataObserver(DataObserver<T> observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterDataObserver(DataObserver<T> observer) {
        mObservers.remove(observer);
    }

    public void refresh() {
        final DataFetcher<T> fetcher = mFetcher;
        if (fetcher == null) {
            return;
        }
        if (!mAsync) {
            notifyObservers(fetcher.fetch());
            return;
        }
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final T data = fetcher.fetch();
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyObservers(data);
                    }
                });
            }
        }, true);
    }

    private void notifyObservers(T data) {
        for (DataObserver<T> observer : mObservers) {
            observer.onDataChanged(data);
        }
    }
}
