/*
 * Resolves resource IDs by name with Resources.getIdentifier against the context's own package and
 * stores them into the static int fields of a given class by reflection. initResource returns this
 * so calls chain. With a theme, the theme-prefixed name is tried first and the plain name second.
 */
package com.nd.browser.r;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * 资源管理
 */
public class ResourceManager {

    private Resources resources;
    private String packageName;
    private String theme;

    public ResourceManager(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public ResourceManager(Context context, String theme) {
        resources = context.getResources();
        packageName = context.getPackageName();
        this.theme = theme;
    }

    /**
     * Takes type before name, the reverse of Resources.getIdentifier; the result is 0 when no such
     * resource exists.
     */
    int getIdentifier(String type, String name) {
        return this.resources.getIdentifier(name, type, this.packageName);
    }

    ResourceManager initResource(Class rcls) {
        Field[] fs = rcls.getDeclaredFields();
        if (fs.length <= 0) {
            return this;
        }
        String type = rcls.getSimpleName();
        // Strips an outer-class part if the name still contains one, so "Res$dimen" becomes
        // "dimen"; a plain "dimen" is left as is.
        int i = type.indexOf("$");
        if (i >= 0 && type.length() - i >= 1) {
            type = type.substring(i + 1);
        }
        String prefix = "";
        if (!TextUtils.isEmpty(this.theme)) {
            prefix = this.theme + "_";
        }

        for (Field f : fs) {
            try {
                int v = (Integer) f.get(null);
                // Only fields still 0 are looked up, so earlier IDs are kept. With theme "dark",
                // field nd_bw_x of class dimen is tried as dimen/dark_nd_bw_x, then as
                // dimen/nd_bw_x; if both return 0 the field is set to 0.
                if (v == 0) {
                    v = this.getIdentifier(type, prefix + f.getName());
                    if (v == 0 && !TextUtils.isEmpty(prefix)) {
                        v = this.getIdentifier(type, f.getName());
                    }

                    f.set(null, v);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return this;
    }
}
