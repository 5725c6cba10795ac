// Stand-in for a particle library that no registry here serves (the badge-unlock view's particles): an emitter that sends particles from a line, at random angles and speeds, into a ParticleDrawable.
package particles;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;

import java.util.Random;

/** Units: metres, seconds, radians (0 = right, -pi/2 = up); y grows downwards. */
public class Emitter {
    private final ParticleBitmaps particles;
    private RandomRange angle = new Constant(0);
    private RandomRange speed = new Constant(0);
    private RandomRange acceleration = new Constant(0);
    private final PointF from = new PointF();
    private final PointF to = new PointF();
    private ParticleDrawable module;
    private int perSecond;
    private long durationMs;
    private long startMs;
    private double pending;

    public Emitter(ParticleBitmaps particles) {
        this.particles = particles;
    }

    /** The direction each particle leaves in. */
    public Emitter setAngle(RandomRange angle) {
        this.angle = angle;
        return this;
    }

    /** Each particle's starting speed, in metres per second. */
    public Emitter setSpeed(RandomRange speed) {
        this.speed = speed;
        return this;
    }

    /** Each particle's downward acceleration, in metres per second squared. */
    public Emitter setAcceleration(RandomRange acceleration) {
        this.acceleration = acceleration;
        return this;
    }

    /** Particles go to, and are drawn by, this module. */
    public void attachTo(ParticleDrawable module) {
        this.module = module;
        module.add(this);
    }

    /** The line that particles start from, at random points along it. */
    public void setLine(PointF from, PointF to) {
        this.from.set(from);
        this.to.set(to);
    }

    /** Emits perSecond particles a second from now on, for durationMs (0: without end). */
    public void start(int perSecond, int durationMs) {
        this.perSecond = perSecond;
        this.durationMs = durationMs;
        this.startMs = SystemClock.uptimeMillis();
        this.pending = 0;
        if (module != null) {
            module.invalidateSelf();
        }
    }

    public boolean isEmitting(long nowMs) {
        return perSecond > 0 && (durationMs == 0 || nowMs - startMs < durationMs);
    }

    /** Emits the particles due in the last seconds into the module. */
    public void emit(ParticleDrawable module, long nowMs, float seconds, Random random) {
        if (!isEmitting(nowMs)) {
            return;
        }
        pending += perSecond * seconds;
        while (pending >= 1) {
            pending--;
            Bitmap bitmap = particles.next(random);
            if (bitmap == null) {
                continue;
            }
            float along = random.nextFloat();
            double direction = angle.next(random);
            double velocity = speed.next(random);
            module.addParticle(bitmap,
                    from.x + (to.x - from.x) * along,
                    from.y + (to.y - from.y) * along,
                    (float) (Math.cos(direction) * velocity),
                    (float) (Math.sin(direction) * velocity),
                    (float) acceleration.next(random));
        }
    }
}
