// Stand-in for Minecraft's ResourceLocation (host stand-in).
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    // getNamespace
    public String m_135827_() { return namespace; }

    @Override
    public String toString() { return namespace + ":" + path; }
}
