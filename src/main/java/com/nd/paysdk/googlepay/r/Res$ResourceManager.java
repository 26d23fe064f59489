/*
 * Looks up Android resource ids at run time and writes them into the static int fields of classes
 * such as Res$string. One shared instance keeps the Resources and package name of the Context it
 * was first built from. Calls to loadIds can be chained, and reset drops the instance so that the
 * next getInstance call builds a new one.
 */
package com.nd.paysdk.googlepay.r;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class Res$ResourceManager {
    private Resources resources;
    private String packageName;
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile Res$ResourceManager instance;

    /**
     * Once an instance exists, the context argument is ignored until reset is called.
     */
    public static Res$ResourceManager getInstance(Context context){
        if (instance == null){
            synchronized (Res$ResourceManager.class){
                if (instance == null){
                    instance = new Res$ResourceManager(context);
                }
            }
        }
        return instance;
    }

    private Res$ResourceManager(Context context){
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    // Fills every unset static field of the class with the resource id of the same name;
    // the resource type is the part of the class name after "$".
    public final Res$ResourceManager loadIds(Class res){
        Field[] fields = res.getDeclaredFields();
        if (fields.length > 0){
            // For example, Res$string yields "string", which is passed to getIdentifier as the
            // resource type.
            String subPack = res.getSimpleName();
            int indexOfDollar = subPack.indexOf("$");
            if (indexOfDollar >= 0 && subPack.length() - indexOfDollar > 0){
                subPack = subPack.substring(indexOfDollar + 1);
            }
            for (Field field: fields){
                try {
                    int i = ((Integer) field.get(null)).intValue();
                    // Only fields still at 0 are looked up. getIdentifier returns 0 when no
                    // resource matches, so such a field stays 0 and is tried again on a later
                    // call.
                    if (i==0){
                        String fieldName = field.getName();
                        int id = resources.getIdentifier(fieldName, subPack, packageName);
                        field.set(null, id);
                    }
                } catch (IllegalAccessException e) {
                    // An access failure is only printed, and the loop goes on to the next field.
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    public static void reset(){
        instance = null;
    }
}
