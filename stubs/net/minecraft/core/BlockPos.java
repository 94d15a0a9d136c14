// Stand-in for Minecraft's BlockPos (host stand-in).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    // immutable
    public BlockPos m_7949_() { return this; }

    // distSqr
    public double m_123331_(BlockPos other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int m_123341_() { return x; }

    public int m_123342_() { return y; }

    public int m_123343_() { return z; }
}
