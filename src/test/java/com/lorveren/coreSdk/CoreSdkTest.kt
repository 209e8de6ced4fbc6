/*
 * Robolectric tests of the core SDK against a local partners API server: token requests and their
 * failure modes, refresh of a stale token, charity updates, deal search and click links, request
 * headers, logo loading, country and currency defaults, and the search and activation paths of
 * each SDK mode. Most calls do their work on background threads, so tests poll with await, which
 * idles the main looper, before reading results or the server's log of requests and their
 * statuses. The server field is a var because one test replaces it.
 */
package com.lorveren.coreSdk

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.telephony.TelephonyManager
import android.widget.ImageView
import com.lorveren.coreSdk.api.AUTH_ERROR
import com.lorveren.coreSdk.api.AuthService
import com.lorveren.coreSdk.api.RequestManager
import com.lorveren.coreSdk.api.UNSUCCESSFUL_RESPONSE_ERROR
import com.lorveren.coreSdk.configuration.ApiConfiguration
import com.lorveren.coreSdk.configuration.CharityConfiguration
import com.lorveren.coreSdk.configuration.CoreConfiguration
import com.lorveren.coreSdk.configuration.UserConfiguration
import com.lorveren.coreSdk.helpers.logoURL
import com.lorveren.coreSdk.helpers.setDefaultIcon
import com.lorveren.coreSdk.helpers.toBitmap
import com.lorveren.coreSdk.settings.CoreSettings
import com.lorveren.coreSdk.types.DealResponse
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import partnersapi.PartnersApiServer

@RunWith(RobolectricTestRunner::class)
class CoreSdkTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private var server = PartnersApiServer(60_000).start()

    @After
    fun stop() = server.stop()

    /**
     * The user id is written first; a CoreService built afterwards with the same configuration
     * obtains tokens for that user, and the test waits until these settings report them.
     */
    private fun authenticate(configuration: CoreConfiguration): CoreSettings {
        val settings = CoreSettings(context, configuration)
        settings.userId = "user-1"
        CoreService(context, configuration)
        await("tokens") { settings.isAuthenticationSet() }
        return settings
    }

    @Test
    fun coreServiceAuthenticatesTheStoredUserThenSendsADifferentCharity() {
        // A shared key that differs from the server's makes the token request fail with 400, and
        // these settings then report no authentication.
        val wrongKey = CoreSettings(context, server.configuration(sharedKey = "other-key")).apply { userId = "user-1" }
        CoreService(context, server.configuration(sharedKey = "other-key"))
        // A status of 0 is taken as not yet answered, so this waits for the reply and not just for
        // the request.
        await("token answer") { server.requests("/auth/connect/token").any { it.status != 0 } }
        assertEquals(400, server.requests("/auth/connect/token")[0].status)
        assertFalse(wrongKey.isAuthenticationSet())

        authenticate(server.configuration())
        // Index 1 is the second token request, made with the right key after the refused one at
        // index 0.
        assertEquals(200, server.requests("/auth/connect/token")[1].status)
        // With no request expected there is nothing to await, so a fixed sleep gives a charity
        // request time to appear before asserting that none did.
        Thread.sleep(300)
        assertTrue("no charity configured, none sent", server.requests("/partners/platform/user/charity").isEmpty())

        authenticate(server.configuration(CharityConfiguration("charity-9", 20)))
        await("charity") { server.requests("/partners/platform/user/charity").isNotEmpty() }
        val charity = server.requests("/partners/platform/user/charity")[0].json()
        assertEquals("charity-9", charity["charityId"].asString)
        assertEquals(20, charity["charityDonationPercentage"].asInt)
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndNoTokensGiveAuthError() {
        // The server is rebuilt with 400 in place of 60_000; the 500 ms sleeps below outlast that,
        // and the test then expects the first search to be refused with 401.
        server.stop()
        server = PartnersApiServer(400).start()
        var error: Int? = null
        // These fresh settings hold no tokens, so the request fails with AUTH_ERROR before
        // anything reaches the server; it is checked without await, so the failure is reported
        // synchronously.
        RequestManager(server.configuration().api, CoreSettings(context, server.configuration()))
            .get("/partners/platform/user/balance", true, { _: Any? -> }, { code, _ -> error = code }, Any::class.java)
        assertEquals(AUTH_ERROR, error)
        assertTrue(server.requests().isEmpty())

        val settings = authenticate(server.configuration())
        Thread.sleep(500)
        var deals: Array<DealResponse>? = null
        DealsProvider(settings).getDeals("loom") { deals = it }
        await("deals") { deals != null }
        // The stale access token gets 401 on the first search; one refresh_token grant follows and
        // the repeated search gets 200.
        assertEquals(listOf(401, 200), server.requests("/campaigns/partners/v2/search").map { it.status })
        assertEquals(1, server.requests("/auth/connect/token").count { it.body.contains("grant_type=refresh_token") })

        // An unknown refresh token makes the refresh fail once the access token is stale, and the
        // request gives up with UNSUCCESSFUL_RESPONSE_ERROR; refresh grants rise from 1 to 2, so
        // exactly one more refresh was tried.
        settings.refreshToken = "revoked"
        Thread.sleep(500)
        var failure: Int? = null
        RequestManager(server.configuration().api, settings).get("/partners/platform/user/balance", true, { _: Any? -> }, { code, _ -> failure = code }, Any::class.java)
        await("failure") { failure != null }
        assertEquals("a refused refresh gives up", UNSUCCESSFUL_RESPONSE_ERROR, failure)
        assertEquals(2, server.requests("/auth/connect/token").count { it.body.contains("grant_type=refresh_token") })
    }

    @Test
    fun aTokenAnswerWithoutTokensStoresNothingAndCrashesNoThread() {
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Collects exceptions thrown on any thread that would otherwise crash it; the earlier
        // handler is restored in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        var tokenAnswer = ""
        // A minimal server on a free port: the token path answers 200 with whatever tokenAnswer
        // holds and every other path answers 401, so any authenticated request leads to a refresh.
        val tokenless = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        tokenless.createContext("/") { exchange ->
            val body = tokenAnswer.toByteArray()
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/auth/connect/token") 200 else 401, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        tokenless.start()
        try {
            val settings = CoreSettings(context, CoreConfiguration(api = ApiConfiguration("http://127.0.0.1:${tokenless.address.port}")))
            settings.userId = "user-1"
            // Two malformed answers: valid JSON without token fields, and text that is not JSON at
            // all.
            for (answer in listOf("{}", "no braces")) {
                tokenAnswer = answer
                // Error lines under tag kk are counted before each attempt, so waiting for the
                // count to grow detects this attempt's failure even after the first pass has
                // logged one.
                val errors = ShadowLog.getLogsForTag("kk").count { it.msg.startsWith("Error, ") }
                AuthService(settings).sdkUserAuthentication()
                // The wait ends on either a crash, which the next assertion reports with the
                // answer that caused it, or a newly logged error.
                await("the token answer") { crashes.isNotEmpty() || ShadowLog.getLogsForTag("kk").count { it.msg.startsWith("Error, ") } > errors }
                assertEquals(answer, listOf<Throwable>(), crashes)
                assertFalse(settings.isAuthenticationSet())

                // Stored tokens make the balance request go out, get 401 and try a refresh, which
                // receives the same malformed answer and must end in UNSUCCESSFUL_RESPONSE_ERROR.
                settings.accessToken = "expired"
                settings.refreshToken = "refresh"
                var failure: Int? = null
                RequestManager(settings.coreConfiguration.api, settings).get("/partners/platform/user/balance", true, { _: Any? -> }, { code, _ -> failure = code }, Any::class.java)
                await("the refresh") { failure != null }
                assertEquals("the refresh gives up: $answer", UNSUCCESSFUL_RESPONSE_ERROR, failure)
                // Clearing the access token lets the next pass check again that a malformed answer
                // leaves authentication unset.
                settings.accessToken = null
            }
        } finally {
            tokenless.stop(0)
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun dealsProviderSearchesDealsAndHandsBackClickLinks() {
        val provider = DealsProvider(authenticate(server.configuration()))
        // Starts non-null so the assertion proves the callback ran and passed null; with no await,
        // a blank term is answered at once and sends no search.
        var blank: Array<DealResponse>? = emptyArray()
        provider.getDeals(" ") { blank = it }
        assertNull(blank)
        assertTrue(server.requests("/campaigns/partners/v2/search").isEmpty())

        var deals: Array<DealResponse>? = null
        provider.getDeals("river") { deals = it }
        await("deals") { deals != null }
        assertEquals(listOf("deal-202"), deals!!.map { it.id })
        // The & and # would split the query or start a fragment unless encoded, so the term must
        // arrive at the server intact.
        provider.getDeals("rock & roll #1") {}
        await("a search with & and #") { server.requests("/campaigns/partners/v2/search").size == 2 }
        assertEquals("rock & roll #1", server.requests("/campaigns/partners/v2/search")[1].query["term"])

        var link: String? = null
        provider.handleDealClick(deals!![0]) { link = it }
        await("link") { link != null }
        assertTrue(link!!, link!!.startsWith("https://riverbooks.example/?clickId="))
    }

    @Test
    fun requestsCarryThePlatformAndTheStoredPartnerCountryAndVersion() {
        val settings = authenticate(server.configuration())
        DealsProvider(settings).getDeals("loom") {}
        await("search") { server.requests("/campaigns/partners/v2/search").isNotEmpty() }
        val first = server.requests("/campaigns/partners/v2/search")[0]
        // Before a partner, country or version is stored, the platform headers are sent and kk_pid
        // is absent.
        assertEquals("Android", first.header("kk_p"))
        assertEquals("Keyboard", first.header("android-browser"))
        assertNull(first.header("kk_pid"))

        settings.setPartnerId("partner-3")
        settings.defineUserCountry(null)
        settings.setAppVersion("2.1.75")
        DealsProvider(settings).getDeals("loom") {}
        await("second search") { server.requests("/campaigns/partners/v2/search").size == 2 }
        val second = server.requests("/campaigns/partners/v2/search")[1]
        // The second search carries the stored partner, country and version as headers.
        assertEquals(listOf("partner-3", "GB", "2.1.75"), listOf("kk_pid", "kk_cc", "kk_version").map { second.header(it) })
    }

    @Test
    fun logosLoadAtEightyPixelsOrFallBackToTheDefaultIcon() {
        val view = ImageView(context)
        // The logo is loaded off the main thread and set later, so the test waits for a
        // BitmapDrawable; it must be requested and decoded at 80 by 80.
        view.setDefaultIcon("${server.url()}/brand/logo/leafandloom.png")
        await("logo") { view.drawable is BitmapDrawable }
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        assertEquals(listOf(80, 80), listOf(bitmap.width, bitmap.height))
        assertEquals(mapOf("height" to "80", "width" to "80"), server.requests("/brand/logo/leafandloom.png")[0].query)

        var closed = false
        // A custom URL handler serves four bytes that are no image from a stream that records its
        // close, so toBitmap is checked to close the stream even when decoding fails.
        URL("test", "cdn", 0, "/logo.png", object : URLStreamHandler() {
            override fun openConnection(url: URL) = object : URLConnection(url) {
                override fun connect() {}
                override fun getInputStream() = object : ByteArrayInputStream(ByteArray(4)) {
                    override fun close() { closed = true }
                }
            }
        }).toBitmap()
        assertTrue("the logo's stream is closed", closed)

        // A null URL shows the bundled logo drawable at once, checked without await.
        view.setDefaultIcon(null)
        assertEquals(R.drawable.logo, shadowOf(view.drawable).createdFromResId)

        val deal = DealResponse("d", "Shop", 1.0, "Fixed", null, "brand/logo/shop.png", null, null, null)
        // The logo path is appended to the CDN base with height and width 80; an empty logo gives
        // the no-logo image without size parameters.
        assertEquals("https://cdn.example/brand/logo/shop.png?height=80&width=80", deal.logoURL("https://cdn.example"))
        assertEquals("https://cdn.example/brand/logo/no-logo.png", deal.copy(logo = "").logoURL("https://cdn.example"))
    }

    @Test
    fun userCountryAndCurrencyFollowConfigurationStoredDefaultThenTelephony() {
        // Neither country nor currency is configured here, so the stored value and then the SIM
        // country decide.
        val unset = CoreConfiguration(user = UserConfiguration(null, null))
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso("fr")
        val settings = CoreSettings(context, unset)
        // With SIM country fr and no argument, the country is stored as FR in upper case and the
        // currency as EUR, derived from it.
        settings.defineUserCountry(null)
        settings.defineUserCurrency(null)
        assertEquals(listOf("FR", "EUR"), listOf(settings.userCountry, settings.userCurrency))

        // Once a value is stored it is kept, and the arguments ES and USD are ignored.
        settings.defineUserCountry("ES")
        settings.defineUserCurrency("USD")
        assertEquals("a stored value stays", listOf("FR", "EUR"), listOf(settings.userCountry, settings.userCurrency))

        // With no SIM country and a default locale that has a language but no country, a currency
        // defined anew falls back to GBP; the default locale is restored in finally so other tests
        // are unaffected.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso("")
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("fr"))
        try {
            settings.removeItem(CoreSettings.kkUserCurrency)
            settings.defineUserCurrency(null)
            assertEquals("a locale without a country falls back to GBP", "GBP", settings.userCurrency)
        } finally {
            Locale.setDefault(locale)
        }

        // Configured values win over the arguments.
        val configured = CoreSettings(context, CoreConfiguration(user = UserConfiguration("GBP", "GB")))
        configured.defineUserCountry("ES")
        configured.defineUserCurrency("USD")
        assertEquals(listOf("GB", "GBP"), listOf(configured.userCountry, configured.userCurrency))

        // After the stored country is removed, another settings object with nothing configured
        // stores ES, and configured then reads ES, so both share storage and userCountry returns
        // the stored value over the configured one.
        configured.removeItem(CoreSettings.kkUserCountry)
        CoreSettings(context, unset).defineUserCountry("ES")
        assertEquals("the caller's default", "ES", configured.userCountry)
    }

    @Test
    fun searchAndActivationPathsFollowTheSdkMode() {
        // A default configuration runs in SDK mode with the partners search and click paths;
        // storing kkSDKMode false switches both to the deal paths and passes the query through
        // unchanged.
        val settings = CoreSettings(context, CoreConfiguration())
        assertEquals("/campaigns/partners/v2/search?term=a", settings.dealsSearchRequest("?term=a"))
        assertEquals("/clicks/partners", settings.activateDealRequest())
        settings.setItem(CoreSettings.kkSDKMode, false)
        assertEquals("/campaigns/deals/search?term=a", settings.dealsSearchRequest("?term=a"))
        assertEquals("/clicks/deal", settings.activateDealRequest())
    }
}
