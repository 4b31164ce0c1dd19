package com.talrabex.android.input.simeji.theme.common.statistic;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage events. Outside batch mode an event is written to the log at once; in batch mode events
 * are held until sendRealLog.
 */
public class StatisticUtil {

    public static final String TAG = "StatisticUtil";

    private static final List<String> sEvents = new ArrayList<>();
    private static boolean sBatchMode = false;

    public static synchronized void enableBatchMode() {
        sBatchMode = true;
    }

    public static void onEvent(int eventId) {
        record(String.valueOf(eventId));
    }

    public static void onEvent(int eventId, String value) {
        record(eventId + "|" + value);
    }

    private static synchronized void record(String event) {
        if (sBatchMode) {
            sEvents.add(event);
        } else {
            Log.i(TAG, event);
        }
    }

    /**
     * Writes the held events and clears them.
     */
    public static synchronized void sendRealLog(Context context, boolean force) {
        for (String event : sEvents) {
            Log.i(TAG, event);
        }
        sEvents.clear();
    }
}
