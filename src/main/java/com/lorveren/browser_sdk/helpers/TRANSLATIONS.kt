/*
 * Defines the preference keys for replaceable UI texts and stores caller-supplied texts in the
 * SDK's shared preferences. Texts are stored under whatever keys the caller passes.
 */
package com.lorveren.browser_sdk.helpers

import android.content.Context
import com.lorveren.coreSdk.settings.SettingsExtensions

object TRANSLATIONS {
    const val ACTIVATE_EARN_TEXT = "KKTranslationsActivateEarnText"
    const val ACTIVATE_UP_TO_TEXT = "KKTranslationsActivateUpToText"
    const val ACTIVATE_ALL_DEALS_TEXT_BUTTON = "KKTranslationsActivateAllDealsTextButton"
    const val ACTIVATE_DEAL_TEXT_BUTTON = "KKTranslationsActivateDealTextButton"
    const val ACTIVATING_CASHBACK_TEXT_BODY = "KKTranslationsActivatingCashbackTextBody"
    const val BALANCE_CHANGE_TEXT_BODY = "KKTranslationsBalanceChangeTextBody"
    const val ACTIVATING_DEAL_TEXT_BODY = "KKTranslationsActivatingDealTextBody"
    const val COPY_DISCOUNT_CODES_TEXT_BODY = "KKTranslationsCopyDiscountCodesTextBody"
    const val DEAL_ACTIVATED_TEXT_BODY = "KKTranslationsDealActivatedTextBody"
    const val CLICK_DEAL_TEXT_BODY = "KKTranslationsClickDealTextBody"
    const val COPIED_TEXT = "KKTranslationsCopiedText"
    const val COPY_TEXT = "KKTranslationsCopyText"
    const val GO_APP_TEXT_BUTTON = "KKTranslationsGoAppTextButton"

    /**
     * Puts every pair into one editor and calls apply once, so the values are visible in memory
     * right away and are written to disk in the background. A value already stored under the same
     * key is replaced. Keys do not have to be one of the constants above, and an empty map changes
     * nothing.
     */
    fun setCustomTranslations(context: Context, translations: Map<String, String>) {
        SettingsExtensions.sharedPreferences(context).also {
            val edit = it.edit()
            translations.forEach { (key, value) ->
                edit.putString(key, value)
            }
            edit.apply()
        }
    }
}
