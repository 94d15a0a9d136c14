// Replacement for Project MMO's EventType (that mod can't be had here).
package harmonised.pmmo.api.enums;

public enum EventType { BLOCK_BREAK }
