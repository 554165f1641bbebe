/*
 * Turns a press on one of the package screen's buttons into an action by casting the untyped
 * target to PackageDescriptionFragment. The call action opens the dialer with the call centre
 * number from resources. The activate, buy and change actions all put a SmartWatchOtcFragment for
 * the fragment's current device into its inner container.
 */
package app.mypackages

import android.content.Intent
import android.net.Uri
import android.view.View
import app.ralnevio.fragment.SmartWatchOtcFragment
import pl.fenlalia.gjd_zwd.R

// Handles the buttons of the package description screen; target is the PackageDescriptionFragment
class ActionClickListener(val action: Action, val target: Any) : View.OnClickListener {

    /**
     * Each branch casts target again, so a target of any other type throws ClassCastException. The
     * last three branches also throw if the fragment's device is still null.
     */
    override fun onClick(v: View) {
        when (action) {
            ActionClickListener.Action.ACTION_CALL -> {
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse(
                        "tel:" +(target as PackageDescriptionFragment).requireContext().getString(R.string.call_center_number)
                )
                (target as PackageDescriptionFragment).startActivity(intent)
            }
            ActionClickListener.Action.ACTION_ACTIVATE -> {
                (target as PackageDescriptionFragment).replaceFragment(R.id.fragment_package_description_inner_container, SmartWatchOtcFragment.newInstance((target as PackageDescriptionFragment).device!!.deviceId), true)
            }
            ActionClickListener.Action.ACTION_BUY -> {
                (target as PackageDescriptionFragment).replaceFragment(R.id.fragment_package_description_inner_container, SmartWatchOtcFragment.newInstance((target as PackageDescriptionFragment).device!!.deviceId), true)
            }
            ActionClickListener.Action.ACTION_CHANGE -> {
                (target as PackageDescriptionFragment).replaceFragment(R.id.fragment_package_description_inner_container, SmartWatchOtcFragment.newInstance((target as PackageDescriptionFragment).device!!.deviceId), true)
            }
        }
    }

    enum class Action {
        ACTION_CALL,
        ACTION_ACTIVATE,
        ACTION_BUY,
        ACTION_CHANGE
    }
}
