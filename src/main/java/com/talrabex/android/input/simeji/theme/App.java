package com.talrabex.android.input.simeji.theme;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class App extends Application {

    /**
     * Set when the application is created, for code that has no Context at hand.
     */
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // SimpleDraweeView and GalleryOnlineProvider.preload need the image pipeline.
        Fresco.initialize(this);
    }
}
