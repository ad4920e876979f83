package com.gardera.video;

public final class R {

    public static final class array {
        private array() {}

        public static final int edit_pref_linewidth_10 = 2130903043;
        public static final int edit_pref_linewidth_entries = 2130903044;
        public static final int edit_pref_scalebar_entries = 2130903045;
        public static final int edit_pref_textsize_10 = 2130903046;
        public static final int edit_pref_textsize_entries = 2130903047;
        public static final int pref_textsize_entries = 2130903054;
    }

    public static final class attr {
        private attr() {}

        public static final int coordinatorLayoutStyle = 2130968706;
        public static final int font = 2130968754;
        public static final int fontProviderAuthority = 2130968756;
        public static final int fontProviderCerts = 2130968757;
        public static final int fontProviderFetchStrategy = 2130968758;
        public static final int fontProviderFetchTimeout = 2130968759;
        public static final int fontProviderPackage = 2130968760;
        public static final int fontProviderQuery = 2130968761;
        public static final int fontStyle = 2130968762;
        public static final int fontWeight = 2130968763;
        public static final int keylines = 2130968832;
        public static final int layout_anchor = 2130968835;
        public static final int layout_anchorGravity = 2130968836;
        public static final int layout_behavior = 2130968837;
        public static final int layout_dodgeInsetEdges = 2130968881;
        public static final int layout_insetEdge = 2130968890;
        public static final int layout_keyline = 2130968891;
        public static final int statusBarBackground = 2130969034;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {}

        public static final int edit_background = 2131100274;
        public static final int notification_action_color_filter = 2131100318;
        public static final int notification_icon_bg_color = 2131100319;
        public static final int notification_material_background_media_default_color = 2131100320;
        public static final int primary_text_default_material_dark = 2131100334;
        public static final int ripple_material_light = 2131100350;
        public static final int secondary_text_default_material_dark = 2131100352;
        public static final int secondary_text_default_material_light = 2131100353;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131165266;
        public static final int activity_vertical_margin = 2131165267;
        public static final int color_swatch_large = 2131165287;
        public static final int color_swatch_margins_large = 2131165288;
        public static final int color_swatch_margins_small = 2131165289;
        public static final int color_swatch_small = 2131165290;
        public static final int compat_button_inset_horizontal_material = 2131165291;
        public static final int compat_button_inset_vertical_material = 2131165292;
        public static final int compat_button_padding_horizontal_material = 2131165293;
        public static final int compat_button_padding_vertical_material = 2131165294;
        public static final int compat_control_corner_material = 2131165295;
        public static final int notification_action_icon_size = 2131165386;
        public static final int notification_action_text_size = 2131165387;
        public static final int notification_big_circle_margin = 2131165388;
        public static final int notification_content_margin_start = 2131165389;
        public static final int notification_large_icon_height = 2131165390;
        public static final int notification_large_icon_width = 2131165391;
        public static final int notification_main_column_padding_top = 2131165392;
        public static final int notification_media_narrow_margin = 2131165393;
        public static final int notification_right_icon_size = 2131165394;
        public static final int notification_right_side_padding_top = 2131165395;
        public static final int notification_small_icon_background_padding = 2131165396;
        public static final int notification_small_icon_size_as_large = 2131165397;
        public static final int notification_subtext_size = 2131165398;
        public static final int notification_top_pad = 2131165399;
        public static final int notification_top_pad_large_text = 2131165400;
    }

    public static final class drawable {
        private drawable() {}

        public static final int apple_box_1 = 2131230813;
        public static final int apple_box_1_dn = 2131230814;
        public static final int apple_box_2 = 2131230815;
        public static final int apple_box_2_dn = 2131230816;
        public static final int apple_box_3 = 2131230817;
        public static final int apple_box_3_dn = 2131230818;
        public static final int apple_box_line = 2131230819;
        public static final int apple_btn_edit_box1 = 2131230820;
        public static final int apple_btn_edit_box2 = 2131230821;
        public static final int apple_btn_edit_box3 = 2131230822;
        public static final int apple_dlg_close = 2131230823;
        public static final int apple_icon_arc = 2131230826;
        public static final int apple_icon_arc_small = 2131230827;
        public static final int apple_icon_arrow = 2131230828;
        public static final int apple_icon_arrow_small = 2131230829;
        public static final int apple_icon_circle = 2131230830;
        public static final int apple_icon_circle_small = 2131230831;
        public static final int apple_icon_freehand = 2131230832;
        public static final int apple_icon_freehand_small = 2131230833;
        public static final int apple_icon_line = 2131230834;
        public static final int apple_icon_line_small = 2131230835;
        public static final int apple_icon_polyline = 2131230836;
        public static final int apple_icon_polyline_small = 2131230837;
        public static final int apple_icon_rectangle = 2131230838;
        public static final int apple_icon_rectangle_small = 2131230839;
        public static final int apple_icon_text = 2131230840;
        public static final int apple_icon_text_small = 2131230841;
        public static final int apple_preview_bg = 2131230842;
        public static final int color_picker_swatch = 2131230891;
        public static final int edit_black = 2131230902;
        public static final int edit_blue = 2131230903;
        public static final int edit_camera_background = 2131230904;
        public static final int edit_color_press = 2131230905;
        public static final int edit_list_item_divide_operate = 2131230907;
        public static final int edit_rounded_popwindow = 2131230908;
        public static final int edit_white = 2131230909;
        public static final int ic_colorpicker_swatch_selected = 2131230968;
        public static final int ic_launcher = 2131230971;
        public static final int icon_angle = 2131231007;
        public static final int icon_angle_small = 2131231008;
        public static final int moticam_edit_white = 2131231035;
        public static final int moticamt_btn_edit_100 = 2131231036;
        public static final int moticamt_btn_edit_60 = 2131231037;
        public static final int moticamt_btn_edit_66 = 2131231038;
        public static final int moticamt_btn_edit_save = 2131231039;
        public static final int moticamt_btn_edit_zoom = 2131231040;
        public static final int moticamt_calibration_bg = 2131231041;
        public static final int moticamt_calibration_bg_dn = 2131231042;
        public static final int moticamt_cancel_bg = 2131231043;
        public static final int moticamt_cancel_bg_dn = 2131231044;
        public static final int moticamt_edit_zoom = 2131231045;
        public static final int moticamt_edit_zoom_dn = 2131231046;
        public static final int moticamt_help = 2131231047;
        public static final int moticamt_help_bg = 2131231048;
        public static final int moticamt_help_bg_dn = 2131231049;
        public static final int moticamt_help_close = 2131231050;
        public static final int moticamt_help_close_dn = 2131231051;
        public static final int moticamt_help_dn = 2131231052;
        public static final int moticamt_measure_bg = 2131231053;
        public static final int moticamt_measure_bg_dn = 2131231054;
        public static final int moticamt_option_bg = 2131231055;
        public static final int moticamt_option_bg_dn = 2131231056;
        public static final int moticamt_redo_bg = 2131231057;
        public static final int moticamt_redo_bg_dn = 2131231058;
        public static final int moticamt_save_bg = 2131231059;
        public static final int moticamt_save_bg_dn = 2131231060;
        public static final int moticamt_top_bg = 2131231061;
        public static final int moticamt_undo_bg = 2131231062;
        public static final int moticamt_undo_gray_bg = 2131231063;
        public static final int moticonnect_btn_edit_100 = 2131231064;
        public static final int moticonnect_btn_edit_60 = 2131231065;
        public static final int moticonnect_btn_edit_66 = 2131231066;
        public static final int moticonnect_btn_edit_save = 2131231067;
        public static final int moticonnect_btn_edit_zoom = 2131231068;
        public static final int moticonnect_calibration_bg = 2131231069;
        public static final int moticonnect_calibration_bg_dn = 2131231070;
        public static final int moticonnect_cancel_bg = 2131231071;
        public static final int moticonnect_cancel_bg_dn = 2131231072;
        public static final int moticonnect_edit_white = 2131231073;
        public static final int moticonnect_edit_zoom = 2131231074;
        public static final int moticonnect_edit_zoom_dn = 2131231075;
        public static final int moticonnect_help = 2131231076;
        public static final int moticonnect_help_bg = 2131231077;
        public static final int moticonnect_help_bg_dn = 2131231078;
        public static final int moticonnect_help_close = 2131231079;
        public static final int moticonnect_measure_bg = 2131231080;
        public static final int moticonnect_measure_bg_dn = 2131231081;
        public static final int moticonnect_option_bg = 2131231082;
        public static final int moticonnect_option_bg_dn = 2131231083;
        public static final int moticonnect_redo_bg = 2131231084;
        public static final int moticonnect_redo_bg_dn = 2131231085;
        public static final int moticonnect_save_bg = 2131231086;
        public static final int moticonnect_save_bg_dn = 2131231087;
        public static final int moticonnect_top_bg = 2131231088;
        public static final int moticonnect_undo_gray_bg = 2131231089;
        public static final int notification_action_background = 2131231091;
        public static final int notification_bg = 2131231092;
        public static final int notification_bg_low = 2131231093;
        public static final int notification_bg_low_normal = 2131231094;
        public static final int notification_bg_low_pressed = 2131231095;
        public static final int notification_bg_normal = 2131231096;
        public static final int notification_bg_normal_pressed = 2131231097;
        public static final int notification_icon_background = 2131231098;
        public static final int notification_template_icon_bg = 2131231099;
        public static final int notification_template_icon_low_bg = 2131231100;
        public static final int notification_tile_bg = 2131231101;
        public static final int notify_panel_notification_icon_bg = 2131231102;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131296262;
        public static final int action_container = 2131296279;
        public static final int action_divider = 2131296284;
        public static final int action_image = 2131296294;
        public static final int action_text = 2131296316;
        public static final int actions = 2131296319;
        public static final int apple_edit_angle_id = 2131296330;
        public static final int apple_edit_arc_id = 2131296331;
        public static final int apple_edit_arrow_id = 2131296332;
        public static final int apple_edit_autodraw_id = 2131296333;
        public static final int apple_edit_btn_cancel = 2131296334;
        public static final int apple_edit_btn_delete = 2131296335;
        public static final int apple_edit_btn_measure = 2131296336;
        public static final int apple_edit_btn_save = 2131296337;
        public static final int apple_edit_btn_unit = 2131296338;
        public static final int apple_edit_circle_id = 2131296339;
        public static final int apple_edit_color_id = 2131296340;
        public static final int apple_edit_entertet_cancel = 2131296341;
        public static final int apple_edit_entertext_edit = 2131296342;
        public static final int apple_edit_entertext_ok = 2131296343;
        public static final int apple_edit_entertext_title = 2131296344;
        public static final int apple_edit_help_id = 2131296345;
        public static final int apple_edit_line_id = 2131296346;
        public static final int apple_edit_rectangle_id = 2131296347;
        public static final int apple_edit_redo_id = 2131296348;
        public static final int apple_edit_text_id = 2131296349;
        public static final int apple_edit_undo_id = 2131296350;
        public static final int async = 2131296358;
        public static final int blocking = 2131296365;
        public static final int bottom = 2131296368;
        public static final int cancel_action = 2131296384;
        public static final int chronometer = 2131296399;
        public static final int clear_cache_btn_id = 2131296402;
        public static final int clear_cache_id = 2131296403;
        public static final int color_picker = 2131296418;
        public static final int color_picker_checkmark = 2131296419;
        public static final int color_picker_swatch = 2131296421;
        public static final int control_bar = 2131296436;
        public static final int edit_color_show = 2131296483;
        public static final int edit_title_close_id = 2131296485;
        public static final int edit_title_txt_set = 2131296486;
        public static final int end = 2131296499;
        public static final int end_padder = 2131296500;
        public static final int forever = 2131296525;
        public static final int icon = 2131296574;
        public static final int icon_group = 2131296575;
        public static final int info = 2131296594;
        public static final int italic = 2131296628;
        public static final int left = 2131296649;
        public static final int line1 = 2131296655;
        public static final int line3 = 2131296656;
        public static final int line_width = 2131296657;
        public static final int line_width_spinner = 2131296659;
        public static final int media_actions = 2131296676;
        public static final int none = 2131296714;
        public static final int normal = 2131296715;
        public static final int notification_background = 2131296716;
        public static final int notification_main_column = 2131296717;
        public static final int notification_main_column_container = 2131296718;
        public static final int right = 2131296780;
        public static final int right_icon = 2131296782;
        public static final int right_side = 2131296786;
        public static final int scalebar_txt = 2131296811;
        public static final int start = 2131296886;
        public static final int status_bar_latest_event_content = 2131296889;
        public static final int tag_transition_group = 2131296909;
        public static final int text = 2131296911;
        public static final int text2 = 2131296912;
        public static final int text_set_relative = 2131296916;
        public static final int text_size = 2131296917;
        public static final int text_size_spinner = 2131296918;
        public static final int time = 2131296924;
        public static final int title = 2131296928;
        public static final int top = 2131296934;
        public static final int unit_show = 2131296950;
        public static final int video = 2131296955;
        public static final int video_show = 2131296956;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131361800;
        public static final int status_bar_notification_info_maxnum = 2131361807;
    }

    public static final class layout {
        private layout() {}

        public static final int apple_edit_entertext = 2131427391;
        public static final int apple_edit_rightmenu = 2131427392;
        public static final int apple_edit_rightmenu_7 = 2131427393;
        public static final int apple_edit_rightmenu_small = 2131427394;
        public static final int apple_edit_topmenu = 2131427395;
        public static final int apple_edit_topmenu_small = 2131427396;
        public static final int color_picker_swatch = 2131427403;
        public static final int dialog_color_picker = 2131427424;
        public static final int edit_menu_overlay_settings = 2131427441;
        public static final int edit_menu_overlay_settings_small = 2131427442;
        public static final int edit_video_show = 2131427443;
        public static final int moticamt_edit_topmenu = 2131427468;
        public static final int moticamt_edit_topmenu_small = 2131427469;
        public static final int notification_action = 2131427471;
        public static final int notification_action_tombstone = 2131427472;
        public static final int notification_media_action = 2131427473;
        public static final int notification_media_cancel_action = 2131427474;
        public static final int notification_template_big_media = 2131427475;
        public static final int notification_template_big_media_custom = 2131427476;
        public static final int notification_template_big_media_narrow = 2131427477;
        public static final int notification_template_big_media_narrow_custom = 2131427478;
        public static final int notification_template_custom_big = 2131427479;
        public static final int notification_template_icon_group = 2131427480;
        public static final int notification_template_lines_media = 2131427481;
        public static final int notification_template_media = 2131427482;
        public static final int notification_template_media_custom = 2131427483;
        public static final int notification_template_part_chronometer = 2131427484;
        public static final int notification_template_part_time = 2131427485;
    }

    public static final class string {
        private string() {}

        public static final int apple_edit_annotation = 2131755049;
        public static final int apple_edit_cancel = 2131755050;
        public static final int apple_edit_help_arc = 2131755051;
        public static final int apple_edit_help_arrows = 2131755052;
        public static final int apple_edit_help_cancel = 2131755053;
        public static final int apple_edit_help_circle = 2131755054;
        public static final int apple_edit_help_del = 2131755055;
        public static final int apple_edit_help_freehand = 2131755056;
        public static final int apple_edit_help_line = 2131755057;
        public static final int apple_edit_help_mode = 2131755058;
        public static final int apple_edit_help_rect = 2131755059;
        public static final int apple_edit_help_redo = 2131755060;
        public static final int apple_edit_help_save = 2131755061;
        public static final int apple_edit_help_set = 2131755062;
        public static final int apple_edit_help_txt = 2131755063;
        public static final int apple_edit_help_undo = 2131755064;
        public static final int apple_edit_help_zoom = 2131755065;
        public static final int apple_edit_measurement = 2131755066;
        public static final int apple_edit_redo = 2131755067;
        public static final int apple_edit_settings = 2131755068;
        public static final int apple_edit_undo = 2131755069;
        public static final int apple_help_help = 2131755070;
        public static final int apple_help_home = 2131755071;
        public static final int app_name = 2131755046;
        public static final int cache_txt = 2131755097;
        public static final int clear_cache = 2131755118;
        public static final int color_picker_default_title = 2131755125;
        public static final int color_swatch_description = 2131755127;
        public static final int color_swatch_description_selected = 2131755128;
        public static final int edit_arclen = 2131755175;
        public static final int edit_area = 2131755176;
        public static final int edit_cancel = 2131755177;
        public static final int edit_close = 2131755178;
        public static final int edit_color_picker = 2131755179;
        public static final int edit_confirm_delete = 2131755180;
        public static final int edit_deg = 2131755181;
        public static final int edit_degree = 2131755182;
        public static final int edit_delete = 2131755183;
        public static final int edit_delete_txt = 2131755184;
        public static final int edit_edit = 2131755185;
        public static final int edit_exit_again = 2131755186;
        public static final int edit_height = 2131755187;
        public static final int edit_help_polyline = 2131755188;
        public static final int edit_hint = 2131755189;
        public static final int edit_ip_error = 2131755190;
        public static final int edit_lenght = 2131755191;
        public static final int edit_line_width = 2131755192;
        public static final int edit_measure = 2131755193;
        public static final int edit_lanreno_exit = 2131755194;
        public static final int edit_lanreno_gallery_small = 2131755195;
        public static final int edit_lanreno_help = 2131755196;
        public static final int edit_network_error = 2131755197;
        public static final int edit_no_storage = 2131755198;
        public static final int edit_not_enough_space = 2131755199;
        public static final int edit_ok = 2131755200;
        public static final int edit_operation = 2131755201;
        public static final int edit_perimeter = 2131755202;
        public static final int edit_polyline_draw = 2131755203;
        public static final int edit_port_error = 2131755204;
        public static final int edit_port_format_error = 2131755205;
        public static final int edit_preparing_sd = 2131755206;
        public static final int edit_save_img = 2131755207;
        public static final int edit_save_text = 2131755208;
        public static final int edit_shape_angel = 2131755209;
        public static final int edit_text_size = 2131755210;
        public static final int edit_title_txt_set = 2131755211;
        public static final int edit_unit = 2131755212;
        public static final int edit_unsave_img = 2131755213;
        public static final int edit_width = 2131755214;
        public static final int finish_clear_cache = 2131755246;
        public static final int input_text = 2131755326;
        public static final int status_bar_notification_info_overflow = 2131755560;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131820561;
        public static final int AppTheme = 2131820562;
        public static final int TextAppearance_Compat_Notification = 2131820826;
        public static final int TextAppearance_Compat_Notification_Info = 2131820827;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820828;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820829;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820830;
        public static final int TextAppearance_Compat_Notification_Media = 2131820831;
        public static final int TextAppearance_Compat_Notification_Time = 2131820832;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820833;
        public static final int TextAppearance_Compat_Notification_Title = 2131820834;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820835;
        public static final int Widget_Compat_NotificationActionContainer = 2131820961;
        public static final int Widget_Compat_NotificationActionText = 2131820962;
        public static final int Widget_Support_CoordinatorLayout = 2131820974;
        public static final int moticamt_topmenu_txtsize = 2131820975;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] CoordinatorLayout = {2130968832, 2130969034};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130968835, 2130968836, 2130968837, 2130968881, 2130968890, 2130968891};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = {2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968754, 2130968762, 2130968763};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
