/*
 * Starts the app from its launcher activity and follows each activity it starts, up to five
 * screens. For each screen it records the visible texts and saves a PNG of its window. Every
 * screen is built with Robolectric from the intent the previous screen started. The loop ends when
 * a screen starts nothing more, or after the fifth screen. Nothing is asserted, so a run reports
 * what it saw rather than passing or failing on it.
 */
package com.zenmelin.puppr

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a device would: the launcher activity that the manifest names, on a fresh install, with
 * Play services present, and follows each screen the app opens. For each screen it prints the texts shown and
 * saves a picture under target/screens/ (native graphics, on a phone-sized screen). Not part of the test run:
 * `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Device.installPlayServices(app)
        // If the package manager gives no launch intent, a MAIN/LAUNCHER intent limited to this
        // package is built instead.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // With no component named, the first activity that matches is used. first() fails if none
        // matches.
        val component = launcher.component ?: app.packageManager.queryIntentActivities(launcher, 0)
            .first().activityInfo.let { android.content.ComponentName(it.packageName, it.name) }
        var intent: Intent? = launcher.setComponent(component)
        // Pictures go under target/screens in the working directory, which is created if it is
        // missing.
        val out = File(System.getProperty("user.dir"), "target/screens").apply { mkdirs() }
        var n = 0
        // The cap of five stops the loop if screens keep starting one another.
        while (intent != null && n < 5) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Idling after setup lets posted work draw the screen before its texts and picture are
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            n++
            val root = activity.window.decorView
            println("== Screen $n: ${type.simpleName}")
            texts(root).forEach { println("   $it") }
            val file = File(out, "$n-${type.simpleName}.png")
            picture(root)?.let { bitmap -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
            println("   picture: $file")
            // Takes the next recorded activity start off the queue. When it is null, the loop
            // ends.
            intent = shadowOf(app).nextStartedActivity
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        // An empty field shows its hint in brackets. For example, a blank field with the hint
        // Email prints [Email].
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }
            ?: view.hint?.toString()?.takeIf { it.isNotBlank() }?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun picture(root: View): Bitmap? {
        // A window that was never laid out has zero size, and a bitmap cannot be made from that.
        // No file is written, but the picture line is still printed.
        if (root.width == 0 || root.height == 0) return null
        return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
    }
}
