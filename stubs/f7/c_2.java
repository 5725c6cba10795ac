// Stand-in for a particle library that no registry here serves (obfuscated as f7.c_2 in BadgeUnlockView): a value drawn at random between two bounds.
package f7;

import java.util.Random;

public class c_2 {
    private final double min;
    private final double max;

    public c_2(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double next(Random random) {
        return min + (max - min) * random.nextDouble();
    }
}
