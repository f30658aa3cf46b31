// Stand-in for Anko's org.jetbrains.anko.support.v4 startActivity on an androidx Fragment
// (Anko is served by no registry): starts T from the Fragment's activity with the pairs as extras.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.startActivity

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    requireActivity().startActivity<T>(*params)
}
