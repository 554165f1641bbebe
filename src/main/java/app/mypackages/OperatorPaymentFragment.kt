/*
 * Shows one upsell subscription and lets the user order it through the server. newInstance stores
 * the subscription in the arguments bundle, and onViewCreated reads it back into subscription and
 * fills in the description, operator logo and trial text. The order button sends an activation
 * request for the subscription's sku. A result shows the returned text in a dialog and logs an
 * analytics event. getTitle reads subscription, so it works only once onViewCreated has assigned
 * it.
 */
package app.mypackages

import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.analytics.AnalyticsHelper
import app.network.ResultCallbackAdapter
import app.net.request.PackageActivationRequest
import app.model2.BaseBean as ResponseFrame
import app.model2.TextHolder
import app.dialog.PackageViewUtilsKt
import pl.fenlalia.gjd.activity.SelectSubscriptionActivity
import pl.fenlalia.gjd.beans.UpsellSchema
import pl.fenlalia.gjd_zwd.R

class OperatorPaymentFragment : BaseServerFragment() {
    lateinit var subscription: UpsellSchema.UpsellSubscription

    override fun getLayoutRes() = R.layout.fragment_operator_payment

    override fun getTitle() = PackageViewUtilsKt.htmlToSpanned(subscription.title).toString()

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // The key must match the one newInstance writes; with no arguments or no entry the cast
        // fails.
        subscription = arguments?.getSerializable("pl.fenlalia.gjd.IntentExtras.SUBSCRIPTION") as UpsellSchema.UpsellSubscription

        view.findViewById<TextView>(R.id.fragment_operator_payment_description_text_view)!!.text = PackageViewUtilsKt.htmlToSpanned(subscription.description)

        view.findViewById<ImageView>(R.id.fragment_operator_payment_operator_image_view)!!.setImageResource(SelectSubscriptionActivity.getOperatorLogo())

        // Null or empty trial text clears the view instead of showing an empty span.
        view.findViewById<TextView>(R.id.fragment_operator_payment_trial_text_view)!!.text = if (!TextUtils.isEmpty(subscription.trialText)) PackageViewUtilsKt.htmlToSpanned(subscription.trialText) else null
        // Lets links inside the HTML trial text be tapped.
        view.findViewById<TextView>(R.id.fragment_operator_payment_trial_text_view)!!.setMovementMethod(LinkMovementMethod.getInstance())

        view.findViewById<View>(R.id.fragment_operator_package_order_button)!!.setOnClickListener { view ->
            val request = PackageActivationRequest(null, subscription.sku)
            sendRequestOptional(request, object : ResultCallbackAdapter<ResponseFrame>() {
                override fun onResult(pResponseFrame: ResponseFrame) {
                    // The result is assumed to carry text; any other bean type makes this cast
                    // throw.
                    pResponseFrame as TextHolder
                    PackageViewUtilsKt.showSimpleDialogWithFlag(activity, null, pResponseFrame.text, true)
                    AnalyticsHelper.logObjectEvent(
                            this@OperatorPaymentFragment, "activate_package", "server"
                    )
                }
            }, true)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(subscription: UpsellSchema.UpsellSubscription): OperatorPaymentFragment {
            val bundle = Bundle()
            bundle.putSerializable("pl.fenlalia.gjd.IntentExtras.SUBSCRIPTION", subscription)

            val fragment = OperatorPaymentFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
