package com.privelia.numberpicker;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int internalLayout = 2130968985;
        public static final int internalMaxHeight = 2130968986;
        public static final int internalMaxWidth = 2130968987;
        public static final int internalMinHeight = 2130968988;
        public static final int internalMinWidth = 2130968989;
        public static final int numberPickerStyle = 2130969151;
        public static final int selectionDivider = 2130969222;
        public static final int selectionDividerHeight = 2130969223;
        public static final int selectionDividersDistance = 2130969224;
        public static final int selectionTextColor = 2130969225;
        public static final int selectionTextSize = 2130969226;
        public static final int solidColor = 2130969245;
        public static final int virtualButtonPressedDrawable = 2130969391;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int np_divider = 2131231264;

        private drawable() {
        }
    }

    public static final class id {
        public static final int np__decrement = 2131362234;
        public static final int np__increment = 2131362235;
        public static final int number_picker_edit_text = 2131362236;

        private id() {
        }
    }

    public static final class layout {
        public static final int np_item = 2131558582;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886123;

        private string() {
        }
    }

    public static final class style {
        public static final int NumberPicker = 2131951857;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] NumberPicker = new int[]{2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969245, 2130969391};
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

        private styleable() {
        }
    }
}
