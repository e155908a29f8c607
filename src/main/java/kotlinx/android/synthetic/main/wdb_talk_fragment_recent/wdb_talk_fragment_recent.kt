package kotlinx.android.synthetic.main.wdb_talk_fragment_recent

import androidx.fragment.app.Fragment
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView

/**
 * The views of layout wdb_talk_fragment_recent that its fragment names, written by hand in place of
 * the kotlin-android-extensions plugin (gone in Kotlin 2).
 */
val Fragment.recentRecyclerView: WdRecyclerView
    get() = requireView().findViewById<WdRecyclerView>(R.id.recentRecyclerView)!!

val Fragment.recentLoadingLayout: WDLoadingLayout
    get() = requireView().findViewById<WDLoadingLayout>(R.id.recentLoadingLayout)!!
