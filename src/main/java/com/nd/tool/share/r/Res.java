/*
 * Fills the static int fields of the nested resource classes with resource IDs looked up by name
 * at run time, so code can refer to resources through fields. init works once per process: it
 * creates a ResourceManager from the context, walks each nested class in turn, then drops the
 * manager. Each field's resource type comes from its class's simple name and its resource name
 * from the field, so Res.string.nd_cp_share_no_share_text becomes the ID of the string resource of
 * that name in the app's package.
 */
package com.nd.tool.share.r;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * 资源工具类
 */
public class Res
{
    /**
     * Set before the lookups run, so every later init call returns at once, even if the first
     * attempt threw.
     */
    private static boolean initialized = false;

    /**
     * 初始化资源
     */
    public static void init(Context context)
    {
        if (initialized)
        {
            return;
        }

        initialized = true;
        // destroy comes last in the chain and clears the singleton, so the manager and its
        // Resources are not kept after init while the fields keep their values.
        ResourceManager.getInstance(context)
                .initResource(anim.class).initResource(color.class).initResource(dimen.class).initResource(
                drawable.class)
                .initResource(id.class).initResource(layout.class).initResource(raw.class).initResource(
                string.class).initResource(style.class).destroy();
    }

    public static final class anim
    {
    }

    public static final class color
    {
    }

    public static final class dimen
    {
    }

    public static final class drawable
    {
    }

    public static final class id
    {
    }

    public static final class layout
    {
    }

    public static final class raw
    {
    }

    /**
     * Only this nested class declares fields; the others have none, so initResource leaves them
     * unchanged.
     */
    public static final class string
    {
        public static int nd_cp_share_error_arg_incorrect;
        public static int nd_cp_share_error_lack_of_storage_permissions;
        public static int nd_cp_share_error_no_share_link;
        public static int nd_cp_share_error_not_installed_app;
        public static int nd_cp_share_error_not_installed_discord;
        public static int nd_cp_share_error_not_installed_facebook;
        public static int nd_cp_share_error_not_installed_instagram;
        public static int nd_cp_share_error_not_installed_line;
        public static int nd_cp_share_error_not_installed_qq;
        public static int nd_cp_share_error_not_installed_snapchat;
        public static int nd_cp_share_error_not_installed_telegram;
        public static int nd_cp_share_error_not_installed_tiktok;
        public static int nd_cp_share_error_not_installed_vk;
        public static int nd_cp_share_error_not_installed_weibo;
        public static int nd_cp_share_error_not_installed_whatsapp;
        public static int nd_cp_share_error_not_installed_wx;
        public static int nd_cp_share_error_not_support_image;
        public static int nd_cp_share_error_not_support_link;
        public static int nd_cp_share_error_not_support_video;
        public static int nd_cp_share_error_params_image;
        public static int nd_cp_share_error_params_qzone_thumb;
        public static int nd_cp_share_error_params_text;
        public static int nd_cp_share_error_params_title;
        public static int nd_cp_share_error_params_url;
        public static int nd_cp_share_error_params_weibo_thumb;
        public static int nd_cp_share_error_platform_no_support;
        public static int nd_cp_share_error_qq_share_text;
        public static int nd_cp_share_error_share_failed;
        public static int nd_cp_share_error_video_file_format_error;
        public static int nd_cp_share_no_share_text;

    }

    public static final class style
    {
    }

    private static class ResourceManager
    {
        /**
         * volatile so the double-checked locking in getInstance never hands out a partly built
         * instance.
         */
        private static volatile ResourceManager instance;

        private Resources              resources;
        private String                 packageName;

        /**
         * Returns the existing manager, ignoring context, or builds one from context while holding
         * the class lock.
         */
        static ResourceManager getInstance(Context context)
        {
            if (instance == null)
            {
                synchronized (ResourceManager.class)
                {
                    if (instance == null)
                    {
                        instance = new ResourceManager(context);
                    }
                }
            }

            return instance;

        }

        private ResourceManager(Context context)
        {
            resources = context.getResources();
            packageName = context.getPackageName();
        }

        /**
         * Resources.getIdentifier returns 0 when no resource matches, so an unknown name leaves
         * its field at 0.
         */
        int getIdentifier(String defType, String name)
        {
            return resources.getIdentifier(name, defType, packageName);
        }

        /**
         * Sets each declared field that still holds 0 and leaves nonzero fields alone. The class
         * simple name, with anything up to a $ removed, is the resource type, so Res.string gives
         * "string". Returns this so calls can be chained.
         */
        ResourceManager initResource(Class clazz)
        {
            Field[] fields = clazz.getDeclaredFields();
            if (fields.length > 0)
            {
                String className = clazz.getSimpleName();
                int index = className.indexOf("$");
                if (index >= 0 && (className.length() - index >= 1))
                {
                    className = className.substring(index + 1);
                }

                for (Field field : fields)
                {
                    try
                    {
                        // field.get(null) reads the static value; the cast assumes every declared
                        // field is a static int.
                        if (((Integer) field.get(null)).intValue() == 0)
                        {
                            field.set(null, getIdentifier(className, field.getName()));
                        }
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            return this;
        }

        void destroy()
        {
            instance = null;
        }
    }
}
