/*
 * Groups integer identifiers by kind (view ids, colors, a layout, drawables, a launcher icon, a
 * string, dimensions and a theme) in static nested classes, so callers reach each one by name,
 * e.g. AppResources.drawable.ic_pause.
 */
package com.github.renrelor;

/**
 * The private constructor keeps the holder from being instantiated, so only its nested classes are
 * ever used.
 */
public final class AppResources {

    private AppResources() {}


    public static final class Ids{

        /**
         * These fields are static but not final, so they are not compile-time constants and cannot
         * serve as case labels in a switch; compare them with if/else instead.
         */
        public static int progress = 2131230877;
        public static int button = 2131230802;

    }


    public static final class color {

        public static int  colorAccent = 2131034159;
        public static int  colorPrimary = 2131034160;
        public static int  colorPrimaryDark = 2131034161;
    }


    public static final class layout {



        public static int  activity_main = 2131427356;
    }


    public static final class drawable {

        public static int  ic_pause = 2131165279;
        public static int  ic_play_arrow = 2131165280;
        public static int  ic_skip_next_off = 2131165281;
        public static int  ic_skip_next_on = 2131165282;
        public static int  ic_skip_prev_off = 2131165283;
        public static int  ic_skip_prev_on = 2131165284;
    }


    public static final class mipmap {

        public static int  ic_launcher = 2131558400;
    }


    public static final class string {


        public static int app_name = 2131689505;
    }


    public static final class dimen {

        public static int  activity_horizontal_margin = 2131099729;

        public static int activity_vertical_margin = 2131099730;
    }


    public static final class style {

        public static int AppTheme = 2131755013;

    }
}
