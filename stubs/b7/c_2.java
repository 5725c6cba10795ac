// Stand-in for a particle library that no registry here serves (obfuscated as b7.c_2 in BadgeUnlockView): an emitter that sends particles from a line, at random angles and speeds, into an a7.b_2.
package b7;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;

import java.util.Random;

/** Units: metres, seconds, radians (0 = right, -pi/2 = up); y grows downwards. */
public class c_2 {
    private final c7.c_2 particles;
    private f7.c_2 angle = new f7.a_2(0);
    private f7.c_2 speed = new f7.a_2(0);
    private f7.c_2 acceleration = new f7.a_2(0);
    private final PointF from = new PointF();
    private final PointF to = new PointF();
    private a7.b_2 module;
    private int perSecond;
    private long durationMs;
    private long startMs;
    private double pending;

    public c_2(c7.c_2 particles) {
        this.particles = particles;
    }

    /** The direction each particle leaves in. */
    public c_2 h(f7.c_2 angle) {
        this.angle = angle;
        return this;
    }

    /** Each particle's starting speed, in metres per second. */
    public c_2 i(f7.c_2 speed) {
        this.speed = speed;
        return this;
    }

    /** Each particle's downward acceleration, in metres per second squared. */
    public c_2 j(f7.c_2 acceleration) {
        this.acceleration = acceleration;
        return this;
    }

    /** Particles go to, and are drawn by, this module. */
    public void g(a7.b_2 module) {
        this.module = module;
        module.add(this);
    }

    /** The line that particles start from, at random points along it. */
    public void l(PointF from, PointF to) {
        this.from.set(from);
        this.to.set(to);
    }

    /** Emits perSecond particles a second from now on, for durationMs (0: without end). */
    public void d(int perSecond, int durationMs) {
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
    public void emit(a7.b_2 module, long nowMs, float seconds, Random random) {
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
