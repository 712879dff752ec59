package plugin.event.core;

import java.util.Map;

import g.f.a.d0;
import g.f.a.f0;
import g.f.a.l0;

/**
 * Events the Flutter side sends under a key (for example "kickedOfflineByOtherClient" or
 * "setUserStar"), received through FlutterBoost's event listeners as MainActivity receives
 * "getTotalUnreadCount".
 */
public class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    /** Calls callback for every event sent under key, from now on, until the returned handle removes it. */
    public l0 addListener(String key, EventCallback callback) {
        return f0.g().c(key, new d0() {
            @Override
            public void a(String eventKey, Map<String, Object> arguments) {
                callback.onEvent(eventKey, arguments);
            }
        });
    }
}
