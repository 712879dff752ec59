package app.res.id;

/**
 * Holds layout resource ids as int constants, the values the packaged resource table gives them
 * (res/values/public.xml keeps them there).
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int dialog_loading_progress = 0x7f02002d;
}
