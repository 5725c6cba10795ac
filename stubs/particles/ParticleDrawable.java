// Stand-in for a particle library that no registry here serves (the badge-unlock view's particles): a Drawable that moves and draws the particles of its emitters, frame by frame.
package particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleDrawable extends Drawable {
    private static final long MAX_FRAME_MS = 100;

    private final List<Emitter> emitters = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private long lifetimeMs = 5000;
    private float pixelsPerMetre = 100;
    private int maxParticles = 500;
    private long lastFrameMs;

    /** How long a particle lives, in milliseconds. */
    public ParticleDrawable setLifetime(int lifetimeMs) {
        this.lifetimeMs = lifetimeMs;
        return this;
    }

    /** How many pixels a metre is on screen. */
    public ParticleDrawable setPixelsPerMetre(float pixelsPerMetre) {
        this.pixelsPerMetre = pixelsPerMetre;
        return this;
    }

    /** The most particles alive at once; an emitter's particles beyond it are not made. */
    public ParticleDrawable setMaxParticles(int maxParticles) {
        this.maxParticles = maxParticles;
        return this;
    }

    public void add(Emitter emitter) {
        emitters.add(emitter);
        invalidateSelf();
    }

    /** Position in metres, velocity in metres per second, acceleration (downwards) in metres per second squared. */
    public void addParticle(Bitmap bitmap, float x, float y, float vx, float vy, float ay) {
        if (particles.size() < maxParticles) {
            particles.add(new Particle(bitmap, x, y, vx, vy, ay));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        long frameMs = lastFrameMs == 0 ? 0 : Math.min(now - lastFrameMs, MAX_FRAME_MS);
        lastFrameMs = now;
        float seconds = frameMs / 1000f;
        boolean emitting = false;
        for (Emitter emitter : emitters) {
            emitter.emit(this, now, seconds, random);
            emitting |= emitter.isEmitting(now);
        }
        Rect bounds = getBounds();
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle p = it.next();
            p.ageMs += frameMs;
            p.vy += p.ay * seconds;
            p.x += p.vx * seconds;
            p.y += p.vy * seconds;
            float left = bounds.left + p.x * pixelsPerMetre - p.bitmap.getWidth() / 2f;
            float top = bounds.top + p.y * pixelsPerMetre - p.bitmap.getHeight() / 2f;
            if (p.ageMs >= lifetimeMs || top > bounds.bottom) {
                it.remove();
            } else {
                canvas.drawBitmap(p.bitmap, left, top, paint);
            }
        }
        if (emitting || !particles.isEmpty()) {
            invalidateSelf();
        } else {
            lastFrameMs = 0;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static final class Particle {
        final Bitmap bitmap;
        float x;
        float y;
        final float vx;
        float vy;
        final float ay;
        long ageMs;

        Particle(Bitmap bitmap, float x, float y, float vx, float vy, float ay) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.ay = ay;
        }
    }
}
