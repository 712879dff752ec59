package lib.common.res;

/**
 * Holds string resource ids as int constants, the values the packaged resource table gives them
 * (res/values/public.xml keeps them there).
 */
public final class StringIds {
    private StringIds() {
    }

    public static final int switch_to_handset = 0x7f0a0119;
    public static final int switch_to_speaker = 0x7f0a011a;
    public static final int unknow_bluetooth = 0x7f0a0124;
}
