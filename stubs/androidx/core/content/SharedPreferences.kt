// Stand-in for androidx.core's SharedPreferences.edit { } (androidx.core is not served here).
package androidx.core.content

import android.content.SharedPreferences

inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    editor.apply()
}
