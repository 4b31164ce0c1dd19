/*
 * Loads pages of gallery skin data from a server as JSON and, separately, warms the image disk
 * cache with preview images. Each fetcher is built fresh for a page number by wrapping an HTTP
 * fetcher in a server-JSON converter and then a string-to-JSONObject converter. refresh(int)
 * installs that fetcher before it calls the base refresh. preload runs on a worker thread, fetches
 * page 1 and prefetches each listed item's "apk_preview_img" into the disk cache unless a disk
 * cache already holds it.
 */
package com.talrabex.android.input.simeji.theme.common.data.provider;

import android.content.Context;
import android.net.Uri;

import com.talrabex.android.input.simeji.theme.common.UrlConstant;
import com.talrabex.android.input.simeji.theme.common.data.converter.ServerJsonConverter;
import com.talrabex.android.input.simeji.theme.common.data.converter.String2JSONObjectConverter;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.HttpFetcher;
import com.baidu.simeji.common.util.WorkerThreadPool;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This provider is used to load online data
 *
 */

public class GalleryOnlineProvider extends AbstractDataProvider<JSONObject> {

    public GalleryOnlineProvider() {
        super();
        setAsync(true);
    }

    /**
     * The raw response passes through ServerJsonConverter, then String2JSONObjectConverter; for
     * page 3 the URL ends in "?page=3". The method is synchronized on the class, so concurrent
     * refresh and preload calls build fetchers one at a time.
     */
    private static synchronized DataFetcher<JSONObject> buildOnlineSkinFetcher(int page){
        String url = UrlConstant.GALLERY_ONLINE_SERVER + "?page=" + page;
        return new String2JSONObjectConverter(
                new ServerJsonConverter(
                        new HttpFetcher(url)));
    }

    /**
     * The fetcher is replaced first so the base refresh uses the requested page; plain refresh()
     * reuses whatever fetcher was set last.
     */
    public void refresh(int page){
        setFetcher(buildOnlineSkinFetcher(page));
        refresh();
    }

    /**
     * Queues the work on the shared worker pool and returns at once, so the network fetch and the
     * prefetching happen off the calling thread.
     */
    public static synchronized void preload(Context context){
        WorkerThreadPool.getInstance().execute(new PreloadRunnable(context), true);
    }

    public static class PreloadRunnable implements Runnable{
        /**
         * Held weakly so a queued preload does not keep an Activity alive; if the context is
         * collected before run, nothing is fetched.
         */
        private WeakReference<Context> mContextRef;

        public PreloadRunnable(Context context){
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            if(mContextRef.get() != null){
                Context context = mContextRef.get().getApplicationContext();
                DataFetcher<JSONObject> fetcher = buildOnlineSkinFetcher(1);
                // Blocking fetch of page 1 on the worker thread; a null result skips preloading.
                JSONObject data = fetcher.fetch();
                if(data != null){
                    // optJSONArray gives null when "list" is missing or not an array, which ends
                    // the preload quietly.
                    JSONArray data_array = data.optJSONArray("list");
                    if(data_array != null){
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        for(int i = 0; i < data_array.length(); ++i){
                            JSONObject skin_object = data_array.optJSONObject(i);
                            if(skin_object != null && context != null){
                                // The null fallback makes a missing key yield null rather than an
                                // empty string, so the check below skips it.
                                String str_uri = skin_object.optString("apk_preview_img", null);
                                if(str_uri == null){
                                    // A skin without a preview image has nothing to warm.
                                    continue;
                                }
                                Uri uri = Uri.parse(str_uri);
                                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                                        .getEncodedCacheKey(ImageRequest.fromUri(uri));
                                ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
                                // Prefetches only when neither the main nor the small-image disk
                                // cache has the encoded key, so an image already on disk is not
                                // downloaded again.
                                if (!imagePipelineFactory.getMainDiskStorageCache().hasKey(cacheKey) &&
                                        !imagePipelineFactory.getSmallImageDiskStorageCache().hasKey(cacheKey)){
                                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
                                    imagePipeline.prefetchToDiskCache(imageRequest, context);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
