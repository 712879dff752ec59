package lib.common.res;

/**
 * Holds style resource ids as int constants, the values the packaged resource table gives them
 * (res/values/public.xml keeps them there).
 */
public final class StyleIds {
    private StyleIds() {
    }

    public static final int BottomDialogAnimation = 0x7f0c02d7;
    public static final int CustomDialog = 0x7f0c02d4;
}
