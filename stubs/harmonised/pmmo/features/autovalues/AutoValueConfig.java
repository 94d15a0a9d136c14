// Replacement for Project MMO's AutoValueConfig: whether auto values are on, and what they award per event.
package harmonised.pmmo.features.autovalues;

import harmonised.pmmo.api.enums.EventType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AutoValueConfig {
    public static final AtomicBoolean ENABLE_AUTO_VALUES = new AtomicBoolean(true);
    public static final Map<EventType, Map<String, Long>> AWARDS = new ConcurrentHashMap<>();
}
