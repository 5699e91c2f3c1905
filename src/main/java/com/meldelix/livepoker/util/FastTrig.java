package com.meldelix.livepoker.util;

public class FastTrig {
    /**
     * Returns an angle with the same sine, for example 3PI/4 becomes PI/4.
     */
    private static double reduceSinAngle(double radians) {
        radians %= (2 * Math.PI); // put us in -2PI to +2PI space
        if (Math.abs(radians) > Math.PI) // put us in -PI to +PI space
            radians -= (2 * Math.PI);
        if (Math.abs(radians) > (Math.PI / 2)) // put us in -PI/2 to +PI/2 space
            radians = Math.PI - radians;

        return radians;
    }

    public static double sin(double radians) {
        radians = reduceSinAngle(radians);
        // Near zero, Math.sin is used. Otherwise Math.cos is applied to the complementary angle.
        if (Math.abs(radians) <= (Math.PI / 4))
            return Math.sin(radians);
        else
            return Math.cos((Math.PI / 2) - radians);
    }

    public static double cos(double radians) {
        // cos(x) = sin(x + PI/2).
        return sin(radians + (Math.PI / 2));
    }
}
