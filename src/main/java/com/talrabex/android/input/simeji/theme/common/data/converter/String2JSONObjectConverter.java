/*
 * Parses the wrapped fetcher's text as a JSONObject. It gives null both when that fetcher gives
 * null and when the text is not a JSON object, so callers check for a single failure value.
 */
package com.talrabex.android.input.simeji.theme.common.data.converter;

import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class String2JSONObjectConverter implements DataFetcher<JSONObject> {

    private final DataFetcher<String> mFetcher;

    public String2JSONObjectConverter(DataFetcher<String> fetcher) {
        mFetcher = fetcher;
    }

    @Override
    public JSONObject fetch() {
        String text = mFetcher.fetch();
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
