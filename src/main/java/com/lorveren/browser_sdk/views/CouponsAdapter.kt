/*
 * Shows coupons in a RecyclerView, with one row each holding the code, the summary and a copy
 * button. Tapping the row or the button copies the code to the clipboard, turns the button into a
 * green "copied" label and passes the code to itemClickListener. The button text comes from
 * translated strings in shared preferences, falling back to bundled resources. setData only swaps
 * the backing list, so the caller has to notify the adapter afterwards for the rows to redraw.
 */
package com.lorveren.browser_sdk.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorveren.browser_sdk.R
import com.lorveren.browser_sdk.helpers.TRANSLATIONS
import com.lorveren.coreSdk.settings.SettingsExtensions
import com.lorveren.coreSdk.types.CouponAndOffer

class CouponsAdapter(private val context: Context, private var itemClickListener: ((code: String) -> Unit)
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setData replaces this list with its own copy, so later changes to the caller's list do not
     * reach the adapter.
     */
    private var couponsList = mutableListOf<CouponAndOffer>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is a single view type, so every holder is a ViewHolderCoupon, and the cast in
        // onBindViewHolder depends on that.
        return ViewHolderCoupon(inflater.inflate(R.layout.coupon_item_view, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolderCoupon = holder as ViewHolderCoupon
        val coupon = couponsList[position]
        val sharedPrefs = SettingsExtensions.sharedPreferences(context)
        // A translated label from shared preferences wins over the bundled string, and it is set
        // on every bind, with the label's own colour, so a recycled holder that showed the copied
        // text starts from the copy text again.
        viewHolderCoupon.couponButton.text= sharedPrefs.getString(TRANSLATIONS.COPY_TEXT, context.getString(R.string.copy))
        viewHolderCoupon.couponButton.setTextColor(viewHolderCoupon.copyTextColors)
        viewHolderCoupon.code.text = coupon.code
        viewHolderCoupon.summary.text = coupon.summary

        // Shared by both click listeners, it captures this position's coupon and holder.
        val copyToClipBoard = {
            copyTextToClipboard(coupon.code)
            viewHolderCoupon.couponButton.text= sharedPrefs.getString(TRANSLATIONS.COPIED_TEXT, context.getString(R.string.copied))
            viewHolderCoupon.couponButton.setTextColor(Color.parseColor("#00b05b"))
            itemClickListener(coupon.code)
        }

        // Listeners are reassigned on every bind, so a recycled holder copies its current coupon
        // and not an earlier one.
        viewHolderCoupon.container.setOnClickListener {
            copyToClipBoard()
        }

        viewHolderCoupon.couponButton.setOnClickListener{
            copyToClipBoard()
        }
    }

    /**
     * Nothing is notified here, and getItemCount reflects the new list only when the RecyclerView
     * next asks.
     */
    internal fun setData(couponsList: List<CouponAndOffer>) {
        this.couponsList = couponsList.toMutableList()
    }

    override fun getItemCount(): Int {
        return couponsList.count()
    }

    /**
     * Replaces the current primary clip with the code as plain text under the label "text".
     */
    private fun copyTextToClipboard(text: String) {
        val clipboardManager =
            ContextCompat.getSystemService(context, ClipboardManager::class.java) as ClipboardManager

        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * Looks each view up once per holder and not on every bind.
     */
    inner class ViewHolderCoupon(view: View): RecyclerView.ViewHolder(view) {
        val container = itemView.findViewById<ConstraintLayout>(R.id.container)
        val code = itemView.findViewById<TextView>(R.id.code)
        val summary = itemView.findViewById<TextView>(R.id.summary)
        val couponButton = itemView.findViewById<Button>(R.id.coupon_button)
        /**
         * Read from the freshly inflated button before any bind changes it, this keeps the
         * original colours that onBindViewHolder restores.
         */
        val copyTextColors = couponButton.textColors
    }
}
