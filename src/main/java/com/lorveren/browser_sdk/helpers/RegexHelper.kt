/*
 * Decides whether a URL points at a checkout, cart or basket page, and extracts a bare host name
 * from a URL. isCheckoutPage tests a URL against a fixed list of compiled regular expressions, and
 * getCheckoutPagePatterns hands out that same list. getDomainName uses its own separate pattern
 * and does not depend on the checkout list. The only state is the compiled patterns, which are
 * built once when the file's facade class is initialised.
 */
package com.lorveren.browser_sdk.helpers

import android.util.Log

private val checkoutPagePatterns: Array<Regex> = arrayOf(
    // general path
    Regex("\\/cart([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /cart
    Regex("\\/Cart([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /Cart
    Regex("\\/delivery([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /delivery
    Regex("\\/payment([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /payment
    Regex("\\/Checkout([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /Checkout
    Regex("\\/checkout([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /checkout
    Regex("\\/Checkouts([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /Checkouts
    Regex("\\/checkouts([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /checkouts
    Regex("\\/checkoutsp([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /checkoutsp
    Regex("\\/checkout-delivery([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /checkout-delivery
    Regex("\\/shopping-cart([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /shopping-cart
    Regex("\\/shopping-bag([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /shopping-bag
    Regex("\\/shoppingbag([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /shoppingbag
    Regex("\\/bag([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /bag
    Regex("\\/shop-cart([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /shop-cart
    Regex("\\/buy([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /buy
    Regex("\\/basket([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /basket
    Regex("\\/Basket([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /Basket
    Regex("\\/OrderCalculate([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /OrderCalculate
    Regex("\\/MSSinglePageCheckoutCmd([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /MSSinglePageCheckoutCmd
    Regex("\\/ShopCartDisplayView([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /ShopCartDisplayView
    Regex("\\/shoppingbasket([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /shoppingbasket
    Regex("\\/ArgosDeliveryAvailabilityMobile([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /ArgosDeliveryAvailabilityMobile
    Regex("\\/discount-and-vouchers([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /discount-and-vouchers
    Regex("\\/OrderItemDisplay([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /OrderItemDisplay
    Regex("\\/my-cart([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /my-cart
    Regex("\\/your-bag([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /your-bag
    Regex("\\/bag([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /bag
    Regex("\\/viewcart([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /viewcart
    Regex("\\/billing-continue([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /billing-continue
    Regex("\\/Cart-Show([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /Cart-Show
    Regex("\\/ordersummary([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /ordersummary
    Regex("\\/my.basket([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /my.basket
    Regex("\\/trolley([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /trolley
    Regex("\\/viewbag([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /viewbag
    Regex("\\/ecomBag([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /ecomBag
    Regex("\\/mbcart([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /mbcart
    Regex("\\/checkoutValidateOrder([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /checkoutValidateOrder
    Regex("\\/guestcheckout([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /guestcheckout
    Regex("\\/Checkout-Begin([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /Checkout-Begin
    Regex("\\/startWebshop([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /startWebshop
    Regex("\\/ViewCart-View([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /ViewCart-View
    Regex("\\/EnclosedVoucherView([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /EnclosedVoucherView
    Regex("\\/AjaxOrderItemDisplayView([\\/\\?#\\.].*)?\$", RegexOption.IGNORE_CASE), // /AjaxOrderItemDisplayView

    // site specific path
    Regex("^https:\\/\\/checkout.johnlewis.com([\\/\\?#].*)?\$", RegexOption.IGNORE_CASE), // checkout.johnlewis.com
    Regex("^https:\\/\\/adidas.co.uk\\/payment([\\/\\?#].*)?\$", RegexOption.IGNORE_CASE), // adidas.co.uk/payment
    Regex("^https:\\/\\/checkout.boden.co.uk([\\/\\?#].*)?\$", RegexOption.IGNORE_CASE), // checkout.boden.co.uk
    Regex("^https:\\/\\/pay.ebay.co.uk\\/rgxo\\?action=view([\\/\\?#].*)?\$", RegexOption.IGNORE_CASE), // pay.ebay.co.uk/rgxo?action=view
    Regex("^https:\\/\\/game.co.uk\\/webapp\\/wcs\\/stores\\/servlet\\/mHubArticleView([\\/\\?#].*)?\$", RegexOption.IGNORE_CASE), // game.co.uk/webapp/wcs/stores/servlet/mHubArticleView
    Regex("^https:\\/\\/shop.mango.com\\/resumen.faces([\\/\\?#].*)?\$", RegexOption.IGNORE_CASE), // shop.mango.com/resumen.faces
    Regex("^https:\\/\\/checkout.prettylittlething.com([\\/\\?#].*)?\$", RegexOption.IGNORE_CASE), // checkout.prettylittlething.com
)

/**
 * Tries the patterns in array order and stops at the first match. An empty string gives false,
 * because every pattern needs a slash.
 */
fun isCheckoutPage(url: String): Boolean {
    val isMatched: Boolean = checkoutPagePatterns.any { it.containsMatchIn(url) }

    // Logs the full URL and the result at debug level on every call, whether or not it matched.
    Log.d("kindred_debug:regex", "checking if $url is checkout page: $isMatched")
    return isMatched
}

/**
 * Returns the very array that isCheckoutPage reads, not a copy, so replacing an element through it
 * changes later checks.
 */
fun getCheckoutPagePatterns(): Array<Regex> {
    return checkoutPagePatterns
}

private val domainPattern = Regex("^(?:[a-z][a-z0-9+.-]*://)?(?:[^/?#@\\s]*@)?([^/?#:@\\s]+)", RegexOption.IGNORE_CASE)

/**
 * The host of a URL as Chrome's address bar shows it, with or without a scheme: "https://www.Shop.com/cart"
 * and "shop.com/cart" both give "shop.com". Null when there is none.
 */
fun getDomainName(url: String?): String? {
    val host = url?.trim()?.let { domainPattern.find(it)?.groupValues?.get(1) }?.lowercase() ?: return null
    return host.removePrefix("www.").ifEmpty { null }
}
