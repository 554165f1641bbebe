/*
 * Lists ChildContact entries, each with an avatar, a name, a phone number and a share switch.
 * Flipping the switch sets the contact's share flag and sends a SendStatusRequest through
 * sendShareStatus. Tapping the row flips the switch as well, and this also triggers the switch's
 * listener. Requests are run by the listener, which sendShareStatus casts to
 * ShareLocationActivity, so that listener must be that activity.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ImageCache;
import app.ui.handlers.ShareLocationSavedHandler;
import app.listener.Marker;
import app.model.ChildContact;
import app.net.request.SendStatusRequest;
import app.util.HolderTypes;

import java.util.ArrayList;
import java.util.List;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.ShareLocationActivity;
import pl.fenlalia.gjd_zwd.R;

public class ShareLocationAdapter extends RecyclerView.Adapter {

    public List<ChildContact> contacts;

    public Marker listener;

    public ShareLocationAdapter(final List<ChildContact> contacts, final Marker listener) {
        // The adapter works on its own copy, so later changes to the caller's list do not change
        // the rows.
        this.contacts = new ArrayList<>(contacts);
        this.listener = listener;
        // Stable ids come from getItemId below.
        setHasStableIds(true);
    }

    public void onContactToggled(final ChildContact contact, final CompoundButton button, final boolean isChecked) {
        contact.share = isChecked;
        sendShareStatus(contact.childId, isChecked);
    }

    public void onContactClicked(final ContactViewHolder holder, final ChildContact contact, final View view) {
        boolean isChecked = !holder.shareSwitch.isChecked();
        // setChecked fires the switch listener attached in onBindViewHolder, so onContactToggled
        // also runs and updates contact.share.
        holder.shareSwitch.setChecked(isChecked);
        sendShareStatus(contact.childId, isChecked);
    }

    public final void sendShareStatus(final long id, final boolean status) {
        // The cast throws ClassCastException unless the listener passed to the constructor is a
        // ShareLocationActivity.
        ShareLocationActivity activity = (ShareLocationActivity) listener;
        activity.executeRequestWithOptions(new SendStatusRequest(id, status), new ShareLocationSavedHandler(activity), true);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the contact's hashCode widened to long.
        return contacts.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final ContactViewHolder viewHolder = (ContactViewHolder) holder;

        // The default view type is 0, so rows are bound unless a subclass returns another type.
        if (getItemViewType(position) != 0) {
            return;
        }

        ChildContact contact = contacts.get(position);

        if (contact != null) {
            // The placeholder is set first so a recycled row does not show the previous contact's
            // photo while the cached image loads.
            viewHolder.avatarView.setImageResource(R.drawable.img_child_default_photo_large);

            ImageCache.getInstance().loadChildImage(GJDApplication.instance.getTrackerOrChild(contact.childId), viewHolder.avatarView, null);

            viewHolder.nameView.setText(contact.childName);
            // The listener is detached before restoring the state so the bind itself sends no
            // request for the contact this row showed before.
            viewHolder.shareSwitch.setOnCheckedChangeListener(null);
            viewHolder.shareSwitch.setChecked(contact.share);
            viewHolder.shareSwitch.setOnCheckedChangeListener((button, isChecked) -> onContactToggled(contact, button, isChecked));
            viewHolder.rootView.setOnClickListener((view) -> onContactClicked(viewHolder, contact, view));
            // A null phone number is shown as an empty line.
            viewHolder.phoneView.setText(contact.childPhone == null ? "" : contact.childPhone);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_share_location_list_contact, parent, false);
        return new ShareLocationAdapter.ContactViewHolder(itemView);
    }

    public static class ContactViewHolder extends HolderTypes.BaseViewHolder {

        public ImageView avatarView;
        public Switch shareSwitch;
        public TextView nameView;
        public TextView phoneView;

        public ContactViewHolder(final View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.contact_avatar_image_view);
            shareSwitch = itemView.findViewById(R.id.contact_switch);
            nameView = itemView.findViewById(R.id.contact_name_text_view);
            phoneView = itemView.findViewById(R.id.contact_phone_number_text_view);

        }


    }
}
