// Stand-in for the OpenTok Android SDK, which no registry serves: only the members this app calls.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OpenTok session, which no registry serves: sessions with the same id meet in this
 * process and learn of the others' connections, streams and signals on the main thread.
 */
public class Session {

    private static final Map<String, List<Session>> rooms = new HashMap<>();

    private final String sessionId;
    private final Handler handler;
    private SessionListener sessionListener;
    private ConnectionListener connectionListener;
    private SignalListener signalListener;
    private Publisher publisher;
    private boolean disconnected;

    public Session(Context context, String sessionId) {
        this.sessionId = sessionId;
        this.handler = new Handler(context.getMainLooper());
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    public void connect(final String token) {
        handler.post(() -> {
            if (disconnected) {
                return;
            }
            if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(token)) {
                sessionListener.onError(this, new Exception("A session id and a token are needed to connect"));
                return;
            }
            List<Session> room = rooms.computeIfAbsent(sessionId, id -> new ArrayList<>());
            room.add(this);
            sessionListener.onConnected(this);
            for (Session other : others()) {
                other.connectionCreated();
                connectionCreated();
                if (other.publisher != null && other.publisher.getStream() != null) {
                    sessionListener.onStreamReceived(this, other.publisher.getStream());
                }
            }
        });
    }

    public void publish(final Publisher publisher) {
        handler.post(() -> {
            if (disconnected) {
                return;
            }
            this.publisher = publisher;
            Stream stream = new Stream();
            if (publisher.start(stream)) {
                for (Session other : others()) {
                    other.sessionListener.onStreamReceived(other, stream);
                }
            }
        });
    }

    public void sendSignal(final String type, final String data) {
        // Only the other sessions of the room get the signal here. OpenTok also delivers a signal
        // sent to the whole session to its sender.
        for (final Session other : others()) {
            handler.post(() -> {
                if (other.signalListener != null) {
                    other.signalListener.onSignalReceived(other, type, data);
                }
            });
        }
    }

    /**
     * Here nothing is told to any listener or to the other sessions. OpenTok, by contrast, reports
     * onDisconnected and tells the other clients that the stream and the connection are gone.
     */
    public void disconnect() {
        disconnected = true;
        if (publisher != null) {
            publisher.destroy();
            publisher = null;
        }
        List<Session> room = rooms.get(sessionId);
        if (room != null) {
            room.remove(this);
        }
    }

    private List<Session> others() {
        List<Session> others = new ArrayList<>(rooms.getOrDefault(sessionId, new ArrayList<>()));
        others.remove(this);
        return others;
    }

    private void connectionCreated() {
        if (connectionListener != null) {
            connectionListener.onConnectionCreated(this);
        }
    }

    public interface SessionListener {
        void onConnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onError(Session session, Exception error);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data);
    }
}
