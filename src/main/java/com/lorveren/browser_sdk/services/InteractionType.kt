package com.lorveren.browser_sdk.services

/**
 * Enumerates six interaction kinds: DISMISS, ACTIVE, AUTOMATIC, POPUP, LINK and ERROR.
 */
enum class InteractionType {
    DISMISS,
    ACTIVE,
    AUTOMATIC,
    POPUP,
    LINK,
    ERROR
}
