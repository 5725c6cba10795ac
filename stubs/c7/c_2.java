// Stand-in for a particle library that no registry here serves (obfuscated as c7.c_2 in BadgeUnlockView): particles drawn as one of the given bitmaps, picked at random.
package c7;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Random;

public class c_2 {
    private final List<Bitmap> bitmaps;

    public c_2(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    /** Null when there is no bitmap. */
    public Bitmap next(Random random) {
        return bitmaps.isEmpty() ? null : bitmaps.get(random.nextInt(bitmaps.size()));
    }
}
