/*
 * Parses the wrapped fetcher's text as a JSONArray. It gives null both when that fetcher gives
 * null and when the text is not a JSON array, so callers check for a single failure value.
 */
package com.talrabex.android.input.simeji.theme.common.data.converter;

import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;

import org.json.JSONArray;
import org.json.JSONException;

public class String2JSONArrayConverter implements DataFetcher<JSONArray> {

    private final DataFetcher<String> mFetcher;

    public String2JSONArrayConverter(DataFetcher<String> fetcher) {
        mFetcher = fetcher;
    }

    @Override
    public JSONArray fetch() {
        String text = mFetcher.fetch();
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
