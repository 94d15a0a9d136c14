// Replacement for Project MMO's ObjectType.
package harmonised.pmmo.api.enums;

public enum ObjectType { BLOCK }
