// Stand-in for the data SDK's callback: told the configuration entries by name, or why they can't be had.
package com.xm.newcmysdk.callback

import com.xm.newcmysdk.bean.FusionData

interface SchemeCallBack {
    fun onSuccess(data: HashMap<String, FusionData>)

    fun onFail(msg: String)
}
