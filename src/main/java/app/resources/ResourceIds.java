/*
 * Holds a fixed table of named int constants that other code can use in place of bare numbers. It
 * has no methods and no instance state, and does nothing at run time. Each field is static, final
 * and set from an int literal, so each is a compile-time constant that the Java compiler copies
 * into any class that reads it. The values rise strictly from the first declaration to the last,
 * so no two names share a number. Numbers that fall in the gaps between neighbours belong to no
 * field in this table.
 */
package app.resources;

/**
 * Marked final, so no class can extend it. Every member is static, so callers write
 * ResourceIds.name and need no instance, and no instance could hold anything of its own.
 */
public final class ResourceIds {
    /**
     * This is the smallest value in the table, 2131230728. Each later field is larger, up to
     * 2131231740 in the last declaration, so the table covers a range of 1013 integers from first
     * to last inclusive. Only some of those integers have names here.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230728;

    /**
     * Because these fields are compile-time constants, a class that reads this one gets the
     * literal 2131230729 built into its own code when it is compiled. Changing the number here has
     * no effect on that class until it is recompiled as well.
     */
    public static final int abc_action_bar_item_background_material = 2131230729;

    public static final int abc_btn_borderless_material = 2131230730;

    /**
     * A final int field set from a literal can serve as a case label in a switch statement, and
     * every field here qualifies. Two labels can never collide, because no two fields hold the
     * same value.
     */
    public static final int abc_btn_check_material = 2131230731;

    public static final int abc_btn_check_material_anim = 2131230732;

    /**
     * Within this run each declaration is exactly one above the one before it: 2131230733 here,
     * then 2131230734 for the next name.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230733;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230734;

    public static final int abc_btn_colored_material = 2131230735;

    public static final int abc_btn_default_mtrl_shape = 2131230736;

    public static final int abc_btn_radio_material = 2131230737;

    public static final int abc_btn_radio_material_anim = 2131230738;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230739;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230740;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230741;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230742;

    public static final int abc_cab_background_internal_bg = 2131230743;

    public static final int abc_cab_background_top_material = 2131230744;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230745;

    public static final int abc_control_background_material = 2131230746;

    public static final int abc_dialog_material_background = 2131230747;

    public static final int abc_edit_text_material = 2131230748;

    /**
     * Comparing two of these ids with == compares their numbers. The result is true only when both
     * sides come from the same field, since the table holds no duplicate values.
     */
    public static final int abc_ic_ab_back_material = 2131230749;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230750;

    public static final int abc_ic_clear_material = 2131230751;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230752;

    public static final int abc_ic_go_search_api_material = 2131230753;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230754;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230755;

    public static final int abc_ic_menu_overflow_material = 2131230756;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230757;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230758;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230759;

    public static final int abc_ic_search_api_material = 2131230760;

    public static final int abc_ic_voice_search_api_material = 2131230761;

    public static final int abc_item_background_holo_dark = 2131230762;

    public static final int abc_item_background_holo_light = 2131230763;

    public static final int abc_list_divider_material = 2131230764;

    public static final int abc_list_divider_mtrl_alpha = 2131230765;

    public static final int abc_list_focused_holo = 2131230766;

    public static final int abc_list_longpressed_holo = 2131230767;

    public static final int abc_list_pressed_holo_dark = 2131230768;

    public static final int abc_list_pressed_holo_light = 2131230769;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230770;

    public static final int abc_list_selector_background_transition_holo_light = 2131230771;

    public static final int abc_list_selector_disabled_holo_dark = 2131230772;

    public static final int abc_list_selector_disabled_holo_light = 2131230773;

    public static final int abc_list_selector_holo_dark = 2131230774;

    public static final int abc_list_selector_holo_light = 2131230775;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230776;

    public static final int abc_popup_background_mtrl_mult = 2131230777;

    public static final int abc_ratingbar_indicator_material = 2131230778;

    public static final int abc_ratingbar_material = 2131230779;

    public static final int abc_ratingbar_small_material = 2131230780;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230781;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230782;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230783;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230784;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230785;

    public static final int abc_seekbar_thumb_material = 2131230786;

    public static final int abc_seekbar_tick_mark_material = 2131230787;

    public static final int abc_seekbar_track_material = 2131230788;

    public static final int abc_spinner_mtrl_am_alpha = 2131230789;

    public static final int abc_spinner_textfield_background_material = 2131230790;

    public static final int abc_star_black_48dp = 2131230791;

    public static final int abc_star_half_black_48dp = 2131230792;

    public static final int abc_switch_thumb_material = 2131230793;

    public static final int abc_switch_track_mtrl_alpha = 2131230794;

    public static final int abc_tab_indicator_material = 2131230795;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

    public static final int abc_text_cursor_material = 2131230797;

    public static final int abc_text_select_handle_left_mtrl = 2131230798;

    public static final int abc_text_select_handle_middle_mtrl = 2131230799;

    public static final int abc_text_select_handle_right_mtrl = 2131230800;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230801;

    public static final int abc_textfield_default_mtrl_alpha = 2131230802;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230803;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230804;

    public static final int abc_textfield_search_material = 2131230805;

    /**
     * This closes the first unbroken run. Every field from the first declaration to this one is
     * one above its predecessor, giving 79 fields for the 79 values from 2131230728 to 2131230806.
     */
    public static final int abc_vector_test = 2131230806;

    /**
     * This is the first gap. The previous value was 2131230806 and this one is 2131230811, a step
     * of 5, so the four numbers 2131230807 through 2131230810 have no name in this table.
     */
    public static final int avd_hide_password = 2131230811;

    public static final int avd_show_password = 2131230812;

    /**
     * The value jumps from 2131230812 to 2131230846, a difference of 34, leaving 2131230813
     * through 2131230845 unnamed. Adding one to the previous field does not reach this one.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230846;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230847;

    public static final int btn_checkbox_unchecked_mtrl = 2131230848;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230849;

    /**
     * The previous value is 2131230849 and this one is 2131230853, so the three numbers 2131230850
     * to 2131230852 are skipped.
     */
    public static final int btn_radio_off_mtrl = 2131230853;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230854;

    public static final int btn_radio_on_mtrl = 2131230855;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230856;

    /**
     * The value jumps from 2131230856 to 2131230894, so the 37 numbers in between belong to no
     * field here.
     */
    public static final int common_full_open_on_phone = 2131230894;

    /**
     * A second unbroken run starts here. The eighteen fields through
     * common_google_signin_btn_text_light_normal_background take the eighteen values 2131230895 to
     * 2131230912, one each and in order.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230895;

    public static final int common_google_signin_btn_icon_dark_focused = 2131230896;

    public static final int common_google_signin_btn_icon_dark_normal = 2131230897;

    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230898;

    public static final int common_google_signin_btn_icon_disabled = 2131230899;

    public static final int common_google_signin_btn_icon_light = 2131230900;

    public static final int common_google_signin_btn_icon_light_focused = 2131230901;

    public static final int common_google_signin_btn_icon_light_normal = 2131230902;

    public static final int common_google_signin_btn_icon_light_normal_background = 2131230903;

    public static final int common_google_signin_btn_text_dark = 2131230904;

    public static final int common_google_signin_btn_text_dark_focused = 2131230905;

    public static final int common_google_signin_btn_text_dark_normal = 2131230906;

    public static final int common_google_signin_btn_text_dark_normal_background = 2131230907;

    public static final int common_google_signin_btn_text_disabled = 2131230908;

    public static final int common_google_signin_btn_text_light = 2131230909;

    public static final int common_google_signin_btn_text_light_focused = 2131230910;

    public static final int common_google_signin_btn_text_light_normal = 2131230911;

    public static final int common_google_signin_btn_text_light_normal_background = 2131230912;

    /**
     * The previous value is 2131230912 and this one is 2131230919, so six numbers are skipped
     * before this short run of five consecutive values.
     */
    public static final int design_fab_background = 2131230919;

    public static final int design_ic_visibility = 2131230920;

    public static final int design_ic_visibility_off = 2131230921;

    public static final int design_password_eye = 2131230922;

    public static final int design_snackbar_background = 2131230923;

    /**
     * This is the largest gap in the table. The value jumps from 2131230923 to 2131231194, 271
     * apart, so 270 numbers have no field here.
     */
    public static final int googleg_disabled_color_18 = 2131231194;

    public static final int googleg_standard_color_18 = 2131231195;

    /**
     * This value sits 50 above the previous one, 2131231195, and the next field is another 14
     * higher at 2131231259.
     */
    public static final int ic_keyboard_arrow_right_black_24dp = 2131231245;

    public static final int ic_mtrl_checked_circle = 2131231259;

    public static final int ic_mtrl_chip_checked_black = 2131231260;

    public static final int ic_mtrl_chip_checked_circle = 2131231261;

    public static final int ic_mtrl_chip_close_circle = 2131231262;

    /**
     * The value jumps from 2131231262 to 2131231315, so 52 numbers fall between the previous field
     * and this one.
     */
    public static final int mapbox_bg_circle = 2131231315;

    /**
     * Exactly one number, 2131231316, has no field between the previous declaration and this one.
     */
    public static final int mapbox_exit_board_background = 2131231317;
    /**
     * This declaration follows the previous one with no blank line between them. Its value,
     * 2131231318, still keeps the ascending order.
     */
    public static final int mapbox_ic_arrive = 2131231318;

    public static final int mapbox_ic_arrive_left = 2131231319;

    public static final int mapbox_ic_arrive_right = 2131231320;

    public static final int mapbox_ic_arrive_straight = 2131231321;

    public static final int mapbox_ic_arrow_head = 2131231322;

    public static final int mapbox_ic_arrow_head_casing = 2131231323;

    /**
     * The two numbers 2131231324 and 2131231325 are skipped between the previous field and this
     * one.
     */
    public static final int mapbox_ic_depart = 2131231326;

    public static final int mapbox_ic_depart_left = 2131231327;

    public static final int mapbox_ic_depart_right = 2131231328;

    public static final int mapbox_ic_depart_straight = 2131231329;

    public static final int mapbox_ic_end_of_road_left = 2131231330;

    public static final int mapbox_ic_end_of_road_right = 2131231331;

    public static final int mapbox_ic_exit_arrow_left_mutcd = 2131231332;

    public static final int mapbox_ic_exit_arrow_left_vienna = 2131231333;

    public static final int mapbox_ic_exit_arrow_right_mutcd = 2131231334;

    public static final int mapbox_ic_exit_arrow_right_vienna = 2131231335;

    public static final int mapbox_ic_fork = 2131231336;

    public static final int mapbox_ic_fork_left = 2131231337;

    public static final int mapbox_ic_fork_right = 2131231338;

    public static final int mapbox_ic_fork_slight_left = 2131231339;

    public static final int mapbox_ic_fork_slight_right = 2131231340;

    public static final int mapbox_ic_fork_straight = 2131231341;

    public static final int mapbox_ic_merge_left = 2131231342;

    public static final int mapbox_ic_merge_right = 2131231343;

    public static final int mapbox_ic_merge_slight_left = 2131231344;

    public static final int mapbox_ic_merge_slight_right = 2131231345;

    /**
     * The value jumps from 2131231345 to 2131231398, 53 apart, so 52 numbers lie unnamed before
     * this run resumes.
     */
    public static final int mapbox_ic_off_ramp = 2131231398;

    public static final int mapbox_ic_off_ramp_left = 2131231399;

    public static final int mapbox_ic_off_ramp_right = 2131231400;

    public static final int mapbox_ic_off_ramp_slight_left = 2131231401;

    public static final int mapbox_ic_off_ramp_slight_right = 2131231402;

    public static final int mapbox_ic_on_ramp = 2131231403;

    public static final int mapbox_ic_ramp = 2131231404;

    /**
     * The single number 2131231405 is skipped here. From this field through
     * mapbox_ic_route_origin, the eighteen values 2131231406 to 2131231423 are consecutive.
     */
    public static final int mapbox_ic_rotary = 2131231406;

    public static final int mapbox_ic_rotary_left = 2131231407;

    public static final int mapbox_ic_rotary_right = 2131231408;

    public static final int mapbox_ic_rotary_sharp_left = 2131231409;

    public static final int mapbox_ic_rotary_sharp_right = 2131231410;

    public static final int mapbox_ic_rotary_slight_left = 2131231411;

    public static final int mapbox_ic_rotary_slight_right = 2131231412;

    public static final int mapbox_ic_rotary_straight = 2131231413;

    public static final int mapbox_ic_roundabout = 2131231414;

    public static final int mapbox_ic_roundabout_left = 2131231415;

    public static final int mapbox_ic_roundabout_right = 2131231416;

    public static final int mapbox_ic_roundabout_sharp_left = 2131231417;

    public static final int mapbox_ic_roundabout_sharp_right = 2131231418;

    public static final int mapbox_ic_roundabout_slight_left = 2131231419;

    public static final int mapbox_ic_roundabout_slight_right = 2131231420;

    public static final int mapbox_ic_roundabout_straight = 2131231421;

    public static final int mapbox_ic_route_destination = 2131231422;

    public static final int mapbox_ic_route_origin = 2131231423;

    /**
     * The three numbers 2131231424 to 2131231426 are skipped between the previous field and this
     * one.
     */
    public static final int mapbox_ic_turn_left = 2131231427;

    public static final int mapbox_ic_turn_right = 2131231428;

    public static final int mapbox_ic_turn_sharp_left = 2131231429;

    public static final int mapbox_ic_turn_sharp_right = 2131231430;

    public static final int mapbox_ic_turn_slight_left = 2131231431;

    public static final int mapbox_ic_turn_slight_right = 2131231432;

    public static final int mapbox_ic_turn_straight = 2131231433;

    public static final int mapbox_ic_uturn = 2131231434;

    /**
     * The previous value is 2131231434, so three numbers are skipped before this field. From here
     * the longest unbroken run begins: 65 fields taking the 65 values 2131231438 through
     * 2131231502 in order.
     */
    public static final int mapbox_lane_opposite_slight_turn_or_slight_turn = 2131231438;

    public static final int mapbox_lane_opposite_slight_turn_or_slight_turn_using_slight_turn = 2131231439;

    public static final int mapbox_lane_opposite_slight_turn_or_straight_or_slight_turn = 2131231440;

    public static final int mapbox_lane_opposite_slight_turn_or_straight_or_slight_turn_using_slight_turn = 2131231441;

    public static final int mapbox_lane_opposite_slight_turn_or_straight_or_slight_turn_using_straight = 2131231442;

    public static final int mapbox_lane_opposite_slight_turn_or_straight_or_turn = 2131231443;

    public static final int mapbox_lane_opposite_slight_turn_or_straight_or_turn_using_straight = 2131231444;

    public static final int mapbox_lane_opposite_slight_turn_or_straight_or_turn_using_turn = 2131231445;

    public static final int mapbox_lane_opposite_slight_turn_or_turn = 2131231446;

    public static final int mapbox_lane_opposite_slight_turn_or_turn_using_turn = 2131231447;

    public static final int mapbox_lane_opposite_turn_or_slight_turn = 2131231448;

    public static final int mapbox_lane_opposite_turn_or_slight_turn_using_slight_turn = 2131231449;

    public static final int mapbox_lane_opposite_turn_or_straight_or_slight_turn = 2131231450;

    public static final int mapbox_lane_opposite_turn_or_straight_or_slight_turn_using_slight_turn = 2131231451;

    public static final int mapbox_lane_opposite_turn_or_straight_or_slight_turn_using_straight = 2131231452;

    public static final int mapbox_lane_opposite_turn_or_straight_or_turn = 2131231453;

    public static final int mapbox_lane_opposite_turn_or_straight_or_turn_using_straight = 2131231454;

    public static final int mapbox_lane_opposite_turn_or_straight_or_turn_using_turn = 2131231455;

    public static final int mapbox_lane_opposite_turn_or_turn = 2131231456;

    public static final int mapbox_lane_opposite_turn_or_turn_using_turn = 2131231457;

    public static final int mapbox_lane_sharp_turn = 2131231458;

    public static final int mapbox_lane_sharp_turn_using_sharp_turn = 2131231459;

    public static final int mapbox_lane_slight_turn = 2131231460;

    public static final int mapbox_lane_slight_turn_or_sharp_turn = 2131231461;

    public static final int mapbox_lane_slight_turn_or_sharp_turn_using_sharp_turn = 2131231462;

    public static final int mapbox_lane_slight_turn_or_sharp_turn_using_slight_turn = 2131231463;

    public static final int mapbox_lane_slight_turn_or_turn = 2131231464;

    public static final int mapbox_lane_slight_turn_or_turn_using_slight_turn = 2131231465;

    public static final int mapbox_lane_slight_turn_or_turn_using_turn = 2131231466;

    public static final int mapbox_lane_slight_turn_or_uturn = 2131231467;

    public static final int mapbox_lane_slight_turn_or_uturn_using_slight_turn = 2131231468;

    public static final int mapbox_lane_slight_turn_or_uturn_using_uturn = 2131231469;

    public static final int mapbox_lane_slight_turn_using_slight_turn = 2131231470;

    /**
     * This value, 2131231471, is still one above the field before it, so the run continues
     * unbroken through this part of the table.
     */
    public static final int mapbox_lane_straight = 2131231471;

    public static final int mapbox_lane_straight_or_sharp_turn = 2131231472;

    public static final int mapbox_lane_straight_or_sharp_turn_using_sharp_turn = 2131231473;

    public static final int mapbox_lane_straight_or_sharp_turn_using_straight = 2131231474;

    public static final int mapbox_lane_straight_or_slight_turn = 2131231475;

    public static final int mapbox_lane_straight_or_slight_turn_or_turn = 2131231476;

    public static final int mapbox_lane_straight_or_slight_turn_or_turn_using_slight_turn = 2131231477;

    public static final int mapbox_lane_straight_or_slight_turn_or_turn_using_straight = 2131231478;

    public static final int mapbox_lane_straight_or_slight_turn_or_turn_using_turn = 2131231479;

    public static final int mapbox_lane_straight_or_slight_turn_using_slight_turn = 2131231480;

    public static final int mapbox_lane_straight_or_slight_turn_using_straight = 2131231481;

    public static final int mapbox_lane_straight_or_turn = 2131231482;

    public static final int mapbox_lane_straight_or_turn_or_uturn = 2131231483;

    public static final int mapbox_lane_straight_or_turn_or_uturn_using_straight = 2131231484;

    public static final int mapbox_lane_straight_or_turn_or_uturn_using_turn = 2131231485;

    public static final int mapbox_lane_straight_or_turn_or_uturn_using_uturn = 2131231486;

    public static final int mapbox_lane_straight_or_turn_using_straight = 2131231487;

    public static final int mapbox_lane_straight_or_turn_using_turn = 2131231488;

    public static final int mapbox_lane_straight_or_uturn = 2131231489;

    public static final int mapbox_lane_straight_or_uturn_using_straight = 2131231490;

    public static final int mapbox_lane_straight_or_uturn_using_uturn = 2131231491;

    public static final int mapbox_lane_straight_using_straight = 2131231492;

    public static final int mapbox_lane_turn = 2131231493;

    public static final int mapbox_lane_turn_or_sharp_turn = 2131231494;

    public static final int mapbox_lane_turn_or_sharp_turn_using_sharp_turn = 2131231495;

    public static final int mapbox_lane_turn_or_sharp_turn_using_turn = 2131231496;

    public static final int mapbox_lane_turn_or_uturn = 2131231497;

    public static final int mapbox_lane_turn_or_uturn_using_turn = 2131231498;

    public static final int mapbox_lane_turn_or_uturn_using_uturn = 2131231499;

    public static final int mapbox_lane_turn_using_turn = 2131231500;

    public static final int mapbox_lane_uturn = 2131231501;

    /**
     * This field ends the 65-value run at 2131231502. The next declaration jumps ahead by ten.
     */
    public static final int mapbox_lane_uturn_using_uturn = 2131231502;

    /**
     * The nine numbers 2131231503 to 2131231511 are skipped, then this field and the next take two
     * consecutive values.
     */
    public static final int mapbox_roundabout_generic_driving_side_left = 2131231512;

    public static final int mapbox_roundabout_generic_driving_side_right = 2131231513;

    /**
     * The value jumps from 2131231513 to 2131231549, so 35 numbers are unnamed before this field.
     */
    public static final int mtrl_dialog_background = 2131231549;

    public static final int mtrl_dropdown_arrow = 2131231550;

    public static final int mtrl_ic_arrow_drop_down = 2131231551;

    public static final int mtrl_ic_arrow_drop_up = 2131231552;

    public static final int mtrl_ic_cancel = 2131231553;

    public static final int mtrl_ic_error = 2131231554;

    /**
     * The single number 2131231555 is skipped before this field.
     */
    public static final int mtrl_popupmenu_background = 2131231556;

    /**
     * The single number 2131231557 is skipped here as well. The next field then follows directly
     * at 2131231559.
     */
    public static final int mtrl_tabs_default_indicator = 2131231558;

    public static final int navigation_empty_icon = 2131231559;

    /**
     * Ten numbers are skipped after 2131231559. From this field through
     * notify_panel_notification_icon_bg, twelve fields take the twelve values 2131231570 to
     * 2131231581 with no break.
     */
    public static final int notification_action_background = 2131231570;

    public static final int notification_bg = 2131231571;

    public static final int notification_bg_low = 2131231572;

    public static final int notification_bg_low_normal = 2131231573;

    public static final int notification_bg_low_pressed = 2131231574;

    public static final int notification_bg_normal = 2131231575;

    public static final int notification_bg_normal_pressed = 2131231576;

    public static final int notification_icon_background = 2131231577;

    public static final int notification_template_icon_bg = 2131231578;

    public static final int notification_template_icon_low_bg = 2131231579;

    public static final int notification_tile_bg = 2131231580;

    public static final int notify_panel_notification_icon_bg = 2131231581;

    /**
     * The value jumps from 2131231581 to 2131231727, 146 apart, so 145 numbers are unnamed before
     * this field.
     */
    public static final int test_custom_background = 2131231727;

    /**
     * Eleven numbers are skipped after 2131231727. This field and the last one then take two
     * consecutive values.
     */
    public static final int tooltip_frame_dark = 2131231739;

    /**
     * This is the largest value, 2131231740. It is 16251907 below Integer.MAX_VALUE (2147483647),
     * so every value in the table is positive and fits in an int, and signed and unsigned ordering
     * of these ids agree. Adding more than 16251907 to this value in int arithmetic would overflow
     * to a negative number.
     */
    public static final int tooltip_frame_light = 2131231740;
}
