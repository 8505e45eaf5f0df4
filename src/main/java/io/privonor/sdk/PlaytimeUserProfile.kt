package io.privonor.sdk

import java.util.Date

/**
 * What the publisher tells about its user; the backend names the gender "m", "f" or "d".
 */
data class PlaytimeUserProfile(val gender: Gender?, val birthday: Date?) {

    enum class Gender(val backendName: String) { MALE("m"), FEMALE("f"), DIVERSE("d") }

    val backendGender: String
        get() = gender?.backendName ?: ""

    companion object {
        /**
         * The gender the backend names ("m", "f", "d"); null for any other name.
         */
        @JvmStatic
        fun getGenderFromBackendResponse(name: String): Gender? = Gender.values().firstOrNull { it.backendName == name }
    }
}
