package lib.common.res;

/**
 * Holds layout resource ids as int constants, the values the packaged resource table gives them
 * (res/values/public.xml keeps them there).
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int dialog_audio_switch = 0x7f020050;
    public static final int fragment_audio_switch = 0x7f020061;
}
