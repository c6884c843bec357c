package com.selrelor.passwordmanager;

/**
 * Names the code reads resource ids under. Every entry is the generated R id of the same name, so
 * the numbers always match R (and the data binding mappers, which key on R).
 */
public final class AppResources {

  public static final class Color {
    public static final int colorAccent = R.color.colorAccent;
    public static final int light_dark_black = R.color.light_dark_black;
    public static final int more_apps_app_name_blue_shadow = R.color.more_apps_app_name_blue_shadow;
    public static final int more_apps_app_name_brown_shaodow = R.color.more_apps_app_name_brown_shaodow;
    public static final int password_green = R.color.password_green;
    public static final int password_orange = R.color.password_orange;
    public static final int password_red = R.color.password_red;
  }

  public static final class ColorResources {
    public static final int grey_gradient_5 = R.color.grey_gradient_5;
    public static final int purple = R.color.purple;
  }

  public static final class Colors {
    public static final int colorAccent = R.color.colorAccent;
    public static final int light_dark_black = R.color.light_dark_black;
    public static final int red_disconnectedd = R.color.red_disconnectedd;
  }

  public static final class Dimen {
    public static final int csv_image_height_small = R.dimen.csv_image_height_small;
    public static final int csv_image_width_small = R.dimen.csv_image_width_small;
    public static final int default_large_height_for_my_apps = R.dimen.default_large_height_for_my_apps;
    public static final int default_small_height_for_my_apps = R.dimen.default_small_height_for_my_apps;
    public static final int import_data_preview_icon_size_small = R.dimen.import_data_preview_icon_size_small;
    public static final int margin_below_import_steps_small = R.dimen.margin_below_import_steps_small;
    public static final int margin_below_key_small = R.dimen.margin_below_key_small;
    public static final int more_apps_horizontal_total_maring = R.dimen.more_apps_horizontal_total_maring;
    public static final int my_apps_horizontal_total_margin = R.dimen.my_apps_horizontal_total_margin;
    public static final int my_apps_item_left_margin = R.dimen.my_apps_item_left_margin;
    public static final int my_apps_item_top_margin = R.dimen.my_apps_item_top_margin;
    public static final int new_cred_setup_totp_btn_height_width = R.dimen.new_cred_setup_totp_btn_height_width;
    public static final int new_cred_setup_totp_btn_height_width_s = R.dimen.new_cred_setup_totp_btn_height_width_s;
    public static final int new_cred_setup_totp_description_bottom_margin = R.dimen.new_cred_setup_totp_description_bottom_margin;
    public static final int new_cred_setup_totp_description_bottom_margin_s = R.dimen.new_cred_setup_totp_description_bottom_margin_s;
    public static final int new_cred_setup_totp_icon_height_width = R.dimen.new_cred_setup_totp_icon_height_width;
    public static final int new_cred_setup_totp_icon_height_width_s = R.dimen.new_cred_setup_totp_icon_height_width_s;
    public static final int new_cred_setup_totp_skip_btn_bottom_margin = R.dimen.new_cred_setup_totp_skip_btn_bottom_margin;
    public static final int new_cred_setup_totp_skip_btn_bottom_margin_s = R.dimen.new_cred_setup_totp_skip_btn_bottom_margin_s;
    public static final int new_cred_setup_totp_skip_btn_top_margin = R.dimen.new_cred_setup_totp_skip_btn_top_margin;
    public static final int new_cred_setup_totp_skip_btn_top_margin_s = R.dimen.new_cred_setup_totp_skip_btn_top_margin_s;
    public static final int required_card_height_for_my_apps = R.dimen.required_card_height_for_my_apps;
  }

  public static final class DimenResources {
    public static final int my_apps_item_left_margin = R.dimen.my_apps_item_left_margin;
    public static final int my_apps_item_top_margin = R.dimen.my_apps_item_top_margin;
  }

  public static final class Dimens {
    public static final int new_cred_bottom_action_btn_height = R.dimen.new_cred_bottom_action_btn_height;
    public static final int new_cred_bottom_action_btn_height_s = R.dimen.new_cred_bottom_action_btn_height_s;
    public static final int new_cred_bottom_action_btn_margin_bottom = R.dimen.new_cred_bottom_action_btn_margin_bottom;
    public static final int new_cred_bottom_action_btn_margin_bottom_s = R.dimen.new_cred_bottom_action_btn_margin_bottom_s;
    public static final int new_cred_header_app_icon_height_width = R.dimen.new_cred_header_app_icon_height_width;
    public static final int new_cred_header_app_icon_height_width_s = R.dimen.new_cred_header_app_icon_height_width_s;
    public static final int new_cred_header_bottom_margin = R.dimen.new_cred_header_bottom_margin;
    public static final int new_cred_header_bottom_margin_s = R.dimen.new_cred_header_bottom_margin_s;
    public static final int new_cred_header_top_margin = R.dimen.new_cred_header_top_margin;
    public static final int new_cred_header_top_margin_s = R.dimen.new_cred_header_top_margin_s;
  }

  public static final class Dimension {
    public static final int more_apps_item_left_margin = R.dimen.more_apps_item_left_margin;
    public static final int more_apps_top_margin = R.dimen.more_apps_top_margin;
  }

  public static final class Drawable {
    public static final int chrome_icon = R.drawable.chrome_icon;
    public static final int company_logo = R.drawable.company_logo;
    public static final int more_apps_curvy_blue_rectangle = R.drawable.more_apps_curvy_blue_rectangle;
    public static final int more_apps_curvy_brown_rectangle = R.drawable.more_apps_curvy_brown_rectangle;
    public static final int more_apps_global_search_card_bg = R.drawable.more_apps_global_search_card_bg;
    public static final int rounded_top_transparent_bg = R.drawable.rounded_top_transparent_bg;
  }

  public static final class DrawableResources {
    public static final int company_logo = R.drawable.company_logo;
  }

  public static final class Drawables {
    public static final int circle_un_selected_totp_image_dark_bg = R.drawable.circle_un_selected_totp_image_dark_bg;
    public static final int company_logo = R.drawable.company_logo;
    public static final int oval_grey = R.drawable.oval_grey;
  }

  public static final class Id {
    public static final int account_list_sheet_container = R.id.account_list_sheet_container;
    public static final int content = R.id.content;
    public static final int dark_overlay = R.id.dark_overlay;
    public static final int dark_overlay_main = R.id.dark_overlay_main;
    public static final int data_preview_footer = R.id.data_preview_footer;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int fragment_content = R.id.fragment_content;
    public static final int ivScan = R.id.ivScan;
    public static final int iv_account_icon = R.id.iv_account_icon;
    public static final int iv_account_name = R.id.iv_account_name;
    public static final int iv_app_icon = R.id.iv_app_icon;
    public static final int iv_app_logo = R.id.iv_app_logo;
    public static final int iv_csv_file = R.id.iv_csv_file;
    public static final int iv_custom_app = R.id.iv_custom_app;
    public static final int iv_google_drive = R.id.iv_google_drive;
    public static final int iv_header = R.id.iv_header;
    public static final int iv_import = R.id.iv_import;
    public static final int iv_otp_account_icon = R.id.iv_otp_account_icon;
    public static final int iv_paired_device_icon = R.id.iv_paired_device_icon;
    public static final int iv_password = R.id.iv_password;
    public static final int iv_restore = R.id.iv_restore;
    public static final int iv_selected_totp_account_icon = R.id.iv_selected_totp_account_icon;
    public static final int iv_slelected = R.id.iv_slelected;
    public static final int iv_totp_accounts_direction = R.id.iv_totp_accounts_direction;
    public static final int iv_totp_image = R.id.iv_totp_image;
    public static final int iv_totp_issuer_icon = R.id.iv_totp_issuer_icon;
    public static final int iv_url = R.id.iv_url;
    public static final int iv_user_name = R.id.iv_user_name;
    public static final int ll_options = R.id.ll_options;
    public static final int ll_paired_device_info = R.id.ll_paired_device_info;
    public static final int ll_set_values = R.id.ll_set_values;
    public static final int ll_totp_info = R.id.ll_totp_info;
    public static final int ll_totp_selected_issuer_details_bg = R.id.ll_totp_selected_issuer_details_bg;
    public static final int loading = R.id.loading;
    public static final int manual_otp_entry_content = R.id.manual_otp_entry_content;
    public static final int menu_id_delete = R.id.menu_id_delete;
    public static final int menu_id_paired_devices = R.id.menu_id_paired_devices;
    public static final int progressBar = R.id.progressBar;
    public static final int progress_bar_totp = R.id.progress_bar_totp;
    public static final int recycler_view = R.id.recycler_view;
    public static final int rlContent = R.id.rlContent;
    public static final int rl_account_details = R.id.rl_account_details;
    public static final int rl_account_icon = R.id.rl_account_icon;
    public static final int rl_account_name = R.id.rl_account_name;
    public static final int rl_appImage_name = R.id.rl_appImage_name;
    public static final int rl_app_details = R.id.rl_app_details;
    public static final int rl_bottom_actions = R.id.rl_bottom_actions;
    public static final int rl_custom = R.id.rl_custom;
    public static final int rl_empty_message = R.id.rl_empty_message;
    public static final int rl_fab_search_credentials = R.id.rl_fab_search_credentials;
    public static final int rl_import = R.id.rl_import;
    public static final int rl_import_content = R.id.rl_import_content;
    public static final int rl_import_header = R.id.rl_import_header;
    public static final int rl_password = R.id.rl_password;
    public static final int rl_passwords_list_footer = R.id.rl_passwords_list_footer;
    public static final int rl_restore = R.id.rl_restore;
    public static final int rl_search_bar_grey = R.id.rl_search_bar_grey;
    public static final int rl_search_bar_white = R.id.rl_search_bar_white;
    public static final int rl_sw_google_back = R.id.rl_sw_google_back;
    public static final int rl_toolbar = R.id.rl_toolbar;
    public static final int rl_totp = R.id.rl_totp;
    public static final int rl_totp_bottom_options = R.id.rl_totp_bottom_options;
    public static final int rl_totp_list = R.id.rl_totp_list;
    public static final int rl_url = R.id.rl_url;
    public static final int rl_user_name = R.id.rl_user_name;
    public static final int rl_user_name1 = R.id.rl_user_name1;
    public static final int rv_import_passwords = R.id.rv_import_passwords;
    public static final int rv_more_apps = R.id.rv_more_apps;
    public static final int rv_my_apps = R.id.rv_my_apps;
    public static final int rv_otp_accounts = R.id.rv_otp_accounts;
    public static final int rv_paired_devices_list = R.id.rv_paired_devices_list;
    public static final int rv_totp_list = R.id.rv_totp_list;
    public static final int rv_user_credentials_list = R.id.rv_user_credentials_list;
    public static final int search_view_password_manager = R.id.search_view_password_manager;
    public static final int selected_account_totp_code_container = R.id.selected_account_totp_code_container;
    public static final int serch_view_totp = R.id.serch_view_totp;
    public static final int spinner_account_name = R.id.spinner_account_name;
    public static final int spinner_password = R.id.spinner_password;
    public static final int spinner_url = R.id.spinner_url;
    public static final int spinner_user_name = R.id.spinner_user_name;
    public static final int switch_google_backup = R.id.switch_google_backup;
    public static final int tabLayout = R.id.tabLayout;
    public static final int tab_bg_view = R.id.tab_bg_view;
    public static final int text_input_end_icon = R.id.text_input_end_icon;
    public static final int til_app_url = R.id.til_app_url;
    public static final int til_appname = R.id.til_appname;
    public static final int til_password = R.id.til_password;
    public static final int til_pswd = R.id.til_pswd;
    public static final int til_username = R.id.til_username;
    public static final int toolbar = R.id.toolbar;
    public static final int totp_info_content = R.id.totp_info_content;
    public static final int totp_selected_account_details_header = R.id.totp_selected_account_details_header;
    public static final int tv_account_details_heading = R.id.tv_account_details_heading;
    public static final int tv_account_first_letter = R.id.tv_account_first_letter;
    public static final int tv_account_name = R.id.tv_account_name;
    public static final int tv_add_authenticator_apps = R.id.tv_add_authenticator_apps;
    public static final int tv_app_name_heading = R.id.tv_app_name_heading;
    public static final int tv_app_nameeeee = R.id.tv_app_nameeeee;
    public static final int tv_authenticator_app = R.id.tv_authenticator_app;
    public static final int tv_custom_app = R.id.tv_custom_app;
    public static final int tv_data_preview = R.id.tv_data_preview;
    public static final int tv_file_name = R.id.tv_file_name;
    public static final int tv_found_passwords = R.id.tv_found_passwords;
    public static final int tv_heading = R.id.tv_heading;
    public static final int tv_import = R.id.tv_import;
    public static final int tv_import_heading = R.id.tv_import_heading;
    public static final int tv_import_step_one = R.id.tv_import_step_one;
    public static final int tv_import_step_three = R.id.tv_import_step_three;
    public static final int tv_import_step_two = R.id.tv_import_step_two;
    public static final int tv_password = R.id.tv_password;
    public static final int tv_pswd_desription = R.id.tv_pswd_desription;
    public static final int tv_restore = R.id.tv_restore;
    public static final int tv_scan_qr = R.id.tv_scan_qr;
    public static final int tv_totp_desription = R.id.tv_totp_desription;
    public static final int tv_totp_google_backup = R.id.tv_totp_google_backup;
    public static final int tv_totp_info_heading = R.id.tv_totp_info_heading;
    public static final int tv_totp_url = R.id.tv_totp_url;
    public static final int tv_url = R.id.tv_url;
    public static final int tv_user_details = R.id.tv_user_details;
    public static final int tv_user_name = R.id.tv_user_name;
    public static final int tv_user_name_desription = R.id.tv_user_name_desription;
    public static final int tv_usr_name = R.id.tv_usr_name;
    public static final int tv_website_details = R.id.tv_website_details;
    public static final int v_loading = R.id.v_loading;
    public static final int view = R.id.view;
    public static final int view_pager = R.id.view_pager;
  }

  public static final class IntRes {
    public static final int text_shadow_dx_dy = R.integer.text_shadow_dx_dy;
    public static final int text_shadow_radius = R.integer.text_shadow_radius;
  }

  public static final class Layout {
    public static final int activity_paired_devices_list = R.layout.activity_paired_devices_list;
    public static final int activity_password_manager = R.layout.activity_password_manager;
    public static final int activity_secure_notes_editor = R.layout.activity_secure_notes_editor;
    public static final int activity_secure_notes_list = R.layout.activity_secure_notes_list;
    public static final int add_cred_host_bottomsheet = R.layout.add_cred_host_bottomsheet;
    public static final int add_credentails = R.layout.add_credentails;
    public static final int add_otp_manually_sheet = R.layout.add_otp_manually_sheet;
    public static final int credential_grid_item = R.layout.credential_grid_item;
    public static final int credentials_grid_view = R.layout.credentials_grid_view;
    public static final int data_preview = R.layout.data_preview;
    public static final int edit_otp_account_details = R.layout.edit_otp_account_details;
    public static final int fragment_import_passwords = R.layout.fragment_import_passwords;
    public static final int fragment_password_manager_main = R.layout.fragment_password_manager_main;
    public static final int import_passwords_item_view = R.layout.import_passwords_item_view;
    public static final int import_passwords_list_view = R.layout.import_passwords_list_view;
    public static final int import_passwords_options = R.layout.import_passwords_options;
    public static final int import_procedure = R.layout.import_procedure;
    public static final int item_option_bottomsheet = R.layout.item_option_bottomsheet;
    public static final int more_apps_global_search_res_item = R.layout.more_apps_global_search_res_item;
    public static final int more_apps_grid_view = R.layout.more_apps_grid_view;
    public static final int more_apps_item_view = R.layout.more_apps_item_view;
    public static final int more_apps_search_item_view = R.layout.more_apps_search_item_view;
    public static final int my_apps_global_search_res_item = R.layout.my_apps_global_search_res_item;
    public static final int my_notes_global_search_item = R.layout.my_notes_global_search_item;
    public static final int new_credential_enter_app_url = R.layout.new_credential_enter_app_url;
    public static final int new_credential_enter_appname = R.layout.new_credential_enter_appname;
    public static final int new_credential_enter_pswd = R.layout.new_credential_enter_pswd;
    public static final int new_credential_enter_username = R.layout.new_credential_enter_username;
    public static final int new_credential_setup_totp_qr = R.layout.new_credential_setup_totp_qr;
    public static final int new_credential_top_header = R.layout.new_credential_top_header;
    public static final int notes_empty_screen_placeholder = R.layout.notes_empty_screen_placeholder;
    public static final int notes_list_item = R.layout.notes_list_item;
    public static final int otp_account_list_sheet = R.layout.otp_account_list_sheet;
    public static final int otp_list_item_view = R.layout.otp_list_item_view;
    public static final int paired_device_item = R.layout.paired_device_item;
    public static final int password_manager_search_view = R.layout.password_manager_search_view;
    public static final int save_credential_bottom_sheet = R.layout.save_credential_bottom_sheet;
    public static final int selected_otp_details = R.layout.selected_otp_details;
    public static final int share_credential_bottom_sheet = R.layout.share_credential_bottom_sheet;
    public static final int suggested_app_name = R.layout.suggested_app_name;
    public static final int suggested_usr_name = R.layout.suggested_usr_name;
    public static final int totp_apps_global_search_res_item = R.layout.totp_apps_global_search_res_item;
    public static final int totp_fragment = R.layout.totp_fragment;
    public static final int totp_info_sheet = R.layout.totp_info_sheet;
    public static final int totp_item = R.layout.totp_item;
    public static final int totp_list = R.layout.totp_list;
    public static final int totp_main_with_blur_layout = R.layout.totp_main_with_blur_layout;
    public static final int totp_no_accounts_layout = R.layout.totp_no_accounts_layout;
    public static final int view_spinner_item = R.layout.view_spinner_item;
  }

  public static final class Menu {
    public static final int credential_details_menu = R.menu.credential_details_menu;
  }

  public static final class MenuRes {
    public static final int credential_list_menu = R.menu.credential_list_menu;
  }

  public static final class StringResources {
    public static final int add_credentials = R.string.add_credentials;
    public static final int add_custom_app_format = R.string.add_custom_app_format;
    public static final int click_to_See_totp_code = R.string.click_to_See_totp_code;
    public static final int credentials_exists = R.string.credentials_exists;
    public static final int custom = R.string.custom;
    public static final int custom_image_size_exceeded = R.string.custom_image_size_exceeded;
    public static final int delete_description = R.string.delete_description;
    public static final int delete_title = R.string.delete_title;
    public static final int edited = R.string.edited;
    public static final int error_cannot_save_custom_image = R.string.error_cannot_save_custom_image;
    public static final int password_copied = R.string.password_copied;
    public static final int share_warning = R.string.share_warning;
    public static final int something_went_wrong = R.string.something_went_wrong;
    public static final int text_would_you_like_to_remove = R.string.text_would_you_like_to_remove;
    public static final int totp_added = R.string.totp_added;
    public static final int totp_code_title_format = R.string.totp_code_title_format;
    public static final int totp_copied = R.string.totp_copied;
    public static final int username_copied = R.string.username_copied;
  }

  public static final class Strings {
    public static final int data_preview_description = R.string.data_preview_description;
    public static final int found_passwords_import = R.string.found_passwords_import;
  }

  public static final class Style {
    public static final int BottomSheetDialogStyle = R.style.BottomSheetDialogStyle;
    public static final int continueButtonSmall = R.style.continueButtonSmall;
    public static final int dataPreviewHeadingSmall = R.style.dataPreviewHeadingSmall;
    public static final int import_steps_small = R.style.import_steps_small;
  }

  public static final class dimen {
    public static final int otp_list_sheet_min_height = R.dimen.otp_list_sheet_min_height;
    public static final int selected_otp_view_action_btn_padding_s = R.dimen.selected_otp_view_action_btn_padding_s;
    public static final int selected_otp_view_action_btn_size_s = R.dimen.selected_otp_view_action_btn_size_s;
    public static final int selected_otp_view_action_btns_top_margin_s = R.dimen.selected_otp_view_action_btns_top_margin_s;
    public static final int selected_otp_view_code_container_margin_top_s = R.dimen.selected_otp_view_code_container_margin_top_s;
    public static final int selected_otp_view_final_height = R.dimen.selected_otp_view_final_height;
    public static final int selected_otp_view_final_height_s = R.dimen.selected_otp_view_final_height_s;
    public static final int selected_otp_view_top_margin_s = R.dimen.selected_otp_view_top_margin_s;
    public static final int selected_totp_code_textview_height_s = R.dimen.selected_totp_code_textview_height_s;
  }

  public static final class drawable {
    public static final int google_backup_green = R.drawable.google_backup_green;
    public static final int google_backup_red = R.drawable.google_backup_red;
  }

  public static final class layout {
    public static final int totp_info_sheet = R.layout.totp_info_sheet;
  }

  public static final class string {
    public static final int totp_url_format = R.string.totp_url_format;
  }
}
