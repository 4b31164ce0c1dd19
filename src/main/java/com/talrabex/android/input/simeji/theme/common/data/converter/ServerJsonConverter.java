package com.talrabex.android.input.simeji.theme.common.data.converter;

import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The skin server wraps every answer as {"errno":0,"data":payload}; this gives the payload's JSON
 * text, or null when the text is no such envelope, errno is not 0 or data is missing.
 */
public class ServerJsonConverter implements DataFetcher<String> {

    private final DataFetcher<String> mFetcher;

    public ServerJsonConverter(DataFetcher<String> fetcher) {
        mFetcher = fetcher;
    }

    @Override
    public String fetch() {
        String text = mFetcher.fetch();
        if (text == null) {
            return null;
        }
        try {
            JSONObject envelope = new JSONObject(text);
            Object data = envelope.opt("data");
            if (envelope.optInt("errno", -1) != 0 || data == null) {
                return null;
            }
            return data.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
