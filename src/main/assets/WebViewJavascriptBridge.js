/* The page side of the browser's JS bridge; com.nd.browser.jsbridge.WebViewHandle is the native side.
   A page calls WebViewJavascriptBridge.callHandler(name, data, callback) once the event
   WebViewJavascriptBridgeReady has fired. Calls wait in a queue and an iframe load of
   yy://__QUEUE_MESSAGE__/ tells the native side, which fetches the queue with _fetchQueue and
   answers each call through _handleMessageFromNative. The script runs as a javascript: URL, so each
   statement ends with a semicolon and no percent sign appears. */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var sendQueue = [];
    var responseCallbacks = {};
    var uniqueId = 1;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    function callHandler(handlerName, data, responseCallback) {
        var message = {handlerName: handlerName, data: data};
        if (responseCallback) {
            message.callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[message.callbackId] = responseCallback;
        }
        sendQueue.push(message);
        frame.src = 'yy://__QUEUE_MESSAGE__/';
    }

    function fetchQueue() {
        var messages = JSON.stringify(sendQueue);
        sendQueue = [];
        frame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(messages);
    }

    function handleMessageFromNative(message) {
        var responseCallback = responseCallbacks[message.responseId];
        if (responseCallback) {
            delete responseCallbacks[message.responseId];
            responseCallback(message.responseData);
        }
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        _fetchQueue: fetchQueue,
        _handleMessageFromNative: handleMessageFromNative
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
