/*
 * Holds named int ids that other code can use in place of the raw numbers. The class keeps no
 * state and has no methods, so callers only read its fields. Each field is a static final int set
 * to a literal, which makes it a compile-time constant. Java copies such a constant into every
 * class that reads it, so a changed value reaches those classes only after they are recompiled.
 * Values rise strictly from top to bottom, with gaps between groups, so no two fields share a
 * value.
 */
package app.res.id;

/**
 * The class is final and has only a private constructor, so it can be neither subclassed nor
 * instantiated from outside; fields are read as DrawableIds.name.
 */
public final class DrawableIds {
    /**
     * Being private, this constructor stops other classes from calling new DrawableIds(), which
     * would only build an empty object, since every field is static.
     */
    private DrawableIds() {
    }
    /**
     * Values from here through abc_spinner_textfield_background_material step by exactly one, from
     * 2131230759 up to 2131230821, 63 fields in all.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230759;
    public static final int abc_action_bar_item_background_material = 2131230760;
    public static final int abc_btn_borderless_material = 2131230761;
    public static final int abc_btn_check_material = 2131230762;
    public static final int abc_btn_check_material_anim = 2131230763;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230764;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230765;
    public static final int abc_btn_colored_material = 2131230766;
    public static final int abc_btn_default_mtrl_shape = 2131230767;
    public static final int abc_btn_radio_material = 2131230768;
    public static final int abc_btn_radio_material_anim = 2131230769;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230770;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230771;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230772;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230773;
    public static final int abc_cab_background_internal_bg = 2131230774;
    public static final int abc_cab_background_top_material = 2131230775;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230776;
    public static final int abc_control_background_material = 2131230777;
    public static final int abc_dialog_material_background = 2131230778;
    public static final int abc_edit_text_material = 2131230779;
    public static final int abc_ic_ab_back_material = 2131230780;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230781;
    public static final int abc_ic_clear_material = 2131230782;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230783;
    public static final int abc_ic_go_search_api_material = 2131230784;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230785;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230786;
    public static final int abc_ic_menu_overflow_material = 2131230787;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230788;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230789;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230790;
    public static final int abc_ic_search_api_material = 2131230791;
    public static final int abc_ic_voice_search_api_material = 2131230792;
    public static final int abc_item_background_holo_dark = 2131230793;
    public static final int abc_item_background_holo_light = 2131230794;
    public static final int abc_list_divider_material = 2131230795;
    public static final int abc_list_divider_mtrl_alpha = 2131230796;
    public static final int abc_list_focused_holo = 2131230797;
    public static final int abc_list_longpressed_holo = 2131230798;
    public static final int abc_list_pressed_holo_dark = 2131230799;
    public static final int abc_list_pressed_holo_light = 2131230800;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230801;
    public static final int abc_list_selector_background_transition_holo_light = 2131230802;
    public static final int abc_list_selector_disabled_holo_dark = 2131230803;
    public static final int abc_list_selector_disabled_holo_light = 2131230804;
    public static final int abc_list_selector_holo_dark = 2131230805;
    public static final int abc_list_selector_holo_light = 2131230806;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230807;
    public static final int abc_popup_background_mtrl_mult = 2131230808;
    public static final int abc_ratingbar_indicator_material = 2131230809;
    public static final int abc_ratingbar_material = 2131230810;
    public static final int abc_ratingbar_small_material = 2131230811;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230812;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230813;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230814;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230815;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230816;
    public static final int abc_seekbar_thumb_material = 2131230817;
    public static final int abc_seekbar_tick_mark_material = 2131230818;
    public static final int abc_seekbar_track_material = 2131230819;
    public static final int abc_spinner_mtrl_am_alpha = 2131230820;
    public static final int abc_spinner_textfield_background_material = 2131230821;
    /**
     * The sequence jumps here from 2131230821 to 2131230824, so code must not get one id from
     * another by adding an offset; read each field by its name.
     */
    public static final int abc_switch_thumb_material = 2131230824;
    public static final int abc_switch_track_mtrl_alpha = 2131230825;
    public static final int abc_tab_indicator_material = 2131230826;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230827;
    public static final int abc_text_cursor_material = 2131230828;
    /**
     * Another jump, from 2131230828 to 2131230832; the six fields from here through
     * abc_vector_test again run one apart, up to 2131230837.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230832;
    public static final int abc_textfield_default_mtrl_alpha = 2131230833;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230834;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230835;
    public static final int abc_textfield_search_material = 2131230836;
    public static final int abc_vector_test = 2131230837;

    /**
     * These two sit at 2131230839 and 2131230840, one apart from each other and two above
     * abc_vector_test.
     */
    public static final int avd_hide_password = 2131230839;
    public static final int avd_show_password = 2131230840;

    /**
     * The four background fields run from 2131230842 to 2131230845; as compile-time constants they
     * can serve as case labels in a switch over an int id, and because their values differ such
     * labels never clash.
     */
    public static final int background = 2131230842;
    public static final int background2 = 2131230843;
    public static final int background3 = 2131230844;
    public static final int background4 = 2131230845;
    /**
     * This field starts a run of eight consecutive values, 2131230851 through 2131230858, ending
     * at btn_radio_on_to_off_mtrl_animation despite the blank line inside it.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230851;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230852;
    public static final int btn_checkbox_unchecked_mtrl = 2131230853;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230854;
    public static final int btn_radio_off_mtrl = 2131230855;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230856;
    public static final int btn_radio_on_mtrl = 2131230857;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230858;

    /**
     * These three fields hold 2131230866 to 2131230868, and the next group starts right after at
     * 2131230869, so the two groups form one unbroken run.
     */
    public static final int chat_overlay_bg_full = 2131230866;
    public static final int chat_overlay_bg_left = 2131230867;
    public static final int chat_overlay_bg_right = 2131230868;

    /**
     * From here through common_google_signin_btn_text_light_normal_background the values rise by
     * one per field, 2131230869 to 2131230887, 19 fields.
     */
    public static final int common_full_open_on_phone = 2131230869;
    public static final int common_google_signin_btn_icon_dark = 2131230870;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230871;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230872;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230873;
    public static final int common_google_signin_btn_icon_disabled = 2131230874;
    public static final int common_google_signin_btn_icon_light = 2131230875;
    public static final int common_google_signin_btn_icon_light_focused = 2131230876;
    public static final int common_google_signin_btn_icon_light_normal = 2131230877;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230878;
    public static final int common_google_signin_btn_text_dark = 2131230879;
    public static final int common_google_signin_btn_text_dark_focused = 2131230880;
    public static final int common_google_signin_btn_text_dark_normal = 2131230881;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230882;
    public static final int common_google_signin_btn_text_disabled = 2131230883;
    public static final int common_google_signin_btn_text_light = 2131230884;
    public static final int common_google_signin_btn_text_light_focused = 2131230885;
    public static final int common_google_signin_btn_text_light_normal = 2131230886;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230887;

    /**
     * There is a large gap here, from 2131230887 to 2131230954; the six design_ fields and
     * dialog_button_bg then run one apart, up to 2131230960.
     */
    public static final int design_bottom_navigation_item_background = 2131230954;
    public static final int design_fab_background = 2131230955;
    public static final int design_ic_visibility = 2131230956;
    public static final int design_ic_visibility_off = 2131230957;
    public static final int design_password_eye = 2131230958;
    public static final int design_snackbar_background = 2131230959;

    public static final int dialog_button_bg = 2131230960;

    /**
     * The values jump to 2131231097, and the two fields here are consecutive.
     */
    public static final int googleg_disabled_color_18 = 2131231097;
    public static final int googleg_standard_color_18 = 2131231098;

    /**
     * From here down the spacing is uneven, for example 2131231100, 2131231104, 2131231108,
     * 2131231110. Order by value still matches order in the file, but no step size can be relied
     * on.
     */
    public static final int ic_add_people = 2131231100;

    public static final int ic_answer = 2131231104;
    public static final int ic_audio_off = 2131231108;
    public static final int ic_audio_on = 2131231110;
    public static final int ic_bluetooth_audio_switch = 2131231120;
    public static final int ic_blur = 2131231121;
    public static final int ic_camera_switch_fill = 2131231126;
    public static final int ic_detail_cm = 2131231149;
    public static final int ic_earpiece_audio_switch = 2131231156;
    public static final int ic_hangup = 2131231178;
    public static final int ic_headset_audio_switch = 2131231181;
    public static final int ic_mobile_screen_sharing = 2131231229;
    public static final int ic_more_vertical = 2131231232;
    /**
     * The four ic_mtrl_ fields form a consecutive run, 2131231235 to 2131231238, while the ic_
     * fields around them are scattered.
     */
    public static final int ic_mtrl_checked_circle = 2131231235;
    public static final int ic_mtrl_chip_checked_black = 2131231236;
    public static final int ic_mtrl_chip_checked_circle = 2131231237;
    public static final int ic_mtrl_chip_close_circle = 2131231238;

    public static final int ic_numpad = 2131231245;
    public static final int ic_org_cm = 2131231250;
    public static final int ic_p2p_earpiece = 2131231253;
    public static final int ic_p2p_speaker = 2131231255;
    public static final int ic_p2p_video_off = 2131231257;
    public static final int ic_p2p_video_on = 2131231258;
    public static final int ic_pulltorefresh_arrow = 2131231267;
    public static final int ic_search_cm = 2131231285;
    public static final int ic_speaker_audio_switch = 2131231294;
    public static final int ic_uplevel_cm = 2131231309;

    public static final int ic_warning = 2131231318;
    /**
     * loading is 2131231326, eight above ic_warning at 2131231318.
     */
    public static final int loading = 2131231326;

    /**
     * These seven fields are consecutive, 2131231329 to 2131231335.
     */
    public static final int material_ic_calendar_black_24dp = 2131231329;
    public static final int material_ic_clear_black_24dp = 2131231330;
    public static final int material_ic_edit_black_24dp = 2131231331;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231332;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231333;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231334;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231335;

    /**
     * From mtrl_dialog_background at 2131231341 the values step by one through
     * notify_panel_notification_icon_bg at 2131231362, 22 fields across this group and the
     * notification groups below.
     */
    public static final int mtrl_dialog_background = 2131231341;
    public static final int mtrl_dropdown_arrow = 2131231342;
    public static final int mtrl_ic_arrow_drop_down = 2131231343;
    public static final int mtrl_ic_arrow_drop_up = 2131231344;
    public static final int mtrl_ic_cancel = 2131231345;
    public static final int mtrl_ic_error = 2131231346;
    public static final int mtrl_popupmenu_background = 2131231347;
    public static final int mtrl_popupmenu_background_dark = 2131231348;
    public static final int mtrl_tabs_default_indicator = 2131231349;
    public static final int navigation_empty_icon = 2131231350;

    public static final int notification_action_background = 2131231351;
    public static final int notification_bg = 2131231352;
    public static final int notification_bg_low = 2131231353;
    public static final int notification_bg_low_normal = 2131231354;
    public static final int notification_bg_low_pressed = 2131231355;
    public static final int notification_bg_normal = 2131231356;
    public static final int notification_bg_normal_pressed = 2131231357;
    public static final int notification_icon_background = 2131231358;
    public static final int notification_template_icon_bg = 2131231359;
    public static final int notification_template_icon_low_bg = 2131231360;

    public static final int notification_tile_bg = 2131231361;
    public static final int notify_panel_notification_icon_bg = 2131231362;

    /**
     * progressbar at 2131231365 is three above notify_panel_notification_icon_bg.
     */
    public static final int progressbar = 2131231365;

    /**
     * The selector fields are spread from 2131231373 to 2131231408; only the last four, 2131231405
     * to 2131231408, are consecutive.
     */
    public static final int selector_bottom_dialog_item = 2131231373;
    public static final int selector_digit = 2131231388;
    public static final int selector_invite_bg = 2131231396;
    public static final int selector_mic = 2131231402;
    public static final int selector_p2p_audio = 2131231405;
    public static final int selector_p2p_controll_bg = 2131231406;
    public static final int selector_p2p_speaker = 2131231407;
    public static final int selector_p2p_video = 2131231408;
    /**
     * The shape fields start at 2131231434; shape_toast, shape_user_item_bg and
     * shape_user_item_icon are the only consecutive ones, 2131231475 to 2131231477.
     */
    public static final int shape_blue_ball = 2131231434;
    public static final int shape_dialog_background = 2131231436;
    public static final int shape_editext_digits = 2131231440;
    public static final int shape_edittext_search = 2131231445;
    public static final int shape_numpad_bg = 2131231458;
    public static final int shape_progress_dialog_bg = 2131231463;
    public static final int shape_toast = 2131231475;
    public static final int shape_user_item_bg = 2131231476;
    public static final int shape_user_item_icon = 2131231477;
    public static final int test_custom_background = 2131231484;
    /**
     * The last two fields, 2131231487 and 2131231488, hold the largest values in the class, so the
     * ascending order holds to the end.
     */
    public static final int tooltip_frame_dark = 2131231487;
    public static final int tooltip_frame_light = 2131231488;
}
