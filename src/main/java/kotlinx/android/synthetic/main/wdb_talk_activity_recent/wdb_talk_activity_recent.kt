package kotlinx.android.synthetic.main.wdb_talk_activity_recent

import android.app.Activity
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar
import com.jalnelix.android.wdb.talk.R

/**
 * The views of layout wdb_talk_activity_recent that its activity names, written by hand in place of
 * the kotlin-android-extensions plugin (gone in Kotlin 2).
 */
val Activity.recentTitleBar: CommonTitlebar
    get() = findViewById<CommonTitlebar>(R.id.recentTitleBar)!!
