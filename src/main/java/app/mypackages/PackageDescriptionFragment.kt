/*
 * Shows the package state of one device passed in the arguments and, depending on that state,
 * reveals and wires the buttons for help, activation, renewal or a change of payment.
 * onViewCreated first stores the Device in device, which getTitle and the ActionClickListener
 * instances read later, then loads the tracker image and the package name. An inactive device gets
 * a red status and, if it has no package, an activate button. An active device with an end time
 * shows the date and is then handled as expired or, by payment type, as renewable or changeable.
 * Two branches ask the server for the user's subscriptions before deciding what a tap does.
 */
package app.mypackages

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.ImageCache
import app.network.ResultCallbackAdapter
import app.net.request.SetUserRequest
import app.model2.LocationHolder
import app.model2.BaseBean as ResponseFrame
import pl.fenlalia.gjd.GJDApplication
import pl.fenlalia.gjd.activity.SelectSubscriptionActivity
import pl.fenlalia.gjd.beans.DeviceContext
import pl.fenlalia.gjd.beans.PaymentPackage
import pl.fenlalia.gjd.beans.packages.Device
import pl.fenlalia.gjd.beans.packages.Device.PaymentType
import pl.fenlalia.gjd_zwd.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PackageDescriptionFragment : BaseServerFragment() {
    /**
     * Null until onViewCreated sets it; the listeners dereference it with !!, so no button can
     * work before that.
     */
    var device: Device? = null

    override fun getLayoutRes() = R.layout.fragment_package_description

    override fun getTitle() = device!!.deviceName

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // A missing argument makes the cast fail, so the fragment must be built with the device
        // under this key.
        device = arguments?.getParcelable<Device>("pl.fenlalia.gjd.IntentExtras.DEVICE") as Device

        // No tracker for the id leaves the image view as the layout defines it.
        var gpsTracker = GJDApplication.instance.getGpsTracker(device!!.deviceId)

        if (gpsTracker != null) {
            ImageCache.getInstance().loadImage(view.findViewById<ImageView>(R.id.fragment_package_description_image_view), ImageCache
                    .formatDeviceDescription(gpsTracker.deviceModel, gpsTracker.deviceColor))
        }

        // Null and empty names both show the placeholder label; otherwise the name goes into a
        // format string.
        if (device!!.packageName.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.fragment_package_description_package_name_text_view)!!.text = getString(R.string.package_empty_label)
        } else {
            view.findViewById<TextView>(R.id.fragment_package_description_package_name_text_view)!!.text = getString(R.string.fragment_package_description_package_name_text_view, device!!.packageName)
        }

        if (device!!.active) {
            view.findViewById<TextView>(R.id.fragment_package_description_status_text_view)!!.text = getString(R.string.fragment_package_description_status_active_text_view)

            view.findViewById<TextView>(R.id.fragment_package_description_package_valid_to_text_view)!!.visibility = View.VISIBLE

            // Without an end time, the valid-to view stays visible with its layout text and no
            // action button is wired.
            if (device?.validTo != null) {
                val validTo = device!!.validTo!!

                // validTo is used as epoch milliseconds and is read in the default time zone by
                // the Calendar below.
                val validToMillis = validTo

                val calendar = Calendar.getInstance()
                calendar.setTimeInMillis(validToMillis)

                // Prints a two-digit day, a two-digit month and a four-digit year, separated by
                // dots, with the day first.
                val simpleDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

                // Payment types other than these two leave the valid-to text unset, though the
                // expiry check below still runs.
                when (device?.paymentType) {
                    PaymentType.EXPIRATION_TIME -> {
                        view.findViewById<TextView>(R.id.fragment_package_description_package_valid_to_text_view)!!.text = getString(R.string.fragment_package_description_expiration_time_format, simpleDateFormat.format(calendar.getTime()))
                    }
                    PaymentType.CYCLE_TIME -> {
                        view.findViewById<TextView>(R.id.fragment_package_description_package_valid_to_text_view)!!.text = getString(R.string.fragment_package_description_cycle_time_format, simpleDateFormat.format(calendar.getTime()))
                    }
                    else -> {

                    }
                }

                // The package has already expired
                if (calendar.before(Calendar.getInstance())) {
                    // before is strict, so an end time equal to the current instant is not treated
                    // as expired.
                    view.findViewById<TextView>(R.id.fragment_package_description_package_valid_to_text_view)!!.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
                    view.findViewById<TextView>(R.id.fragment_package_description_package_error_text_view)!!.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.fragment_package_description_package_error_text_view)!!.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
                    view.findViewById<View>(R.id.fragment_package_description_help_button)!!.visibility = View.VISIBLE
                    // The help button dials the call centre number through ActionClickListener.
                    view.findViewById<View>(R.id.fragment_package_description_help_button)!!.setOnClickListener(ActionClickListener(ActionClickListener.Action.ACTION_CALL, this))
                    view.findViewById<View>(R.id.fragment_package_description_change_payment_method_ghost_button)!!.visibility = View.VISIBLE
                    view.findViewById<View>(R.id.fragment_package_description_change_payment_method_ghost_button)!!.setOnClickListener {
                        // Each tap sends a fresh request, and the next screen is chosen from the
                        // server's list of subscriptions in the response.
                        sendRequestOptional(
                                SetUserRequest(DeviceContext.PGPS),
                                object : ResultCallbackAdapter<ResponseFrame>() {
                                    override fun onResult(pResponseFrame: ResponseFrame?) {
                                        pResponseFrame as LocationHolder?

                                        if (pResponseFrame?.location?.subscriptions?.size == 1
                                                && pResponseFrame.location.subscriptions[0].activationType == PaymentPackage.ActivationType.ACTIVATION_BY_FRAME
                                        ) {
                                            replaceFragment(R.id.fragment_package_description_inner_container, OperatorPaymentFragment.newInstance(pResponseFrame.location.subscriptions[0]), true);
                                        } else {
                                            startActivityForResult(Intent(context, SelectSubscriptionActivity::class.java), 1)
                                        }
                                    }
                                },
                                true
                        );
                    }
                } else when (device?.paymentType!!) {
                    PaymentType.EXPIRATION_TIME -> {
                        view.findViewById<View>(R.id.fragment_package_description_renew_button)!!.visibility = View.VISIBLE
                        // Renew uses ACTION_BUY, which opens the same SmartWatchOtcFragment as
                        // activate and change.
                        view.findViewById<View>(R.id.fragment_package_description_renew_button)!!.setOnClickListener(ActionClickListener(ActionClickListener.Action.ACTION_BUY, this))

                        if ("senior".equals("zwdGms") || "pet".equals("zwdGms")) {
                            view.findViewById<TextView>(R.id.fragment_package_description_change_payment_method_text_view)!!.visibility = View.GONE
                        } else {
                            view.findViewById<TextView>(R.id.fragment_package_description_change_payment_method_text_view)!!.visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.fragment_package_description_change_payment_method_text_view)!!.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
                            view.findViewById<TextView>(R.id.fragment_package_description_change_payment_method_text_view)!!.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))

                            // Unlike in the expired branch, this request is sent while the view is
                            // built, not on tap. Until it answers, the underlined text has no
                            // click listener.
                            sendRequestOptional(
                                    SetUserRequest(DeviceContext.PGPS),
                                    object : ResultCallbackAdapter<ResponseFrame>() {
                                        override fun onResult(pResponseFrame: ResponseFrame) {
                                            pResponseFrame as LocationHolder

                                            // A non-empty list makes the text open the upsell flow
                                            // with the whole response; an empty one hides the
                                            // text.
                                            if (!pResponseFrame.location.subscriptions.isEmpty()) {
                                                view.findViewById<TextView>(R.id.fragment_package_description_change_payment_method_text_view)!!.setOnClickListener(UpsellClickListener(this@PackageDescriptionFragment, pResponseFrame))
                                            } else {
                                                view.findViewById<TextView>(R.id.fragment_package_description_change_payment_method_text_view)!!.visibility = View.GONE
                                            }
                                        }
                                    },
                                    true)
                        }
                    }
                    PaymentType.CYCLE_TIME -> {
                        view.findViewById<View>(R.id.fragment_package_description_change_payment_method_button)!!.visibility = View.VISIBLE
                        // Cycle-time packages get only the change button, which opens
                        // SmartWatchOtcFragment through ACTION_CHANGE.
                        view.findViewById<View>(R.id.fragment_package_description_change_payment_method_button)!!.setOnClickListener(ActionClickListener(ActionClickListener.Action.ACTION_CHANGE, this))
                    }
                    else -> {
                    }
                }
            }
        } else {
            // An inactive device gets a red status and no end date, whatever validTo holds.
            view.findViewById<TextView>(R.id.fragment_package_description_status_text_view)!!.text = getString(R.string.fragment_package_description_status_inactive_text_view)

            view.findViewById<TextView>(R.id.fragment_package_description_status_text_view)!!.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))

            view.findViewById<TextView>(R.id.fragment_package_description_package_valid_to_text_view)!!.visibility = View.GONE

            // Only an inactive device without a package name gets the no-package texts and the
            // activate button, which replace the name label set above. An inactive device with a
            // name shows just the red status and the name.
            if (device?.packageName.isNullOrEmpty()) {

                view.findViewById<TextView>(R.id.fragment_package_description_package_name_text_view)!!.visibility = View.GONE
                view.findViewById<TextView>(R.id.fragment_package_description_no_package_text_view)!!.visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.fragment_package_description_no_package_description_text_view)!!.visibility = View.VISIBLE
                view.findViewById<View>(R.id.fragment_package_description_activate_button)!!.visibility = View.VISIBLE
                view.findViewById<View>(R.id.fragment_package_description_activate_button)!!.setOnClickListener(ActionClickListener(ActionClickListener.Action.ACTION_ACTIVATE, this))
            }
        }
    }

}
