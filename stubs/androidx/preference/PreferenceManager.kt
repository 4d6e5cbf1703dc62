// Stand-in for androidx.preference, which no registry here serves: the one call the app makes, on the framework's preferences.
package androidx.preference

import android.content.Context
import android.content.SharedPreferences

object PreferenceManager {
    @Suppress("DEPRECATION")
    fun getDefaultSharedPreferences(context: Context): SharedPreferences =
        android.preference.PreferenceManager.getDefaultSharedPreferences(context)
}
