// Stand-in for the android-tv-program-guide library (not published as a package): a guide's channel.
package com.egeniq.androidtvprogramguide.entity

import android.text.Spanned

interface ProgramGuideChannel {
    val id: String
    val name: Spanned?
    val imageUrl: String?
}
