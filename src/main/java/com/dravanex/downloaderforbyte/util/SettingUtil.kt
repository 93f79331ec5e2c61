package com.dravanex.downloaderforbyte.util

import android.content.Context
import android.content.SharedPreferences

/**
 * App settings in SharedPreferences. MainActivity calls init before anything reads them.
 */
object SettingUtil {
    private const val FOLDER = "folder"
    private const val REMOVE_ADS_UNTIL = "remove_ads_until"
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE)
    }

    var folder: String
        get() = preferences.getString(FOLDER, "")!!
        set(value) = preferences.edit().putString(FOLDER, value).apply()

    fun isRemoveAds(): Boolean = preferences.getLong(REMOVE_ADS_UNTIL, 0) > System.currentTimeMillis()

    /** Removes the ads until the given time in milliseconds. */
    fun removeAdsUntil(time: Long) {
        preferences.edit().putLong(REMOVE_ADS_UNTIL, time).apply()
    }
}
