/*
 * Maps each named piece of text to a fixed int identifier through public static final fields set
 * from literals. As compile-time constants they are copied by javac into every class that reads
 * them, so a changed value reaches those classes only once they are recompiled. Fields are listed
 * roughly by name, not by value, so a neighbour in the source is usually not a neighbour in
 * number.
 */
package com.telmeria.android.resources;

public final class Strings {
    /**
     * Values are not grouped by name prefix: about is 2131361794 and aboutTutorial 2131361855,
     * while aboutLinkText, aboutLegalText, aboutContactText and aboutVideoText run 2131361885 to
     * 2131361888, so a field's place in this listing says nothing about its number.
     */
    public static final int about = 2131361794;
    public static final int aboutContactText = 2131361887;
    public static final int aboutLegalText = 2131361886;
    public static final int aboutLinkText = 2131361885;
    public static final int aboutTutorial = 2131361855;
    public static final int aboutVideoText = 2131361888;
    public static final int accuracy_string = 2131362027;
    /**
     * app_name holds 2131361792, the smallest value in the class, and the next six values go in
     * turn to more_info, about, moreapps, settings, tab_joikumeter and tab_myresults.
     */
    public static final int app_name = 2131361792;
    public static final int arrowDescription = 2131361804;
    public static final int averagedownloadspeed = 2131361839;
    public static final int bg_new_measurement = 2131361809;
    public static final int cell_changed_title = 2131362020;
    public static final int cell_current = 2131362019;
    public static final int cell_history_count_title = 2131362021;
    public static final int cell_info_title = 2131362013;
    public static final int compare = 2131361832;
    public static final int compare_area = 2131361986;
    public static final int compare_average = 2131361989;
    public static final int compare_country = 2131361987;
    public static final int compare_top = 2131361988;
    public static final int connecting = 2131361833;
    /**
     * The three contextual_menu_ values are consecutive in the reverse of their listing: title
     * 2131361811, delete_single 2131361812, delete_all 2131361813.
     */
    public static final int contextual_menu_delete_all = 2131361813;
    public static final int contextual_menu_delete_single = 2131361812;
    public static final int contextual_menu_title = 2131361811;
    public static final int data_type = 2131362017;
    /**
     * deals_fastest_operator, deals_current_operator, deals_callus_action and deals_webshop_action
     * run 2131361967 to 2131361970, and the six deals_form_ fields continue from 2131361971 to
     * 2131361976 in the order first name, last name, street, city, state, postcode rather than the
     * alphabetical order shown.
     */
    public static final int deals_callus_action = 2131361969;
    public static final int deals_current_operator = 2131361968;
    public static final int deals_fastest_operator = 2131361967;
    public static final int deals_form_city = 2131361974;
    public static final int deals_form_first_name = 2131361971;
    public static final int deals_form_last_name = 2131361972;
    public static final int deals_form_postcode = 2131361976;
    public static final int deals_form_state = 2131361975;
    public static final int deals_form_street = 2131361973;
    public static final int deals_operator_promotext = 2131361954;
    public static final int deals_orderdeal_agreed_terms = 2131361959;
    public static final int deals_orderdeal_emailTitle = 2131361964;
    public static final int deals_orderdeal_empty = 2131361965;
    public static final int deals_orderdeal_heading = 2131361958;
    public static final int deals_orderdeal_mobileTitle = 2131361963;
    public static final int deals_orderdeal_text = 2131361957;
    public static final int deals_promoBulletTitle = 2131361882;
    public static final int deals_promoThanks = 2131361883;
    public static final int deals_promotext = 2131361881;
    public static final int deals_promotitle_1 = 2131361879;
    public static final int deals_promotitle_2 = 2131361880;
    public static final int deals_send_request = 2131361966;
    public static final int deals_webshop_action = 2131361970;
    /**
     * Twelve devices_ fields are consecutive from devices_title at 2131361997 to
     * devices_compare_title at 2131362008, crossing from 2131361999 for devices_most_popular to
     * 2131362000 for devices_download; devices_update_list and devices_search_failed sit apart at
     * 2131362022 and 2131362023.
     */
    public static final int devices_compare_title = 2131362008;
    public static final int devices_country = 2131362004;
    public static final int devices_download = 2131362000;
    public static final int devices_fastest = 2131361998;
    public static final int devices_global = 2131362003;
    public static final int devices_list_count_title = 2131362006;
    public static final int devices_most_popular = 2131361999;
    public static final int devices_nolimit = 2131362005;
    public static final int devices_popularity = 2131362002;
    public static final int devices_search_failed = 2131362023;
    public static final int devices_source_title = 2131362007;
    public static final int devices_title = 2131361997;
    public static final int devices_update_list = 2131362022;
    public static final int devices_upload = 2131362001;
    /**
     * Where a dialog has both entries here, its message sits one below its title: turn_off_wifi
     * uses 2131361814 and 2131361815, turn_on_location 2131361817 and 2131361818, turn_on_internet
     * 2131361824 and 2131361825.
     */
    public static final int dialog_message_turn_off_wifi = 2131361814;
    public static final int dialog_message_turn_on_internet = 2131361824;
    public static final int dialog_message_turn_on_location = 2131361817;
    public static final int dialog_message_turn_on_wifi = 2131361816;
    public static final int dialog_title_turn_off_wifi = 2131361815;
    public static final int dialog_title_turn_on_internet = 2131361825;
    public static final int dialog_title_turn_on_location = 2131361818;
    public static final int downloadString = 2131361842;
    public static final int drawer_close = 2131362051;
    public static final int drawer_open = 2131362050;
    public static final int emailInvalidAddress = 2131361853;
    public static final int email_hint = 2131361851;
    public static final int email_registration = 2131361852;
    public static final int email_title = 2131361850;
    public static final int facebookButton = 2131361856;
    public static final int facebookMenuText = 2131361859;
    public static final int facebookPostButton = 2131361857;
    public static final int facebookText = 2131361858;
    public static final int follow_telmeria = 2131361909;
    /**
     * The g_ fields form the run 2131361799 to 2131361803 in the order ok, cancel, submit, send,
     * confirm, which differs from the alphabetical listing.
     */
    public static final int g_cancel = 2131361800;
    public static final int g_confirm = 2131361803;
    public static final int g_ok = 2131361799;
    public static final int g_send = 2131361802;
    public static final int g_submit = 2131361801;
    public static final int geolocation_baricon_text = 2131362057;
    public static final int getTelmeRiaAdButton = 2131361895;
    public static final int getTelmeRiaAdMessage = 2131361894;
    public static final int getPhoneUsageAdButton = 2131361980;
    /**
     * information_view_title_text_string1 to string3 take 2131361934, 2131361935 and 2131361936,
     * so suffix digit N maps to 2131361933 + N.
     */
    public static final int information_view_title_text_string1 = 2131361934;
    public static final int information_view_title_text_string2 = 2131361935;
    public static final int information_view_title_text_string3 = 2131361936;
    public static final int instagramMenuText = 2131361961;
    public static final int invalid_location_title = 2131361819;
    /**
     * licenseHeader, licenseText and licenseAcceptButton are 2131361847 to 2131361849, while
     * licenseLinkText is 2131361889, right after aboutVideoText at 2131361888.
     */
    public static final int licenseAcceptButton = 2131361849;
    public static final int licenseHeader = 2131361847;
    public static final int licenseLinkText = 2131361889;
    public static final int licenseText = 2131361848;
    public static final int loading = 2131361837;
    public static final int location_not_found_message = 2131361820;
    public static final int max_speed = 2131362015;
    public static final int measureCompareDbText = 2131361893;
    public static final int measureCompareText = 2131361892;
    public static final int measureDownloadText = 2131361890;
    public static final int measureUploadText = 2131361891;
    public static final int measurementPoints = 2131361898;
    /**
     * measurement_error_ title, message and server take 2131361821 to 2131361823, and
     * measurement_warning_ title, message and ok_dontshowagain take 2131361828 to 2131361830, so
     * in both groups the title has the lowest value.
     */
    public static final int measurement_error_message = 2131361822;
    public static final int measurement_error_server = 2131361823;
    public static final int measurement_error_title = 2131361821;
    public static final int measurement_warning_message = 2131361829;
    public static final int measurement_warning_ok_dontshowagain = 2131361830;
    public static final int measurement_warning_title = 2131361828;
    public static final int measuring = 2131361831;
    public static final int megabytespersecond = 2131361840;
    public static final int megabytespersecondText = 2131361846;
    public static final int meter_faster = 2131361990;
    public static final int meter_mid_range = 2131361995;
    public static final int meter_slower = 2131361991;
    public static final int meter_than_average = 2131361992;
    public static final int meter_times_slower = 2131361993;
    public static final int meter_top_range = 2131361994;
    public static final int mobilenumber_hint = 2131361962;
    public static final int monitorCloseDialogMessage = 2131361912;
    public static final int monitorCloseDialogTitle = 2131361911;
    public static final int more_info = 2131361793;
    public static final int moreapps = 2131361795;
    public static final int mySpeedMeasurements = 2131361953;
    public static final int mySpeedResult = 2131361841;
    public static final int netinfoTitle = 2131361996;
    /**
     * From netinfo_estimated_speed_title at 2131362009 the values continue without a break through
     * netinfo_signal_strength, netinfo_estimated_speed_wait, network_type, cell_info_title,
     * network_class_title, max_speed, speed_theoretical, data_type, phone_type, cell_current and
     * cell_changed_title to cell_history_count_title at 2131362021, so names with different
     * prefixes share one run.
     */
    public static final int netinfo_estimated_speed_title = 2131362009;
    public static final int netinfo_estimated_speed_wait = 2131362011;
    public static final int netinfo_signal_strength = 2131362010;
    public static final int network_class_title = 2131362014;
    public static final int network_info_summary_networksData2G = 2131362047;
    public static final int network_info_summary_networksData3G = 2131362048;
    public static final int network_info_summary_networksData4G = 2131362049;
    public static final int network_info_summary_networksText = 2131362046;
    public static final int network_info_summary_text_cellid = 2131362045;
    public static final int network_info_summary_title = 2131362044;
    public static final int network_type = 2131362012;
    public static final int newline = 2131361854;
    public static final int noResults = 2131361810;
    public static final int noResultsInTheArea = 2131361808;
    public static final int no_location_message_to_history = 2131361955;
    public static final int nosim_activity_message = 2131361977;
    public static final int nosim_activity_title = 2131361978;
    public static final int onBackPressed_once_toast_text = 2131361933;
    /**
     * Counting the opdeals_buttonText spelling, the eight opDeals fields run 2131361945 to
     * 2131361952 as heading, upgrade heading, other heading, text, upgrade text, search from web,
     * bottom text and button text.
     */
    public static final int opDealsUpgrade_Text = 2131361949;
    public static final int opDealsUpgrade_heading = 2131361946;
    public static final int opDeals_Text = 2131361948;
    public static final int opDeals_bottomText = 2131361951;
    public static final int opDeals_heading = 2131361945;
    public static final int opDeals_heading_others = 2131361947;
    public static final int opDeals_search_from_web = 2131361950;
    public static final int opdeals_buttonText = 2131361952;
    /**
     * operatorBlank, rankingBlank and speedBlank are 2131361805 to 2131361807, followed by
     * noResultsInTheArea, bg_new_measurement and noResults up to 2131361810.
     */
    public static final int operatorBlank = 2131361805;
    /**
     * operator_list_title sits at 2131361873, but the area and country variants follow each other
     * from 2131361981 as area top, area avg, country top, country avg, then operator_list_average
     * at 2131361985, and the compare_ fields continue at 2131361986 to 2131361989.
     */
    public static final int operator_list_average = 2131361985;
    public static final int operator_list_title = 2131361873;
    public static final int operator_list_title_area_avg = 2131361982;
    public static final int operator_list_title_area_top = 2131361981;
    public static final int operator_list_title_country_avg = 2131361984;
    public static final int operator_list_title_country_top = 2131361983;
    /**
     * Each pageN_heading is 2131361860 + 2 × (N − 2) and its description is one more; for page4
     * that gives 2131361864 and 2131361865.
     */
    public static final int page2_description = 2131361861;
    public static final int page2_heading = 2131361860;
    public static final int page3_description = 2131361863;
    public static final int page3_heading = 2131361862;
    public static final int page4_description = 2131361865;
    public static final int page4_heading = 2131361864;
    public static final int page5_description = 2131361867;
    public static final int page5_heading = 2131361866;
    public static final int phone_type = 2131362018;
    public static final int phoneusage_product_slogan = 2131361979;
    public static final int pingText = 2131361844;
    public static final int pingValueText = 2131361845;
    /**
     * The preference_speed_ fields occupy 2131361920 to 2131361928: the category first, then the
     * top speed title, summary, positive button and picker header, then the limited speed title
     * and summary and the limited usage title and summary, each title one below its summary.
     */
    public static final int preference_speed_gategory = 2131361920;
    public static final int preference_speed_limited_speed_checkbox_summary = 2131361926;
    public static final int preference_speed_limited_speed_checkbox_title = 2131361925;
    public static final int preference_speed_limited_usage_checkbox_summary = 2131361928;
    public static final int preference_speed_limited_usage_checkbox_title = 2131361927;
    public static final int preference_speed_topspeed_picker_header = 2131361924;
    public static final int preference_speed_topspeed_positivebutton = 2131361923;
    public static final int preference_speed_topspeed_pref_summary = 2131361922;
    public static final int preference_speed_topspeed_pref_title = 2131361921;
    public static final int rank = 2131361838;
    public static final int rankingBlank = 2131361806;
    public static final int rateAppDialogFragment_negativeButton = 2131361932;
    public static final int rateAppDialogFragment_neutralButton = 2131361930;
    public static final int rateAppDialogFragment_positiveButton = 2131361931;
    public static final int rateAppDialogFragment_title = 2131361929;
    public static final int reload_string = 2131362025;
    public static final int request_failed = 2131362026;
    public static final int sending_data_to_server_failed_networklost = 2131361956;
    public static final int settings = 2131361796;
    public static final int settings_advanded_text = 2131362055;
    /**
     * The five settings_bg_interval_data fields rise with their number suffix: data6 is
     * 2131361874, then data12, data24, data84 and data168 up to 2131361878, although the listing
     * sorts them as text.
     */
    public static final int settings_bg_interval_data12 = 2131361875;
    public static final int settings_bg_interval_data168 = 2131361878;
    public static final int settings_bg_interval_data24 = 2131361876;
    public static final int settings_bg_interval_data6 = 2131361874;
    public static final int settings_bg_interval_data84 = 2131361877;
    public static final int settings_bg_inteval_title = 2131361872;
    public static final int settings_bg_period_1_month = 2131361904;
    public static final int settings_bg_period_1_week = 2131361902;
    public static final int settings_bg_period_2_weeks = 2131361903;
    public static final int settings_bg_period_continuous = 2131361905;
    public static final int settings_bg_test_dialog_msg = 2131361871;
    public static final int settings_bg_test_title = 2131361870;
    public static final int settings_bg_title = 2131361869;
    public static final int settings_switch_off = 2131362054;
    public static final int settings_switch_on = 2131362053;
    public static final int settings_text_status = 2131362052;
    public static final int settings_title = 2131361868;
    public static final int settings_wifi_close_msg = 2131361919;
    public static final int settings_wifi_close_title = 2131361918;
    /**
     * share_app_feature_recommendTitle, recommendText, dialogTitle and share_app_aboutTitle run
     * 2131362028 to 2131362031 and lead straight into share_settings_title at 2131362032.
     */
    public static final int share_app_aboutTitle = 2131362031;
    public static final int share_app_feature_dialogTitle = 2131362030;
    public static final int share_app_feature_recommendText = 2131362029;
    public static final int share_app_feature_recommendTitle = 2131362028;
    public static final int share_intent_extra_hastags_end = 2131361916;
    public static final int share_intent_extra_hastags_star = 2131361915;
    public static final int share_intent_extra_subject = 2131361914;
    public static final int share_intent_extra_text = 2131361917;
    public static final int share_intent_title = 2131361913;
    /**
     * After share_settings_title and share_settings_category, each share_settings_ item is
     * followed by its _summary at the next value, for example share_settings_location 2131362034
     * and share_settings_location_summary 2131362035, ending with switch_on 2131362042 and
     * switch_off 2131362043.
     */
    public static final int share_settings_category = 2131362033;
    public static final int share_settings_datetime = 2131362040;
    public static final int share_settings_datetime_summary = 2131362041;
    public static final int share_settings_device = 2131362036;
    public static final int share_settings_device_summary = 2131362037;
    public static final int share_settings_location = 2131362034;
    public static final int share_settings_location_summary = 2131362035;
    public static final int share_settings_operator = 2131362038;
    public static final int share_settings_operator_summary = 2131362039;
    public static final int share_settings_switch_off = 2131362043;
    public static final int share_settings_switch_on = 2131362042;
    public static final int share_settings_title = 2131362032;
    public static final int sharescreenshots_measuredByText = 2131361940;
    public static final int sharescreentshots_resultTable_date = 2131361944;
    public static final int sharescreentshots_resultTable_device = 2131361942;
    public static final int sharescreentshots_resultTable_header = 2131361941;
    public static final int sharescreentshots_resultTable_latency = 2131361943;
    public static final int sortby_baricon_text = 2131362056;
    public static final int speedBlank = 2131361807;
    /**
     * speedMonitorActive, speedMonitorDisabled and speedMonitorDialogTitle are 2131361899 to
     * 2131361901, directly after startSpeedMonitor_title, startSpeedMonitor_msg and
     * measurementPoints at 2131361896 to 2131361898; speedMonitorPeriod, speedMonitorMessage and
     * speedMonitorWifiWarning resume at 2131361906 to 2131361908.
     */
    public static final int speedMonitorActive = 2131361899;
    public static final int speedMonitorDialogTitle = 2131361901;
    public static final int speedMonitorDisabled = 2131361900;
    public static final int speedMonitorMessage = 2131361907;
    public static final int speedMonitorPeriod = 2131361906;
    public static final int speedMonitorWifiWarning = 2131361908;
    public static final int speed_comparison = 2131361910;
    public static final int speed_theoretical = 2131362016;
    public static final int splash_slogan_add_1 = 2131361938;
    public static final int splash_slogan_add_2 = 2131361939;
    public static final int splash_slogan_text = 2131361937;
    public static final int startSpeedMonitor_msg = 2131361897;
    public static final int startSpeedMonitor_title = 2131361896;
    /**
     * start_speed_test, start_button_retest and start_button_retest_measure are 2131361834 to
     * 2131361836, and the three values just below them go to measuring, compare and connecting at
     * 2131361831 to 2131361833.
     */
    public static final int start_button_retest = 2131361835;
    public static final int start_button_retest_measure = 2131361836;
    public static final int start_speed_test = 2131361834;
    public static final int tab_joikumeter = 2131361797;
    public static final int tab_myresults = 2131361798;
    public static final int termsofservice = 2131361960;
    /**
     * toast_error_note_activitynotfoundexception_view holds 2131362058, the largest value in the
     * class, one above geolocation_baricon_text and two above sortby_baricon_text.
     */
    public static final int toast_error_note_activitynotfoundexception_view = 2131362058;
    public static final int uploadString = 2131361843;
    public static final int use_global_data = 2131362024;
    public static final int websiteButton = 2131361884;
    public static final int wifi_controller_error_msg = 2131361827;
    public static final int wifi_controller_error_title = 2131361826;
}
