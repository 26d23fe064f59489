/*
 * Holds resource IDs as static int fields, grouped in nested classes named after Android resource
 * types, and fills them at runtime by name lookup instead of from a generated R class. Res.init
 * hands each nested class to ResourceManager, which finds every field by its name in the host
 * app's package and writes the ID back by reflection. Until init runs, and for any name the app
 * does not define, a field stays 0.
 */
package com.nd.browser.r;

import android.content.Context;

/**
 * 反射资源类
 */
public final class Res {
    /**
     * Set before the lookups run, so any later call to init returns at once and IDs are resolved
     * only once per process.
     */
    private static boolean initialized;

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // Each nested class's simple name becomes the resource type given to getIdentifier, so
        // these class names must match Android type names exactly.
        new ResourceManager(context)
                .initResource(anim.class)
                .initResource(color.class)
                .initResource(dimen.class)
                .initResource(drawable.class)
                .initResource(id.class)
                .initResource(integer.class)
                .initResource(layout.class)
                .initResource(raw.class)
                .initResource(string.class)
                .initResource(style.class);
    }

    /**
     * Empty groups can still be passed to initResource, which returns at once for a class with no
     * fields.
     */
    public static final class anim {
        // nothing now
    }

    public static final class color {
        // nothing now
    }

    public static final class dimen {
        /**
         * Like every field here, 0 until init has resolved it; a field is looked up only by its
         * own name, so renaming it here requires the same rename in the app's resources.
         */
        public static int nd_bw_dialog_padding;
        public static int nd_bw_dialog_content_width;
    }

    public static final class drawable {
        public static int nd_bw_progress_large;
    }

    public static final class id {
        public static int nd_bw_dialog_container;
        public static int nd_bw_dialog_main;
        public static int nd_bw_pb_layout;
        public static int nd_bw_webview_container;
        public static int nd_bw_webview_back;
        public static int nd_bw_webview_go;
        public static int nd_bw_webview_refresh;
        public static int nd_bw_iv_dialog_close;
        public static int nd_bw_tv_dialog_title;
        public static int nd_bw_video_fullView;
        public static int nd_bw_iv_webview_bottom;
    }

    public static final class integer {
        // nothing now
    }

    public static final class layout {
        public static int nd_bw_video_loading_progress;
        public static int nd_bw_dialog_webview;
        public static int nd_bw_dialog_web_large;
    }

    public static final class raw {
        // nothing now
    }

    public static final class string {
        public static int nd_bw_alert_default_confirm_tip;
        public static int nd_bw_alert_default_cancel_tip;
    }

    public static final class style {
        public static int nd_bw_dialog_full;
    }
}
