/*
 * Loads optional plug-in components listed in an encrypted asset and sends named commands to them
 * in load order. init starts FirebaseHelper, reads union.component.dat, decrypts it with the
 * build's DES key and parses it as a JSON array of objects that each carry a componentName and a
 * component class name. Each class is created through its no-argument constructor. After loading,
 * it sends "init", and also "aysInit" once the Google services check reports them available.
 * Lifecycle methods turn Activity callbacks into commands, and sendComponentMessage offers each
 * command to the components in turn until one returns true.
 */
package com.nd.union.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.union.BuildConfig;
import com.nd.union.UnionCallback;
import com.nd.union.firebse.FirebaseHelper;
import com.nd.union.util.CheckGsCallback;
import com.nd.union.util.EncryptTool;
import com.nd.union.util.LogUtils;
import com.nd.union.util.UnionTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComponentManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ComponentManager instance;
    /**
     * Stays null until init parses a component list; each init call appends to it, so a second
     * init loads every class again and adds duplicates.
     */
    private List<IComponent> components;

    private ComponentManager() {
    }

    public static ComponentManager getInstance() {
        if (instance == null) {
            synchronized (ComponentManager.class) {
                if (instance == null) {
                    instance = new ComponentManager();
                }
            }
        }
        return instance;
    }

    public void init(final Context context) {
        try {
            //提前初始化FCM
            FirebaseHelper.init(context);
            // A missing asset returns before any message is sent, so the list stays null and later
            // sendComponentMessage calls do nothing.
            byte[] bytes = UnionTool.readAssetsArray(context, "union.component.dat");
            if (bytes == null) {
                //没有需要加载的组件，直接退出
                return;
            }
            // If decryption, UTF-8 decoding or JSON parsing fails, the outer catch logs and
            // returns, so neither "init" nor "aysInit" is sent.
            bytes = EncryptTool.desDecrypt(bytes, BuildConfig.DES_KEY);
            String componentStr = new String(bytes, "UTF-8");
            JSONArray jsonArray = new JSONArray(componentStr);
            if (components == null) {
                components = new ArrayList<>();
            }
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                // Starts as a label holding the entry's index, so the log still identifies the
                // entry if getString fails before the name is appended.
                String componentName = String.format(Locale.PRC, "第%d项插件配置", i);
                try {
                    JSONObject json = jsonArray.getJSONObject(i);
                    componentName += json.getString("componentName");
                    String component = json.getString("component");

                    // Loaded through the application class loader; a missing class, a missing
                    // public no-argument constructor or a class that is not an IComponent throws
                    // here, and the inner catch skips only that entry.
                    IComponent componentObj = (IComponent) context.getApplicationContext().getClassLoader().loadClass(component).getConstructor().newInstance();
                    components.add(componentObj);
                    LogUtils.d(componentName + "加载成功");
                } catch (Exception ex) {
                    LogUtils.w(componentName + "加载异常:" + ex.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtils.e("组件初始化失败：" + e.getMessage());
            return;
        }

        // The callback may run later and from another path, so "aysInit" has no fixed order
        // relative to the "init" sent below.
        UnionTool.checkGoogleService(context, new CheckGsCallback() {
            @Override
            public void onResult(boolean hasService) {
                if (hasService) {
                    //Google服务可用时通知组件进行异步初始化
                    sendComponentMessage(context, "aysInit");
                }
            }
        }, "ComponentManager");
        // Reaches each component in load order, stopping early if one returns true.
        sendComponentMessage(context, "init");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Bundle extra;
            // A null intent still gets a fresh Bundle, so components always receive the two codes;
            // the data entry is then null.
            if (data == null) {
                extra = new Bundle();
            } else {
                extra = data.getExtras();
                if (extra == null) {
                    extra = new Bundle();
                }
            }
            // The codes and the intent itself go into the intent's extras, so an existing extra
            // with one of these names is overwritten.
            extra.putInt("union_component_request_code", requestCode);
            extra.putInt("union_component_result_code", resultCode);
            extra.putParcelable("union_component_data", data);
            // Exceptions are swallowed so a failing component cannot break the host Activity's
            // result callback.
            sendComponentMessage(activity, "onActivityResult", extra);
        } catch (Exception ignore) {
        }
    }

    // 生命周期相关
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        sendComponentMessage(activity, "onCreate");
    }

    public void onResume(Activity activity) {
        sendComponentMessage(activity, "onResume");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // Set before the message so components that read activity.getIntent() see the new intent.
        activity.setIntent(intent);
        sendComponentMessage(activity, "onNewIntent");
    }

    public void onPause(Activity activity) {
        sendComponentMessage(activity, "onPause");
    }

    public void onStop(Activity activity) {
        sendComponentMessage(activity, "onStop");
    }

    public void onRestart(Activity activity) {
        sendComponentMessage(activity, "onRestart");
    }

    public void onStart(Activity activity) {
        sendComponentMessage(activity, "onStart");
    }

    public void onDestroy(Activity activity) {
        sendComponentMessage(activity, "onDestroy");
    }

    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            Bundle extra = new Bundle();
            // The "permissions" and "results" keys are left out when their arrays are null, while
            // the request code is always present.
            if (permissions != null) {
                extra.putStringArray("permissions", permissions);
            }
            if (grantResults != null) {
                extra.putIntArray("results", grantResults);
            }
            extra.putInt("union_component_request_code", requestCode);
            sendComponentMessage(activity, "onRequestPermissionResult", extra);
        } catch (Exception ignore) {
        }
    }

    public void sendComponentMessage(Context context, String cmd) {
        sendComponentMessage(context, cmd, null, null);
    }

    public void sendComponentMessage(Context context, String cmd, Bundle data) {
        sendComponentMessage(context, cmd, data, null);
    }

    /**
     * The same data Bundle and callback are shared by every component that is offered the command.
     * Returning true stops the walk, so components later in the list never see that command.
     * Before a successful init this does nothing.
     */
    public <T> void sendComponentMessage(Context context, String cmd, Bundle data, UnionCallback<T> callback) {
        if (components != null) {
            // 依次分发，某个组件返回true表示已消费，停止分发
            for (IComponent component : components) {
                if (component.sendMessage(context, cmd, data, callback)) {
                    break;
                }
            }
        }
    }
}
