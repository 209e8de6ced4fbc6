/*
 * Robolectric tests of browser SDK rules: deal lookups are cached per domain, including a domain
 * with no deal; a wallet balance is fetched at most once in ten minutes and counts as changed only
 * when it rose; cache entries expire after their time to live; and checkout URLs and cashback
 * deals are recognised. Tests that need a signed-in user first get tokens through CoreService from
 * the local partners API server. They then poll with await, which runs the main looper, before
 * checking results or the server's request log.
 */
package com.lorveren.browser_sdk

import com.google.gson.Gson
import com.lorveren.browser_sdk.helpers.KindredSettings
import com.lorveren.browser_sdk.helpers.isCheckoutPage
import com.lorveren.browser_sdk.models.Balance
import com.lorveren.browser_sdk.models.BalanceUpdate
import com.lorveren.browser_sdk.models.DealSummary
import com.lorveren.browser_sdk.services.CacheObject
import com.lorveren.browser_sdk.services.DealsService
import com.lorveren.browser_sdk.services.SimpleCache
import com.lorveren.browser_sdk.services.WalletService
import com.lorveren.coreSdk.CoreService
import com.lorveren.coreSdk.await
import com.lorveren.coreSdk.configuration
import com.lorveren.coreSdk.settings.SettingsExtensions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import partnersapi.PartnersApiServer

@RunWith(RobolectricTestRunner::class)
class BrowserSdkRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SettingsExtensions.sharedPreferences(app)
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, and the request
     * counts asserted below start from zero; stop shuts it down afterwards.
     */
    private val server = PartnersApiServer(3_600_000).start()

    @After
    fun stop() = server.stop()

    /**
     * The user id is stored before CoreService is built so that it authenticates that user;
     * waiting for a stored refresh token means services built from the returned settings can call
     * authenticated paths.
     */
    private fun authenticatedSettings(): KindredSettings {
        prefs.edit().putString("KKUserId", "user-1").commit()
        CoreService(app, server.configuration())
        await("tokens") { prefs.getString("KKRefreshToken", null) != null }
        return KindredSettings(app, server.configuration())
    }

    @Test
    fun dealLookupsAreCachedAndADomainWithoutADealIsAskedOnce() {
        val deals = DealsService(app, authenticatedSettings())
        val lookups = { server.requests("/partners/deals/lookup").size }
        // Two lookups for a domain without a deal both give null, yet only one lookup request
        // reaches the server, so an empty answer is cached too.
        repeat(2) {
            var answered = false
            var deal: DealSummary? = null
            deals.findDeal("news.example") { deal = it; answered = true }
            await("no deal") { answered }
            assertNull(deal)
        }
        assertEquals(1, lookups())

        var found: DealSummary? = null
        deals.findDeal("leafandloom.example") { found = it }
        await("deal") { found != null }
        // The cached lookup is read without await, so the deal is expected back synchronously; the
        // count of 2 is one request for the domain without a deal plus one for this domain.
        var cached: DealSummary? = null
        deals.findDeal("leafandloom.example") { cached = it }
        assertEquals(found, cached)
        assertEquals(2, lookups())
    }

    @Test
    fun onlyARiseInEarningsOrPendingCountsAsABalanceChange() {
        val wallet = WalletService(app, authenticatedSettings())
        fun changed(): Boolean {
            var result: Boolean? = null
            wallet.hasBalanceChanged { result = it }
            await("balance") { result != null }
            return result!!
        }
        // Stores an earlier balance stamped 601 seconds ago, just past the ten-minute window, so
        // the next changed() fetches the balance again and compares it with this one.
        fun storeEarlier(balance: Balance) = prefs.edit().putString(WalletService.WALLET_KEY,
            Gson().toJson(BalanceUpdate(balance, System.currentTimeMillis() / 1000 - 601))).commit()

        assertFalse("the first balance", changed())
        assertFalse("within ten minutes, not asked", changed())
        assertEquals(1, server.requests("/partners/platform/user/balance").size)

        // Each stored balance is the value compared against: figures above the fetched ones give
        // false, while lowering pending or all-time earnings below them gives true.
        storeEarlier(Balance(500, 300, 2000, "GBP"))
        assertFalse("lower than before", changed())
        storeEarlier(Balance(100, 300, 900, "GBP"))
        assertTrue("pending rose", changed())
        storeEarlier(Balance(120, 300, 800, "GBP"))
        assertTrue("all-time earnings rose", changed())
    }

    @Test
    fun cachedEntriesExpireAfterTheirTimeToLive() {
        val cache = SimpleCache<String>(app, "TEST", 60)
        cache.set("key", "value")
        assertEquals("value", cache.get<String>("key"))
        // Overwrites the entry with a raw CacheObject holding the value as JSON text, stamped 61
        // seconds back, one past the 60-second time to live, so the next get sees it as expired.
        prefs.edit().putString(cache.withCacheContainer("key"), Gson().toJson(CacheObject("\"value\"", cache.now() - 61))).commit()
        assertNull(cache.get<String>("key"))
        assertNull("an expired entry is removed", prefs.getString(cache.withCacheContainer("key"), null))
        cache.set("key", "value")
        cache.delete("key")
        assertNull(cache.get<String>("key"))
    }

    @Test
    fun checkoutPagesAndCashbackDealsAreRecognised() {
        // Matching ignores case, query and fragment, and accepts a URL without a scheme;
        // "cartoons" shows that a path merely starting with "cart" does not match.
        for (url in listOf("https://shop.example/cart", "https://shop.example/Checkout?step=2", "shop.example/basket#top")) {
            assertTrue(url, isCheckoutPage(url))
        }
        for (url in listOf("https://shop.example/", "https://shop.example/cartoons", "https://shop.example/bags/red")) {
            assertFalse(url, isCheckoutPage(url))
        }
        // A Percentage deal with 5.0 counts as cashback; the same deal with type Click, or with a
        // cashback of zero, does not.
        val deal = DealSummary("d", "s", "Shop", 5.0, null, null, "Percentage", "GBP", null)
        assertTrue(deal.isCashback())
        assertFalse(deal.copy(cashbackType = "Click").isCashback())
        assertFalse(deal.copy(cashback = 0.0).isCashback())
    }
}
