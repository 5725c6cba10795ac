/*
 * Registers Google Play services and the Play Store as installed packages in Robolectric's package
 * manager. Both are signed with certificate bytes taken from the Play services library itself, so
 * the library's checks for an installed, properly signed package pass under test. It also marks
 * the advertising-id service action as unbindable, so binding to it fails instead of waiting.
 * MainScreen, Install.newProcess and StartApp each call this before any activity starts.
 */
package com.zenmelin.puppr

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The device's part that the app expects beside it: Google Play services (and the Play Store) installed
 * and signed as on a real phone. Robolectric's device has no other apps, so a start or a test registers them.
 */
object Device {
    fun installPlayServices(context: Context = RuntimeEnvironment.getApplication()) {
        // The library checks the installed package against Google's release certificate, which it carries itself.
        val certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza")
            .apply { isAccessible = true }.get(null) as Array<*>
        val cert = certs[0]!!
        // Calls the method on that entry to get the raw certificate bytes, which become the
        // Signature of both packages.
        val bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf")
            .apply { isAccessible = true }.invoke(cert) as ByteArray
        // Play services' advertising-id service, which the Facebook SDK binds to, can't run here: it refuses binding.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        val packageManager = shadowOf(context.packageManager)
        for (name in listOf("com.google.android.gms", "com.android.vending")) {
            // Play services and the Play Store get the same version and signature.
            packageManager.installPackage(PackageInfo().apply {
                packageName = name
                @Suppress("DEPRECATION")
                versionCode = 240000000
                // The version is set in both the deprecated int field and longVersionCode, so
                // readers of either field see the same value.
                longVersionCode = 240000000
                @Suppress("DEPRECATION")
                signatures = arrayOf(Signature(bytes))
                // The application info must be enabled, or the package manager treats the package
                // as disabled.
                applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
    }
}
