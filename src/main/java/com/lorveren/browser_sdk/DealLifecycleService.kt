/*
 * Tracks what is on screen and decides whether a deal popup should be shown, opened or closed for
 * the current browser domain. Callers feed in the URL and the UI flags through the setters, which
 * mark the state dirty, then call render(). evaluateStatus picks a DealLifecycleStatus from those
 * flags, the two activation caches, the wallet balance check and a debounced deal lookup, and
 * processView turns it into Window calls posted to the main-thread handler. Activating a deal
 * opens its link in Chrome and stores the domain in one cache, then polls with the handler until
 * the user is on that domain. At that point the domain moves to the second cache, ACTIVATED is
 * shown and it is cleared after EVENTS_WAIT_TIME.
 */
package com.lorveren.browser_sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Browser
import android.util.Log

import com.lorveren.browser_sdk.configuration.KindredAccessibilityServiceConfiguration
import com.lorveren.browser_sdk.helpers.DealLifecycleStatus
import com.lorveren.browser_sdk.helpers.TRANSLATIONS
import com.lorveren.browser_sdk.helpers.debounce
import com.lorveren.browser_sdk.helpers.getCashbackMessage
import com.lorveren.browser_sdk.helpers.getDomainName
import com.lorveren.browser_sdk.helpers.isCheckoutPage
import com.lorveren.browser_sdk.models.DealSummary
import com.lorveren.browser_sdk.services.DealsService
import com.lorveren.browser_sdk.services.Interaction
import com.lorveren.browser_sdk.services.InteractionType
import com.lorveren.browser_sdk.services.SimpleCache
import com.lorveren.browser_sdk.services.WalletService
import com.lorveren.coreSdk.configuration.CoreConfiguration
import com.lorveren.coreSdk.settings.CoreSettings

import kotlinx.coroutines.MainScope

/**
 * Delay handed to debounce in processDomainBalanceChange, together with coroutineScope.
 */
const val DEBOUNCE_WAIT_TIME: Long = 300

// time to wait between firing multiple similar events in a row
const val EVENTS_WAIT_TIME: Long = 3000

// how long to wait for deal to be activated
const val DEAL_ACTIVATION_TIMEOUT: Long = 1000L

/**
 * Passed as the third constructor argument to both SimpleCache instances, so both caches share the
 * same setting.
 */
const val DEAL_ACTIVATION_SIMPLECACHE: Long = 15

/**
 * dealsService supplies deals, activation links and per-domain interactions, walletService answers
 * the balance check, and analytics is only used when the user turns on activate-all.
 */
class DealLifecycleService(private val context: Context, private val dealsService: DealsService, private val walletService: WalletService,
                           private val config: KindredAccessibilityServiceConfiguration, private val coreConfiguration: CoreConfiguration,
                           private val analytics: Analytics
) {
    /**
     * Written by setUrl and set to null in closePopup, so after a close the checkout check in
     * processDomainBalanceChange is skipped until setUrl is called again.
     */
    internal var latestUrl: String? = null
    /**
     * The domain the activation poll compares against the cached activating domain.
     */
    internal var latestDomain: String? = null
    /**
     * The deal passed with the last status that render applied.
     */
    var deal: DealSummary? = null
    private var isTabSettingsOpen: Boolean = false
    private var isShareWidgetOpen: Boolean = false

    private var isRelevantAppOpened: Boolean = false

    private var isKeyboardOpen: Boolean = false
    private var isBalanceChange: Boolean = false
    /**
     * Set true once a deal link is opened. evaluateStatus reports ACTIVATING only while it is
     * true, and NONE otherwise, even if an activation is still cached.
     */
    internal var shouldShowActivatingPopup: Boolean = false

    /**
     * Every Window open and close goes through this main-looper handler, as do the activation poll
     * timers.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * Scope the debounce coroutine runs in, on the main dispatcher.
     */
    private val coroutineScope = MainScope()
    internal val coreSettings by lazy {
        CoreSettings(context, coreConfiguration)
    }
    private val window: Window by lazy {
        Window(context, config, coreSettings)
    }
    /**
     * Set by the setters when an input actually changes and cleared after a status is applied.
     * While it is false, render only acts in the case described there.
     */
    private var isDirty = false
    /**
     * The last status applied by render. processView compares against it to detect a transition.
     */
    private var status = DealLifecycleStatus.NONE

    /**
     * When nothing is dirty, the guards below let a status through only if the window is closed
     * and both the stored and the new status are non-NONE. Example: setUrl moves to a new domain
     * and sets isDirty, evaluateStatus yields FOUND, the popup opens, status becomes FOUND and
     * isDirty is cleared. The callback may run later, after the wallet check and debounce, so
     * state is only updated inside it.
     */
    fun render() {
        this.evaluateStatus { latestStatus: DealLifecycleStatus, domain: String?, newDeal: DealSummary? ->
            this.debug("kindred_debug:render", "isOpen: ${this.window.isOpen} isDirty: ${isDirty} status: ${status} latestStatus: ${latestStatus} ${this.latestUrl} $isKeyboardOpen $isRelevantAppOpened $domain $newDeal")
            if (!isDirty && this.window.isOpen) {
                return@evaluateStatus
            }
            if (!isDirty && latestStatus == DealLifecycleStatus.NONE && !this.window.isOpen) {
                return@evaluateStatus
            }
            if (!isDirty && this.status == DealLifecycleStatus.NONE && !this.window.isOpen && latestStatus != DealLifecycleStatus.NONE) {
                return@evaluateStatus
            }

            this.processView(latestStatus, newDeal, domain)
            this.status = latestStatus
            this.deal = newDeal
            isDirty = false
        }
    }

    /**
     * A changed status opens the view that matches it, or closes the popup when it becomes NONE.
     * An unchanged FOUND with the window open reopens it, so the popup reflects the newly found
     * deal.
     */
    private fun processView(latestStatus: DealLifecycleStatus, newDeal: DealSummary?, domain: String?) {
        if (latestStatus != this.status) {
            if (latestStatus == DealLifecycleStatus.NONE && this.window.isOpen) {
                closePopup()
            } else {
                debug("cycle", "${this.deal} $newDeal")
                // Checked in order: balance message first, then the activating/activated banner,
                // then a deal popup, which needs both a deal and a domain. Any other case posts
                // nothing.
                handler.post({
                    if (latestStatus == DealLifecycleStatus.BALANCE_CHANGED) {
                        processBalanceChanged()
                    } else if (setOf(DealLifecycleStatus.ACTIVATING, DealLifecycleStatus.ACTIVATED).contains(latestStatus)) {
                        processRender(latestStatus, newDeal)
                    } else if (newDeal != null && domain != null) {
                        processDeal(newDeal, latestStatus, domain)
                    }
                })
            }
        } else if (this.status == DealLifecycleStatus.FOUND && this.window.isOpen && newDeal != null) {
            if (!domain.isNullOrEmpty()) {
                handler.post { processDeal(newDeal, latestStatus, domain) }
            }
        }
    }

    /**
     * A change only counts when it is a new domain, or a new URL with no domain. Example: moving
     * between two pages of the same domain leaves isDirty unchanged.
     */
    fun setUrl(url: String?) {
        val domain = getDomainName(url)
        if (!url.isNullOrEmpty() && domain.isNullOrEmpty() && this.latestUrl != url) {
            this.isDirty = true
        } else if (!domain.isNullOrEmpty() && this.latestDomain != domain) {
            this.isDirty = true
        }
        this.debug("cycle", "domain: $domain latestDomain: ${this.latestDomain} url: $url latestUrl: ${this.latestUrl} $isDirty")
        this.latestUrl = url
        this.latestDomain = domain
    }

    /**
     * AUTOMATIC activates at once without showing anything. Otherwise the popup opens, and closing
     * it records a dismissal: a checkout interaction for CHECKOUT, a regular one for FOUND, and
     * nothing for other statuses.
     */
    private fun processDeal(deal: DealSummary, status: DealLifecycleStatus, domain: String) {
        debug("cycle", "processing ${deal.id} ${deal.storeName} domain: $domain")
        val id = deal.id

        if (status == DealLifecycleStatus.AUTOMATIC) {
            onActivateDeal(id, domain, InteractionType.AUTOMATIC)
        } else {
            var onDismiss: () -> Unit = {}

            if (status == DealLifecycleStatus.CHECKOUT) {
                onDismiss = {
                    onCouponsDismissed(domain)
                }
            } else if (status == DealLifecycleStatus.FOUND) {
                onDismiss = {
                    onPopupDismissed(domain)
                }
            }
            Log.d("kindred_debug:cycle", "opening...")
            // onActivateAll stores the automatic-activation setting, so later deals for domains
            // with no interaction come back as AUTOMATIC, and it also pushes the AUTO_ACTIVATION
            // analytics event.
            this.window.open(openedId = id,
                             codes = deal.codes,
                             status = status,
                             earthmarkScore = deal.earthmarkRating,
                             cashbackMessage = getCashbackMessage(deal, this.config.features.showCashbackLabel, this.context),
                             onClose = onDismiss, onActivate = {
                    onActivateDeal(id, domain, InteractionType.ACTIVE)
                },
                             onActivateAll = {
                    this.analytics.pushAnalytics(Analytics.AnalyticsExtensionType.AUTO_ACTIVATION)
                    this.coreSettings.setItem(CoreSettings.AUTOMATIC_DEAL_ACTIVATION_KEY, true)
                    onActivateDeal(id, domain, InteractionType.AUTOMATIC)
                })
        }
    }

    /**
     * Shows the ACTIVATING or ACTIVATED banner with no codes, and its activate buttons do nothing.
     */
    private fun processRender(status: DealLifecycleStatus, deal: DealSummary?) {
        // Deleting the activated entry keeps the next evaluation from returning ACTIVATED for the
        // same domain again.
        val onDismiss = {
            closePopup()
            this.latestActivatedCache.delete(DEAL_ACTIVATED_KEY)
        }

        val cashbackMessage = if (deal == null) {
            null
        } else if (status == DealLifecycleStatus.ACTIVATED) {
            // Translated body from settings, falling back to the bundled string, followed by the
            // tree-planting line. A coupons hint is added when the deal has codes.
            var message = coreSettings.getItem(TRANSLATIONS.DEAL_ACTIVATED_TEXT_BODY, context.getString(R.string.deal_activated)) + " - " + context.getString(R.string.purchase_to_plant_trees)

            if (!deal.codes.isNullOrEmpty()) {
                message += "\n" + context.getString(R.string.coupons_available_checkout)
            }
            message
        } else if (status == DealLifecycleStatus.ACTIVATING && this.config.features.showCashbackLabel && deal.isCashback()) {
            coreSettings.getItem(TRANSLATIONS.ACTIVATING_CASHBACK_TEXT_BODY, context.getString(R.string.activating_cashback))
        } else {
            null
        }
        this.window.open(openedId = null, codes = null, status = status, onClose = onDismiss, cashbackMessage = cashbackMessage, earthmarkScore = deal?.earthmarkRating,
                         onActivate = {}, onActivateAll = {})
    }

    /**
     * Closing the message clears isBalanceChange. Until then evaluateStatus keeps reporting
     * BALANCE_CHANGED, even if the wallet reports no new change.
     */
    private fun processBalanceChanged() {
        this.window.open(openedId = null, codes = null, status = this.status, earthmarkScore = null, cashbackMessage = null, onClose = {
            closePopup()
            this.isBalanceChange = false
        }, onActivate = {}, onActivateAll = {})
    }

    /**
     * Only acts when activateDeal returns a non-blank link. It records the interaction, closes the
     * popup, opens the link, caches the domain as activating, and starts the poll below.
     */
    private fun onActivateDeal(dealId: String, domain: String, type: InteractionType) {
        try {
            dealsService.activateDeal(dealId) { clickData ->
                this.debug("cycle", "Click $clickData")
                if (clickData != null && !clickData.link.isNullOrBlank()) {
                    dealsService.setInteraction(domain, Interaction(type))
                    closePopup()
                    clickData.link?.let {
                        openUrl(it)
                        this.latestActivationCache.set(DEAL_ACTIVATION_KEY, domain)
                        this.shouldShowActivatingPopup = true
                        // Timeline when the user lands on the domain: the link opens at 0 ms, the
                        // first check at 3000 ms finds a match and shows ACTIVATED, and that is
                        // cleared at 6000 ms.
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                this@DealLifecycleService.debug("cycle", "Activating...")
                                // Same cache read as in evaluateStatus. An expired entry is
                                // removed, and an entry that fails to parse or matches the empty
                                // value counts as absent.
                                // Domain of the deal still being activated, null once expired or cleared
                                val activatingDomain: String? = this@DealLifecycleService.latestActivationCache.get<String>(DEAL_ACTIVATION_KEY)
                                // Every run of the poll schedules its own reset, which hides the
                                // activating popup and re-renders EVENTS_WAIT_TIME later.
                                handler.postDelayed(object : Runnable {
                                    override fun run() {
                                        this@DealLifecycleService.shouldShowActivatingPopup = false
                                        closePopup()
                                        isDirty = true
                                        render()
                                    }
                                }, EVENTS_WAIT_TIME)
                                // The user is on the domain being activated. Its domain moves from
                                // the activating cache to the activated cache so evaluateStatus
                                // returns ACTIVATED.
                                if (!this@DealLifecycleService.latestDomain.isNullOrBlank() && this@DealLifecycleService.latestDomain == activatingDomain) {
                                    this@DealLifecycleService.latestActivatedCache.set(DEAL_ACTIVATED_KEY, this@DealLifecycleService.latestDomain)
                                    this@DealLifecycleService.latestActivationCache.delete(DEAL_ACTIVATION_KEY)
                                    isDirty = true
                                    render()
                                    handler.postDelayed(object : Runnable {
                                        override fun run() {
                                            this@DealLifecycleService.latestActivatedCache.delete(DEAL_ACTIVATED_KEY)
                                            closePopup()
                                            isDirty = true
                                            render()
                                        }
                                    }, EVENTS_WAIT_TIME)
                                } else {
                                    // Still waiting for the user to reach the domain, so the same
                                    // runnable checks again after DEAL_ACTIVATION_TIMEOUT.
                                    if (!activatingDomain.isNullOrBlank()) {
                                        handler.postDelayed(this, DEAL_ACTIVATION_TIMEOUT)
                                    } else {
                                        isDirty = true
                                        render()
                                    }
                                }
                            }
                        }, EVENTS_WAIT_TIME)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown while calling activateDeal are logged and not rethrown.
            Log.e("kindred_debug:error", e.toString())
        }
    }

    /**
     * Checked in priority order: blocking UI or no relevant app gives NONE, a cached activation
     * gives ACTIVATING or NONE, and an activated domain matching the current one gives ACTIVATED.
     * After that comes the wallet balance check, then the deal lookup for the domain.
     */
    private fun evaluateStatus(callback: (status: DealLifecycleStatus, domain: String?, newDeal: DealSummary?) -> Unit) {
        val domain = this.latestDomain

        this.debug("cycle", "evaluate status")
        if (isKeyboardOpen || isTabSettingsOpen || isShareWidgetOpen || !this.isRelevantAppOpened) {
            this.debug("cycle", "evaluate setting none -- domain: $domain kb: $isKeyboardOpen ts: $isTabSettingsOpen swg: $isShareWidgetOpen ra: $isRelevantAppOpened")
            callback(DealLifecycleStatus.NONE, null, null)
            return
        }

        // An entry older than ttl is removed from storage and treated as absent.
        // A cached value equal to what gson yields for empty input counts as no
        // activation.
        val activeId: String? = this.latestActivationCache.get<String>(DEAL_ACTIVATION_KEY)

        val activatedDomain: String? = this.latestActivatedCache.get<String>(DEAL_ACTIVATED_KEY)

        this.debug("cycle", "Latest domain $activeId")
        // This value is the domain stored by onActivateDeal.
        if (!activeId.isNullOrEmpty()) {
            if (this.shouldShowActivatingPopup) {
                callback(DealLifecycleStatus.ACTIVATING, null, null)
            } else {
                callback(DealLifecycleStatus.NONE, null, null)
            }
            return
        } else if (!activatedDomain.isNullOrBlank()) {
            // An activated entry for a different domain falls through to the balance and deal
            // checks.
            if (activatedDomain == domain) {
                val deal = dealsService.findDealFromCache(domain)
                callback(DealLifecycleStatus.ACTIVATED, null, deal)
                return
            }
        }

        walletService.hasBalanceChanged { changed ->
            this.debug("cycle", "balance changed: $changed")
            // isBalanceChange keeps the balance message showing across renders until its popup is
            // closed.
            if (this.config.features.showEarningsConfirmationMessage && (changed || this.isBalanceChange)) {
                this.isBalanceChange = true
                callback(DealLifecycleStatus.BALANCE_CHANGED, null, null)
            } else if (!domain.isNullOrEmpty()) {
                processDomainBalanceChange(domain, callback)
            } else {
                this.debug("cycle", "evaluate setting none -- domain: $domain")
                callback(DealLifecycleStatus.NONE, null, null)
            }
        }
    }

    /**
     * With no deal the result is NONE. A deal with no earlier interaction gives AUTOMATIC or
     * FOUND, depending on the auto-activation setting. A deal already interacted with gives
     * CHECKOUT only on a checkout page that has codes and no checkout interaction; otherwise the
     * callback is not invoked and render changes nothing.
     */
    private fun processDomainBalanceChange(domain: String, callback: (DealLifecycleStatus, domain: String?, newDeal: DealSummary?) -> Unit) {
        val domainChangedDebounce = debounce<String>(DEBOUNCE_WAIT_TIME, coroutineScope) { newDomain: String ->
            dealsService.findDeal(newDomain) { deal: DealSummary? ->
                if (deal == null) {
                    callback(DealLifecycleStatus.NONE, newDomain, null)
                    return@findDeal
                } else {
                    val dealInteraction = dealsService.getInteractionByDomain(newDomain)
                    val checkoutDealInteraction = dealsService.getCheckoutInteraction(newDomain)
                    if (dealInteraction != null) {
                        this.latestUrl?.let { url ->
                            if (isCheckoutPage(url) && checkoutDealInteraction == null) {
                                if (!deal.codes.isNullOrEmpty()) {
                                    callback(DealLifecycleStatus.CHECKOUT, newDomain, deal)
                                }
                            }
                        }
                    } else {
                        if (this.coreSettings.autoActivation) {
                            callback(DealLifecycleStatus.AUTOMATIC, newDomain, deal)
                        } else {
                            callback(DealLifecycleStatus.FOUND, newDomain, deal)
                        }
                    }
                }
            }
        }
        domainChangedDebounce(domain)
    }

    /**
     * Stored as a checkout interaction, so CHECKOUT is not offered again for this domain.
     */
    private fun onCouponsDismissed(domain: String) {
        dealsService.setCheckoutInteraction(domain, Interaction(InteractionType.DISMISS))
        closePopup()
    }

    /**
     * Stored as a regular interaction, so this domain no longer yields FOUND or AUTOMATIC.
     */
    private fun onPopupDismissed(domain: String) {
        dealsService.setInteraction(domain, Interaction(InteractionType.DISMISS))
        closePopup()
    }

    /**
     * Closing and clearing latestUrl both happen on the main thread, after any open already posted
     * to the handler.
     */
    internal fun closePopup() {
        this.debug("cycle", "Closing")
        handler.post {
            this.window.close()
            this.latestUrl = null
        }
    }

    /**
     * Targets the Chrome package. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
     * from a non-activity context, and EXTRA_APPLICATION_ID lets the browser reuse the window tied
     * to that id.
     */
    private fun openUrl(url: String) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        i.setPackage("com.android.chrome")
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome")
        context.startActivity(i)
    }

    /**
     * Returns the result of Log.d so it can be used as an expression.
     */
    fun debug(tag: String, message: String): Int {
        return Log.d("kindred_debug:$tag", message)
    }

    /**
     * Only a real change marks the state dirty. The same rule holds for the three setters below.
     */
    fun setIsRelevantAppOpened(status: Boolean) {
        if (isRelevantAppOpened != status) {
            isDirty = true
        }
        isRelevantAppOpened = status
    }

    fun setIsSharingWidgetOpen(isOpen: Boolean) {
        if (isShareWidgetOpen != isOpen) {
            isDirty = true
        }
        isShareWidgetOpen = isOpen
    }

    fun setIsTabSettingsOpen(isOpen: Boolean) {
        if (isTabSettingsOpen != isOpen) {
            isDirty = true
        }
        isTabSettingsOpen = isOpen
    }

    fun setKeyboardOpenedStatus(isOpen: Boolean) {
        if (isOpen != isKeyboardOpen) {
            isDirty = true
        }
        isKeyboardOpen = isOpen
    }

    /**
     * Keys for the single entry each activation cache holds.
     */
    companion object {
        const val DEAL_ACTIVATED_KEY: String = "DEAL_ACTIVATED_KEY"
        const val DEAL_ACTIVATION_KEY: String = "DEAL_ACTIVATION_KEY"
    }

    /**
     * Holds the domain of a deal whose link was opened but not yet reached. onActivateDeal writes
     * it, and the poll deletes it on arrival.
     */
    internal val latestActivationCache: SimpleCache<String> by lazy {
        SimpleCache(context, "DEAL_ACTIVATING", DEAL_ACTIVATION_SIMPLECACHE)
    }
    /**
     * Holds the domain the user reached after activation. It is deleted by the poll's timer or
     * when the banner is dismissed.
     */
    internal val latestActivatedCache: SimpleCache<String> by lazy {
        SimpleCache(context, "DEAL_ACTIVATED", DEAL_ACTIVATION_SIMPLECACHE)
    }

}
