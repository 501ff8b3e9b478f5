/*
 * Stores the running Application in instance during onCreate; because instance is lateinit,
 * reading it before then throws.
 */
package com.calvolia.samrajya.godstatus.utilsfile

import android.app.Application

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: MyApplication
    }
}
