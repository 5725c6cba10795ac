/*
 * Reads the database's .info/serverTimeOffset once and adds it to the device clock to estimate
 * server time. It then formats that time in the given zone and hands the text to onSuccess; a
 * cancelled read goes to onError instead.
 */
package app.time

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Fetches the server's date from the database's clock offset, formatted as
 * yyyy-MM-dd'T'HH:mm:ssZ in the given zone.
 */
object DateFetcher {

    interface Callback {
        fun onSuccess(rawDate: String)
        fun onError(ex: Exception)
    }

    fun fetch(timeZone: TimeZone, callback: Callback) {
        FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A missing value counts as an offset of 0, which leaves the device's own
                    // time.
                    val offset = dataSnapshot.getValue(Long::class.java) ?: 0L
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    format.timeZone = timeZone
                    // For example, a device clock at 1,000,000 ms and an offset of -2,500 give
                    // 997,500 ms, 2.5 s earlier.
                    callback.onSuccess(format.format(Date(System.currentTimeMillis() + offset)))
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    callback.onError(Exception(databaseError.toString()))
                }
            })
    }
}
