/*
 * Opens a socket.io connection and turns its connect, disconnect, connect-error and message events
 * into calls on one MessageListener. send_string does nothing until connect has set the socket
 * field, which stays null before then. Each event's first argument is turned into text by
 * describe.
 */
package com.common;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

/**
 * A socket.io connection over websocket to address, authenticated by the token in the query.
 * The listener is called on the socket's own thread.
 */
public class ClientWebSocket {
    public enum socketConnectStatus {
        CONNECTED,
        DISCONNECTED,
        ERROR
    }

    public interface MessageListener {
        void onSocketMessage(String message);
        void onSocketConnectStatus(socketConnectStatus status, int error, String description);
    }

    final MessageListener listener;
    final String address;
    final String token;
    Socket socket;

    public ClientWebSocket(MessageListener listener, String address, String token) {
        this.listener = listener;
        this.address = address;
        this.token = token;
    }

    /**
     * A bad address is reported as ERROR with error -1.
     */
    public void connect() {
        try {
            IO.Options options = new IO.Options();
            // The token travels as the handshake's query string, for example token=abc.
            options.query = "token=" + token;
            // Only the websocket transport is allowed, so socket.io does not start with HTTP
            // long-polling.
            options.transports = new String[] { "websocket" };
            socket = IO.socket(address, options);
        } catch (Throwable t) {
            listener.onSocketConnectStatus(socketConnectStatus.ERROR, -1, t.getMessage());
            return;
        }
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                listener.onSocketConnectStatus(socketConnectStatus.CONNECTED, 0, "");
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // A disconnect reports error 0 and gives the reason text from describe.
                listener.onSocketConnectStatus(socketConnectStatus.DISCONNECTED, 0, describe(args));
            }
        }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Connect errors share -1 with a bad address, so the listener can tell them apart
                // only by the description.
                listener.onSocketConnectStatus(socketConnectStatus.ERROR, -1, describe(args));
            }
        }).on(Socket.EVENT_MESSAGE, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                listener.onSocketMessage(describe(args));
            }
        });
        socket.connect();
    }

    /**
     * Sent as a "message" event; until the socket is connected, socket.io keeps it in its buffer.
     */
    public void send_string(String text) {
        if (socket != null)
            socket.send(text);
    }

    /**
     * Gives "" for no argument or a null one, a Throwable's message (which may itself be null), or
     * else the first argument's toString; any further arguments are dropped.
     */
    static String describe(Object... args) {
        if (args.length == 0 || args[0] == null) return "";
        if (args[0] instanceof Throwable) return ((Throwable) args[0]).getMessage();
        return args[0].toString();
    }
}
