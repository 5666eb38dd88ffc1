package com.xm.cmycontrol.control

import com.xm.cmycontrol.AdParameter
import com.xm.newcmysdk.bean.FusionData

/**
 * An ad spot's configuration, the app's parameter, where its ad goes and whether it loads ahead.
 */
class AdHolder(
    val fusionData: FusionData, val adParameter: AdParameter,
    val position: Position?, val isStartSchedule: Boolean
)

/**
 * Where an ad goes: a banner's gravity, orientation and right margin, or a native ad's box.
 */
class Position(
    val isTop: Boolean = false, val isLandscape: Boolean = false,
    val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0
)
