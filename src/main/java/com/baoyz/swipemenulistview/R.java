package com.baoyz.swipemenulistview;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837839;
        public static final int xlistview_arrow = 2130838283;
    }
    public static final class id {
        public static final int list_item_textview = 2131493595;
        public static final int xlistview_footer_content = 2131493767;
        public static final int xlistview_footer_hint_textview = 2131493769;
        public static final int xlistview_footer_progressbar = 2131493768;
        public static final int xlistview_header_arrow = 2131493774;
        public static final int xlistview_header_content = 2131493770;
        public static final int xlistview_header_hint_textview = 2131493772;
        public static final int xlistview_header_progressbar = 2131493775;
        public static final int xlistview_header_text = 2131493771;
        public static final int xlistview_header_time = 2131493773;
    }
    public static final class layout {
        public static final int list_item = 2130903281;
        public static final int main = 2130903292;
        public static final int xlistview_footer = 2130903368;
        public static final int xlistview_header = 2130903369;
    }
    public static final class string {
        public static final int app_name = 2131230726;
        public static final int hello = 2131230725;
        public static final int xlistview_footer_hint_normal = 2131230731;
        public static final int xlistview_footer_hint_ready = 2131230732;
        public static final int xlistview_header_hint_loading = 2131230729;
        public static final int xlistview_header_hint_normal = 2131230727;
        public static final int xlistview_header_hint_ready = 2131230728;
        public static final int xlistview_header_last_time = 2131230730;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296262;
        public static final int AppTheme = 2131296263;
    }
}
