package com.alvoria.phone.fragment;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;

/**
 * The app's own Flutter page fragment, used by the chat tab. Its builder a creates this class, so
 * the tab gets the app's fragment rather than the plain one.
 */
public class MyFlutterBoostFragment extends FlutterBoostFragment {

    public static class a extends FlutterBoostFragment.a {
        public a() {
            super(MyFlutterBoostFragment.class);
        }
    }
}
