// Stand-in for the data SDK's bean: one entry of the configuration document.
package com.xm.newcmysdk.bean

import org.json.JSONObject

class FusionData(json: JSONObject) {
    val ac: String? = json.optString("ac", null)
    val ydk: String? = json.optString("ydk", null)
    val cp: String? = json.optString("cp", null)
    val log: String? = json.optString("log", null)
    val reg: String? = json.optString("reg", null)
    val loop: String? = json.optString("loop", null)
    val unlock: String? = json.optString("unlock", null)
    val ksx: String? = json.optString("ksx", null)
    val vx: String? = json.optString("vx", null)
    val adSource: String = json.optString("adSource")
    var parameters: List<String> = json.optJSONArray("parameters")
        ?.let { array -> List(array.length()) { array.getString(it) } } ?: emptyList()
}
