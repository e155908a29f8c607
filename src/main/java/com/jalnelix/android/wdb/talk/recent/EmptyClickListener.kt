/*
 * Provides one shared click listener whose onClick does nothing.
 */
package com.jalnelix.android.wdb.talk.recent

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
