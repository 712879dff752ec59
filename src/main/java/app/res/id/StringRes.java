package app.res.id;

/**
 * Holds string resource ids as int constants, the values the packaged resource table gives them
 * (res/values/public.xml keeps them there).
 */
public final class StringRes {
    private StringRes() {
    }

    public static final int loading = 0x7f0a007d;
    public static final int timeout = 0x7f0a007e;
}
