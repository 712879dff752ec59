/*
 * Stand-in for FlutterBoost's fragment that shows a Flutter page inside a native screen (not served
 * by any registry here). No Flutter engine runs here, so it shows a plain page naming the Flutter
 * page ("Flutter page: home"); the page settings
 * travel in its arguments. a is its builder (obfuscated names): c() whether the engine goes with
 * the fragment, d() the page url, a() builds the fragment.
 */
package com.idlefish.flutterboost.containers;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FlutterBoostFragment extends Fragment {
    static final String ARG_URL = "url";
    static final String ARG_DESTROY_ENGINE_WITH_FRAGMENT = "destroy_engine_with_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return plainPage(inflater.getContext(), getArguments() == null ? null : getArguments().getString(ARG_URL));
    }

    /** What shows in place of a Flutter page: its name, centred. */
    static View plainPage(Context context, String url) {
        TextView page = new TextView(context);
        page.setText("Flutter page: " + url);
        page.setGravity(Gravity.CENTER);
        return page;
    }

    public static class a {
        private final Class<? extends FlutterBoostFragment> fragmentClass;
        private boolean destroyEngineWithFragment;
        private String url;

        public a() {
            this(FlutterBoostFragment.class);
        }

        public a(Class<? extends FlutterBoostFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public a c(boolean destroyEngineWithFragment) {
            this.destroyEngineWithFragment = destroyEngineWithFragment;
            return this;
        }

        public a d(String url) {
            this.url = url;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterBoostFragment> T a() {
            try {
                T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
                Bundle args = new Bundle();
                args.putString(ARG_URL, url);
                args.putBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, destroyEngineWithFragment);
                fragment.setArguments(args);
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create fragment " + fragmentClass.getName(), e);
            }
        }
    }
}
