package cn.renridex.screencast;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int adaptive_bitrate_entries = 2130903040;

        public static int adaptive_bitrate_values = 2130903041;

        public static int audio_bitrate_entries = 2130903042;

        public static int audio_bitrate_values = 2130903043;

        public static int cdn_entries = 2130903044;

        public static int channel_count_entries = 2130903045;

        public static int channel_count_values = 2130903046;

        public static int fps_entries = 2130903047;

        public static int fps_values = 2130903048;

        public static int grove_export_parameters = 2130903049;

        public static int latency_entries = 2130903050;

        public static int pbkeylen_entries = 2130903051;

        public static int pbkeylen_values = 2130903052;

        public static int record_duration_entries = 2130903053;

        public static int record_duration_values = 2130903054;

        public static int rist_profile_entries = 2130903055;

        public static int rist_profile_values = 2130903056;

        public static int sample_rate_entries = 2130903057;

        public static int sample_rate_values = 2130903058;

        public static int size_entries = 2130903059;

        public static int size_values = 2130903060;

        public static int sound_entries = 2130903061;

        public static int sound_values = 2130903062;

        public static int video_codec_entries = 2130903063;

        public static int video_codec_values = 2130903064;
    }

    public static final class bool {
        private bool() {}

        public static int has_two_panes = 2131034115;
    }

    public static final class color {
        private color() {}

        public static int radio_button_checked_bg = 2131100419;

        public static int radio_button_default_bg = 2131100420;

        public static int radio_group_bg = 2131100421;

        public static int tvu_green = 2131100438;

        public static int tvu_yellow = 2131100439;

        public static int white = 2131100440;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131165265;

        public static int activity_vertical_margin = 2131165266;

        public static int wizard_16dp = 2131165999;

        public static int wizard_8dp = 2131166000;
    }

    public static final class drawable {
        private drawable() {}

        public static int border_drawable = 2131230842;

        public static int border_drawable_cheched = 2131230843;

        public static int btn_capture = 2131230844;

        public static int btn_capture_active = 2131230845;

        public static int btn_scan = 2131230854;

        public static int button_red = 2131230855;

        public static int button_white = 2131230856;

        public static int floating_button_background = 2131230862;

        public static int floating_window_background = 2131230863;

        public static int ic_drag_handle = 2131230874;

        public static int ic_play_arrow = 2131230885;

        public static int ic_stat_qwe = 2131230887;

        public static int ic_stop = 2131230888;

        public static int juhe_loading = 2131230890;

        public static int juhe_off = 2131230891;

        public static int juhe_on = 2131230892;

        public static int loading_anim = 2131230893;

        public static int logo = 2131230894;

        public static int radio_button_bg = 2131230968;

        public static int radio_button_text_color = 2131230969;

        public static int recording_indicator = 2131230970;

        public static int tvu_connected = 2131230974;

        public static int tvu_not_connected = 2131230975;
    }

    public static final class id {
        private id() {}

        public static int action_bar = 2131296308;

        public static int action_quit = 2131296324;

        public static int action_settings = 2131296325;

        public static int app_name = 2131296340;

        public static int audio_layout = 2131296344;

        public static int bitrate_1_5m = 2131296357;

        public static int bitrate_3m = 2131296358;

        public static int bitrate_5m = 2131296359;

        public static int bitrate_edit = 2131296360;

        public static int bitrate_layout = 2131296361;

        public static int btn_capture = 2131296369;

        public static int btn_capture_wrap = 2131296370;

        public static int btn_close = 2131296371;

        public static int btn_copy = 2131296372;

        public static int btn_scan = 2131296373;

        public static int btn_settings = 2131296374;

        public static int btn_share = 2131296375;

        public static int btn_start = 2131296376;

        public static int btn_toggle_recording = 2131296377;

        public static int camera_no_fragment = 2131296382;

        public static int camera_no_spinner = 2131296383;

        public static int camera_preview = 2131296384;

        public static int cancel_button = 2131296385;

        public static int cdn_label = 2131296387;

        public static int cdn_spinner = 2131296388;

        public static int cdn_wrapper = 2131296389;

        public static int company = 2131296408;

        public static int company_name = 2131296409;

        public static int conn_maxbw = 2131296412;

        public static int conn_name = 2131296413;

        public static int conn_passphrase = 2131296414;

        public static int conn_password = 2131296415;

        public static int conn_streamid = 2131296416;

        public static int conn_uri = 2131296417;

        public static int conn_username = 2131296418;

        public static int dialog_buttons_wrapper = 2131296449;

        public static int docs_link = 2131296457;

        public static int editUrl = 2131296472;

        public static int footer = 2131296501;

        public static int frame_container = 2131296504;

        public static int items_table = 2131296538;

        public static int label_1 = 2131296543;

        public static int label_2 = 2131296544;

        public static int label_3 = 2131296545;

        public static int label_4 = 2131296546;

        public static int label_5 = 2131296547;

        public static int label_6 = 2131296548;

        public static int latency = 2131296550;

        public static int latency_0_5s = 2131296551;

        public static int latency_2s = 2131296552;

        public static int latency_5s = 2131296553;

        public static int latency_label = 2131296554;

        public static int latency_layout = 2131296555;

        public static int latency_spinner = 2131296556;

        public static int latency_wrapper = 2131296557;

        public static int link_text = 2131296566;

        public static int links_wrapper = 2131296567;

        public static int live_control = 2131296570;

        public static int live_status = 2131296571;

        public static int loadingBar = 2131296573;

        public static int main_content = 2131296577;

        public static int maxbw_wrapper = 2131296603;

        public static int name_wrapper = 2131296638;

        public static int navigation_item_text = 2131296646;

        public static int navigation_list = 2131296647;

        public static int net1Tv = 2131296648;

        public static int net2Tv = 2131296649;

        public static int net3Tv = 2131296650;
        public static int net4Tv = 2131296651;

        public static int obs_tutorial = 2131296664;

        public static int org_code_fragment = 2131296682;

        public static int org_name = 2131296683;

        public static int passphrase_wrapper = 2131296693;

        public static int password_wrapper = 2131296695;

        public static int pbkeylen_label = 2131296698;

        public static int pbkeylen_spinner = 2131296699;

        public static int pbkeylen_wrapper = 2131296700;

        public static int pref_mp4rec = 2131296706;

        public static int pref_rotate = 2131296707;

        public static int pref_size = 2131296708;

        public static int privacy_policy = 2131296714;

        public static int promo = 2131296717;

        public static int qr_image = 2131296718;

        public static int record_layout = 2131296722;

        public static int resolution_layout = 2131296726;

        public static int ristprofile_label = 2131296734;

        public static int ristprofile_spinner = 2131296735;

        public static int ristprofile_wrapper = 2131296736;

        public static int rotate_layout = 2131296737;

        public static int save_button = 2131296741;

        public static int settings = 2131296769;

        public static int settings_navigate = 2131296770;

        public static int size_landscape = 2131296778;

        public static int size_portrait = 2131296779;

        public static int sound_media = 2131296787;

        public static int sound_mic = 2131296788;

        public static int sound_settings = 2131296789;

        public static int streamid_wrapper = 2131296811;

        public static int switch_tvu = 2131296817;

        public static int textAbout = 2131296836;

        public static int tutorial_link = 2131296870;

        public static int tv_spinner_item = 2131296873;

        public static int tv_spinner_style = 2131296874;

        public static int tv_timecode = 2131296875;

        public static int tvu_fragment = 2131296878;

        public static int tvu_status = 2131296879;

        public static int url_wrapper = 2131296884;

        public static int usage = 2131296885;

        public static int username_wrapper = 2131296887;

        public static int version = 2131296892;

        public static int wizard_hint = 2131296909;
    }

    public static final class layout {
        private layout() {}

        public static int about_us = 2131492892;

        public static int activity_export_grove = 2131492893;

        public static int activity_main = 2131492894;

        public static int activity_main_v2 = 2131492895;

        public static int activity_settings = 2131492896;

        public static int activity_settings_onepane = 2131492897;

        public static int activity_settings_twopanes = 2131492898;

        public static int activity_settings_twopanes_narrow = 2131492899;

        public static int activity_start = 2131492900;

        public static int floating_window_layout = 2131492918;

        public static int fragment_camera_no = 2131492919;

        public static int fragment_org_code = 2131492920;

        public static int fragment_tvu = 2131492921;

        public static int import_grove = 2131492925;

        public static int settings_nav_panel_item = 2131493002;

        public static int settings_nav_panel_separator = 2131493003;

        public static int settings_nav_panel_view = 2131493004;

        public static int spinner_dropdown_item = 2131493005;

        public static int spinner_dropdown_style = 2131493006;

        public static int wizard = 2131493009;
    }

    public static final class menu {
        private menu() {}

        public static int menu_main = 2131623936;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;

        public static int sc_circle = 2131689474;
    }

    public static final class string {
        private string() {}

        public static int about_grove = 2131886107;

        public static int about_us_key = 2131886108;

        public static int adaptive_bitrate_key = 2131886109;

        public static int adaptive_bitrate_mode1 = 2131886110;

        public static int adaptive_bitrate_mode1_info = 2131886111;

        public static int adaptive_bitrate_mode2 = 2131886112;

        public static int adaptive_bitrate_mode2_info = 2131886113;

        public static int adaptive_bitrate_off = 2131886114;

        public static int adaptive_bitrate_title = 2131886115;

        public static int adaptive_bitrate_value_mode1 = 2131886116;

        public static int adaptive_bitrate_value_mode2 = 2131886117;

        public static int adaptive_bitrate_value_off = 2131886118;

        public static int all_rights_reserved = 2131886119;

        public static int app_name = 2131886121;

        public static int audio_bitrate_128 = 2131886123;

        public static int audio_bitrate_160 = 2131886124;

        public static int audio_bitrate_256 = 2131886125;

        public static int audio_bitrate_320 = 2131886126;

        public static int audio_bitrate_96 = 2131886127;

        public static int audio_bitrate_auto = 2131886128;

        public static int audio_bitrate_value_128 = 2131886129;

        public static int audio_bitrate_value_160 = 2131886130;

        public static int audio_bitrate_value_256 = 2131886131;

        public static int audio_bitrate_value_320 = 2131886132;

        public static int audio_bitrate_value_96 = 2131886133;

        public static int audio_bitrate_value_auto = 2131886134;

        public static int audio_status_encoder_fail = 2131886135;

        public static int audio_status_fail = 2131886136;

        public static int bitrate_default = 2131886137;

        public static int bitrate_key = 2131886138;

        public static int bitrate_title = 2131886139;

        public static int cancel = 2131886153;

        public static int cdn = 2131886154;

        public static int cdn_type = 2131886155;

        public static int channel_count_default = 2131886156;

        public static int channel_count_key = 2131886157;

        public static int channel_count_mono = 2131886158;

        public static int channel_count_stereo = 2131886159;

        public static int channel_count_title = 2131886160;

        public static int channel_description = 2131886161;

        public static int channel_name = 2131886162;

        public static int connecting = 2131886168;

        public static int connection_login = 2131886169;

        public static int connection_mode = 2131886170;

        public static int connection_name = 2131886171;

        public static int connection_password = 2131886172;

        public static int connection_status = 2131886173;

        public static int connection_status_auth_fail = 2131886174;

        public static int connection_status_fail = 2131886175;

        public static int connection_status_fail_with_info = 2131886176;

        public static int connection_status_unknown_fail = 2131886177;

        public static int connection_url = 2131886178;

        public static int contact_us_text = 2131886179;

        public static int contact_us_url = 2131886180;

        public static int copyright_sofvelum_llc = 2131886182;

        public static int deep_link_scheme = 2131886183;

        public static int deep_link_set_url = 2131886184;

        public static int default_cdn = 2131886185;

        public static int default_connection_name = 2131886186;

        public static int delete = 2131886187;

        public static int delete_connection = 2131886188;

        public static int delete_connection_cnf_text = 2131886189;

        public static int delete_connection_cnf_title = 2131886190;

        public static int delete_connections_cnf_text = 2131886191;

        public static int delete_connections_cnf_title = 2131886192;

        public static int delete_multiple = 2131886193;

        public static int dialog_cancel_button = 2131886194;

        public static int dialog_confirm_button = 2131886195;

        public static int dialog_title = 2131886196;

        public static int docs_key = 2131886197;

        public static int docs_link = 2131886198;

        public static int drag_handle = 2131886199;

        public static int export_grove = 2131886204;

        public static int failed_to_parse_the_qr_code = 2131886208;

        public static int floating_window_permission_message = 2131886209;

        public static int floating_window_permission_required = 2131886210;

        public static int floating_window_start = 2131886211;

        public static int floating_window_stop = 2131886212;

        public static int floating_window_time_format = 2131886213;

        public static int fps_30 = 2131886214;

        public static int fps_60 = 2131886215;

        public static int fps_default_value = 2131886216;

        public static int fps_system = 2131886217;

        public static int fps_title = 2131886218;

        public static int grove_about_url = 2131886219;

        public static int grove_copy_url = 2131886220;

        public static int grove_export_audio = 2131886221;

        public static int grove_export_record = 2131886222;

        public static int grove_export_video = 2131886223;

        public static int grove_input_hint = 2131886224;

        public static int grove_link_label = 2131886225;

        public static int grove_share_url = 2131886226;

        public static int hevc_over_rtmp_warning = 2131886227;

        public static int import_grove = 2131886230;

        public static int institution_code_is_invalid = 2131886231;

        public static int institution_connection_pairing_succeeded = 2131886232;

        public static int kbps = 2131886234;

        public static int larix_documentation_reference = 2131886235;

        public static int latency = 2131886236;

        public static int llnw_cdn = 2131886237;

        public static int mark_all = 2131886254;

        public static int maxbw = 2131886277;

        public static int mic_denied = 2131886278;

        public static int mic_permanently_denied = 2131886279;

        public static int mobile_library_link = 2131886280;

        public static int need_login_pass = 2131886343;

        public static int need_set_auth = 2131886344;

        public static int no_app_stream = 2131886345;

        public static int no_browser = 2131886346;

        public static int no_host = 2131886347;

        public static int no_port = 2131886348;

        public static int no_scheme = 2131886349;

        public static int no_uri = 2131886350;

        public static int no_url = 2131886351;

        public static int not_connected = 2131886352;
        public static int org_code_scan_success_message = 2131886354;

        public static int org_code_scan_success_title = 2131886355;

        public static int passphrase = 2131886356;

        public static int passphrase_too_long = 2131886357;

        public static int passphrase_too_short = 2131886358;

        public static int pbkeylen = 2131886364;

        public static int periscope_cdn = 2131886365;

        public static int permission_audio_message = 2131886366;

        public static int permission_audio_title = 2131886367;

        public static int permission_camera_message = 2131886368;

        public static int permission_camera_title = 2131886369;

        public static int permission_denied = 2131886370;

        public static int permission_grant = 2131886371;

        public static int permission_notification_message = 2131886372;

        public static int permission_notification_title = 2131886373;

        public static int permission_permanently_denied = 2131886374;

        public static int permission_vpn_message = 2131886375;

        public static int permission_vpn_title = 2131886376;

        public static int permissions_denied = 2131886377;

        public static int permissions_denied_hint = 2131886378;

        public static int permissions_denied_hint_q = 2131886379;

        public static int permissions_goto_settings = 2131886380;

        public static int permissions_quit = 2131886381;

        public static int permissions_try_again = 2131886382;

        public static int pref_about_us = 2131886383;

        public static int pref_activity_header_audio = 2131886384;

        public static int pref_activity_header_connection_editor = 2131886385;

        public static int pref_activity_header_connection_manager = 2131886386;

        public static int pref_activity_header_connection_wizard = 2131886387;

        public static int pref_activity_header_connections = 2131886388;

        public static int pref_activity_header_record = 2131886389;

        public static int pref_activity_header_video = 2131886390;

        public static int pref_add_connection_title = 2131886391;

        public static int pref_audio_bitrate_key = 2131886392;

        public static int pref_audio_bitrate_title = 2131886393;

        public static int pref_audio_default = 2131886394;

        public static int pref_audio_key = 2131886395;

        public static int pref_audio_summary = 2131886396;

        public static int pref_audio_title = 2131886397;

        public static int pref_connection_manager_title = 2131886398;

        public static int pref_custom_dir_key = 2131886399;

        public static int pref_custom_dir_title = 2131886400;

        public static int pref_docs = 2131886401;

        public static int pref_fps_key = 2131886402;

        public static int pref_fragment_header_audio = 2131886403;

        public static int pref_fragment_header_connection = 2131886404;

        public static int pref_fragment_header_help_and_support = 2131886405;

        public static int pref_fragment_header_mp4rec = 2131886406;

        public static int pref_fragment_header_video = 2131886407;

        public static int pref_mp4rec_default = 2131886408;

        public static int pref_mp4rec_key = 2131886409;

        public static int pref_mp4rec_title = 2131886410;

        public static int pref_rotate_default = 2131886411;

        public static int pref_rotate_key = 2131886412;

        public static int pref_rotate_summary = 2131886413;

        public static int pref_rotate_title = 2131886414;

        public static int privacy_policy_agree = 2131886416;

        public static int privacy_policy_disagree = 2131886417;

        public static int privacy_policy_link_text = 2131886418;

        public static int privacy_policy_message = 2131886419;

        public static int privacy_policy_must_agree = 2131886420;

        public static int privacy_policy_simple_message = 2131886421;

        public static int privacy_policy_simple_title = 2131886422;

        public static int privacy_policy_text = 2131886423;

        public static int privacy_policy_title = 2131886424;

        public static int privacy_policy_url = 2131886425;

        public static int projection_cancelled = 2131886426;

        public static int qr_code = 2131886427;

        public static int quit = 2131886428;

        // Record duration settings

        public static int record_duration_15m = 2131886429;

        public static int record_duration_1h = 2131886430;

        public static int record_duration_2h = 2131886431;

        public static int record_duration_30m = 2131886432;

        public static int record_duration_default = 2131886433;

        public static int record_duration_key = 2131886434;

        public static int record_duration_off = 2131886435;

        public static int record_duration_title = 2131886436;

        public static int reset_app_settings = 2131886438;

        public static int reset_app_settings_info = 2131886439;

        public static int reset_app_settings_key = 2131886440;

        public static int restart_app = 2131886441;

        public static int rist_profile = 2131886442;

        public static int rist_profile_advanced = 2131886443;

        public static int rist_profile_main = 2131886444;

        public static int rist_profile_simple = 2131886445;

        public static int rtmp_auth_hint = 2131886446;

        public static int saf_permission_failed = 2131886447;

        public static int saf_uri_key = 2131886448;

        public static int sample_rate_default = 2131886449;

        public static int sample_rate_key = 2131886450;

        public static int sample_rate_title = 2131886451;

        public static int save = 2131886452;

        public static int service_not_ready = 2131886457;

        public static int settings = 2131886458;

        public static int settings_error_audio = 2131886459;

        public static int settings_error_connection = 2131886460;

        public static int settings_error_record = 2131886461;

        public static int settings_error_video = 2131886462;

        public static int settings_has_errors = 2131886463;

        public static int settings_import_body = 2131886464;

        public static int settings_import_connections = 2131886465;

        public static int settings_import_connections_new = 2131886466;

        public static int settings_import_connections_updated = 2131886467;

        public static int settings_import_failed = 2131886468;

        public static int settings_import_remove_existing = 2131886469;

        public static int settings_import_title = 2131886470;

        public static int settings_imported_2 = 2131886471;

        public static int settings_imported_3 = 2131886472;

        public static int settings_imported_audio = 2131886473;

        public static int settings_imported_connections = 2131886474;

        public static int settings_imported_connections_and_settings = 2131886475;

        public static int settings_imported_new = 2131886476;

        public static int settings_imported_new_updated = 2131886477;

        public static int settings_imported_record = 2131886478;

        public static int settings_imported_settings = 2131886479;

        public static int settings_imported_updated = 2131886480;

        public static int settings_imported_video = 2131886481;

        public static int settings_parse_failed = 2131886482;

        public static int settings_wrong_value = 2131886483;

        public static int size_default = 2131886486;

        public static int size_key = 2131886487;

        public static int size_title = 2131886488;

        public static int sound_entry_internal_audio = 2131886489;

        public static int sound_entry_mic = 2131886490;

        public static int sound_entry_no_sound = 2131886491;

        public static int sound_internal_audio = 2131886492;

        public static int sound_key = 2131886493;

        public static int sound_mic = 2131886494;

        public static int sound_no_sound = 2131886495;

        public static int sound_title = 2131886496;

        public static int srt_latency = 2131886497;

        public static int srt_maxbw = 2131886498;

        public static int srt_maxbw_infinite = 2131886499;

        public static int srt_maxbw_relative = 2131886500;

        public static int srt_passphrase = 2131886501;

        public static int srt_pbkeylen = 2131886502;

        public static int srt_streamid = 2131886503;

        public static int start = 2131886504;

        public static int start_live = 2131886505;

        public static int statistics = 2131886506;

        public static int stop = 2131886508;

        public static int stop_connecting = 2131886509;

        public static int stop_live = 2131886510;

        public static int storage_denied = 2131886511;

        public static int storage_permanently_denied = 2131886512;

        public static int streamid = 2131886513;

        public static int streamid_too_long = 2131886514;

        public static int title_activity_settings = 2131886516;

        public static int toggle_recording = 2131886517;

        public static int tutorial_link = 2131886519;

        public static int unmark_all = 2131886520;

        public static int unsupported_auth = 2131886521;

        public static int unsupported_scheme = 2131886522;

        public static int use_default = 2131886523;

        public static int use_saf_key = 2131886524;

        public static int use_saf_summary = 2131886525;

        public static int use_saf_title = 2131886526;

        public static int userinfo_found = 2131886527;

        public static int version = 2131886530;

        public static int video_codec_h264 = 2131886531;

        public static int video_codec_key = 2131886532;

        public static int video_codec_title = 2131886533;

        public static int video_status_encoder_fail = 2131886534;

        public static int video_status_fail = 2131886535;

        public static int visit_docs_page = 2131886536;

        public static int waiting = 2131886537;

        public static int watch_obs_tutorial = 2131886538;

        public static int watch_video_tutorial = 2131886539;

        public static int wizard_hint = 2131886540;

        public static int wizard_hint_rist = 2131886541;

        public static int wizard_hint_rtmp = 2131886542;
    }

    public static final class style {
        private style() {}

        public static int Theme_Translucent = 2131952279;
    }

    public static final class xml {
        private xml() {}

        public static int pref_dummy = 2132082688;

        public static int prefs_audio = 2132082689;

        public static int prefs_record = 2132082690;

        public static int prefs_root = 2132082691;

        public static int prefs_support = 2132082692;

        public static int prefs_video = 2132082693;
    }
}
