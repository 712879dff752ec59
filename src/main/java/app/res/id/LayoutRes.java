package app.res.id;

/**
 * Holds layout resource ids as int constants, the values the packaged resource table gives them
 * (res/values/public.xml keeps them there).
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int dialog_loading_progress = 0x7f02002d;
    public static final int fragment_contact_call = 0x7f020066;
    public static final int fragment_contact_list_call = 0x7f020068;
    public static final int fragment_dtmf = 0x7f02006c;
    public static final int fragment_dtmf_land = 0x7f02006d;
    public static final int layout_float_screen_sharing = 0x7f02009e;
    public static final int layout_org_item_cm = 0x7f0200af;
    public static final int layout_user_item_cm = 0x7f0200c1;
    public static final int toast = 0x7f02010d;
}
