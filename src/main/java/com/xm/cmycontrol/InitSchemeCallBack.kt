/*
 * Takes the configuration entries from the data SDK and stores the ps and cp entries and the whole
 * map on CMYSDK. It then saves them and sets up the ad sources. Only after that does it tell the
 * game the ydk. On failure it logs and still reports the ydk CMYSDK already holds, so the game's
 * callback runs either way.
 */
package com.xm.cmycontrol

import android.content.Context
import com.xm.cmycontrol.callback.AdSchemeCallBack
import com.xm.newcmysdk.bean.FusionData
import com.xm.newcmysdk.callback.SchemeCallBack
import com.ym.sdk.utils.LogUtil

/**
 * Takes the ad configuration into CMYSDK, sets up the ad sources and tells the game the ydk.
 */
internal class InitSchemeCallBack(
    private val context: Context, private val adParameter: AdParameter,
    private val adSchemeCallBack: AdSchemeCallBack
) : SchemeCallBack {
    override fun onSuccess(data: HashMap<String, FusionData>) {
        CMYSDK.psData = data["ps"]
        CMYSDK.cpData = data["cp"]
        CMYSDK.dataHashMap = data
        // The ydk is "0" when there is no ps entry or when that entry has no ydk.
        CMYSDK.ydk = CMYSDK.psData?.ydk ?: "0"
        CMYSDK.saveData(context)
        CMYSDK.saveMultiSizeParameters(context, data)
        CMYSDK.initAllAdSource(context, adParameter)
        adSchemeCallBack.onPositioningCallBack(CMYSDK.ydk)
    }

    override fun onFail(msg: String) {
        LogUtil.e("cmy", "广告数据获取失败: $msg")
        adSchemeCallBack.onPositioningCallBack(CMYSDK.ydk)
    }
}
