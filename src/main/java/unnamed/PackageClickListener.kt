/*
 * Reacts to clicks from the available-packages list, choosing what to do by the action code it was
 * built with. For MORE_INFO, state is the AvailablePackagesAdapter and item is its view holder.
 * The click shows or hides the options list and swaps the see-more label and arrow to match. For
 * ORDER, state is again the adapter and item is a Package. A purchase dialog is built from the
 * adapter's packagesConfiguration texts, and its order button hands the checkbox, the adapter's
 * actionListener, the package and the dialog to PackageViewUtilsKt.onEarlyAccessConfirmClick.
 */
package unnamed

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources

import app.mypackages.MyPackagesFragment.AvailablePackagesAdapter

import app.dialog.PackageViewUtilsKt

import pl.fenlalia.gjd.activity.MyPackagesActivity
import pl.fenlalia.gjd.beans.Package
import pl.fenlalia.gjd_zwd.R

// Handles clicks on an available package: toggles its details or opens the purchase dialog.
class AvailablePackageClickListener
    (val action: Int, val state: Any, val item: Any) : View.OnClickListener {

    // These are the only action codes onClick accepts, and any other value makes it throw.
    companion object {
        const val MORE_INFO = 0
        const val ORDER = 1
    }

    override fun onClick(view: View) {
        when(action) {

            MORE_INFO -> {
                // These casts narrow item and state for the rest of the branch, and a wrong type
                // throws ClassCastException.
                item as AvailablePackagesAdapter.AvailablePackageViewHolder
                state as AvailablePackagesAdapter
                // Only VISIBLE and GONE are matched, so an INVISIBLE options list leaves the click
                // without effect.
                when (item.optionsList.visibility) {
                    View.VISIBLE -> {
                        item.optionsList.visibility = View.GONE
                        // Without a context the visibility still flips, but the arrow and label
                        // keep their old look.
                        state.context?.let { context ->
                            item.seeMoreView.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    AppCompatResources.getDrawable(context, R.drawable.see_more_arrow_down),
                                    null)

                            // A configured label takes precedence, and a null or empty one falls
                            // back to the built-in string.
                            if (!state.packagesConfiguration.descriptionMoreInfo.isNullOrEmpty()) {
                                item.seeMoreView.text = state.packagesConfiguration.descriptionMoreInfo
                            } else {
                                item.seeMoreView.text = context.getString(R.string.see_more)
                            }
                        }
                    }
                    View.GONE -> {
                        item.optionsList.visibility = View.VISIBLE
                        state.context?.let { context ->
                            item.seeMoreView.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    AppCompatResources.getDrawable(context, R.drawable.see_more_arrow_up),
                                    null)

                            if (!state.packagesConfiguration.descriptionLessInfo.isNullOrEmpty()) {
                                item.seeMoreView.text = state.packagesConfiguration.descriptionLessInfo
                            } else {
                                item.seeMoreView.text = context.getString(R.string.see_less)
                            }
                        }
                    }
                }
            }

            ORDER -> {
                state as AvailablePackagesAdapter
                // The adapter's context must be a MyPackagesActivity, since it both inflates the
                // layout and owns the dialog.
                val activity = state.context as MyPackagesActivity
                val flagChangeListener = state.actionListener

                item as Package
                val packageOffer = state.packagesConfiguration

                // The layout is inflated with a null parent because the AlertDialog takes it as
                // its view.
                val dialogLayout = activity.layoutInflater.inflate(R.layout.dialog_operator_package_purcharse, null, false)
                val dialog = AlertDialog.Builder(activity)
                        .setView(dialogLayout)
                        .create()
                dialogLayout.let {
                    val dialogOperatorPackageMoreInfoText = it.findViewById<TextView>(R.id.dialog_operator_package_purchase_more_info_text_view)
                    val dialogOperatorPackageEarlyAccessText = it.findViewById<CheckBox>(R.id.dialog_operator_package_purchase_early_access_checkbox)
                    val dialogOperatorPackageObligationText = it.findViewById<TextView>(R.id.dialog_operator_package_purchase_obligation_text_view)

                    // The !! assertions require the inflated layout to contain each id, and a
                    // missing view throws here.
                    dialogOperatorPackageMoreInfoText!!.text = PackageViewUtilsKt.htmlToSpanned(item.moreInfo)
                    dialogOperatorPackageEarlyAccessText!!.text = PackageViewUtilsKt.htmlToSpanned(packageOffer.earlyAccessText)
                    // This makes links inside the HTML checkbox text respond to taps.
                    dialogOperatorPackageEarlyAccessText.movementMethod = LinkMovementMethod.getInstance()

                    val dialogOperatorPackageOrderButton = it.findViewById<Button>(R.id.dialog_operator_package_order_button)
                    dialogOperatorPackageOrderButton!!.text = PackageViewUtilsKt.htmlToSpanned(packageOffer.orderButtonText)
                    // The dialog is created before this listener is set, so the callback receives
                    // that dialog instance along with the checkbox state.
                    dialogOperatorPackageOrderButton.setOnClickListener { v ->
                        PackageViewUtilsKt.onEarlyAccessConfirmClick(dialogOperatorPackageEarlyAccessText, flagChangeListener, item, dialog, activity, v)
                    }

                    dialogOperatorPackageObligationText!!.text = PackageViewUtilsKt.htmlToSpanned(packageOffer.paymentObligationSubtext)
                }
                // The dialog is shown only after every text and the order listener are in place.
                dialog.show()
            }

            else -> throw NullPointerException()
        }
    }

}
