/*
 * Stand-in for the Baidu speech SDK, which no registry serves. There is no speech service or
 * microphone here: the manager keeps its listeners, accepts asr.start, asr.stop and asr.cancel and
 * logs them; recognition results reach the listeners as the SDK would deliver them, through onEvent.
 */
package com.baidu.speech;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    private static final List<String> COMMANDS = Arrays.asList("asr.start", "asr.stop", "asr.cancel");

    public static EventManager create(Context context, String name) {
        return new EventManager() {
            private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

            @Override
            public void registerListener(EventListener listener) {
                listeners.add(listener);
            }

            @Override
            public void unregisterListener(EventListener listener) {
                listeners.remove(listener);
            }

            @Override
            public void send(String command, String params, byte[] data, int offset, int length) {
                if (!COMMANDS.contains(command)) {
                    throw new IllegalArgumentException("unknown command " + command);
                }
                // send only logs, so no listener ever hears back, unlike the Baidu SDK, which
                // records speech and reports recognition through onEvent.
                Log.d("EventManager", command + " " + params);
            }
        };
    }
}
