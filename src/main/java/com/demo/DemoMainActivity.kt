/*
 * Starts the demo by initializing the time-zone library, inflating the demo layout and placing a
 * new EpgFragment in its container.
 */
package com.demo

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelleza.hims.tv.R
import com.jakewharton.threetenabp.AndroidThreeTen

/**
 * Hosts an [EpgFragment] in the demo layout.
 */
class DemoMainActivity : FragmentActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Runs before the fragment is added, because the guide's ZonedDateTime and ZoneId
        // conversions need the time-zone data loaded here.
        AndroidThreeTen.init(this)
        setContentView(R.layout.activity_demo)

        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, EpgFragment()).commit()
    }
}
