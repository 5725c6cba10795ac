/*
 * Supplies int bit masks through two singletons: ZeroMask.value() always returns 0, while
 * NonZeroMask.value() returns a mask computed once, when its class is initialized, from three flag
 * values. toString returns the concrete subclass's simple name.
 */
package app.flags;

public abstract class Mask {
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public abstract int value();

    public static final class NonZeroMask extends Mask {
        public static final Mask.NonZeroMask INSTANCE;
        private static final int value;

        static {
            Mask.NonZeroMask instance = new Mask.NonZeroMask();
            INSTANCE = instance;
            Name.Flags flags = Name.flags;
            int first = flags.getFirst();
            int second = flags.getSecond();
            int third = flags.getThird();
            // Keeps the bits of the first value that appear in neither of the others; e.g. 0b1110
            // & ~(0b0100 | 0b0010) gives 0b1000.
            value = first & ~(second | third);
        }

        private NonZeroMask() {
        }

        @Override
        public int value() {
            return value;
        }
    }

    public static final class ZeroMask extends Mask {
        public static final Mask.ZeroMask INSTANCE;

        private ZeroMask() {
        }

        @Override
        public int value() {
            return 0;
        }

        static {
            Mask.ZeroMask instance = new Mask.ZeroMask();
            INSTANCE = instance;
        }
    }
}
