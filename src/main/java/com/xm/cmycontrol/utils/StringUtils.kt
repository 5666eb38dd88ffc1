package com.xm.cmycontrol.utils

/** The text less its first and last character, such as a list's brackets. */
val String.subFirstLast: String
    get() = substring(1, length - 1)
