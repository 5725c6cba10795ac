// Stand-in for a particle library that no registry here serves (the badge-unlock view's particles): particles drawn as one of the given bitmaps, picked at random.
package particles;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Random;

public class ParticleBitmaps {
    private final List<Bitmap> bitmaps;

    public ParticleBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    /** Null when there is no bitmap. */
    public Bitmap next(Random random) {
        return bitmaps.isEmpty() ? null : bitmaps.get(random.nextInt(bitmaps.size()));
    }
}
