package com.example.voiplibs;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2131165360;
    }
    public static final class string {
        public static final int app_name = 2131623972;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131689479;
        public static final int AppTheme = 2131689480;
    }
}
