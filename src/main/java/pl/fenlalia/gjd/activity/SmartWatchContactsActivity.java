/*
 * Shows the contacts saved for the selected child's smart watch in a reorderable list and sends
 * additions, edits, deletions and the new order to the server. onCreate requests the list with an
 * ItemListRequest whose handler receives it. Add, edit and delete results arrive in
 * onActivityResult, which stores the affected contact in selectedContact and sends a
 * CrudItemsRequest with this activity as callback. onSuccess then applies the confirmed change to
 * the adapter's list and clears selectedContact. Dragging reorders the list only locally; the
 * order is sent when the user taps save on the snackbar shown after the first move.
 */
package pl.fenlalia.gjd.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.ui.handlers.ContactClickListener;
import app.ui.handlers.SmartWatchContactsLoadedHandler;
import app.model.SavedContact;
import app.network.ResultCallback;
import app.model2.BaseBean;
import app.request.CrudItemsRequest;
import app.request.ItemListRequest;
import app.data.event.CrudResponse;
import app.util.HolderTypes;
import app.util.ImageUtils;
import app.dialog.PackageViewUtilsKt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class SmartWatchContactsActivity
	extends InContextOfSelectedLocalizableActivity
	implements ResultCallback
{

	public RecyclerView recyclerView;

	public View infoTextView;

	/**
	 * Read by onAddContactClick, onActivityResult and onSuccess, so it must already hold the
	 * loaded list before any of them runs.
	 */
	public ContactsAdapter adapter;

	/**
	 * Non-null while a reorder waits to be saved; onMove creates it only when null, so repeated
	 * drags share one snackbar, and saveContactOrder resets it to null.
	 */
	public Snackbar snackbar;

	/**
	 * Contact whose update or delete awaits server confirmation; set in onActivityResult, read and
	 * then cleared in onSuccess, so only one pending change is tracked at a time.
	 */
	public SavedContact selectedContact;

	//region DATA EVENTS

	@Override
	public void onSuccess(final BaseBean result) {
		// Every request sent with this activity as callback is a CrudItemsRequest, so each result
		// reaching here is cast to its CrudResponse.
		final CrudResponse response = (CrudResponse)result;
		// Stays -1 for CREATE and for unknown actions, so the check below shows no toast for them;
		// string resource ids are positive.
		int message = -1; // no message

		switch (response.action) {
			case CREATE:
				PackageViewUtilsKt.createIndefiniteSnackbar(recyclerView, R.string.activity_smartWatchContacts_added_single_info, R.string.ok).show();
				// After a create, the whole list is requested again rather than inserting the
				// picked contacts locally.
				executeRequestWithOptions(new ItemListRequest(selectedChild.getId()), new SmartWatchContactsLoadedHandler(SmartWatchContactsActivity.this), true);
				break;
			case UPDATE:
				if (this.selectedContact != null) {
					// The edited fields are copied onto the adapter's own instance, found by id,
					// so the list keeps its object and only that row is rebound; the id must be in
					// the list.
					final SavedContact existingContact = this.adapter.findContactById(this.selectedContact.contactId);
					existingContact.contactId = this.selectedContact.contactId;
					existingContact.name = this.selectedContact.name;
					existingContact.phone = this.selectedContact.phone;
					existingContact.selected = this.selectedContact.selected;

					int index = this.adapter.contacts.indexOf(existingContact);
					this.adapter.notifyItemChanged(index);
				}
				message = R.string.activity_smartWatchContacts_contactChanged;
				break;
			case DELETE:
				// The index is read before removal because notifyItemRemoved needs the old
				// position; selectedContact came from findContactById, so it is the same instance
				// held by the list.
				int removedIndex = this.adapter.contacts.indexOf(this.selectedContact);
				this.adapter.contacts.remove(this.selectedContact);
				this.adapter.notifyItemRemoved(removedIndex);
				message = R.string.activity_smartWatchContacts_contactDeleted;
				break;
			default:
				break;
		}

		if (message > 0) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}

		// cleanup
		this.selectedContact = null;
	}

	@Override
	public boolean onFailure() {
		return false;
	}

	@Override
	public boolean onErrorCode(int errorCode, String[] values) {
		return false;
	}

	public void onAddContactClick(View v) {
		// Phone numbers already on the watch are passed to the picker as numbers to exclude; the
		// capacity matches the list size.
		ArrayList<String> excludedMsisdns = new ArrayList<>(this.adapter.contacts.size());

		for (SavedContact contact: this.adapter.contacts) {
			excludedMsisdns.add(contact.phone);
		}

		Intent intent = new Intent(this, SelectSmartWatchContactsActivity.class);
		intent.putExtra("pl.fenlalia.gjd.EXCLUED_MISISDNS", excludedMsisdns);

		// Request code 1 is never checked on return; results are told apart by resultCode alone.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes -34, -35 and -36 select create, update and delete; each reads its extras
		// from data, and any other code goes to the base class.
		if (resultCode == -34) {
			ArrayList<SavedContact> contacts = data.getParcelableArrayListExtra("pl.fenlalia.gjd.CONTACTS");
			// apply crud operation via server
			CrudItemsRequest request = new CrudItemsRequest(CrudActionType.CREATE, selectedChild.getId(), contacts);
			executeRequestWithOptions(request, this, true);
		} else if (resultCode == -35) {
			this.selectedContact = data.getParcelableExtra("pl.fenlalia.gjd.CONTACT");
			// apply crud operation via server
			CrudItemsRequest request = new CrudItemsRequest(CrudActionType.UPDATE, selectedChild.getId(), this.selectedContact);
			executeRequestWithOptions(request, this, true);
		} else if (resultCode == -36) {
			// When the extra is absent the id is Integer.MIN_VALUE, and findContactById returns
			// null unless a contact has that id.
			final int contactId = data.getIntExtra("pl.fenlalia.gjd.CONTACT_ID", Integer.MIN_VALUE);
			this.selectedContact = this.adapter.findContactById(contactId);
			// apply crud operation via server
			CrudItemsRequest request = new CrudItemsRequest(CrudActionType.DELETE, selectedChild.getId(), this.selectedContact);
			executeRequestWithOptions(request, this, true);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		cancelableOnError = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_smart_watch_contacts);

		// selectedChild is used right after super.onCreate, so it must be set by then.
		setTitle(getString(R.string.activityNames_contacts_p1, selectedChild.getName()));

		this.recyclerView = findViewById(R.id.activity_smart_watch_contacts_recycler_view);
		this.infoTextView = findViewById(R.id.activity_smart_watch_contacts_info_text_view);
		findViewById(R.id.activity_smart_watch_contacts_add_button).setOnClickListener(this::onAddContactClick);

		this.recyclerView.setItemAnimator(new HolderTypes<>(true));
		new ItemTouchHelper(new MySortCallback()).attachToRecyclerView(this.recyclerView);
		// The info view starts fully transparent.
		this.infoTextView.setAlpha(0.f);

		// execute contacts loading
		ItemListRequest request = new ItemListRequest(selectedChild.getId());
		executeRequestWithOptions(request, new SmartWatchContactsLoadedHandler(SmartWatchContactsActivity.this), true);
	}

	/**
	 * Long-press drag reorders rows; getMovementFlags declares START and END swipes, but
	 * isItemViewSwipeEnabled returns false, so users cannot swipe rows and onSwiped stays empty.
	 */
	private class MySortCallback extends ItemTouchHelper.Callback {
		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
		{
			return makeMovementFlags(
					ItemTouchHelper.UP | ItemTouchHelper.DOWN,
					ItemTouchHelper.START | ItemTouchHelper.END);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
		{
			// onMove fires once for each row crossed during a drag, so the adapter moves the item
			// one step at a time.
			SmartWatchContactsActivity.this.adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

			if (SmartWatchContactsActivity.this.snackbar == null) {
				SmartWatchContactsActivity.this.snackbar = PackageViewUtilsKt.createIndefiniteSnackbar(SmartWatchContactsActivity.this.recyclerView, R.string.activity_smartWatchContacts_orderChanged_message, R.string.save);
				SmartWatchContactsActivity.this.snackbar.setAction(R.string.save, this::saveContactOrder);
				SmartWatchContactsActivity.this.snackbar.show();
			}

			return true;
		}

		/**
		 * The whole list is sent in its current order as an UPDATE. When no edit is pending,
		 * selectedContact is null, so onSuccess's UPDATE branch only shows the changed toast.
		 */
		private void saveContactOrder(final View view) {
			// send to server changed order
			final CrudItemsRequest request = new CrudItemsRequest(CrudActionType.UPDATE, selectedChild.getId(), SmartWatchContactsActivity.this.adapter.contacts);
			SmartWatchContactsActivity.this.executeRequest(request, SmartWatchContactsActivity.this);

			// close snackbar
			SmartWatchContactsActivity.this.snackbar.dismiss();
			SmartWatchContactsActivity.this.snackbar = null;
		}

		@Override
		public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction)
		{
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return false;
		}
	}

	//endregion

	//region ADAPTER

	public class ContactsAdapter extends RecyclerView.Adapter {

		public final SmartWatchContactsActivity activity = SmartWatchContactsActivity.this;

		/**
		 * The list passed in is held as is; onItemMove and onSuccess mutate it in place.
		 */
		public final List<SavedContact> contacts;

		public ContactsAdapter(List<SavedContact> contacts) {
			this.contacts = contacts;

			// Stable ids come from getItemId, which uses SavedContact.hashCode; two contacts with
			// equal hash codes would share an id.
			this.setHasStableIds(true);
		}

		/**
		 * Linear search returning the first contact with a matching id, or null when none matches.
		 */
		public SavedContact findContactById(int id) {
			for (final SavedContact contact : this.contacts) {
				if (contact.contactId == id) {
					return contact;
				}
			}

			return null;
		}

		@Override
		public int getItemCount() {
			return this.contacts.size();
		}

		@Override
		public long getItemId(int position) {
			return this.contacts.get(position).hashCode();
		}

		/* package */ void onItemMove(int fromPosition, int toPosition) {
			// Adjacent swaps shift the item into place. Example: moving 1 to 3 in [A,B,C,D] swaps
			// (1,2), then (2,3), giving [A,C,D,B].
			if (fromPosition != toPosition) {
				if (fromPosition < toPosition) {
					for (int i = fromPosition; i < toPosition; i++) {
						Collections.swap(this.contacts, i, i + 1);
					}
				} else {
					for (int i = fromPosition; i > toPosition; i--) {
						Collections.swap(this.contacts, i, i - 1);
					}
				}

				notifyItemMoved(fromPosition, toPosition);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_smart_watch_contacts_item, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder only creates ContactViewHolder.
			final ContactViewHolder viewHolder = (ContactViewHolder)holder;
			final Context context = viewHolder.avatarImage.getContext();

			Spanned buffer;
			final SavedContact contact = this.contacts.get(position);
			// When name equals the phone number there is no separate name, so the one-value format
			// is used; name must be non-null.
			if (!contact.name.equals(contact.phone)) {
				buffer = PackageViewUtilsKt.htmlToSpanned(context.getString(R.string.activity_smartWatchContacts_item_contactNameAndMsisdn_p2, contact.name, contact.phone));
			} else {
				buffer = PackageViewUtilsKt.htmlToSpanned(context.getString(R.string.activity_smartWatchContacts_item_contactName_p1, contact.name));
			}
			viewHolder.nameAndMsisdnText.setText(buffer);
			viewHolder.sosNotificationText.setVisibility(View.GONE);

			// The avatar is the device contact photo for this number if one exists; otherwise it
			// is an initials bitmap made from the first character of the rendered text.
			Uri photoUri = ImageUtils.getContactPhotoUri(context, contact.phone);
			if (photoUri != null) {
				viewHolder.avatarImage.setImageURI(photoUri);
			} else {
				viewHolder.avatarImage.setImageBitmap(ImageUtils.createInitialsBitmap(context, buffer.subSequence(0, 1).toString()));
			}

			// A new listener is set on each bind so a recycled row acts on its current contact.
			viewHolder.rootView.setOnClickListener(new ContactClickListener(this, viewHolder, contact));
		}

		public class ContactViewHolder extends HolderTypes.BaseViewHolder {

			public ImageView avatarImage;

			public TextView nameAndMsisdnText;

			public TextView sosNotificationText;

			public ContactViewHolder(View view) {
				super(view);

				this.avatarImage = view.findViewById(R.id.activity_smart_watch_contacts_item_avatar_image_view);
				this.nameAndMsisdnText = view.findViewById(R.id.activity_smart_watch_contacts_item_name_and_msisdn_text_view);
				this.sosNotificationText = view.findViewById(R.id.activity_smart_watch_contacts_item_sos_notification_text_view);
			}
		}

	}

	//endregion

}
