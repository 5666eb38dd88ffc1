// Stand-in for the maker's data SDK, whose server can't be had: reads the configuration document
// (a JSON object of FusionData entries) from the URL that the system property cmydata.url names.
package com.xm.newcmysdk

import android.content.Context
import com.xm.newcmysdk.bean.FusionData
import com.xm.newcmysdk.callback.SchemeCallBack
import org.json.JSONObject
import java.net.URL

class CMYData private constructor() {
    fun initData(context: Context, callBack: SchemeCallBack) {
        val data = HashMap<String, FusionData>()
        try {
            val json = JSONObject(URL(System.getProperty("cmydata.url")).readText())
            for (key in json.keys()) data[key] = FusionData(json.getJSONObject(key))
        } catch (e: Exception) {
            callBack.onFail(e.toString())
            return
        }
        callBack.onSuccess(data)
    }

    companion object {
        private val instance = CMYData()

        @JvmStatic
        fun getInstance() = instance
    }
}
