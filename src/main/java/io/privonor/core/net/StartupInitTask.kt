/*
 * Starts an automatic SDK init at app startup, unless an init has already begun. It rebuilds
 * PlaytimeOptions from stored values: the user id, an optional user profile built from stored
 * gender and birthday strings, and the wrapper name read from the manifest. It then calls
 * PlaytimeInitializer.initialize with no sdk hash, the AUTO init type and a StartupInitListener.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.PlaytimeUserProfile
import io.privonor.sdk.internal.DateParser
import io.privonor.sdk.internal.StartupInitializer

internal class StartupInitTask(
    initializer: StartupInitializer,
    private val context: Context,
) : () -> Unit {

    override fun invoke() {

        if (SdkStateHolder.initStarted.get()) return

        val options = PlaytimeOptions()
        val configStore = ServiceLocator.configStore.value

        configStore.getString("g", "")?.let { options.setUserId(it) }

        val genderString = configStore.getString("bb", "")
        val birthdayString = configStore.getString("bc", "")
        val genderFromBackendResponse =
            genderString
                ?.takeIf { it.isNotEmpty() }
                ?.let { PlaytimeUserProfile.getGenderFromBackendResponse(it) }
        val parsedBirthdate =
            birthdayString?.takeIf { it.isNotEmpty() }?.let { DateParser.parseDate(it) }
        // A profile is created only when gender or birthdate yields a value. Empty or missing
        // strings are skipped, so when both are absent the profile is set to null.
        val userProfile =
            if (genderFromBackendResponse != null || parsedBirthdate != null) {
                PlaytimeUserProfile(genderFromBackendResponse, parsedBirthdate)
            } else {
                null
            }
        options.setUserProfile(userProfile)
        val sdkWrapperName = ServiceLocator.getManifestHolder().manifestParser.wrapperName()
        options.setWrapper(sdkWrapperName)
        PrivonorLogger.log("i", "StartupInitializer", "Wrapper: ${options.wrapper}", null)
        PlaytimeInitializer.initialize(
            context = context,
            sdkHash = null,
            options = options,
            initType = InitType.AUTO,
            listener = StartupInitListener(),
        )
    }
}
