/*
 * Fetches from the skin server the minimum supported app version for this package and stores it in
 * shared preferences. checkSupportVersion queues CheckVersionRunnable on the worker pool. That
 * runnable fetches a JSON array through HttpFetcher, ServerJsonConverter and
 * String2JSONArrayConverter, reads "app_version" from the first element and posts
 * SaveSupportVersionRunnable to the main looper. SaveSupportVersionRunnable writes the value only
 * when it differs from the stored one. Both runnables hold the context weakly and stop silently if
 * it has been collected.
 */
package com.talrabex.android.input.simeji.theme.common.data.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;
import com.talrabex.android.input.simeji.theme.common.UrlConstant;
import com.talrabex.android.input.simeji.theme.common.data.converter.ServerJsonConverter;
import com.talrabex.android.input.simeji.theme.common.data.converter.String2JSONArrayConverter;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.HttpFetcher;
import com.baidu.simeji.common.util.WorkerThreadPool;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This provider is used to load online data
 *
 */

public class GallerySupportVersionProvider extends AbstractDataProvider<JSONArray> {

    public GallerySupportVersionProvider() {
        super();
        // Marks this provider as not async through the base class flag, unlike the online gallery
        // provider.
        setAsync(false);
    }

    private static DataFetcher<JSONArray> buildOnlineSkinFetcher(){
        // The running app's package name is the query value, so the server answers for this
        // package.
        String url = UrlConstant.SKIN_SERVER + "/skins/androidI18n/getSkinByPkg?package="
                + App.instance.getPackageName();
        return new String2JSONArrayConverter(
                new ServerJsonConverter(
                        new HttpFetcher(url)));
    }

    public static synchronized void checkSupportVersion(Context context){
        // The application context is passed, so the queued runnable does not refer to an Activity.
        WorkerThreadPool.getInstance().execute(new CheckVersionRunnable(context.getApplicationContext()), true);
    }

    public static class CheckVersionRunnable implements Runnable{
        private WeakReference<Context> mContextRef;

        public CheckVersionRunnable(Context context){
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            if(mContextRef.get() != null){
                Context context = mContextRef.get().getApplicationContext();
                DataFetcher<JSONArray> fetcher = buildOnlineSkinFetcher();
                JSONArray jsonArray = fetcher.fetch();
                // A null or empty array saves nothing, and the stored value stays as it was.
                if(jsonArray != null && jsonArray.length() > 0){
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    if (jsonObject == null) return;
                    // A missing or non-integer "app_version" yields 0, which is then saved like
                    // any other value; a stored 5 would become 0.
                    int supportVersion = jsonObject.optInt("app_version", 0);
                    // The fetch stays on the worker thread, and only the preference write is
                    // posted to the main thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new SaveSupportVersionRunnable(context, supportVersion));
                }
            }
        }
    }

    public static class SaveSupportVersionRunnable implements Runnable{
        private WeakReference<Context> mContextRef;
        private int mSupportVersion;

        public SaveSupportVersionRunnable(Context context, int version){
            mContextRef = new WeakReference<>(context);
            mSupportVersion = version;
        }

        @Override
        public void run() {
            if(mContextRef.get() != null){
                Context context = mContextRef.get().getApplicationContext();
                // The stored value (default 0) is compared first so a write happens only on
                // change; a stored 120 and a fetched 120 cause no write.
                int preValue = CommonSharePreference.getInt(context, "key_support_keyboard_min_version", 0);
                if(mSupportVersion != preValue){
                    CommonSharePreference.saveInt(context, "key_support_keyboard_min_version", mSupportVersion);
                }
            }
        }
    }
}
