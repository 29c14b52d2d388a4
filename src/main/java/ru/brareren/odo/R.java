package ru.brareren.odo;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f05004c;
        public static int purple_500 = 0x7f05004d;
        public static int purple_700 = 0x7f05004e;
        public static int teal_200 = 0x7f05005b;
        public static int teal_700 = 0x7f05005c;
        public static int white = 0x7f050061;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_account_box = 0x7f070057;
        public static int ic_favorite = 0x7f07005e;
        public static int ic_home = 0x7f07005f;
        public static int ic_launcher_background = 0x7f070060;
        public static int ic_launcher_foreground = 0x7f070061;
        public static int ic_launcher_monochrome = 0x7f070062;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_add = 0x7f0d001b;
        public static int action_back = 0x7f0d001c;
        public static int action_cancel = 0x7f0d001d;
        public static int action_clear = 0x7f0d001e;
        public static int action_continue_editing = 0x7f0d001f;
        public static int action_delete = 0x7f0d0020;
        public static int action_done = 0x7f0d0021;
        public static int action_edit = 0x7f0d0022;
        public static int action_open = 0x7f0d0023;
        public static int action_rename = 0x7f0d0024;
        public static int action_save = 0x7f0d0025;
        public static int action_undo = 0x7f0d0026;
        public static int app_name = 0x7f0d002a;
        public static int backup_export = 0x7f0d002b;
        public static int backup_export_description = 0x7f0d002c;
        public static int backup_export_success = 0x7f0d002d;
        public static int backup_import = 0x7f0d002e;
        public static int backup_import_confirm_message = 0x7f0d002f;
        public static int backup_import_confirm_title = 0x7f0d0030;
        public static int backup_import_description = 0x7f0d0031;
        public static int backup_import_success = 0x7f0d0032;
        public static int backup_operation_failed = 0x7f0d0033;
        public static int backup_replace_data = 0x7f0d0034;
        public static int change_date = 0x7f0d003c;
        public static int compact_millions = 0x7f0d003f;
        public static int compact_thousands = 0x7f0d0040;
        public static int demo_air_conditioner = 0x7f0d0043;
        public static int demo_brake_fluid = 0x7f0d0044;
        public static int demo_engine_oil = 0x7f0d0045;
        public static int demo_lpg_filters = 0x7f0d0046;
        public static int demo_oil_change = 0x7f0d0047;
        public static int demo_scheduled_service = 0x7f0d0048;
        public static int demo_station_gazprom = 0x7f0d0049;
        public static int demo_station_lukoil = 0x7f0d004a;
        public static int demo_vehicle = 0x7f0d004b;
        public static int discard_changes_confirm = 0x7f0d004c;
        public static int discard_changes_message = 0x7f0d004d;
        public static int discard_changes_title = 0x7f0d004e;
        public static int event_expense = 0x7f0d0050;
        public static int event_fuel = 0x7f0d0051;
        public static int event_odometer = 0x7f0d0052;
        public static int event_reminder = 0x7f0d0053;
        public static int event_service = 0x7f0d0054;
        public static int event_wash = 0x7f0d0055;
        public static int field_amount = 0x7f0d0056;
        public static int field_cost = 0x7f0d0057;
        public static int field_date = 0x7f0d0058;
        public static int field_fuel = 0x7f0d0059;
        public static int field_mileage_km = 0x7f0d005a;
        public static int field_missed_fill_up = 0x7f0d005b;
        public static int field_price_per_liter = 0x7f0d005c;
        public static int field_station = 0x7f0d005d;
        public static int field_station_example = 0x7f0d005e;
        public static int field_title = 0x7f0d005f;
        public static int field_volume = 0x7f0d0060;
        public static int fuel_ai_100 = 0x7f0d0061;
        public static int fuel_ai_92 = 0x7f0d0062;
        public static int fuel_ai_95 = 0x7f0d0063;
        public static int fuel_ai_98 = 0x7f0d0064;
        public static int fuel_cng = 0x7f0d0065;
        public static int fuel_diesel = 0x7f0d0066;
        public static int fuel_electricity = 0x7f0d0067;
        public static int fuel_full_tank = 0x7f0d0068;
        public static int fuel_lpg = 0x7f0d0069;
        public static int fuel_type_add = 0x7f0d006a;
        public static int fuel_type_duplicate = 0x7f0d006b;
        public static int fuel_was_missed = 0x7f0d006c;
        public static int history_add_first_vehicle = 0x7f0d006d;
        public static int history_empty = 0x7f0d006e;
        public static int history_month = 0x7f0d006f;
        public static int history_service_soon = 0x7f0d0070;
        public static int maintenance_actual_date = 0x7f0d00b5;
        public static int maintenance_actual_mileage = 0x7f0d00b6;
        public static int maintenance_add_vehicle_first = 0x7f0d00b7;
        public static int maintenance_book_service = 0x7f0d00b8;
        public static int maintenance_complete = 0x7f0d00b9;
        public static int maintenance_complete_work = 0x7f0d00ba;
        public static int maintenance_create = 0x7f0d00bb;
        public static int maintenance_edit = 0x7f0d00bc;
        public static int maintenance_empty = 0x7f0d00bd;
        public static int maintenance_last_mileage = 0x7f0d00be;
        public static int maintenance_mileage_interval = 0x7f0d00bf;
        public static int maintenance_next_date = 0x7f0d00c0;
        public static int maintenance_next_mileage = 0x7f0d00c1;
        public static int maintenance_overdue_km = 0x7f0d00c2;
        public static int maintenance_remaining_km = 0x7f0d00c3;
        public static int maintenance_required = 0x7f0d00c4;
        public static int maintenance_schedule_next = 0x7f0d00c5;
        public static int maintenance_status_due = 0x7f0d00c6;
        public static int maintenance_status_soon = 0x7f0d00c7;
        public static int maintenance_status_upcoming = 0x7f0d00c8;
        public static int maintenance_subject = 0x7f0d00c9;
        public static int maintenance_time_interval = 0x7f0d00ca;
        public static int maintenance_until_date = 0x7f0d00cb;
        public static int maintenance_warn_early = 0x7f0d00cc;
        public static int maintenance_work = 0x7f0d00cd;
        public static int mileage_lower_message = 0x7f0d00ce;
        public static int mileage_lower_title = 0x7f0d00cf;
        public static int mileage_save_anyway = 0x7f0d00d0;
        public static int mileage_suspicious_sequence = 0x7f0d00d1;
        public static int money_per_liter = 0x7f0d00d2;
        public static int nav_history = 0x7f0d00d3;
        public static int nav_maintenance = 0x7f0d00d4;
        public static int nav_reports = 0x7f0d00d5;
        public static int nav_settings = 0x7f0d00d6;
        public static int no_data = 0x7f0d00d8;
        public static int notification_channel_reminders = 0x7f0d00da;
        public static int notification_due_date = 0x7f0d00db;
        public static int notifications_permission_denied = 0x7f0d00dc;
        public static int optional = 0x7f0d00dd;
        public static int other = 0x7f0d00de;
        public static int reminder_add = 0x7f0d00e1;
        public static int reports_add_first_fuel = 0x7f0d00e2;
        public static int reports_average_consumption = 0x7f0d00e3;
        public static int reports_by_fuel_type = 0x7f0d00e4;
        public static int reports_by_station = 0x7f0d00e5;
        public static int reports_daily_average = 0x7f0d00e6;
        public static int reports_expenses_by_month = 0x7f0d00e7;
        public static int reports_fuel = 0x7f0d00e8;
        public static int reports_fuel_by_month = 0x7f0d00e9;
        public static int reports_fuel_total = 0x7f0d00ea;
        public static int reports_main = 0x7f0d00eb;
        public static int reports_mileage = 0x7f0d00ec;
        public static int reports_monthly_average = 0x7f0d00ed;
        public static int reports_need_more_data = 0x7f0d00ee;
        public static int reports_need_two_mileage = 0x7f0d00ef;
        public static int reports_not_enough = 0x7f0d00f0;
        public static int reports_not_specified = 0x7f0d00f1;
        public static int reports_not_specified_feminine = 0x7f0d00f2;
        public static int reports_per_km = 0x7f0d00f3;
        public static int reports_total_expenses = 0x7f0d00f4;
        public static int settings_about = 0x7f0d00f7;
        public static int settings_add_demo = 0x7f0d00f8;
        public static int settings_demo_description = 0x7f0d00f9;
        public static int settings_fuel_types = 0x7f0d00fa;
        public static int settings_no_vehicles = 0x7f0d00fb;
        public static int settings_notifications = 0x7f0d00fc;
        public static int settings_notifications_description = 0x7f0d00fd;
        public static int settings_notifications_permission_required = 0x7f0d00fe;
        public static int settings_one_vehicle = 0x7f0d00ff;
        public static int settings_popular_stations = 0x7f0d0100;
        public static int settings_theme = 0x7f0d0101;
        public static int settings_vehicle_count = 0x7f0d0102;
        public static int settings_vehicles = 0x7f0d0103;
        public static int station_add = 0x7f0d0108;
        public static int station_add_popular = 0x7f0d0109;
        public static int station_duplicate = 0x7f0d010a;
        public static int station_empty = 0x7f0d010b;
        public static int suffix_km = 0x7f0d010d;
        public static int suffix_liters = 0x7f0d010e;
        public static int suffix_months = 0x7f0d010f;
        public static int suffix_rubles = 0x7f0d0110;
        public static int suffix_rubles_per_liter = 0x7f0d0111;
        public static int theme_dark = 0x7f0d0115;
        public static int theme_light = 0x7f0d0116;
        public static int theme_system = 0x7f0d0117;
        public static int unit_km = 0x7f0d011a;
        public static int unit_liters = 0x7f0d011b;
        public static int vehicle = 0x7f0d011c;
        public static int vehicle_add = 0x7f0d011d;
        public static int vehicle_delete_message = 0x7f0d011e;
        public static int vehicle_delete_snackbar = 0x7f0d011f;
        public static int vehicle_delete_title = 0x7f0d0120;
        public static int vehicle_make_required = 0x7f0d0121;
        public static int vehicle_mileage_required = 0x7f0d0122;
        public static int vehicle_model_required = 0x7f0d0123;
        public static int vehicle_name_example = 0x7f0d0124;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Odo = 0x7f0e010e;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;

        private xml() {
        }
    }
}
