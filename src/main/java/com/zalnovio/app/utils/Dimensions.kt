/*
 * Converts whole dp to rounded pixels through Utils.UI.convertDpToPx.
 */
package com.zalnovio.app.utils

import com.zalnovio.app.Utils

fun getPx(dp: Int): Int = Utils.UI.convertDpToPx(dp.toFloat())
