/*
 * Holds named integer identifiers as static final int fields of a class that cannot be
 * instantiated, and declares no methods and no mutable state. Most fields get their value in the
 * declaration, which makes them compile-time constants that the compiler copies into any calling
 * code. The rest are blank finals filled in by the static block, so callers read them from this
 * class at run time, and the first such read runs that block once. Both kinds keep the value they
 * are given, but only the first kind can serve where Java demands a constant expression, such as a
 * switch case label.
 */
package app.res.id;

/**
 * Declared final so it cannot be subclassed, and with the private constructor at the end it cannot
 * be instantiated; every field is reached statically, as in ViewIds.tv_name.
 */
public final class ViewIds {
  /**
   * Uppercase names come first and the values mostly climb as the names go down the list, e.g.
   * BOTTOM_END 2131296257 then BOTTOM_START 2131296258. The values are not contiguous: the next
   * field, NO_DEBUG, jumps to 2131296289. A loop from the smallest value to the largest would
   * therefore hit numbers that match no field here.
   */
  public static final int BOTTOM_END = 2131296257;
  
  public static final int BOTTOM_START = 2131296258;
  
  public static final int NO_DEBUG = 2131296289;
  
  public static final int SHOW_ALL = 2131296293;
  
  public static final int SHOW_PATH = 2131296294;
  
  public static final int SHOW_PROGRESS = 2131296295;
  
  public static final int TOP_END = 2131296300;
  
  public static final int TOP_START = 2131296301;
  
  /**
   * A compile-time constant: code that uses accelerate stores 2131296304 directly. If this value
   * is edited, callers compiled earlier keep the old number until they are recompiled too.
   */
  public static final int accelerate = 2131296304;
  
  public static final int accessibility_action_clickable_span = 2131296305;
  
  /**
   * The action values follow the text order of the names, not the numeric suffix: _0 is
   * 2131296306, _1 is 2131296307, but the next value, 2131296308, belongs to _10, and _2 only
   * comes at 2131296318 after _19. So base + n gives the wrong field for n of 2 or more. For n = 2
   * it gives 2131296308, which is _10. Mapping an index to one of these ids needs an explicit
   * table of the fields.
   */
  public static final int accessibility_custom_action_0 = 2131296306;
  
  public static final int accessibility_custom_action_1 = 2131296307;
  
  public static final int accessibility_custom_action_10 = 2131296308;
  
  public static final int accessibility_custom_action_11 = 2131296309;
  
  public static final int accessibility_custom_action_12 = 2131296310;
  
  public static final int accessibility_custom_action_13 = 2131296311;
  
  public static final int accessibility_custom_action_14 = 2131296312;
  
  public static final int accessibility_custom_action_15 = 2131296313;
  
  public static final int accessibility_custom_action_16 = 2131296314;
  
  public static final int accessibility_custom_action_17 = 2131296315;
  
  public static final int accessibility_custom_action_18 = 2131296316;
  
  public static final int accessibility_custom_action_19 = 2131296317;
  
  /**
   * Value 2131296318 comes right after accessibility_custom_action_19 at 2131296317, which shows
   * the text ordering of the suffixes.
   */
  public static final int accessibility_custom_action_2 = 2131296318;
  
  public static final int accessibility_custom_action_20 = 2131296319;
  
  public static final int accessibility_custom_action_21 = 2131296320;
  
  public static final int accessibility_custom_action_22 = 2131296321;
  
  public static final int accessibility_custom_action_23 = 2131296322;
  
  public static final int accessibility_custom_action_24 = 2131296323;
  
  public static final int accessibility_custom_action_25 = 2131296324;
  
  public static final int accessibility_custom_action_26 = 2131296325;
  
  public static final int accessibility_custom_action_27 = 2131296326;
  
  public static final int accessibility_custom_action_28 = 2131296327;
  
  public static final int accessibility_custom_action_29 = 2131296328;
  
  /**
   * Value 2131296329 follows _29 at 2131296328, and _30 and _31 then take 2131296330 and
   * 2131296331 before _4 resumes at 2131296332.
   */
  public static final int accessibility_custom_action_3 = 2131296329;
  
  public static final int accessibility_custom_action_30 = 2131296330;
  
  public static final int accessibility_custom_action_31 = 2131296331;
  
  public static final int accessibility_custom_action_4 = 2131296332;
  
  public static final int accessibility_custom_action_5 = 2131296333;
  
  public static final int accessibility_custom_action_6 = 2131296334;
  
  public static final int accessibility_custom_action_7 = 2131296335;
  
  public static final int accessibility_custom_action_8 = 2131296336;
  
  public static final int accessibility_custom_action_9 = 2131296337;
  
  public static final int action_bar = 2131296342;
  
  public static final int action_bar_activity_content = 2131296343;
  
  public static final int action_bar_container = 2131296344;
  
  public static final int action_bar_root = 2131296345;
  
  public static final int action_bar_spinner = 2131296346;
  
  public static final int action_bar_subtitle = 2131296347;
  
  public static final int action_bar_title = 2131296348;
  
  public static final int action_container = 2131296349;
  
  public static final int action_context_bar = 2131296350;
  
  public static final int action_divider = 2131296351;
  
  public static final int action_image = 2131296352;
  
  public static final int action_menu_divider = 2131296353;
  
  public static final int action_menu_presenter = 2131296354;
  
  public static final int action_mode_bar = 2131296355;
  
  public static final int action_mode_bar_stub = 2131296356;
  
  public static final int action_mode_close_button = 2131296357;
  
  public static final int action_text = 2131296358;
  
  public static final int actions = 2131296359;
  
  public static final int activity_chooser_view_content = 2131296360;
  
  public static final int add = 2131296361;
  
  public static final int adjust_height = 2131296362;
  
  public static final int adjust_width = 2131296363;
  
  public static final int alertTitle = 2131296364;
  
  public static final int aligned = 2131296369;
  
  public static final int animateToEnd = 2131296374;
  
  public static final int animateToStart = 2131296375;
  
  public static final int asConfigured = 2131296378;
  
  public static final int async = 2131296379;
  
  public static final int audio_call_time = 2131296380;
  
  public static final int auto = 2131296381;
  
  public static final int autoComplete = 2131296382;
  
  public static final int autoCompleteToEnd = 2131296383;
  
  public static final int autoCompleteToStart = 2131296384;
  
  public static final int baseline = 2131296399;
  
  public static final int blocking = 2131296403;
  
  public static final int bottom = 2131296404;
  
  public static final int bounce = 2131296405;
  
  /**
   * A blank final: its value, 2131296418, is set in the static block. That value lies between
   * bounce (2131296405) and buttonPanel (2131296451), so the ascending pattern holds across both
   * kinds of field. Because this is not a constant variable, it cannot be a switch case label, so
   * code must compare it with if/else. Reading it also forces the class to initialize first.
   */
  public static final int btn_audio_accept;
  
  public static final int btn_audio_cancel;
  
  public static final int btn_audio_reject;
  
  public static final int btn_video_accept;
  
  public static final int btn_video_cancel;
  
  public static final int btn_video_reject;
  
  /**
   * Compile-time constant 2131296451, so unlike the btn_ fields just above it, a switch case may
   * use it directly.
   */
  public static final int buttonPanel = 2131296451;
  
  public static final int cancel_button = 2131296456;
  
  public static final int center = 2131296462;
  
  public static final int chain = 2131296468;
  
  public static final int checkbox = 2131296470;
  
  public static final int checked = 2131296471;
  
  public static final int chip = 2131296472;
  
  /**
   * chip1, chip2 and chip3 take the consecutive values 2131296473 to 2131296475, and chip_group
   * follows at 2131296476.
   */
  public static final int chip1 = 2131296473;
  
  public static final int chip2 = 2131296474;
  
  public static final int chip3 = 2131296475;
  
  public static final int chip_group = 2131296476;
  
  /**
   * Blank final, set to 2131296477 in the static block, between chip_group (2131296476) and
   * chronometer (2131296478).
   */
  public static final int chro_chat_time;
  
  public static final int chronometer = 2131296478;
  
  public static final int clear_text = 2131296498;
  
  public static final int confirm_button = 2131296507;
  
  public static final int container = 2131296509;
  
  public static final int content = 2131296512;
  
  public static final int contentPanel = 2131296513;
  
  public static final int coordinator = 2131296517;
  
  public static final int cos = 2131296518;
  
  public static final int custom = 2131296521;
  
  public static final int customPanel = 2131296522;
  
  public static final int cut = 2131296523;
  
  public static final int dark = 2131296524;
  
  public static final int date_picker_actions = 2131296525;
  
  public static final int decelerate = 2131296527;
  
  public static final int decelerateAndComplete = 2131296528;
  
  public static final int decor_content_parent = 2131296529;
  
  public static final int default_activity_button = 2131296530;
  
  public static final int deltaRelative = 2131296531;
  
  public static final int design_bottom_sheet = 2131296533;
  
  public static final int design_menu_item_action_area = 2131296534;
  
  public static final int design_menu_item_action_area_stub = 2131296535;
  
  public static final int design_menu_item_text = 2131296536;
  
  public static final int design_navigation_view = 2131296537;
  
  public static final int dialog_button = 2131296538;
  
  /**
   * Blank final, set to 2131296545 in the static block. Code that reads divide goes through the
   * initialized class, not a value copied into the caller.
   */
  public static final int divide;
  
  public static final int dragDown = 2131296548;
  
  public static final int dragEnd = 2131296549;
  
  public static final int dragLeft = 2131296550;
  
  public static final int dragRight = 2131296551;
  
  public static final int dragStart = 2131296552;
  
  public static final int dragUp = 2131296553;
  
  public static final int dropdown_menu = 2131296554;
  
  public static final int easeIn = 2131296555;
  
  public static final int easeInOut = 2131296556;
  
  public static final int easeOut = 2131296557;
  
  public static final int edit_query = 2131296559;
  
  public static final int end = 2131296561;
  
  /**
   * Blank final, set to 2131296571, between end (2131296561) and et_search (2131296587). et_search
   * is a constant, so only it of the two can be a case label.
   */
  public static final int et_digits;
  
  public static final int et_search = 2131296587;
  
  public static final int expand_activities_button = 2131296594;
  
  public static final int expanded_menu = 2131296595;
  
  public static final int fade = 2131296596;
  
  public static final int fill = 2131296597;
  
  public static final int filled = 2131296600;
  
  public static final int fixed = 2131296604;
  
  public static final int fl_audio_mode = 2131296605;
  
  public static final int fl_audio_source1 = 2131296606;
  
  /**
   * This and the three fl_ fields after it are blank finals, with the values 2131296610,
   * 2131296614, 2131296627 and 2131296628 in the static block. fl_audio_mode and fl_audio_source1
   * above are constants, so this family mixes both kinds.
   */
  public static final int fl_contacts_container;
  
  public static final int fl_dialog_content;
  
  public static final int fl_video_container;
  
  public static final int fl_video_source;
  
  public static final int flip = 2131296631;
  
  public static final int floating = 2131296632;
  
  public static final int forever = 2131296635;
  
  /**
   * Blank final, set to 2131296638 in the static block, just below ghost_view at 2131296639.
   */
  public static final int full_renderer;
  
  public static final int ghost_view = 2131296639;
  
  public static final int ghost_view_holder = 2131296640;
  
  public static final int gone = 2131296642;
  
  /**
   * group_audio_answer, group_audio_call_info, group_audio_cancel and group_audio_reject are blank
   * finals (2131296645 to 2131296647, then 2131296649). group_audio_more, the one between them at
   * 2131296648, is a constant. A switch over this family can therefore name only group_audio_more.
   */
  public static final int group_audio_answer;
  
  public static final int group_audio_call_info;
  
  public static final int group_audio_cancel;
  
  /**
   * The only constant among the group_audio_ fields, so its value 2131296648 is copied into
   * callers, while its siblings are read at run time.
   */
  public static final int group_audio_more = 2131296648;
  
  public static final int group_audio_reject;
  
  public static final int group_divider = 2131296655;
  
  /**
   * The three group_video_ fields are blank finals with consecutive values 2131296662 to
   * 2131296664, set in the static block.
   */
  public static final int group_video_answer;
  
  public static final int group_video_cancel;
  
  public static final int group_video_reject;
  
  public static final int header_refresh_time_container = 2131296676;
  
  public static final int home = 2131296678;
  
  public static final int honorRequest = 2131296680;
  
  public static final int icon = 2131296683;
  
  public static final int icon_group = 2131296684;
  
  public static final int icon_only = 2131296685;
  
  public static final int ignore = 2131296687;
  
  public static final int ignoreRequest = 2131296688;
  
  public static final int image = 2131296689;
  
  /**
   * The three include_ fields are blank finals (2131296695, 2131296698, 2131296699), so none of
   * them can be a switch case label.
   */
  public static final int include_audio_calling;
  
  public static final int include_video_call_control;
  
  public static final int include_video_calling;
  
  public static final int info = 2131296702;
  
  public static final int invisible = 2131296703;
  
  public static final int italic = 2131296704;
  
  public static final int item_touch_helper_previous_elevation = 2131296707;
  
  /**
   * Many iv_ fields here are blank finals, while the numbered twins are constants. iv_audio gets
   * 2131296719 in the static block, but iv_audio2 is the constant 2131296720; likewise iv_hangup
   * 2131296754 against iv_hangup2 2131296755, and iv_more 2131296785 against iv_more2 2131296786.
   */
  public static final int iv_add_people;
  
  public static final int iv_arrow = 2131296718;
  
  public static final int iv_audio;
  
  /**
   * Constant 2131296720, one above the blank final iv_audio (2131296719).
   */
  public static final int iv_audio2 = 2131296720;
  
  public static final int iv_audio_call_background = 2131296721;
  
  public static final int iv_audio_status = 2131296722;
  
  public static final int iv_audio_switch;
  
  public static final int iv_back;
  
  public static final int iv_camera;
  
  public static final int iv_cover = 2131296736;
  
  public static final int iv_hangup;
  
  public static final int iv_hangup2 = 2131296755;
  
  public static final int iv_more;
  
  public static final int iv_more2 = 2131296786;
  
  public static final int iv_numpad2 = 2131296790;
  
  public static final int iv_refresh = 2131296804;
  
  /**
   * Blank final, set to 2131296809; its twin iv_screen_sharing2 below is the constant 2131296810.
   */
  public static final int iv_screen_sharing;
  
  public static final int iv_screen_sharing2 = 2131296810;
  
  public static final int iv_video;
  
  public static final int iv_warning;
  
  public static final int jumpToEnd = 2131296831;
  
  public static final int jumpToStart = 2131296832;
  
  public static final int labeled = 2131296833;
  
  public static final int largeLabel = 2131296834;
  
  public static final int last_refresh_time = 2131296835;
  
  public static final int layout = 2131296836;
  
  public static final int left = 2131296841;
  
  public static final int light = 2131296843;
  
  public static final int line1 = 2131296845;
  
  public static final int line3 = 2131296847;
  
  public static final int linear = 2131296848;
  
  public static final int listMode = 2131296849;
  
  public static final int list_item = 2131296850;
  
  public static final int listview_foot_more = 2131296851;
  
  public static final int listview_foot_progress = 2131296852;
  
  public static final int listview_header_arrow = 2131296853;
  
  public static final int listview_header_content = 2131296854;
  
  public static final int listview_header_progressbar = 2131296855;
  
  public static final int listview_header_text = 2131296856;
  
  /**
   * Blank final, set to 2131296867, directly below ll_digit_0 at 2131296868.
   */
  public static final int ll_dialog_bottom;
  
  /**
   * ll_digit_0 to ll_digit_9 are blank finals with consecutive values, so ll_digit_n equals
   * 2131296868 + n; for example ll_digit_7 is 2131296875. ll_digit_sharp follows at 2131296878.
   */
  public static final int ll_digit_0;
  
  public static final int ll_digit_1;
  
  public static final int ll_digit_2;
  
  public static final int ll_digit_3;
  
  public static final int ll_digit_4;
  
  public static final int ll_digit_5;
  
  public static final int ll_digit_6;
  
  public static final int ll_digit_7;
  
  public static final int ll_digit_8;
  
  public static final int ll_digit_9;
  
  public static final int ll_digit_sharp;
  
  /**
   * The one constant of the ll_digit_ run, at 2131296879, right after ll_digit_sharp (2131296878).
   * It is the only member of that run that a switch case can name.
   */
  public static final int ll_digit_star = 2131296879;
  
  public static final int ll_header_content = 2131296882;
  
  /**
   * ll_more (2131296890) and ll_video (2131296903) are blank finals set in the static block.
   */
  public static final int ll_more;
  
  public static final int ll_video;
  
  public static final int masked = 2131296910;
  
  /**
   * Blank final, set to 2131296916, one below middle (2131296917).
   */
  public static final int message;
  
  public static final int middle = 2131296917;
  
  public static final int mini = 2131296919;
  
  public static final int month_grid = 2131296921;
  
  public static final int month_navigation_bar = 2131296922;
  
  public static final int month_navigation_fragment_toggle = 2131296923;
  
  public static final int month_navigation_next = 2131296924;
  
  public static final int month_navigation_previous = 2131296925;
  
  public static final int month_title = 2131296926;
  
  public static final int motion_base = 2131296927;
  
  public static final int mtrl_calendar_day_selector_frame = 2131296928;
  
  public static final int mtrl_calendar_days_of_week = 2131296929;
  
  public static final int mtrl_calendar_frame = 2131296930;
  
  public static final int mtrl_calendar_main_pane = 2131296931;
  
  public static final int mtrl_calendar_months = 2131296932;
  
  public static final int mtrl_calendar_selection_frame = 2131296933;
  
  public static final int mtrl_calendar_text_input_frame = 2131296934;
  
  public static final int mtrl_calendar_year_selector_frame = 2131296935;
  
  public static final int mtrl_card_checked_layer_id = 2131296936;
  
  public static final int mtrl_child_content_container = 2131296937;
  
  public static final int mtrl_internal_children_alpha_tag = 2131296938;
  
  public static final int mtrl_motion_snapshot_view = 2131296939;
  
  public static final int mtrl_picker_fullscreen = 2131296940;
  
  public static final int mtrl_picker_header = 2131296941;
  
  public static final int mtrl_picker_header_selection_text = 2131296942;
  
  public static final int mtrl_picker_header_title_and_selection = 2131296943;
  
  public static final int mtrl_picker_header_toggle = 2131296944;
  
  public static final int mtrl_picker_text_input_date = 2131296945;
  
  public static final int mtrl_picker_text_input_range_end = 2131296946;
  
  public static final int mtrl_picker_text_input_range_start = 2131296947;
  
  public static final int mtrl_picker_title_text = 2131296948;
  
  public static final int multiply = 2131296949;
  
  public static final int navigation_header_container = 2131296950;
  
  public static final int none = 2131296956;
  
  public static final int normal = 2131296957;
  
  public static final int notification_background = 2131296959;
  
  public static final int notification_main_column = 2131296960;
  
  public static final int notification_main_column_container = 2131296961;
  
  public static final int off = 2131296964;
  
  public static final int on = 2131296965;
  
  public static final int outline = 2131296971;
  
  public static final int packed = 2131296974;
  
  public static final int parallax = 2131296975;
  
  public static final int parent = 2131296976;
  
  public static final int parentPanel = 2131296977;
  
  public static final int parentRelative = 2131296978;
  
  public static final int parent_matrix = 2131296979;
  
  public static final int password_toggle = 2131296980;
  
  public static final int path = 2131296981;
  
  public static final int pathRelative = 2131296982;
  
  /**
   * Blank final, set to 2131296987 in the static block.
   */
  public static final int pb_meeting_background_progress;
  
  public static final int percent = 2131296990;
  
  public static final int pin = 2131296997;
  
  public static final int position = 2131296998;
  
  public static final int postLayout = 2131296999;
  
  /**
   * Blank final, set to 2131297000, two below progress_circular (2131297002).
   */
  public static final int progress;
  
  public static final int progress_circular = 2131297002;
  
  public static final int progress_horizontal = 2131297003;
  
  public static final int radio = 2131297005;
  
  public static final int rectangles = 2131297011;
  
  public static final int refresh_status_textview = 2131297012;
  
  public static final int render_stream = 2131297013;
  
  public static final int renderer = 2131297014;
  
  public static final int reverseSawtooth = 2131297015;
  
  public static final int right = 2131297016;
  
  public static final int right_icon = 2131297017;
  
  public static final int right_side = 2131297018;
  
  public static final int rounded = 2131297037;
  
  public static final int row_index_key = 2131297039;
  
  /**
   * Blank final, set to 2131297045 in the static block.
   */
  public static final int rv_contact;
  
  public static final int save_non_transition_alpha = 2131297069;
  
  public static final int save_overlay_view = 2131297070;
  
  public static final int sawtooth = 2131297071;
  
  public static final int scale = 2131297081;
  
  public static final int screen = 2131297085;
  
  public static final int scrollIndicatorDown = 2131297088;
  
  public static final int scrollIndicatorUp = 2131297089;
  
  public static final int scrollView = 2131297090;
  
  public static final int scrollable = 2131297092;
  
  public static final int search_badge = 2131297093;
  
  public static final int search_bar = 2131297094;
  
  public static final int search_button = 2131297095;
  
  public static final int search_close_btn = 2131297096;
  
  public static final int search_edit_frame = 2131297097;
  
  public static final int search_go_btn = 2131297098;
  
  public static final int search_mag_icon = 2131297099;
  
  public static final int search_plate = 2131297100;
  
  public static final int search_src_text = 2131297101;
  
  public static final int search_voice_btn = 2131297102;
  
  public static final int select_dialog_listview = 2131297105;
  
  public static final int selected = 2131297106;
  
  public static final int shortcut = 2131297110;
  
  public static final int sin = 2131297115;
  
  public static final int slide = 2131297118;
  
  public static final int smallLabel = 2131297119;
  
  /**
   * Blank final, set to 2131297120, directly before the constant snackbar_action (2131297121).
   */
  public static final int small_renderer;
  
  public static final int snackbar_action = 2131297121;
  
  public static final int snackbar_text = 2131297122;
  
  public static final int spacer = 2131297132;
  
  public static final int spline = 2131297134;
  
  public static final int split_action_bar = 2131297135;
  
  public static final int spread = 2131297143;
  
  public static final int spread_inside = 2131297144;
  
  public static final int square = 2131297146;
  
  public static final int src_atop = 2131297147;
  
  public static final int src_in = 2131297148;
  
  public static final int src_over = 2131297149;
  
  public static final int standard = 2131297153;
  
  public static final int start = 2131297154;
  
  public static final int startHorizontal = 2131297155;
  
  public static final int startVertical = 2131297156;
  
  public static final int staticLayout = 2131297157;
  
  public static final int staticPostLayout = 2131297158;
  
  public static final int stop = 2131297161;
  
  public static final int stretch = 2131297162;
  
  public static final int submenuarrow = 2131297163;
  
  public static final int submit_area = 2131297164;
  
  /**
   * svr_audio_call_screen and svr_remote are blank finals with the consecutive values 2131297169
   * and 2131297170.
   */
  public static final int svr_audio_call_screen;
  
  public static final int svr_remote;
  
  public static final int tabMode = 2131297175;
  
  public static final int tag_accessibility_actions = 2131297177;
  
  public static final int tag_accessibility_clickable_spans = 2131297178;
  
  public static final int tag_accessibility_heading = 2131297179;
  
  public static final int tag_accessibility_pane_title = 2131297180;
  
  public static final int tag_screen_reader_focusable = 2131297190;
  
  public static final int tag_transition_group = 2131297192;
  
  public static final int tag_unhandled_key_event_manager = 2131297193;
  
  public static final int tag_unhandled_key_listeners = 2131297194;
  
  public static final int test_checkbox_android_button_tint = 2131297196;
  
  public static final int test_checkbox_app_button_tint = 2131297197;
  
  public static final int test_radiobutton_android_button_tint = 2131297198;
  
  public static final int test_radiobutton_app_button_tint = 2131297199;
  
  public static final int text = 2131297200;
  
  public static final int text2 = 2131297202;
  
  public static final int textSpacerNoButtons = 2131297204;
  
  public static final int textSpacerNoTitle = 2131297205;
  
  public static final int text_input_end_icon = 2131297207;
  
  public static final int text_input_start_icon = 2131297208;
  
  public static final int textinput_counter = 2131297209;
  
  public static final int textinput_error = 2131297210;
  
  public static final int textinput_helper_text = 2131297211;
  
  public static final int textinput_placeholder = 2131297212;
  
  public static final int textinput_prefix_text = 2131297213;
  
  public static final int textinput_suffix_text = 2131297214;
  
  public static final int time = 2131297215;
  
  public static final int title = 2131297217;
  
  public static final int titleDividerNoCustom = 2131297218;
  
  public static final int title_template = 2131297219;
  
  public static final int tl_digits = 2131297221;
  
  public static final int top = 2131297235;
  
  public static final int topPanel = 2131297236;
  
  public static final int touch_outside = 2131297237;
  
  public static final int transition_current_scene = 2131297240;
  
  public static final int transition_layout_save = 2131297241;
  
  public static final int transition_position = 2131297242;
  
  public static final int transition_scene_layoutid_cache = 2131297243;
  
  public static final int transition_transform = 2131297244;
  
  public static final int triangle = 2131297245;
  
  public static final int tv_add_people_tilte = 2131297253;
  
  public static final int tv_audio_answer_title = 2131297261;
  
  /**
   * tv_audio_call_user, tv_audio_call_user_head and tv_audio_calling are blank finals, 2131297262
   * to 2131297264. tv_audio_cancel_title right after them is the constant 2131297265.
   */
  public static final int tv_audio_call_user;
  
  public static final int tv_audio_call_user_head;
  
  public static final int tv_audio_calling;
  
  public static final int tv_audio_cancel_title = 2131297265;
  
  public static final int tv_audio_reject_title = 2131297266;
  
  public static final int tv_audio_tilte = 2131297268;
  
  /**
   * Blank final, set to 2131297271 in the static block.
   */
  public static final int tv_bluetooch;
  
  public static final int tv_cover;
  
  /**
   * tv_dialog_no, tv_dialog_title and tv_dialog_yes are blank finals with the consecutive values
   * 2131297320 to 2131297322, directly below tv_digit_0.
   */
  public static final int tv_dialog_no;
  
  public static final int tv_dialog_title;
  
  public static final int tv_dialog_yes;
  
  /**
   * tv_digit_0 to tv_digit_9 are constants in one run, so tv_digit_n equals 2131297323 + n. The
   * pinyin fields continue the run at 2131297333, so tv_digit_pinyin_n equals tv_digit_n + 10; for
   * example tv_digit_pinyin_4 is 2131297327 + 10 = 2131297337. All of these can be switch case
   * labels.
   */
  public static final int tv_digit_0 = 2131297323;
  
  public static final int tv_digit_1 = 2131297324;
  
  public static final int tv_digit_2 = 2131297325;
  
  public static final int tv_digit_3 = 2131297326;
  
  public static final int tv_digit_4 = 2131297327;
  
  public static final int tv_digit_5 = 2131297328;
  
  public static final int tv_digit_6 = 2131297329;
  
  public static final int tv_digit_7 = 2131297330;
  
  public static final int tv_digit_8 = 2131297331;
  
  public static final int tv_digit_9 = 2131297332;
  
  /**
   * Starts at 2131297333, one above tv_digit_9 (2131297332).
   */
  public static final int tv_digit_pinyin_0 = 2131297333;
  
  public static final int tv_digit_pinyin_1 = 2131297334;
  
  public static final int tv_digit_pinyin_2 = 2131297335;
  
  public static final int tv_digit_pinyin_3 = 2131297336;
  
  public static final int tv_digit_pinyin_4 = 2131297337;
  
  public static final int tv_digit_pinyin_5 = 2131297338;
  
  public static final int tv_digit_pinyin_6 = 2131297339;
  
  public static final int tv_digit_pinyin_7 = 2131297340;
  
  public static final int tv_digit_pinyin_8 = 2131297341;
  
  public static final int tv_digit_pinyin_9 = 2131297342;
  
  /**
   * tv_digit_sharp and tv_digit_star close the run at 2131297343 and 2131297344, right after
   * tv_digit_pinyin_9 (2131297342).
   */
  public static final int tv_digit_sharp = 2131297343;
  
  public static final int tv_digit_star = 2131297344;
  
  /**
   * tv_dismiss (2131297346) and tv_earpiece (2131297347) are blank finals set in the static block.
   */
  public static final int tv_dismiss;
  
  public static final int tv_earpiece;
  
  public static final int tv_hangup_tilte = 2131297361;
  
  public static final int tv_host_power_cancel = 2131297364;
  
  public static final int tv_invite;
  
  public static final int tv_label;
  
  public static final int tv_message;
  
  public static final int tv_more_tilte = 2131297435;
  
  public static final int tv_name;
  
  public static final int tv_numpad_tilte2 = 2131297451;
  
  public static final int tv_org;
  
  public static final int tv_participant_name = 2131297459;
  
  public static final int tv_participant_photo = 2131297460;
  
  public static final int tv_refresh_text = 2131297480;
  
  public static final int tv_screen_sharing_tilte = 2131297493;
  
  /**
   * tv_speaker (2131297506) and tv_speaker_tilte (2131297507) are blank finals. tv_speaker_tilte2
   * is the constant 2131297508, so of the three only it is copied into calling code.
   */
  public static final int tv_speaker;
  
  public static final int tv_speaker_tilte;
  
  public static final int tv_speaker_tilte2 = 2131297508;
  
  public static final int tv_user_head;
  
  public static final int tv_user_name = 2131297585;
  
  public static final int tv_username;
  
  public static final int tv_video_answer_title = 2131297593;
  
  /**
   * tv_video_call_user, tv_video_call_user_head and tv_video_calling are blank finals (2131297594
   * to 2131297596). tv_video_cancel_title after them is the constant 2131297597.
   */
  public static final int tv_video_call_user;
  
  public static final int tv_video_call_user_head;
  
  public static final int tv_video_calling;
  
  public static final int tv_video_cancel_title = 2131297597;
  
  public static final int tv_video_reject_title = 2131297598;
  
  public static final int tv_video_tilte = 2131297600;
  
  public static final int tv_wire_headset;
  
  public static final int unchecked = 2131297622;
  
  public static final int uniform = 2131297623;
  
  public static final int unlabeled = 2131297624;
  
  public static final int up = 2131297625;
  
  /**
   * video_call_time (2131297628) and video_layout (2131297629) are the last blank finals, and the
   * highest values the static block assigns.
   */
  public static final int video_call_time;
  
  public static final int video_layout;
  
  public static final int view_offset_helper = 2131297637;
  
  public static final int view_tree_lifecycle_owner = 2131297645;
  
  public static final int view_tree_view_model_store_owner = 2131297647;
  
  public static final int visible = 2131297649;
  
  public static final int wide = 2131297664;
  
  public static final int withinBounds = 2131297666;
  
  public static final int wrap = 2131297667;
  
  public static final int wrap_content = 2131297668;
  
  /**
   * 2131297676 is the largest value in the class, across both the constants and the static-block
   * assignments.
   */
  public static final int zero_corner_chip = 2131297676;
  
  // Assigned at class initialization, so these ids are not compile-time constants.
  static {
    // Java requires each blank final to be assigned exactly once by the end of this block.
    // Deleting a line here, or adding a blank final without a line here, stops the class from
    // compiling. The block runs once, when the class first initializes, for example on the first
    // read of one of these fields. Reading a compile-time constant does not start it, because that
    // value was already copied into the caller.
    btn_audio_accept = 2131296418;
    btn_audio_cancel = 2131296419;
    btn_audio_reject = 2131296420;
    btn_video_accept = 2131296448;
    btn_video_cancel = 2131296449;
    btn_video_reject = 2131296450;
    chro_chat_time = 2131296477;
    divide = 2131296545;
    et_digits = 2131296571;
    fl_contacts_container = 2131296610;
    fl_dialog_content = 2131296614;
    fl_video_container = 2131296627;
    fl_video_source = 2131296628;
    full_renderer = 2131296638;
    group_audio_answer = 2131296645;
    group_audio_call_info = 2131296646;
    group_audio_cancel = 2131296647;
    group_audio_reject = 2131296649;
    group_video_answer = 2131296662;
    group_video_cancel = 2131296663;
    group_video_reject = 2131296664;
    include_audio_calling = 2131296695;
    include_video_call_control = 2131296698;
    include_video_calling = 2131296699;
    iv_add_people = 2131296715;
    iv_audio = 2131296719;
    iv_audio_switch = 2131296723;
    iv_back = 2131296725;
    iv_camera = 2131296728;
    iv_hangup = 2131296754;
    iv_more = 2131296785;
    iv_screen_sharing = 2131296809;
    iv_video = 2131296823;
    iv_warning = 2131296826;
    ll_dialog_bottom = 2131296867;
    ll_digit_0 = 2131296868;
    ll_digit_1 = 2131296869;
    ll_digit_2 = 2131296870;
    ll_digit_3 = 2131296871;
    ll_digit_4 = 2131296872;
    ll_digit_5 = 2131296873;
    ll_digit_6 = 2131296874;
    ll_digit_7 = 2131296875;
    ll_digit_8 = 2131296876;
    ll_digit_9 = 2131296877;
    ll_digit_sharp = 2131296878;
    ll_more = 2131296890;
    ll_video = 2131296903;
    message = 2131296916;
    pb_meeting_background_progress = 2131296987;
    progress = 2131297000;
    rv_contact = 2131297045;
    small_renderer = 2131297120;
    svr_audio_call_screen = 2131297169;
    svr_remote = 2131297170;
    tv_audio_call_user = 2131297262;
    tv_audio_call_user_head = 2131297263;
    tv_audio_calling = 2131297264;
    tv_bluetooch = 2131297271;
    tv_cover = 2131297308;
    tv_dialog_no = 2131297320;
    tv_dialog_title = 2131297321;
    tv_dialog_yes = 2131297322;
    tv_dismiss = 2131297346;
    tv_earpiece = 2131297347;
    tv_invite = 2131297365;
    tv_label = 2131297371;
    tv_message = 2131297431;
    tv_name = 2131297449;
    tv_org = 2131297456;
    tv_speaker = 2131297506;
    tv_speaker_tilte = 2131297507;
    tv_user_head = 2131297580;
    tv_username = 2131297589;
    tv_video_call_user = 2131297594;
    tv_video_call_user_head = 2131297595;
    tv_video_calling = 2131297596;
    tv_wire_headset = 2131297607;
    video_call_time = 2131297628;
    video_layout = 2131297629;
  }
  
  /**
   * Private and empty, so no instances can be made; the class exists only to hold its static
   * fields.
   */
  private ViewIds() {}
}
