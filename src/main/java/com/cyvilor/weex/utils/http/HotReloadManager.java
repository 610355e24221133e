package com.cyvilor.weex.utils.http;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Hot reload for debugging: listens on the dev server's websocket (WeexActivity's {"Ws": url}).
 * {"method":"WXReload"} re-renders the current bundle; {"method":"WXReloadBundle"/"evalUrl",
 * "params": url} renders the given bundle. The listener is called on the socket's thread.
 */
public class HotReloadManager {

    public interface ActionListener {
        void reload();

        void render(String bundleUrl);
    }

    private WebSocket mWebSocket;

    public HotReloadManager(String wsUrl, final ActionListener listener) {
        try {
            mWebSocket = new WebSocketFactory().createSocket(wsUrl)
                    .addListener(new WebSocketAdapter() {
                        @Override
                        public void onTextMessage(WebSocket websocket, String text) throws Exception {
                            JSONObject message = new JSONObject(text);
                            String method = message.optString("method");
                            if ("WXReload".equals(method)) {
                                listener.reload();
                            } else if ("WXReloadBundle".equals(method) || "evalUrl".equals(method)) {
                                listener.render(message.optString("params"));
                            }
                        }
                    })
                    .connectAsynchronously();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
