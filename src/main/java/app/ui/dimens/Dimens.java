/*
 * Holds a flat table of named int values for other code to read; the class has no methods and no
 * instance state, only public static final fields. Most fields are constant variables, so the Java
 * compiler copies their numbers into each class that reads them. Three fields, mapbox_button_size,
 * mapbox_recenterButton_minExtendedWidth and mapbox_routeOverviewButton_minExtendedWidth, are
 * blank finals. They get their values in the static initializer at the end and are read at run
 * time. Field names run in ASCII alphabetical order and the values rise strictly in that same
 * order, so no two fields share a value.
 */
package app.ui.dimens;

/**
 * Declared final, so no subclass can add to or hide these fields. Every member is static, so
 * callers read a value as Dimens.name and need no instance.
 */
public final class Dimens {
    /**
     * The abc_ fields form one unbroken run: the 81 fields from here to
     * abc_text_size_title_material_toolbar take the 81 consecutive values 2131165844 through
     * 2131165924, so no free number is left inside this run. Each is a compile-time constant, so a
     * class that reads it embeds the number itself, and a change here reaches that class only when
     * it is recompiled too.
     */
    public static final int abc_action_bar_content_inset_material = 2131165844;

    public static final int abc_action_bar_content_inset_with_nav = 2131165845;

    public static final int abc_action_bar_default_height_material = 2131165846;

    public static final int abc_action_bar_default_padding_end_material = 2131165847;

    public static final int abc_action_bar_default_padding_start_material = 2131165848;

    public static final int abc_action_bar_elevation_material = 2131165849;

    public static final int abc_action_bar_icon_vertical_padding_material = 2131165850;

    public static final int abc_action_bar_overflow_padding_end_material = 2131165851;

    public static final int abc_action_bar_overflow_padding_start_material = 2131165852;

    public static final int abc_action_bar_stacked_max_height = 2131165853;

    public static final int abc_action_bar_stacked_tab_max_width = 2131165854;

    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165855;

    public static final int abc_action_bar_subtitle_top_margin_material = 2131165856;

    public static final int abc_action_button_min_height_material = 2131165857;

    public static final int abc_action_button_min_width_material = 2131165858;

    public static final int abc_action_button_min_width_overflow_material = 2131165859;

    public static final int abc_alert_dialog_button_bar_height = 2131165860;

    public static final int abc_alert_dialog_button_dimen = 2131165861;

    public static final int abc_button_inset_horizontal_material = 2131165862;

    public static final int abc_button_inset_vertical_material = 2131165863;

    public static final int abc_button_padding_horizontal_material = 2131165864;

    public static final int abc_button_padding_vertical_material = 2131165865;

    public static final int abc_cascading_menus_min_smallest_width = 2131165866;

    public static final int abc_config_prefDialogWidth = 2131165867;

    public static final int abc_control_corner_material = 2131165868;

    public static final int abc_control_inset_material = 2131165869;

    public static final int abc_control_padding_material = 2131165870;

    public static final int abc_dialog_corner_radius_material = 2131165871;

    public static final int abc_dialog_fixed_height_major = 2131165872;

    public static final int abc_dialog_fixed_height_minor = 2131165873;

    public static final int abc_dialog_fixed_width_major = 2131165874;

    public static final int abc_dialog_fixed_width_minor = 2131165875;

    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165876;

    public static final int abc_dialog_list_padding_top_no_title = 2131165877;

    public static final int abc_dialog_min_width_major = 2131165878;

    public static final int abc_dialog_min_width_minor = 2131165879;

    public static final int abc_dialog_padding_material = 2131165880;

    public static final int abc_dialog_padding_top_material = 2131165881;

    public static final int abc_dialog_title_divider_material = 2131165882;

    /**
     * Although the name speaks of an alpha, the field is an int and holds only this whole number.
     * The same holds for every other alpha-named field here, such as disabled_alpha_material_dark
     * and the mtrl_ ripple alpha fields, so nothing fractional is stored in this class.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165883;

    public static final int abc_disabled_alpha_material_light = 2131165884;

    public static final int abc_dropdownitem_icon_width = 2131165885;

    public static final int abc_dropdownitem_text_padding_left = 2131165886;

    public static final int abc_dropdownitem_text_padding_right = 2131165887;

    public static final int abc_edit_text_inset_bottom_material = 2131165888;

    public static final int abc_edit_text_inset_horizontal_material = 2131165889;

    public static final int abc_edit_text_inset_top_material = 2131165890;

    public static final int abc_floating_window_z = 2131165891;

    public static final int abc_list_item_height_large_material = 2131165892;

    public static final int abc_list_item_height_material = 2131165893;

    public static final int abc_list_item_height_small_material = 2131165894;

    public static final int abc_list_item_padding_horizontal_material = 2131165895;

    public static final int abc_panel_menu_list_width = 2131165896;

    public static final int abc_progress_bar_height_material = 2131165897;

    public static final int abc_search_view_preferred_height = 2131165898;

    public static final int abc_search_view_preferred_width = 2131165899;

    public static final int abc_seekbar_track_background_height_material = 2131165900;

    public static final int abc_seekbar_track_progress_height_material = 2131165901;

    public static final int abc_select_dialog_padding_start_material = 2131165902;

    public static final int abc_star_big = 2131165903;

    public static final int abc_star_medium = 2131165904;

    public static final int abc_star_small = 2131165905;

    public static final int abc_switch_padding = 2131165906;

    public static final int abc_text_size_body_1_material = 2131165907;

    public static final int abc_text_size_body_2_material = 2131165908;

    public static final int abc_text_size_button_material = 2131165909;

    public static final int abc_text_size_caption_material = 2131165910;

    public static final int abc_text_size_display_1_material = 2131165911;

    public static final int abc_text_size_display_2_material = 2131165912;

    public static final int abc_text_size_display_3_material = 2131165913;

    public static final int abc_text_size_display_4_material = 2131165914;

    public static final int abc_text_size_headline_material = 2131165915;

    public static final int abc_text_size_large_material = 2131165916;

    public static final int abc_text_size_medium_material = 2131165917;

    public static final int abc_text_size_menu_header_material = 2131165918;

    public static final int abc_text_size_menu_material = 2131165919;

    public static final int abc_text_size_small_material = 2131165920;

    public static final int abc_text_size_subhead_material = 2131165921;

    public static final int abc_text_size_subtitle_material_toolbar = 2131165922;

    public static final int abc_text_size_title_material = 2131165923;

    public static final int abc_text_size_title_material_toolbar = 2131165924;

    /**
     * action_bar_size ends the first run at 2131165925. The next field,
     * appcompat_dialog_background_inset, jumps to 2131165928, so 2131165926 and 2131165927 belong
     * to no field in this class.
     */
    public static final int action_bar_size = 2131165925;

    public static final int appcompat_dialog_background_inset = 2131165928;

    /**
     * The three cardview_ fields take 2131165951 to 2131165953 in a row, and compass_view_size
     * then jumps to 2131165998. Gaps like this recur through the table, and a skipped number is
     * simply not held by any field here.
     */
    public static final int cardview_compat_inset_shadow = 2131165951;

    public static final int cardview_default_elevation = 2131165952;

    public static final int cardview_default_radius = 2131165953;

    public static final int compass_view_size = 2131165998;

    /**
     * The compat_ fields follow compass_view_size with no gap, from 2131165999 to 2131166005. The
     * change in leading digits between them is only the decimal carry of 2131165999 plus 1.
     */
    public static final int compat_button_inset_horizontal_material = 2131165999;

    public static final int compat_button_inset_vertical_material = 2131166000;

    public static final int compat_button_padding_horizontal_material = 2131166001;

    public static final int compat_button_padding_vertical_material = 2131166002;

    public static final int compat_control_corner_material = 2131166003;

    public static final int compat_notification_large_icon_max_height = 2131166004;

    public static final int compat_notification_large_icon_max_width = 2131166005;

    /**
     * default_dimension sits at 2131166008, three above compat_notification_large_icon_max_width
     * at 2131166005, which leaves 2131166006 and 2131166007 unused here.
     */
    public static final int default_dimension = 2131166008;

    /**
     * The design_ fields span 2131166009 to 2131166056, which is 48 values for 46 fields.
     * 2131166018 is skipped between design_bottom_navigation_item_min_width and
     * design_bottom_navigation_margin, and 2131166037 between design_navigation_item_icon_padding
     * and design_navigation_max_width.
     */
    public static final int design_appbar_elevation = 2131166009;

    public static final int design_bottom_navigation_active_item_max_width = 2131166010;

    public static final int design_bottom_navigation_active_item_min_width = 2131166011;

    public static final int design_bottom_navigation_active_text_size = 2131166012;

    public static final int design_bottom_navigation_elevation = 2131166013;

    public static final int design_bottom_navigation_height = 2131166014;

    public static final int design_bottom_navigation_icon_size = 2131166015;

    public static final int design_bottom_navigation_item_max_width = 2131166016;

    public static final int design_bottom_navigation_item_min_width = 2131166017;

    public static final int design_bottom_navigation_margin = 2131166019;

    public static final int design_bottom_navigation_shadow_height = 2131166020;

    public static final int design_bottom_navigation_text_size = 2131166021;

    public static final int design_bottom_sheet_elevation = 2131166022;

    public static final int design_bottom_sheet_modal_elevation = 2131166023;

    public static final int design_bottom_sheet_peek_height_min = 2131166024;

    public static final int design_fab_border_width = 2131166025;

    public static final int design_fab_elevation = 2131166026;

    public static final int design_fab_image_size = 2131166027;

    public static final int design_fab_size_mini = 2131166028;

    public static final int design_fab_size_normal = 2131166029;

    public static final int design_fab_translation_z_hovered_focused = 2131166030;

    public static final int design_fab_translation_z_pressed = 2131166031;

    public static final int design_navigation_elevation = 2131166032;

    public static final int design_navigation_icon_padding = 2131166033;

    public static final int design_navigation_icon_size = 2131166034;

    public static final int design_navigation_item_horizontal_padding = 2131166035;

    public static final int design_navigation_item_icon_padding = 2131166036;

    public static final int design_navigation_max_width = 2131166038;

    public static final int design_navigation_padding_bottom = 2131166039;

    public static final int design_navigation_separator_vertical_padding = 2131166040;

    public static final int design_snackbar_action_inline_max_width = 2131166041;

    public static final int design_snackbar_action_text_color_alpha = 2131166042;

    public static final int design_snackbar_background_corner_radius = 2131166043;

    public static final int design_snackbar_elevation = 2131166044;

    public static final int design_snackbar_extra_spacing_horizontal = 2131166045;

    public static final int design_snackbar_max_width = 2131166046;

    public static final int design_snackbar_min_width = 2131166047;

    public static final int design_snackbar_padding_horizontal = 2131166048;

    public static final int design_snackbar_padding_vertical = 2131166049;

    public static final int design_snackbar_padding_vertical_2lines = 2131166050;

    public static final int design_snackbar_text_size = 2131166051;

    public static final int design_tab_max_width = 2131166052;

    public static final int design_tab_scrollable_min_width = 2131166053;

    public static final int design_tab_text_size = 2131166054;

    public static final int design_tab_text_size_2line = 2131166055;

    public static final int design_textinput_caption_translate_y = 2131166056;

    /**
     * These two differ from abc_disabled_alpha_material_dark and abc_disabled_alpha_material_light
     * only by the prefix, but their values differ too (2131166057 against 2131165883). Code that
     * picks one name over the other therefore reads a different number.
     */
    public static final int disabled_alpha_material_dark = 2131166057;

    public static final int disabled_alpha_material_light = 2131166058;

    /**
     * The fastscroll_ fields take 2131166061 to 2131166063. Two values are left free after
     * disabled_alpha_material_light and three more before highlight_alpha_material_colored at
     * 2131166067.
     */
    public static final int fastscroll_default_thickness = 2131166061;

    public static final int fastscroll_margin = 2131166062;

    public static final int fastscroll_minimum_range = 2131166063;

    public static final int highlight_alpha_material_colored = 2131166067;

    public static final int highlight_alpha_material_dark = 2131166068;

    public static final int highlight_alpha_material_light = 2131166069;

    public static final int hint_alpha_material_dark = 2131166070;

    public static final int hint_alpha_material_light = 2131166071;

    public static final int hint_pressed_alpha_material_dark = 2131166072;

    public static final int hint_pressed_alpha_material_light = 2131166073;

    /**
     * The item_touch_helper_ fields end at 2131166076. The next field,
     * mapbox_angular_velocity_multiplier, jumps to 2131166235, leaving 158 unused values, the
     * widest gap in the table.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131166074;

    public static final int item_touch_helper_swipe_escape_max_velocity = 2131166075;

    public static final int item_touch_helper_swipe_escape_velocity = 2131166076;

    /**
     * The mapbox_ fields span 2131166235 to 2131166262, which is 28 values for 27 fields. Three of
     * them receive their numbers in the static initializer instead of at the declaration.
     */
    public static final int mapbox_angular_velocity_multiplier = 2131166235;

    /**
     * Declared without an initializer, this blank final gets 2131166236 in the static block, which
     * keeps the ascending order. It is not a constant variable, so readers load it at run time and
     * a first read triggers initialization of Dimens. It also cannot serve as a switch case label
     * or an annotation element value, unlike the fields around it.
     */
    public static final int mapbox_button_size;

    public static final int mapbox_defaultMultiTapMovementThreshold = 2131166237;

    public static final int mapbox_defaultScaleSpanSinceStartThreshold = 2131166238;

    public static final int mapbox_defaultShovePixelThreshold = 2131166239;

    public static final int mapbox_density_constant = 2131166240;

    /**
     * mapbox_eight_dp, mapbox_four_dp and mapbox_ninety_two_dp hold 2131166241, 2131166242 and
     * 2131166257, not the numbers their names spell out, so code doing arithmetic on them works
     * with those values.
     */
    public static final int mapbox_eight_dp = 2131166241;

    public static final int mapbox_four_dp = 2131166242;

    public static final int mapbox_infowindow_margin = 2131166243;

    public static final int mapbox_infowindow_tipview_width = 2131166244;

    /**
     * mapbox_internalMinSpan23 and mapbox_internalMinSpan24 are separate names with the
     * consecutive values 2131166245 and 2131166246. The digits at the end are part of each name,
     * and the class does nothing with them.
     */
    public static final int mapbox_internalMinSpan23 = 2131166245;

    public static final int mapbox_internalMinSpan24 = 2131166246;

    public static final int mapbox_locationComponentTrackingInitialMoveThreshold = 2131166247;

    public static final int mapbox_locationComponentTrackingMultiFingerMoveThreshold = 2131166248;

    public static final int mapbox_minimum_angled_scale_speed = 2131166249;

    public static final int mapbox_minimum_angular_velocity = 2131166250;

    public static final int mapbox_minimum_scale_span_when_rotating = 2131166251;

    public static final int mapbox_minimum_scale_speed = 2131166252;

    public static final int mapbox_minimum_scale_velocity = 2131166253;

    public static final int mapbox_my_locationview_outer_circle = 2131166254;

    public static final int mapbox_navigationCamera_trackingInitialMoveThreshold = 2131166255;

    public static final int mapbox_navigationCamera_trackingMultiFingerMoveThreshold = 2131166256;

    public static final int mapbox_ninety_two_dp = 2131166257;

    public static final int mapbox_notification_maneuver_image_height = 2131166258;

    public static final int mapbox_notification_maneuver_image_width = 2131166259;

    /**
     * Like mapbox_button_size, this blank final is given its value only in the static block.
     * Java's definite-assignment check therefore requires that block to assign it exactly once,
     * and code elsewhere reads the field instead of a copied number.
     */
    public static final int mapbox_recenterButton_minExtendedWidth;

    /**
     * The last mapbox_ field, assigned 2131166262 in the static block. After it,
     * material_emphasis_disabled jumps to 2131166294.
     */
    public static final int mapbox_routeOverviewButton_minExtendedWidth;

    /**
     * The material_ fields skip values inside their own run: 2131166295 between
     * material_emphasis_disabled and material_emphasis_high_type, and 2131166298 through
     * 2131166307 before material_text_view_test_line_height.
     */
    public static final int material_emphasis_disabled = 2131166294;

    public static final int material_emphasis_high_type = 2131166296;

    public static final int material_emphasis_medium = 2131166297;

    public static final int material_text_view_test_line_height = 2131166308;

    public static final int material_text_view_test_line_height_override = 2131166309;

    /**
     * The mtrl_ fields start here at 2131166351 and run to mtrl_toolbar_default_height at
     * 2131166539, with several gaps. Examples are 2131166361 and 2131166362 before
     * mtrl_badge_with_text_radius, 2131166381 before mtrl_btn_padding_bottom, and 2131166387
     * before mtrl_btn_stroke_size.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 2131166351;

    public static final int mtrl_alert_dialog_background_inset_end = 2131166352;

    public static final int mtrl_alert_dialog_background_inset_start = 2131166353;

    public static final int mtrl_alert_dialog_background_inset_top = 2131166354;

    public static final int mtrl_alert_dialog_picker_background_inset = 2131166355;

    public static final int mtrl_badge_horizontal_edge_offset = 2131166356;

    public static final int mtrl_badge_long_text_horizontal_padding = 2131166357;

    public static final int mtrl_badge_radius = 2131166358;

    public static final int mtrl_badge_text_horizontal_edge_offset = 2131166359;

    public static final int mtrl_badge_text_size = 2131166360;

    public static final int mtrl_badge_with_text_radius = 2131166363;

    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131166364;

    public static final int mtrl_bottomappbar_fab_bottom_margin = 2131166365;

    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131166366;

    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131166367;

    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131166368;

    public static final int mtrl_bottomappbar_height = 2131166369;

    public static final int mtrl_btn_corner_radius = 2131166370;

    public static final int mtrl_btn_dialog_btn_min_width = 2131166371;

    public static final int mtrl_btn_disabled_elevation = 2131166372;

    public static final int mtrl_btn_disabled_z = 2131166373;

    public static final int mtrl_btn_elevation = 2131166374;

    public static final int mtrl_btn_focused_z = 2131166375;

    public static final int mtrl_btn_hovered_z = 2131166376;

    public static final int mtrl_btn_icon_btn_padding_left = 2131166377;

    public static final int mtrl_btn_icon_padding = 2131166378;

    public static final int mtrl_btn_inset = 2131166379;

    /**
     * Like the alpha-named fields, this is an int with the value 2131166380, so any fractional
     * spacing the name suggests is not held here.
     */
    public static final int mtrl_btn_letter_spacing = 2131166380;

    public static final int mtrl_btn_padding_bottom = 2131166382;

    public static final int mtrl_btn_padding_left = 2131166383;

    public static final int mtrl_btn_padding_right = 2131166384;

    public static final int mtrl_btn_padding_top = 2131166385;

    public static final int mtrl_btn_pressed_z = 2131166386;

    public static final int mtrl_btn_stroke_size = 2131166388;

    public static final int mtrl_btn_text_btn_icon_padding = 2131166389;

    public static final int mtrl_btn_text_btn_padding_left = 2131166390;

    public static final int mtrl_btn_text_btn_padding_right = 2131166391;

    public static final int mtrl_btn_text_size = 2131166392;

    public static final int mtrl_btn_z = 2131166393;

    /**
     * The mtrl_calendar_ fields are an unbroken run: 41 fields take 2131166395 through 2131166435
     * in order, with no free value between mtrl_calendar_action_height and
     * mtrl_calendar_year_width.
     */
    public static final int mtrl_calendar_action_height = 2131166395;

    public static final int mtrl_calendar_action_padding = 2131166396;

    public static final int mtrl_calendar_bottom_padding = 2131166397;

    public static final int mtrl_calendar_content_padding = 2131166398;

    public static final int mtrl_calendar_day_corner = 2131166399;

    public static final int mtrl_calendar_day_height = 2131166400;

    public static final int mtrl_calendar_day_horizontal_padding = 2131166401;

    public static final int mtrl_calendar_day_today_stroke = 2131166402;

    public static final int mtrl_calendar_day_vertical_padding = 2131166403;

    public static final int mtrl_calendar_day_width = 2131166404;

    public static final int mtrl_calendar_days_of_week_height = 2131166405;

    public static final int mtrl_calendar_dialog_background_inset = 2131166406;

    public static final int mtrl_calendar_header_content_padding = 2131166407;

    public static final int mtrl_calendar_header_content_padding_fullscreen = 2131166408;

    public static final int mtrl_calendar_header_divider_thickness = 2131166409;

    public static final int mtrl_calendar_header_height = 2131166410;

    public static final int mtrl_calendar_header_height_fullscreen = 2131166411;

    public static final int mtrl_calendar_header_selection_line_height = 2131166412;

    public static final int mtrl_calendar_header_text_padding = 2131166413;

    public static final int mtrl_calendar_header_toggle_margin_bottom = 2131166414;

    public static final int mtrl_calendar_header_toggle_margin_top = 2131166415;

    public static final int mtrl_calendar_landscape_header_width = 2131166416;

    public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131166417;

    public static final int mtrl_calendar_month_horizontal_padding = 2131166418;

    public static final int mtrl_calendar_month_vertical_padding = 2131166419;

    public static final int mtrl_calendar_navigation_bottom_padding = 2131166420;

    public static final int mtrl_calendar_navigation_height = 2131166421;

    public static final int mtrl_calendar_navigation_top_padding = 2131166422;

    public static final int mtrl_calendar_pre_l_text_clip_padding = 2131166423;

    public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131166424;

    public static final int mtrl_calendar_selection_text_baseline_to_bottom = 2131166425;

    public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131166426;

    public static final int mtrl_calendar_selection_text_baseline_to_top = 2131166427;

    public static final int mtrl_calendar_text_input_padding_top = 2131166428;

    public static final int mtrl_calendar_title_baseline_to_top = 2131166429;

    public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 2131166430;

    public static final int mtrl_calendar_year_corner = 2131166431;

    public static final int mtrl_calendar_year_height = 2131166432;

    public static final int mtrl_calendar_year_horizontal_padding = 2131166433;

    public static final int mtrl_calendar_year_vertical_padding = 2131166434;

    public static final int mtrl_calendar_year_width = 2131166435;

    public static final int mtrl_card_checked_icon_margin = 2131166436;

    public static final int mtrl_card_checked_icon_size = 2131166437;

    public static final int mtrl_card_corner_radius = 2131166438;

    public static final int mtrl_card_dragged_z = 2131166439;

    public static final int mtrl_card_elevation = 2131166440;

    public static final int mtrl_card_spacing = 2131166441;

    public static final int mtrl_chip_pressed_translation_z = 2131166442;

    public static final int mtrl_chip_text_size = 2131166443;

    /**
     * mtrl_exposed_dropdown_menu_popup_elevation is at 2131166445, two above mtrl_chip_text_size
     * at 2131166443, so 2131166444 is free. From here the mtrl_extended_fab_ fields run unbroken
     * to 2131166464.
     */
    public static final int mtrl_exposed_dropdown_menu_popup_elevation = 2131166445;

    public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131166446;

    public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131166447;

    public static final int mtrl_extended_fab_bottom_padding = 2131166448;

    public static final int mtrl_extended_fab_corner_radius = 2131166449;

    public static final int mtrl_extended_fab_disabled_elevation = 2131166450;

    public static final int mtrl_extended_fab_disabled_translation_z = 2131166451;

    public static final int mtrl_extended_fab_elevation = 2131166452;

    public static final int mtrl_extended_fab_end_padding = 2131166453;

    public static final int mtrl_extended_fab_end_padding_icon = 2131166454;

    public static final int mtrl_extended_fab_icon_size = 2131166455;

    public static final int mtrl_extended_fab_icon_text_spacing = 2131166456;

    public static final int mtrl_extended_fab_min_height = 2131166457;

    public static final int mtrl_extended_fab_min_width = 2131166458;

    public static final int mtrl_extended_fab_start_padding = 2131166459;

    public static final int mtrl_extended_fab_start_padding_icon = 2131166460;

    public static final int mtrl_extended_fab_top_padding = 2131166461;

    public static final int mtrl_extended_fab_translation_z_base = 2131166462;

    public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131166463;

    public static final int mtrl_extended_fab_translation_z_pressed = 2131166464;

    public static final int mtrl_fab_elevation = 2131166465;

    public static final int mtrl_fab_min_touch_target = 2131166466;

    public static final int mtrl_fab_translation_z_hovered_focused = 2131166467;

    public static final int mtrl_fab_translation_z_pressed = 2131166468;

    /**
     * The eight ripple alpha fields come in two sets of four, high then low, each ordered default,
     * focused, hovered, pressed. They hold 2131166469 to 2131166472 and 2131166474 to 2131166477.
     * mtrl_large_touch_target at 2131166473 sits between the two sets, at its alphabetical place.
     */
    public static final int mtrl_high_ripple_default_alpha = 2131166469;

    public static final int mtrl_high_ripple_focused_alpha = 2131166470;

    public static final int mtrl_high_ripple_hovered_alpha = 2131166471;

    public static final int mtrl_high_ripple_pressed_alpha = 2131166472;

    public static final int mtrl_large_touch_target = 2131166473;

    public static final int mtrl_low_ripple_default_alpha = 2131166474;

    public static final int mtrl_low_ripple_focused_alpha = 2131166475;

    public static final int mtrl_low_ripple_hovered_alpha = 2131166476;

    public static final int mtrl_low_ripple_pressed_alpha = 2131166477;

    public static final int mtrl_min_touch_target_size = 2131166478;

    /**
     * mtrl_navigation_elevation at 2131166481 follows mtrl_min_touch_target_size at 2131166478,
     * leaving 2131166479 and 2131166480 free. The navigation run then ends at 2131166486, and 23
     * values go unused before the mtrl_shape_corner_size_ fields.
     */
    public static final int mtrl_navigation_elevation = 2131166481;

    public static final int mtrl_navigation_item_horizontal_padding = 2131166482;

    public static final int mtrl_navigation_item_icon_padding = 2131166483;

    public static final int mtrl_navigation_item_icon_size = 2131166484;

    public static final int mtrl_navigation_item_shape_horizontal_margin = 2131166485;

    public static final int mtrl_navigation_item_shape_vertical_margin = 2131166486;

    /**
     * The three mtrl_shape_corner_size_ fields read large, medium, small in declaration order,
     * which is alphabetical rather than by size. Their values are 2131166510 to 2131166512.
     */
    public static final int mtrl_shape_corner_size_large_component = 2131166510;

    public static final int mtrl_shape_corner_size_medium_component = 2131166511;

    public static final int mtrl_shape_corner_size_small_component = 2131166512;

    public static final int mtrl_snackbar_action_text_color_alpha = 2131166523;

    public static final int mtrl_snackbar_background_corner_radius = 2131166524;

    public static final int mtrl_snackbar_background_overlay_color_alpha = 2131166525;

    public static final int mtrl_snackbar_margin = 2131166526;

    public static final int mtrl_switch_thumb_elevation = 2131166529;

    public static final int mtrl_textinput_box_corner_radius_medium = 2131166530;

    public static final int mtrl_textinput_box_corner_radius_small = 2131166531;

    public static final int mtrl_textinput_box_label_cutout_padding = 2131166532;

    public static final int mtrl_textinput_box_stroke_width_default = 2131166533;

    public static final int mtrl_textinput_box_stroke_width_focused = 2131166534;

    public static final int mtrl_textinput_end_icon_margin_start = 2131166536;

    public static final int mtrl_textinput_outline_box_expanded_padding = 2131166537;

    public static final int mtrl_textinput_start_icon_margin_end = 2131166538;

    public static final int mtrl_toolbar_default_height = 2131166539;

    /**
     * The notification_ fields form an unbroken run: 15 values, 2131166546 through 2131166560,
     * match the 15 fields from notification_action_icon_size to notification_top_pad_large_text.
     */
    public static final int notification_action_icon_size = 2131166546;

    public static final int notification_action_text_size = 2131166547;

    public static final int notification_big_circle_margin = 2131166548;

    public static final int notification_content_margin_start = 2131166549;

    public static final int notification_large_icon_height = 2131166550;

    public static final int notification_large_icon_width = 2131166551;

    public static final int notification_main_column_padding_top = 2131166552;

    public static final int notification_media_narrow_margin = 2131166553;

    public static final int notification_right_icon_size = 2131166554;

    public static final int notification_right_side_padding_top = 2131166555;

    public static final int notification_small_icon_background_padding = 2131166556;

    public static final int notification_small_icon_size_as_large = 2131166557;

    public static final int notification_subtext_size = 2131166558;

    public static final int notification_top_pad = 2131166559;

    public static final int notification_top_pad_large_text = 2131166560;

    /**
     * This field is public and static like every other field, so nothing in this class limits it
     * to test code. Its value 2131166685 follows a gap of 124 unused values after
     * notification_top_pad_large_text.
     */
    public static final int test_mtrl_calendar_day_cornerSize = 2131166685;

    /**
     * The tooltip_ fields close the table with eight consecutive values, 2131166702 through
     * 2131166709. The 2131166709 in tooltip_y_offset_touch is the largest value in the class.
     */
    public static final int tooltip_corner_radius = 2131166702;

    public static final int tooltip_horizontal_padding = 2131166703;

    public static final int tooltip_margin = 2131166704;

    public static final int tooltip_precise_anchor_extra_offset = 2131166705;

    public static final int tooltip_precise_anchor_threshold = 2131166706;

    public static final int tooltip_vertical_padding = 2131166707;

    public static final int tooltip_y_offset_non_touch = 2131166708;

    public static final int tooltip_y_offset_touch = 2131166709;

    static {
        // The static initializer runs once, when Dimens is first initialized, and it is the only
        // place these three blank finals get values. Assigning one of them twice, or anywhere but
        // a static initializer, fails compilation under Java's definite-assignment rules for final
        // static fields. 2131166236 lands between mapbox_angular_velocity_multiplier at 2131166235
        // and mapbox_defaultMultiTapMovementThreshold at 2131166237.
        mapbox_button_size = 2131166236;
        // 2131166261 and the 2131166262 assigned next follow
        // mapbox_notification_maneuver_image_width at 2131166259, leaving only 2131166260 unused
        // among the mapbox_ values. Both stay in the ascending order the declarations follow.
        mapbox_recenterButton_minExtendedWidth = 2131166261;
        mapbox_routeOverviewButton_minExtendedWidth = 2131166262;
    }
}
