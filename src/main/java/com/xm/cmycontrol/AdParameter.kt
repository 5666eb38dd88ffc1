package com.xm.cmycontrol

/**
 * The app's appId and appKey at the ad sources.
 */
class AdParameter(val appId: String, val appKey: String)
