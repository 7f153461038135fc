package com.android.volley;

public final class R {

    private R() {}

    public static final class string {
        private string() {}

        public static final int auth_failed = 0x7f0d0023;
        public static final int generic_error = 0x7f0d0063;
        public static final int generic_server_down = 0x7f0d0064;
        public static final int generic_server_timeout = 0x7f0d0065;
        public static final int no_internet = 0x7f0d007c;
        public static final int no_network_connection = 0x7f0d007d;
        public static final int parsing_failed = 0x7f0d0080;

    }

    public static final class dimen {
        private dimen() {}

        public static final int photo_crop_stroke_width = 0x7f06008c;
        public static final int photo_crop_width = 0x7f06008d;

        public static final int photo_preview_size = 0x7f06008e;
    }

    public static final class color {
        private color() {}

        public static final int photo_crop_dim_color = 0x7f050059;
        public static final int photo_crop_highlight_color = 0x7f05005a;

        public static final int solid_black = 0x7f05006f;
    }
}
