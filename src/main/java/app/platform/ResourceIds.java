/*
 * Holds the int resource identifiers that the app's code hands to resource lookups, such as the
 * text_please_wait string that WebDialog passes to Context.getString for its progress message.
 * Most fields are given their value where they are declared, and the rest are blank finals that
 * the static block assigns. The values climb in the order of the names, so the two groups sit
 * together in one numbered run.
 */
package app.platform;

/**
 * The class is final and declares no instance state, so its fields are read only through the class
 * name.
 */
public final class ResourceIds {

    /**
     * Fields set right here with a constant are compile-time constants, which Java copies into the
     * code that uses them and which can serve as switch case labels.
     */
    public static final int abc_action_bar_home_description = 0x7f0d0000;
    public static final int abc_action_bar_up_description = 0x7f0d0001;
    public static final int abc_action_menu_overflow_description = 0x7f0d0002;
    public static final int abc_action_mode_done = 0x7f0d0003;
    public static final int abc_activity_chooser_view_see_all = 0x7f0d0004;
    public static final int abc_activitychooserview_choose_application = 0x7f0d0005;
    public static final int abc_capital_off = 0x7f0d0006;
    public static final int abc_capital_on = 0x7f0d0007;
    public static final int abc_menu_alt_shortcut_label = 0x7f0d0008;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f0d0009;
    public static final int abc_menu_delete_shortcut_label = 0x7f0d000a;
    public static final int abc_menu_enter_shortcut_label = 0x7f0d000b;
    public static final int abc_menu_function_shortcut_label = 0x7f0d000c;
    public static final int abc_menu_meta_shortcut_label = 0x7f0d000d;
    public static final int abc_menu_shift_shortcut_label = 0x7f0d000e;
    public static final int abc_menu_space_shortcut_label = 0x7f0d000f;
    public static final int abc_menu_sym_shortcut_label = 0x7f0d0010;
    public static final int abc_prepend_shortcut_label = 0x7f0d0011;
    public static final int abc_search_hint = 0x7f0d0012;
    public static final int abc_searchview_description_clear = 0x7f0d0013;
    public static final int abc_searchview_description_query = 0x7f0d0014;
    public static final int abc_searchview_description_search = 0x7f0d0015;
    public static final int abc_searchview_description_submit = 0x7f0d0016;
    public static final int abc_searchview_description_voice = 0x7f0d0017;
    public static final int abc_shareactionprovider_share_with = 0x7f0d0018;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0d0019;
    public static final int abc_toolbar_collapse_description = 0x7f0d001a;
    /**
     * app_name gets its value in the static block, 0x7f0d001b, which falls between
     * abc_toolbar_collapse_description (0x7f0d001a) and appbar_scrolling_view_behavior
     * (0x7f0d001c).
     */
    public static final int app_name;
    public static final int appbar_scrolling_view_behavior = 0x7f0d001c;
    /**
     * The run has gaps: 0x7f0d001d and 0x7f0d001f are not declared here, so a missing value is not
     * a fault in this table.
     */
    public static final int bottom_sheet_behavior = 0x7f0d001e;
    public static final int character_counter_content_description = 0x7f0d0020;
    public static final int character_counter_pattern = 0x7f0d0021;
    public static final int fab_transformation_scrim_behavior = 0x7f0d004e;
    public static final int fab_transformation_sheet_behavior = 0x7f0d004f;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f0d0065;
    /**
     * Blank finals such as language and publisher_name are not constant variables, so they cannot
     * be case labels and are read from this class when the program runs.
     */
    public static final int language;
    public static final int mtrl_chip_close_icon_content_description = 0x7f0d006a;
    public static final int password_toggle_content_description = 0x7f0d006d;
    public static final int path_password_eye = 0x7f0d006e;
    public static final int path_password_eye_mask_strike_through = 0x7f0d006f;
    public static final int path_password_eye_mask_visible = 0x7f0d0070;
    public static final int path_password_strike_through = 0x7f0d0071;
    public static final int publisher_name;
    public static final int search_menu_title = 0x7f0d0074;
    public static final int status_bar_notification_info_overflow = 0x7f0d0088;
    public static final int text_allow = 0x7f0d0089;
    public static final int text_apprequest_sent = 0x7f0d008b;
    public static final int text_button_cancel = 0x7f0d008c;
    public static final int text_button_cancel_verify = 0x7f0d008d;
    public static final int text_button_pause = 0x7f0d008e;
    public static final int text_button_resume = 0x7f0d008f;
    public static final int text_button_resume_cellular = 0x7f0d0090;
    public static final int text_button_wifi_settings = 0x7f0d0091;
    public static final int text_cancelled = 0x7f0d0092;
    /**
     * text_connected and text_device_not_compatible come from the static block as 0x7f0d0093 and
     * 0x7f0d0094, just after text_cancelled (0x7f0d0092) and before
     * text_device_not_compatible_64bit (0x7f0d0095).
     */
    public static final int text_connected;
    public static final int text_device_not_compatible;
    public static final int text_device_not_compatible_64bit = 0x7f0d0095;
    public static final int text_device_not_compatible_es3 = 0x7f0d0096;
    public static final int text_disconnected;
    public static final int text_download_done = 0x7f0d0098;
    public static final int text_download_err_bad_server = 0x7f0d0099;
    public static final int text_download_err_data_storage_error = 0x7f0d009a;
    public static final int text_download_err_no_connection = 0x7f0d009b;
    public static final int text_download_err_no_device = 0x7f0d009c;
    public static final int text_download_err_no_space = 0x7f0d009d;
    public static final int text_download_err_offline = 0x7f0d009e;
    public static final int text_download_err_write_error = 0x7f0d009f;
    public static final int text_download_paused = 0x7f0d00a0;
    public static final int text_download_title = 0x7f0d00a1;
    public static final int text_external_storage_not_mounted = 0x7f0d00a2;
    public static final int text_iab_failed_fetch_product = 0x7f0d00a3;
    public static final int text_iab_purchase_failed = 0x7f0d00a4;
    public static final int text_iab_purchase_restored = 0x7f0d00a5;
    public static final int text_iab_purchase_successful = 0x7f0d00a6;
    public static final int text_iab_restore_not_found_text = 0x7f0d00a7;
    public static final int text_iab_restore_not_found_title = 0x7f0d00a8;
    public static final int text_iab_restore_not_send = 0x7f0d00a9;
    /**
     * text_installing, text_no and text_notifications get 0x7f0d00aa through 0x7f0d00ac, filling
     * the space between text_iab_restore_not_send (0x7f0d00a9) and text_ok (0x7f0d00ad).
     */
    public static final int text_installing;
    public static final int text_no;
    public static final int text_notifications;
    public static final int text_ok = 0x7f0d00ad;
    public static final int text_paused_cellular = 0x7f0d00ae;
    public static final int text_paused_cellular_2 = 0x7f0d00af;
    public static final int text_permission_ask_read_storage;
    public static final int text_permission_insist_read_storage = 0x7f0d00b1;
    public static final int text_permission_not_granted = 0x7f0d00b2;
    public static final int text_piracy = 0x7f0d00b3;
    /**
     * WebDialog reads text_please_wait when it builds its progress dialog, so this field is
     * assigned before that lookup can happen.
     */
    public static final int text_please_wait;
    public static final int text_quit;
    public static final int text_really_quit;
    public static final int text_retry = 0x7f0d00b7;
    public static final int text_validation_complete = 0x7f0d00b8;
    public static final int text_validation_failed = 0x7f0d00b9;
    public static final int text_verifying_download = 0x7f0d00ba;
    public static final int text_yes;
    /**
     * v3x_content_provider is the last field, and the static block gives it 0x7f0d00be.
     */
    public static final int v3x_content_provider;

    static {
        // Java requires each blank final above to be assigned exactly once before class
        // initialization ends. Dropping any line here stops the class from compiling, and
        // assigning one twice does the same.
        app_name = 0x7f0d001b;
        language = 0x7f0d0068;
        publisher_name = 0x7f0d0073;
        text_connected = 0x7f0d0093;
        text_device_not_compatible = 0x7f0d0094;
        text_disconnected = 0x7f0d0097;
        text_installing = 0x7f0d00aa;
        text_no = 0x7f0d00ab;
        text_notifications = 0x7f0d00ac;
        text_permission_ask_read_storage = 0x7f0d00b0;
        text_please_wait = 0x7f0d00b4;
        text_quit = 0x7f0d00b5;
        text_really_quit = 0x7f0d00b6;
        text_yes = 0x7f0d00bb;
        // A new entry added to either group should keep its value unique and fit it into the
        // rising order.
        v3x_content_provider = 0x7f0d00be;
    }
}
