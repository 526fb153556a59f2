package com.prilatra.video;

public final class R {
    public static final class style {
        public static final int AppThemeNoTitle = 0x7f0c0009;
    }

    public static final class layout {
        public static final int v_full = 0x7f090057;
        public static final int v_land = 0x7f090058;
        public static final int v_port = 0x7f090059;
    }

    public static final class id {
        public static final int ad_corner_image = 0x7f07001a;
        public static final int app_info = 0x7f070022;
        public static final int blur_bg = 0x7f070029;
        public static final int button = 0x7f070033;
        public static final int close = 0x7f070040;
        public static final int container = 0x7f07004d;
        public static final int content_layout = 0x7f070050;
        public static final int desc = 0x7f070059;
        public static final int icon = 0x7f070075;
        public static final int image = 0x7f070078;
        public static final int media_layout = 0x7f070092;
        public static final int replay = 0x7f0700b2;
        public static final int root_container = 0x7f0700ba;
        public static final int title = 0x7f0700ee;
    }

    public static final class drawable {
        public static final int close_dark = 0x7f060062;
        public static final int replay = 0x7f0600ba;
        public static final int sf = 0x7f0600bb;
        public static final int v_bg = 0x7f0600c2;
        public static final int v_normal_bg = 0x7f0600c3;
        public static final int v_pressed_bg = 0x7f0600c4;
        public static final int vol_close = 0x7f0600c5;
        public static final int vol_open = 0x7f0600c6;
    }

    public static final class dimen {
        public static final int v_action_height_normal = 0x7f0500cd;
        public static final int v_close_size = 0x7f0500ce;
        public static final int v_screen_land_btn_max_width = 0x7f0500cf;
        public static final int v_screen_land_btn_padding = 0x7f0500d0;
        public static final int v_screen_land_close_margin = 0x7f0500d1;
        public static final int v_screen_land_content_height = 0x7f0500d2;
        public static final int v_screen_land_content_padding = 0x7f0500d3;
        public static final int v_screen_land_icon_margin = 0x7f0500d4;
        public static final int v_screen_land_icon_size = 0x7f0500d5;
        public static final int v_screen_port_content_height = 0x7f0500d6;
        public static final int v_screen_port_icon_margin = 0x7f0500d7;
        public static final int v_screen_port_icon_size = 0x7f0500d8;
        public static final int v_text_size_btn = 0x7f0500d9;
        public static final int v_text_size_desc = 0x7f0500da;
        public static final int v_text_size_title = 0x7f0500db;
    }
}
