/*
 * Hosts the registration layout and adds no logic beyond inflating it when the activity is
 * created.
 */
package com.zenmelin.puppr.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zenmelin.dogtrainer.R

class RegistrationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.registration)
    }
}
