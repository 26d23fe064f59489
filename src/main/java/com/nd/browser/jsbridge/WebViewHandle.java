package com.nd.browser.jsbridge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The native side of the JS bridge (the page side is the asset WebViewJavascriptBridge.js). The
 * page queues its calls and loads yy://__QUEUE_MESSAGE__/; the native side then asks for the queue
 * with _fetchQueue, which the page returns as yy://return/_fetchQueue/&lt;JSON array&gt;. Each call
 * goes to the handler of its name, or to the default handler, and an answer goes back through
 * _handleMessageFromNative. Answers given before the first page has finished wait in the startup
 * list, which BridgeWebViewClient sends and then sets to null.
 */
public class WebViewHandle {
    public static final String SCHEME = "yy://";
    public static final String RETURN_DATA = SCHEME + "return/";
    private static final String FETCH_QUEUE = "_fetchQueue";
    private static final String JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge." + FETCH_QUEUE + "();";
    private static final String JS_HANDLE_MESSAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(%s);";

    public interface OnLoadUrlCallback {
        void onLoadUrl(String url);
    }

    private final OnLoadUrlCallback onLoadUrlCallback;
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    /**
     * What waits for a yy://return/ URL, by the name of the page function that sends it.
     */
    private final Map<String, CallBackFunction> returnCallbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler defaultHandler;
    private List<Message> startupMessage = new ArrayList<Message>();

    public WebViewHandle(OnLoadUrlCallback onLoadUrlCallback) {
        this.onLoadUrlCallback = onLoadUrlCallback;
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    public void setDefaultHandler(BridgeHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    /**
     * Takes yy://return/&lt;function&gt;/&lt;URI-encoded data&gt;.
     */
    public void handlerReturnData(String url) {
        String rest = url.substring(RETURN_DATA.length());
        int slash = rest.indexOf('/');
        String function = slash < 0 ? rest : rest.substring(0, slash);
        CallBackFunction f = returnCallbacks.remove(function);
        if (f != null) {
            f.onCallBack(slash < 0 ? "" : Uri.decode(rest.substring(slash + 1)));
        }
    }

    public void flushMessageQueue() {
        returnCallbacks.put(FETCH_QUEUE, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                for (Message m : Message.toArrayList(data)) {
                    handleMessage(m);
                }
            }
        });
        onLoadUrlCallback.onLoadUrl(JS_FETCH_QUEUE);
    }

    private void handleMessage(Message m) {
        final String callbackId = m.getCallbackId();
        CallBackFunction responseFunction = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                // A call without a callback id waits for no answer.
                if (!TextUtils.isEmpty(callbackId)) {
                    Message response = new Message();
                    response.setResponseId(callbackId);
                    response.setResponseData(data);
                    queueMessage(response);
                }
            }
        };
        BridgeHandler handler = m.getHandlerName() != null ? messageHandlers.get(m.getHandlerName()) : null;
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(m.getData(), responseFunction);
        }
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /**
     * Handlers may answer from any thread; the WebView is driven from the main one. A javascript:
     * URL is percent-decoded before it runs, so '%' is escaped.
     */
    public void dispatchMessage(Message m) {
        final String js = String.format(JS_HANDLE_MESSAGE, m.toJson().replace("%", "%25"));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onLoadUrlCallback.onLoadUrl(js);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onLoadUrlCallback.onLoadUrl(js);
                }
            });
        }
    }
}
