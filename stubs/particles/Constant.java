// Stand-in for a particle library that no registry here serves (the badge-unlock view's particles): a constant value.
package particles;

public class Constant extends RandomRange {
    public Constant(double value) {
        super(value, value);
    }
}
