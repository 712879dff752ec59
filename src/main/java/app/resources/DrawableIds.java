/*
 * Holds a flat table of named int identifiers, one public static final field per drawable name, in
 * a holder class that cannot be instantiated. Most fields are compile-time constants, so their hex
 * literals are copied into any class that reads them when that class is compiled. Five fields
 * instead get their values in the static initializer at the end and are read from this class at
 * run time. Read down the file, the values strictly increase but skip ranges, so no value can be
 * inferred from its neighbours.
 */
package app.resources;

/**
 * Declared final so no subclass can add to or shadow the table; callers reach every value through
 * the class name, as in DrawableIds.abc_vector_test.
 */
public final class DrawableIds {
  /**
   * The private constructor keeps code outside this class from creating an instance, which would
   * carry no state anyway since every field is static.
   */
  private DrawableIds() {}

  /**
   * A field initialized with a literal like this one is a constant variable. A reader can use it
   * as a switch case label, and the literal 0x7f080027 is embedded in that reader, so after
   * changing it here every reader must be recompiled or it keeps the old number.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080027;

  public static final int abc_action_bar_item_background_material = 0x7f080028;

  public static final int abc_btn_borderless_material = 0x7f080029;

  public static final int abc_btn_check_material = 0x7f08002a;

  public static final int abc_btn_check_material_anim = 0x7f08002b;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08002c;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08002d;

  public static final int abc_btn_colored_material = 0x7f08002e;

  public static final int abc_btn_default_mtrl_shape = 0x7f08002f;

  public static final int abc_btn_radio_material = 0x7f080030;

  public static final int abc_btn_radio_material_anim = 0x7f080031;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080032;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080033;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080034;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080035;

  public static final int abc_cab_background_internal_bg = 0x7f080036;

  public static final int abc_cab_background_top_material = 0x7f080037;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080038;

  public static final int abc_control_background_material = 0x7f080039;

  public static final int abc_dialog_material_background = 0x7f08003a;

  public static final int abc_edit_text_material = 0x7f08003b;

  public static final int abc_ic_ab_back_material = 0x7f08003c;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08003d;

  public static final int abc_ic_clear_material = 0x7f08003e;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08003f;

  public static final int abc_ic_go_search_api_material = 0x7f080040;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080041;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080042;

  public static final int abc_ic_menu_overflow_material = 0x7f080043;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080044;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080045;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080046;

  public static final int abc_ic_search_api_material = 0x7f080047;

  public static final int abc_ic_voice_search_api_material = 0x7f080048;

  public static final int abc_item_background_holo_dark = 0x7f080049;

  public static final int abc_item_background_holo_light = 0x7f08004a;

  public static final int abc_list_divider_material = 0x7f08004b;

  public static final int abc_list_divider_mtrl_alpha = 0x7f08004c;

  public static final int abc_list_focused_holo = 0x7f08004d;

  public static final int abc_list_longpressed_holo = 0x7f08004e;

  public static final int abc_list_pressed_holo_dark = 0x7f08004f;

  public static final int abc_list_pressed_holo_light = 0x7f080050;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080051;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f080052;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f080053;

  public static final int abc_list_selector_disabled_holo_light = 0x7f080054;

  public static final int abc_list_selector_holo_dark = 0x7f080055;

  public static final int abc_list_selector_holo_light = 0x7f080056;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080057;

  public static final int abc_popup_background_mtrl_mult = 0x7f080058;

  public static final int abc_ratingbar_indicator_material = 0x7f080059;

  public static final int abc_ratingbar_material = 0x7f08005a;

  public static final int abc_ratingbar_small_material = 0x7f08005b;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08005c;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08005d;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08005e;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08005f;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080060;

  public static final int abc_seekbar_thumb_material = 0x7f080061;

  public static final int abc_seekbar_tick_mark_material = 0x7f080062;

  public static final int abc_seekbar_track_material = 0x7f080063;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f080064;

  public static final int abc_spinner_textfield_background_material = 0x7f080065;

  /**
   * The sequence jumps from 0x7f080065 on the line above to 0x7f080068 here, and no field in this
   * class holds the skipped values. Code that walks IDs by incrementing would therefore hit
   * numbers with no name.
   */
  public static final int abc_switch_thumb_material = 0x7f080068;

  public static final int abc_switch_track_mtrl_alpha = 0x7f080069;

  public static final int abc_tab_indicator_material = 0x7f08006a;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08006b;

  public static final int abc_text_cursor_material = 0x7f08006c;

  /**
   * Another gap: 0x7f08006c is followed by 0x7f080070, leaving three values without a field.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080070;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f080071;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080072;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080073;

  public static final int abc_textfield_search_material = 0x7f080074;

  public static final int abc_vector_test = 0x7f080075;

  public static final int avd_hide_password = 0x7f080077;

  public static final int avd_show_password = 0x7f080078;

  /**
   * This blank final has no initializer, so it gets its value only from the static block below,
   * and the compiler rejects the class if that assignment is removed or repeated. Because it is
   * not a constant expression, it cannot appear as a case label, and readers load it from this
   * class at run time instead of inlining it.
   */
  public static final int background;

  /**
   * Same rules as background: assigned 0x7f08007b in the static block and never inlined into
   * readers.
   */
  public static final int background2;

  public static final int background3;

  public static final int background4;

  /**
   * This field is literal-initialized again. Its 0x7f080083 continues the ascending order after
   * background4 (0x7f08007d), so the four static-assigned background values fit between their
   * neighbours rather than after the last field.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f080083;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080084;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f080085;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080086;

  public static final int btn_radio_off_mtrl = 0x7f080087;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080088;

  public static final int btn_radio_on_mtrl = 0x7f080089;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08008a;

  /**
   * Another gap: 0x7f08008a jumps to 0x7f080095 here.
   */
  public static final int common_full_open_on_phone = 0x7f080095;

  public static final int common_google_signin_btn_icon_dark = 0x7f080096;

  public static final int common_google_signin_btn_icon_dark_focused = 0x7f080097;

  public static final int common_google_signin_btn_icon_dark_normal = 0x7f080098;

  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080099;

  public static final int common_google_signin_btn_icon_disabled = 0x7f08009a;

  public static final int common_google_signin_btn_icon_light = 0x7f08009b;

  public static final int common_google_signin_btn_icon_light_focused = 0x7f08009c;

  public static final int common_google_signin_btn_icon_light_normal = 0x7f08009d;

  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f08009e;

  public static final int common_google_signin_btn_text_dark = 0x7f08009f;

  public static final int common_google_signin_btn_text_dark_focused = 0x7f0800a0;

  public static final int common_google_signin_btn_text_dark_normal = 0x7f0800a1;

  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800a2;

  public static final int common_google_signin_btn_text_disabled = 0x7f0800a3;

  public static final int common_google_signin_btn_text_light = 0x7f0800a4;

  public static final int common_google_signin_btn_text_light_focused = 0x7f0800a5;

  public static final int common_google_signin_btn_text_light_normal = 0x7f0800a6;

  public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800a7;

  public static final int design_bottom_navigation_item_background = 0x7f0800ea;

  public static final int design_fab_background = 0x7f0800eb;

  public static final int design_ic_visibility = 0x7f0800ec;

  public static final int design_ic_visibility_off = 0x7f0800ed;

  public static final int design_password_eye = 0x7f0800ee;

  public static final int design_snackbar_background = 0x7f0800ef;

  public static final int googleg_disabled_color_18 = 0x7f080179;

  public static final int googleg_standard_color_18 = 0x7f08017a;

  public static final int ic_audio_off = 0x7f080184;

  public static final int ic_audio_on = 0x7f080186;

  /**
   * ic_blur is the fifth field left without an initializer and, like the background fields, takes
   * its value 0x7f080191 from the static block. That value places it between ic_audio_on
   * (0x7f080186) and ic_mtrl_checked_circle (0x7f080203) in the ordering.
   */
  public static final int ic_blur;

  public static final int ic_mtrl_checked_circle = 0x7f080203;

  public static final int ic_mtrl_chip_checked_black = 0x7f080204;

  public static final int ic_mtrl_chip_checked_circle = 0x7f080205;

  public static final int ic_mtrl_chip_close_circle = 0x7f080206;

  public static final int ic_pulltorefresh_arrow = 0x7f080223;

  public static final int material_ic_calendar_black_24dp = 0x7f080261;

  public static final int material_ic_clear_black_24dp = 0x7f080262;

  public static final int material_ic_edit_black_24dp = 0x7f080263;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080264;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080265;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080266;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080267;

  public static final int mtrl_dialog_background = 0x7f08026d;

  public static final int mtrl_dropdown_arrow = 0x7f08026e;

  public static final int mtrl_ic_arrow_drop_down = 0x7f08026f;

  public static final int mtrl_ic_arrow_drop_up = 0x7f080270;

  public static final int mtrl_ic_cancel = 0x7f080271;

  public static final int mtrl_ic_error = 0x7f080272;

  public static final int mtrl_popupmenu_background = 0x7f080273;

  public static final int mtrl_popupmenu_background_dark = 0x7f080274;

  public static final int mtrl_tabs_default_indicator = 0x7f080275;

  public static final int navigation_empty_icon = 0x7f080276;

  public static final int notification_action_background = 0x7f080277;

  public static final int notification_bg = 0x7f080278;

  public static final int notification_bg_low = 0x7f080279;

  public static final int notification_bg_low_normal = 0x7f08027a;

  public static final int notification_bg_low_pressed = 0x7f08027b;

  public static final int notification_bg_normal = 0x7f08027c;

  public static final int notification_bg_normal_pressed = 0x7f08027d;

  public static final int notification_icon_background = 0x7f08027e;

  public static final int notification_template_icon_bg = 0x7f08027f;

  public static final int notification_template_icon_low_bg = 0x7f080280;

  public static final int notification_tile_bg = 0x7f080281;

  public static final int notify_panel_notification_icon_bg = 0x7f080282;

  public static final int progressbar = 0x7f080285;

  public static final int selector_mic = 0x7f0802aa;

  public static final int shape_blue_ball = 0x7f0802ca;

  public static final int shape_user_item_icon = 0x7f0802f5;

  public static final int test_custom_background = 0x7f0802fc;

  public static final int tooltip_frame_dark = 0x7f0802ff;

  /**
   * This is the last field and the highest value, 0x7f080300. A new field with a literal stays a
   * compile-time constant, while a new field without an initializer needs a matching assignment in
   * the static block.
   */
  public static final int tooltip_frame_light = 0x7f080300;

  // Assigned at class initialization, so these are not compile-time constants
  static {
    // These assignments run once, when the class is initialized on its first active use, such as
    // reading one of these five fields. Reading a literal-initialized field does not trigger
    // initialization, so a reader that uses only those may never run this block.
    background = 0x7f08007a;
    background2 = 0x7f08007b;
    background3 = 0x7f08007c;
    background4 = 0x7f08007d;
    // The order of these assignments does not matter because none reads another, but each of the
    // five blank finals must be assigned exactly once before the block ends or compilation fails.
    ic_blur = 0x7f080191;
  }
}
