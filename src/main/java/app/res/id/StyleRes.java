package app.res.id;

/**
 * Holds style resource ids as int constants, the values the packaged resource table gives them
 * (res/values/public.xml keeps them there).
 */
public final class StyleRes {
    private StyleRes() {
    }

    public static final int CustomDialog = 0x7f0c02d4;
    public static final int LoadingProgressDialog = 0x7f0c02d5;
}
