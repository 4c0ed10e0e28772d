/*
 * Holds named int constants in one table, each distinct and rising with the alphabetical order of
 * the names, from 2131558400 to 2131558590. Most get their value in the declaration and so are
 * compile-time constants. Eighteen are blank finals assigned in the static block, which makes them
 * ordinary static fields read at run time. The sequence has gaps where no name is defined, and the
 * static-block values fill holes between the declared ones rather than extending the range.
 */
package app.resources;

/**
 * Final, so it cannot be subclassed. With no declared constructor it still has the default public
 * one, though its instances carry no state.
 */
public final class StringResources
{
    /**
     * Values run without a gap from here to appbar_scrolling_view_behavior at 2131558428. Because
     * this value is a constant expression, Java copies it into every class that uses it, so
     * changing it means recompiling those classes as well.
     */
    public static final int abc_action_bar_home_description = 2131558400;
    public static final int abc_action_bar_up_description = 2131558401;
    public static final int abc_action_menu_overflow_description = 2131558402;
    public static final int abc_action_mode_done = 2131558403;
    public static final int abc_activity_chooser_view_see_all = 2131558404;
    public static final int abc_activitychooserview_choose_application = 2131558405;
    public static final int abc_capital_off = 2131558406;
    public static final int abc_capital_on = 2131558407;
    public static final int abc_menu_alt_shortcut_label = 2131558408;
    public static final int abc_menu_ctrl_shortcut_label = 2131558409;
    public static final int abc_menu_delete_shortcut_label = 2131558410;
    public static final int abc_menu_enter_shortcut_label = 2131558411;
    public static final int abc_menu_function_shortcut_label = 2131558412;
    public static final int abc_menu_meta_shortcut_label = 2131558413;
    public static final int abc_menu_shift_shortcut_label = 2131558414;
    public static final int abc_menu_space_shortcut_label = 2131558415;
    public static final int abc_menu_sym_shortcut_label = 2131558416;
    public static final int abc_prepend_shortcut_label = 2131558417;
    public static final int abc_search_hint = 2131558418;
    public static final int abc_searchview_description_clear = 2131558419;
    public static final int abc_searchview_description_query = 2131558420;
    public static final int abc_searchview_description_search = 2131558421;
    public static final int abc_searchview_description_submit = 2131558422;
    public static final int abc_searchview_description_voice = 2131558423;
    public static final int abc_shareactionprovider_share_with = 2131558424;
    public static final int abc_shareactionprovider_share_with_application = 2131558425;
    public static final int abc_toolbar_collapse_description = 2131558426;
    public static final int app_name = 2131558427;
    public static final int appbar_scrolling_view_behavior = 2131558428;
    /**
     * 2131558429 is skipped, as is 2131558431 before the next name; no name in the table takes
     * either value.
     */
    public static final int bottom_sheet_behavior = 2131558430;
    public static final int character_counter_content_description = 2131558432;
    public static final int character_counter_pattern = 2131558433;
    /**
     * A larger jump comes before this entry: no name takes 2131558434 through 2131558457. From
     * here the common_ names run unbroken to 2131558476.
     */
    public static final int common_google_play_services_enable_button = 2131558458;
    public static final int common_google_play_services_enable_text = 2131558459;
    public static final int common_google_play_services_enable_title = 2131558460;
    public static final int common_google_play_services_install_button = 2131558461;
    public static final int common_google_play_services_install_text = 2131558462;
    public static final int common_google_play_services_install_title = 2131558463;
    public static final int common_google_play_services_notification_channel_name = 2131558464;
    public static final int common_google_play_services_notification_ticker = 2131558465;
    public static final int common_google_play_services_unknown_issue = 2131558466;
    public static final int common_google_play_services_unsupported_text = 2131558467;
    public static final int common_google_play_services_update_button = 2131558468;
    public static final int common_google_play_services_update_text = 2131558469;
    public static final int common_google_play_services_update_title = 2131558470;
    public static final int common_google_play_services_updating_text = 2131558471;
    public static final int common_google_play_services_wear_update_text = 2131558472;
    public static final int common_open_on_phone = 2131558473;
    public static final int common_signin_button_text = 2131558474;
    public static final int common_signin_button_text_long = 2131558475;
    public static final int default_notification_channel_id = 2131558476;
    /**
     * No name takes 2131558477, and 2131558480 to 2131558482 are skipped after this pair.
     */
    public static final int fab_transformation_scrim_behavior = 2131558478;
    public static final int fab_transformation_sheet_behavior = 2131558479;
    public static final int fcm_fallback_notification_channel_label = 2131558483;
    /**
     * 2131558484 to 2131558487 are skipped before this entry.
     */
    public static final int gamehelper_app_misconfigured = 2131558488;
    public static final int gamehelper_license_failed = 2131558489;
    /**
     * Blank final: declared without a value and assigned in the static block, where Java requires
     * exactly one definite assignment for each such field.
     */
    public static final int gamehelper_outdated_gms_body;
    public static final int gamehelper_outdated_gms_title;
    public static final int gamehelper_outdated_update;
    public static final int gamehelper_sign_in_failed;
    /**
     * A declared value that comes right after the four static-block values 2131558490 to
     * 2131558493 in name order.
     */
    public static final int gamehelper_unknown_error = 2131558494;
    /**
     * No name takes 2131558495 or 2131558496 before this value, nor 2131558498 or 2131558499 after
     * it.
     */
    public static final int google_app_id = 2131558497;
    /**
     * Blank final that takes 2131558500 in the static block, between google_app_id and the next
     * declared value.
     */
    public static final int gp_key;
    public static final int hide_bottom_view_on_scroll_behavior = 2131558501;
    public static final int ios_app_client_id = 2131558502;
    public static final int kilobytes_per_second = 2131558503;
    public static final int language = 2131558504;
    /**
     * No name takes 2131558505.
     */
    public static final int mtrl_chip_close_icon_content_description = 2131558506;
    public static final int notification_download_complete = 2131558507;
    public static final int notification_download_failed = 2131558508;
    public static final int password_toggle_content_description = 2131558509;
    public static final int path_password_eye = 2131558510;
    public static final int path_password_eye_mask_strike_through = 2131558511;
    public static final int path_password_eye_mask_visible = 2131558512;
    public static final int path_password_strike_through = 2131558513;
    /**
     * No name takes 2131558514. From this entry to the end of the table, the declared and
     * static-block values together have no gap.
     */
    public static final int publisher_name = 2131558515;
    public static final int search_menu_title = 2131558516;
    public static final int sku_id = 2131558517;
    /**
     * The state_ names fill one unbroken block, 2131558518 through 2131558535, in alphabetical
     * order.
     */
    public static final int state_completed = 2131558518;
    public static final int state_connecting = 2131558519;
    public static final int state_downloading = 2131558520;
    public static final int state_failed = 2131558521;
    public static final int state_failed_cancelled = 2131558522;
    public static final int state_failed_fetching_url = 2131558523;
    public static final int state_failed_sdcard_full = 2131558524;
    public static final int state_failed_unlicensed = 2131558525;
    public static final int state_fetching_url = 2131558526;
    public static final int state_idle = 2131558527;
    public static final int state_paused_by_request = 2131558528;
    public static final int state_paused_network_setup_failure = 2131558529;
    public static final int state_paused_network_unavailable = 2131558530;
    public static final int state_paused_roaming = 2131558531;
    public static final int state_paused_sdcard_unavailable = 2131558532;
    public static final int state_paused_wifi_disabled = 2131558533;
    public static final int state_paused_wifi_unavailable = 2131558534;
    public static final int state_unknown = 2131558535;
    public static final int status_bar_notification_info_overflow = 2131558536;
    /**
     * Unlike the declared fields, this one cannot be a case label in a switch or an annotation
     * element value, because it is not a constant variable.
     */
    public static final int text_allow;
    public static final int text_apk_paused = 2131558538;
    public static final int text_apprequest_sent = 2131558539;
    public static final int text_button_cancel = 2131558540;
    public static final int text_button_cancel_verify = 2131558541;
    public static final int text_button_pause = 2131558542;
    public static final int text_button_resume = 2131558543;
    public static final int text_button_resume_cellular = 2131558544;
    public static final int text_button_wifi_settings = 2131558545;
    public static final int text_cancelled = 2131558546;
    /**
     * A read from another class triggers class initialization first, so that class sees 2131558547
     * rather than the default 0.
     */
    public static final int text_connected;
    public static final int text_device_not_compatible = 2131558548;
    public static final int text_device_not_compatible_64bit = 2131558549;
    public static final int text_device_not_compatible_es3 = 2131558550;
    public static final int text_disconnected;
    public static final int text_download_done = 2131558552;
    public static final int text_download_err_bad_server = 2131558553;
    public static final int text_download_err_data_storage_error = 2131558554;
    public static final int text_download_err_no_connection = 2131558555;
    public static final int text_download_err_no_device = 2131558556;
    public static final int text_download_err_no_space = 2131558557;
    public static final int text_download_err_offline = 2131558558;
    public static final int text_download_err_write_error = 2131558559;
    public static final int text_download_paused = 2131558560;
    public static final int text_download_title;
    public static final int text_external_storage_not_mounted = 2131558562;
    public static final int text_iab_failed_fetch_product = 2131558563;
    public static final int text_iab_purchase_failed;
    public static final int text_iab_purchase_restored;
    public static final int text_iab_purchase_successful;
    public static final int text_iab_restore_not_found_text = 2131558567;
    public static final int text_iab_restore_not_found_title = 2131558568;
    public static final int text_iab_restore_not_send = 2131558569;
    public static final int text_installing = 2131558570;
    public static final int text_no = 2131558571;
    public static final int text_notifications = 2131558572;
    /**
     * Changing this value only needs this class recompiled, because callers read it at run time
     * instead of having it copied in.
     */
    public static final int text_ok;
    public static final int text_paused_cellular = 2131558574;
    public static final int text_paused_cellular_2 = 2131558575;
    public static final int text_permission_ask_read_storage;
    public static final int text_permission_insist_read_storage;
    public static final int text_permission_not_granted = 2131558578;
    public static final int text_piracy;
    public static final int text_please_wait = 2131558580;
    public static final int text_quit;
    public static final int text_really_quit = 2131558582;
    public static final int text_retry;
    public static final int text_validation_complete = 2131558584;
    public static final int text_validation_failed = 2131558585;
    public static final int text_verifying_download = 2131558586;
    public static final int text_yes = 2131558587;
    public static final int time_remaining = 2131558588;
    public static final int time_remaining_notification = 2131558589;
    /**
     * Highest value in the table.
     */
    public static final int v3x_content_provider = 2131558590;

    /**
     * Runs once during class initialization and gives the eighteen blank finals their values. The
     * order of the assignments here does not matter, since none of them reads another field.
     */
    static
    {
      // Each value sits between its neighbours in name order, so the whole table stays ascending
      // and no value is shared.
      gamehelper_outdated_gms_body = 2131558490;
      gamehelper_outdated_gms_title = 2131558491;
      gamehelper_outdated_update = 2131558492;
      gamehelper_sign_in_failed = 2131558493;
      gp_key = 2131558500;
      text_allow = 2131558537;
      text_connected = 2131558547;
      text_disconnected = 2131558551;
      text_download_title = 2131558561;
      text_iab_purchase_failed = 2131558564;
      text_iab_purchase_restored = 2131558565;
      text_iab_purchase_successful = 2131558566;
      text_ok = 2131558573;
      text_permission_ask_read_storage = 2131558576;
      text_permission_insist_read_storage = 2131558577;
      text_piracy = 2131558579;
      text_quit = 2131558581;
      // Last blank final; 2131558583 lies between text_really_quit and text_validation_complete.
      text_retry = 2131558583;
    }
}
