package org.bukkit;

/**
 * Stand-in for a Paper world border: it keeps the values it is given, and starts as a new world's
 * border does.
 */
public class WorldBorder {
    private double size, centerX, centerZ, damageAmount, damageBuffer;
    private int warningDistance, warningTime;
    /** The seconds given with the last setSize, 0 when none. */
    private long time;

    public WorldBorder() {
        reset();
    }

    public void reset() {
        size = 59999968;
        centerX = centerZ = 0;
        damageAmount = 0.2;
        damageBuffer = 5;
        warningDistance = 5;
        warningTime = 15;
        time = 0;
    }

    public void setSize(double size) {
        setSize(size, 0);
    }

    public void setSize(double size, long seconds) {
        this.size = size;
        time = seconds;
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setDamageAmount(double damage) {
        damageAmount = damage;
    }

    public void setDamageBuffer(double blocks) {
        damageBuffer = blocks;
    }

    public void setWarningDistance(int distance) {
        warningDistance = distance;
    }

    public void setWarningTime(int seconds) {
        warningTime = seconds;
    }

    public double getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "size " + size + ", center " + centerX + " " + centerZ + ", damage amount " + damageAmount
                + ", damage buffer " + damageBuffer + ", warning distance " + warningDistance
                + ", warning time " + warningTime + ", time " + time;
    }
}
