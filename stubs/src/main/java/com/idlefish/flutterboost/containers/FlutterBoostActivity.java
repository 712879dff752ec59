/*
 * Stand-in for FlutterBoost's activity that shows a Flutter page (not served by any registry
 * here). No Flutter engine runs here, so it shows a plain page naming the Flutter page (see
 * FlutterBoostFragment.plainPage); the page settings travel in its intent and, while it lives, it is the container registered under its unique id.
 * a is its intent builder (obfuscated names); CachedEngineIntentBuilder is the same builder
 * under its readable names, as some callers spell it.
 */
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows only a centred line of text naming the page url, where FlutterBoost's activity renders the
 * Flutter page with an engine.
 */
public class FlutterBoostActivity extends Activity implements d_2 {
    static final String EXTRA_URL = "url";
    static final String EXTRA_URL_PARAMS = "url_params";
    static final String EXTRA_UNIQUE_ID = "unique_id";
    static final String EXTRA_BACKGROUND_MODE = "background_mode";
    static final String EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity";

    private String uniqueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FlutterBoostFragment.plainPage(this, getIntent().getStringExtra(EXTRA_URL)));
        uniqueId = getIntent().getStringExtra(EXTRA_UNIQUE_ID);
        if (uniqueId != null) {
            b_2.g().add(uniqueId, this);
        }
    }

    @Override
    protected void onDestroy() {
        if (uniqueId != null) {
            b_2.g().remove(uniqueId, this);
        }
        super.onDestroy();
    }

    @Override
    public Activity f() {
        return this;
    }

    @Override
    public void o(Map<String, Object> result) {
        finish();
    }

    public static class a {
        private final Class<? extends FlutterBoostActivity> activityClass;
        private BackgroundMode backgroundMode = BackgroundMode.opaque;
        private boolean destroyEngineWithActivity;
        private String uniqueId;
        private String url;
        private Map<String, Object> urlParams;

        public a(Class<? extends FlutterBoostActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public a a(BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        public a c(boolean destroyEngineWithActivity) {
            this.destroyEngineWithActivity = destroyEngineWithActivity;
            return this;
        }

        public a d(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public a e(String url) {
            this.url = url;
            return this;
        }

        public a f(Map<String, Object> urlParams) {
            this.urlParams = urlParams;
            return this;
        }

        /**
         * The background mode and destroy-engine flag go into the intent, but this stub never
         * reads them back.
         */
        public Intent b(Context context) {
            return new Intent(context, activityClass)
                    .putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name())
                    .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, destroyEngineWithActivity)
                    .putExtra(EXTRA_UNIQUE_ID, uniqueId)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_URL_PARAMS, urlParams == null ? null : new HashMap<>(urlParams));
        }
    }

    public static class CachedEngineIntentBuilder extends a {
        public CachedEngineIntentBuilder(Class<? extends FlutterBoostActivity> activityClass) {
            super(activityClass);
        }

        public CachedEngineIntentBuilder backgroundMode(BackgroundMode backgroundMode) {
            a(backgroundMode);
            return this;
        }

        public CachedEngineIntentBuilder destroyEngineWithActivity(boolean destroyEngineWithActivity) {
            c(destroyEngineWithActivity);
            return this;
        }

        public CachedEngineIntentBuilder url(String url) {
            return e(url);
        }

        @Override
        public CachedEngineIntentBuilder e(String url) {
            super.e(url);
            return this;
        }

        public CachedEngineIntentBuilder urlParams(Map<String, Object> urlParams) {
            f(urlParams);
            return this;
        }

        public Intent build(Context context) {
            return b(context);
        }
    }
}
