// Stand-in for a particle library that no registry here serves (obfuscated as f7.a_2 in BadgeUnlockView): a constant value.
package f7;

public class a_2 extends c_2 {
    public a_2(double value) {
        super(value, value);
    }
}
