/*
 * Holds integer resource IDs grouped into nested classes by resource kind, so code can name a
 * drawable, launcher icon, string, theme or XML resource by field instead of by raw number.
 */
package com.zenvevel.xiuxiu;

/**
 * The outer class and every nested class have private constructors, so none is instantiated. The
 * fields are static but not final, so their values can be reassigned at run time.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class drawable {
        public static int launch_background = 2131165285;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class string {
        public static int bugly_app_channel = 2131689507;
        public static int bugly_app_id = 2131689508;

        private string() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 2131755173;
        public static int NormalTheme = 2131755174;

        private style() {
        }
    }

    public static final class xml {
        public static int device_filter = 2131886080;
        public static int file_paths = 2131886081;

        private xml() {
        }
    }
}
