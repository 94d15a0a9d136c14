// Stand-in for Minecraft's text Component (host stand-in).
package net.minecraft.network.chat;

public interface Component {
    String getString();
}
