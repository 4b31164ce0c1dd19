/*
 * Tests the data layer without the real server: how the envelope is unwrapped, what a failed HTTP
 * request gives, and which threads an async provider uses. unwrap passes fixed text to
 * ServerJsonConverter through an inline fetcher, so each case tests the converter alone. The
 * provider test changes what the fetcher returns between two refreshes and checks that both
 * results, the null included, reach the observer in order.
 */
package com.talrabex.android.input.simeji.theme.common.data;

import android.os.Looper;

import com.talrabex.android.input.simeji.theme.TestHost;
import com.talrabex.android.input.simeji.theme.common.data.converter.ServerJsonConverter;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.HttpFetcher;
import com.talrabex.android.input.simeji.theme.common.data.observer.DataObserver;
import com.talrabex.android.input.simeji.theme.template.GalleryDataProvider;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static String unwrap(final String text) {
        // An inline fetcher that returns the given text lets each envelope case run with no
        // network.
        return new ServerJsonConverter(new DataFetcher<String>() {
            @Override
            public String fetch() {
                return text;
            }
        }).fetch();
    }

    @Test
    public void serverEnvelopeGivesPayloadOrNull() {
        // Only errno 0 together with a data field gives the payload, as its JSON text.
        assertEquals("[1]", unwrap("{\"errno\":0,\"data\":[1]}"));
        assertNull(unwrap(null));
        assertNull(unwrap("not json"));
        assertNull(unwrap("{\"errno\":1,\"data\":[1]}"));
        assertNull(unwrap("{\"errno\":0}"));
    }

    @Test
    public void failedRequestGivesNull() {
        // Port 1 on the loopback address normally has no listener, so the request fails at once
        // and gives null instead of throwing.
        assertNull(new HttpFetcher("http://127.0.0.1:1/").fetch());
    }

    @Test
    public void asyncProviderDeliversEveryResultOnMainThread() throws Exception {
        final List<Object> results = new ArrayList<>();
        final JSONArray[] next = {new JSONArray("[1]")};
        GalleryDataProvider provider = new GalleryDataProvider();
        provider.setAsync(true);
        provider.setFetcher(new DataFetcher<JSONArray>() {
            @Override
            public JSONArray fetch() {
                // Checks that the fetch runs off the main thread when async is on.
                assertTrue(Looper.myLooper() != Looper.getMainLooper());
                return next[0];
            }
        });
        provider.registerDataObserver(new DataObserver<JSONArray>() {
            @Override
            public void onDataChanged(JSONArray data) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                results.add(data == null ? "null" : data.toString());
            }
        });
        provider.refresh();
        // waitFor runs the main looper, where the provider posts its delivery to the observer.
        TestHost.waitFor(() -> results.size() == 1);
        // A null from the fetcher must still reach observers; the one-element array lets the
        // anonymous fetcher see this change.
        next[0] = null;
        provider.refresh();
        TestHost.waitFor(() -> results.size() == 2);
        // The list's text shows the order: the first array, then the null recorded as the string
        // "null".
        assertEquals("[[1], null]", results.toString());
    }
}
