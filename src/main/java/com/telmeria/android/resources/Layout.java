/*
 * Gives each named screen layout a fixed int identifier through public static final fields set
 * from literals, so javac copies every value into the classes that read it, and those classes see
 * a changed value only after they are recompiled.
 */
package com.telmeria.android.resources;

public final class Layout {
    public static final int customerrequestdeal_v3 = 2130903069;
    public static final int device_compare_row = 2130903070;
    public static final int device_compare_row_extension = 2130903071;
    public static final int device_compare_row_own = 2130903072;
    public static final int extlaunchjoikuspeed = 2130903075;
    public static final int fragment_meter = 2130903076;
    public static final int fragment_myresults = 2130903077;
    /**
     * From here to the end, values rise by exactly one per field in listing order, from 2130903083
     * for measurement_avg_row to 2130903103 for share_summary_result, so in this run name order
     * and number order agree.
     */
    public static final int measurement_avg_row = 2130903083;
    public static final int measurement_own_row = 2130903084;
    public static final int measurement_own_row_active = 2130903085;
    public static final int measurement_row_v2 = 2130903086;
    public static final int measurement_zone_row = 2130903087;
    public static final int meter_inner_menu = 2130903088;
    public static final int meter_share_menu = 2130903089;
    public static final int operatordeals_custom = 2130903090;
    public static final int operatordeals_custom_button = 2130903091;
    public static final int operatordeals_generic = 2130903092;
    public static final int operatordeals_webbanner = 2130903093;
    public static final int operatordealslist = 2130903094;
    public static final int operatordealslist_header = 2130903095;
    public static final int operatordealslist_row = 2130903096;
    public static final int orderdeals = 2130903097;
    public static final int registeruser = 2130903098;
    public static final int result_dialog_fragment = 2130903099;
    public static final int setsepeedmonitor = 2130903100;
    public static final int share_summary_datatable = 2130903101;
    public static final int share_summary_layout = 2130903102;
    public static final int share_summary_result = 2130903103;
}
