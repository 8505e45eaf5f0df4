package io.privonor.utils

import android.os.Build

class DeviceInfoProvider {
    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""
}

object IdGenerator {
    @JvmStatic
    fun generateRandomId(): String = java.util.UUID.randomUUID().toString()
}
