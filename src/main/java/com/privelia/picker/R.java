package com.privelia.picker;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int datePickerStyle = 2130968856;
        public static final int endYear = 2130968896;
        public static final int internalLayout = 2130968985;
        public static final int internalMaxHeight = 2130968986;
        public static final int internalMaxWidth = 2130968987;
        public static final int internalMinHeight = 2130968988;
        public static final int internalMinWidth = 2130968989;
        public static final int maxDate = 2130969138;
        public static final int minDate = 2130969143;
        public static final int numberPickerStyle = 2130969151;
        public static final int picker_dayViewShown = 2130969166;
        public static final int picker_endYear = 2130969167;
        public static final int picker_internalLayout = 2130969168;
        public static final int picker_maxDate = 2130969169;
        public static final int picker_minDate = 2130969170;
        public static final int picker_spinnersShown = 2130969171;
        public static final int picker_startYear = 2130969172;
        public static final int selectionDivider = 2130969222;
        public static final int selectionDividerHeight = 2130969223;
        public static final int selectionDividersDistance = 2130969224;
        public static final int selectionTextColor = 2130969225;
        public static final int selectionTextSize = 2130969226;
        public static final int solidColor = 2130969245;
        public static final int startYear = 2130969258;
        public static final int timePickerStyle = 2130969352;
        public static final int virtualButtonPressedDrawable = 2130969391;
    }

    public static final class drawable {
        private drawable() {}

        public static final int np_divider = 2131231264;
    }

    public static final class id {
        private id() {}

        public static final int amPm = 2131361933;
        public static final int day = 2131362017;
        public static final int divider = 2131362029;
        public static final int hour = 2131362101;
        public static final int minute = 2131362184;
        public static final int month = 2131362185;
        public static final int np__decrement = 2131362234;
        public static final int np__increment = 2131362235;
        public static final int number_picker_edit_text = 2131362236;
        public static final int picker_time_first_divider = 2131362250;
        public static final int picker_time_hour = 2131362251;
        public static final int picker_time_minute = 2131362252;
        public static final int picker_time_second = 2131362253;
        public static final int picker_time_second_divider = 2131362254;
        public static final int pickers = 2131362255;
        public static final int second = 2131362355;
        public static final int year = 2131362733;
    }

    public static final class layout {
        private layout() {}

        public static final int np_item = 2131558582;
        public static final int picker_date = 2131558583;
        public static final int picker_date_time = 2131558584;
        public static final int picker_hour_minute = 2131558585;
        public static final int picker_time = 2131558586;
        public static final int picker_ymdh = 2131558588;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131886123;
        public static final int cancel = 2131886153;
        public static final int date_picker_decrement_day_button = 2131886206;
        public static final int date_picker_decrement_month_button = 2131886207;
        public static final int date_picker_decrement_year_button = 2131886208;
        public static final int date_picker_increment_day_button = 2131886209;
        public static final int date_picker_increment_month_button = 2131886210;
        public static final int date_picker_increment_year_button = 2131886211;
        public static final int time_picker_decrement_hour_button = 2131886529;
        public static final int time_picker_decrement_minute_button = 2131886530;
        public static final int time_picker_decrement_set_am_button = 2131886531;
        public static final int time_picker_dialog_title = 2131886532;
        public static final int time_picker_increment_hour_button = 2131886533;
        public static final int time_picker_increment_minute_button = 2131886534;
        public static final int time_picker_increment_set_pm_button = 2131886535;
        public static final int time_picker_separator = 2131886536;
    }

    public static final class style {
        private style() {}

        public static final int NumberPicker = 2131951857;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] DatePicker = {2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172};
        public static final int DatePicker_picker_dayViewShown = 0;
        public static final int DatePicker_picker_endYear = 1;
        public static final int DatePicker_picker_internalLayout = 2;
        public static final int DatePicker_picker_maxDate = 3;
        public static final int DatePicker_picker_minDate = 4;
        public static final int DatePicker_picker_spinnersShown = 5;
        public static final int DatePicker_picker_startYear = 6;
        public static final int[] NumberPicker = {2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969245, 2130969391};
        public static final int NumberPicker_internalLayout = 0;
        public static final int NumberPicker_internalMaxHeight = 1;
        public static final int NumberPicker_internalMaxWidth = 2;
        public static final int NumberPicker_internalMinHeight = 3;
        public static final int NumberPicker_internalMinWidth = 4;
        public static final int NumberPicker_selectionDivider = 5;
        public static final int NumberPicker_selectionDividerHeight = 6;
        public static final int NumberPicker_selectionDividersDistance = 7;
        public static final int NumberPicker_selectionTextColor = 8;
        public static final int NumberPicker_selectionTextSize = 9;
        public static final int NumberPicker_solidColor = 10;
        public static final int NumberPicker_virtualButtonPressedDrawable = 11;
        public static final int[] YMDHPicker = {2130968896, 2130969138, 2130969143, 2130969258};
        public static final int YMDHPicker_endYear = 0;
        public static final int YMDHPicker_maxDate = 1;
        public static final int YMDHPicker_minDate = 2;
        public static final int YMDHPicker_startYear = 3;
    }
}
