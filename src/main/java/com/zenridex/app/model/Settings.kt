/*
 * Keeps the app's flags and counters in one object that Gson stores as a single preference string
 * under tp_settings. getInstance returns the Holder's one instance, which is loaded on first use.
 * Callers change its fields and then call save to write them back.
 */
package com.zenridex.app.model

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

class Settings {
    var email: String = ""
    var introShown: Boolean = false
    var mainPageOpenCnt: Int = 0
    var cntOpenChart: Int = 0
    var rateAppShown: Boolean = false
    var countOpenAnalizer: Int = 0

    object Holder {
        val INSTANCE: Settings = load()

        private fun load():Settings{
            return try{
                Gson().fromJson(
                    Prefs.getString("tp_settings", "{}"),Settings::class.java )
            } catch (e:Exception){
                // If the stored JSON cannot be parsed, defaults are used, and the stored string
                // stays as it is until the next save.
                Settings()
            }
        }
    }

    fun save(){
        try {
            Prefs.putString("tp_settings", Gson().toJson(this))
        } catch (e:Exception){
            Prefs.putString("tp_settings", Gson().toJson(Settings()))
        }
    }
    companion object {
        fun getInstance(): Settings = Holder.INSTANCE
    }
}
