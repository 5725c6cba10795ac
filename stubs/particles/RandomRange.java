// Stand-in for a particle library that no registry here serves (the badge-unlock view's particles): a value drawn at random between two bounds.
package particles;

import java.util.Random;

public class RandomRange {
    private final double min;
    private final double max;

    public RandomRange(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double next(Random random) {
        return min + (max - min) * random.nextDouble();
    }
}
