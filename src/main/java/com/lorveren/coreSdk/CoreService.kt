/*
 * Entry object of the SDK: it lazily builds shared settings, authentication and the deals provider
 * from the given context and configuration. On construction it starts a thread that authenticates
 * and then syncs the charity. setUserId writes into the same settings that thread uses.
 */
package com.lorveren.coreSdk

import android.content.Context
import com.lorveren.coreSdk.api.AuthService
import com.lorveren.coreSdk.configuration.CoreConfiguration
import com.lorveren.coreSdk.settings.CoreSettings

class CoreService(
    context: Context,
    coreConfiguration: CoreConfiguration
) {

    private val coreSettings: CoreSettings by lazy { CoreSettings(
        context,
        coreConfiguration
    ) }

    private val authService: AuthService by lazy { AuthService(coreSettings) }

    val dealsProvider by lazy { DealsProvider(coreSettings) }

    init {
        Thread {
            // Once the tokens are stored, the configured charity is sent if it differs.
            authService.sdkUserAuthentication {
                CharityService(coreSettings).configureCharityInformation()
            }
        }.start()
    }

    fun setUserId(userId: String) {
        coreSettings.userId = userId
    }
}
