package plugin.event.core;

import java.util.Map;

/**
 * Receives one event sent from the Flutter side: its key and its arguments.
 */
public interface EventCallback {
    void onEvent(String key, Map<String, Object> arguments);
}
