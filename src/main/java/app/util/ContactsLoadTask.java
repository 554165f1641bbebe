/*
 * Loads device contacts in the background into a sectioned list for display. onPreExecute counts
 * contacts to size a horizontal progress dialog. doInBackground reads contact data rows sorted by
 * contact ID, groups adjacent rows into one Contact, keeps those that pass isValidContact, sorts
 * them and inserts section headers. onProgressUpdate advances the dialog and swaps it for a
 * spinner when loading ends, and onPostExecute dismisses it. The progressDialog field is shared by
 * these callbacks, so onPreExecute must run first, as AsyncTask.execute ensures.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;

import app.base.StringIds;
import app.contacts.model.Contact;
import app.contacts.model.ContactItem;
import app.contacts.model.SectionHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import app.dialog.PackageViewUtilsKt;
public class ContactsLoadTask extends AsyncTask<Void, Integer, List<ContactItem>>{

	public List<String> knownPhoneNumbers;
	public Context context;
	public ProgressDialog progressDialog;
	public Comparator<Contact> comparator;

	/**
	 * A comparator of null means natural Contact ordering. Phone numbers in knownPhoneNumbers are
	 * compared as 9-character strings and mark matching contacts as favorites.
	 */
	public ContactsLoadTask(Context context, Comparator<Contact> comparator, String systemUserId, List<String> knownPhoneNumbers) {
		this.context = context;
		this.comparator = comparator;
		this.knownPhoneNumbers = knownPhoneNumbers;
	}

	@Override
	public void onPreExecute() {
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setTitle(StringIds.activity_contacts_loadingContacts);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		// Progress advances once per contact, so the dialog's maximum is the number of contacts.
		Cursor contactsCursor = this.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		progressDialog.setMax(contactsCursor.getCount());
		contactsCursor.close();

		progressDialog.show();
	}

	/**
	 * A contact is kept only if it has a non-empty display name and at least one 9-character
	 * keyword that Android's phone pattern accepts. Phone keywords are already cut to 9 characters
	 * in doInBackground, so "123456789" passes.
	 */
	public final boolean isValidContact(Contact contact) {
		if (TextUtils.isEmpty(contact.displayName)) {
			return false;
		}

		if (contact.keywords.isEmpty()) {
			return false;
		}

		boolean hasPhone = false;
		for (String keyword : contact.keywords) {
			if (keyword.length() == 9 && Patterns.PHONE.matcher(keyword).matches()) {
				hasPhone = true;
				break;
			}
		}
		if (!hasPhone) {
			return false;
		}

		return true;
	}

	@Override
	public List<ContactItem> doInBackground(Void... voids) {
		ArrayList<Contact> contacts = new ArrayList<>();

		ContentResolver contentResolver = this.context.getContentResolver();
		// These column names are used only to look up indices below; the query itself asks for all
		// columns. Index 3 is DATA1 (number or address), 4 is the given name, 5 DISPLAY_NAME, 6
		// the family name and 8 the middle name.
		String[] PROJECTION = {
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Contacts.PHOTO_URI,
				ContactsContract.Data.MIMETYPE,
				ContactsContract.Data.DATA1,
				ContactsContract.Data.DATA2,
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.DATA3,
				ContactsContract.Data.DATA4,
				ContactsContract.Data.DATA5
		};

		final String ANDROID_STRUCTURED_NAME_MIMETYPE = "vnd.android.cursor.item/name";
		final String ANDROID_EMAIL_MIMETYPE           = "vnd.android.cursor.item/email_v2";
		final String ANDROID_PHONE_MIMETYPE           = "vnd.android.cursor.item/phone_v2";
		final String ANDROID_PHOTO_MIMETYPE           = "vnd.android.cursor.item/photo";
		String SELECTION_BY_MIMETYPE            = ContactsContract.Data.MIMETYPE + " = ? OR " + ContactsContract.Data.MIMETYPE + " = ? "
				+ "OR " + ContactsContract.Data.MIMETYPE + " = ? "
				+ "OR " + ContactsContract.Data.MIMETYPE + " = ? "
				+ "OR " + ContactsContract.Data.MIMETYPE + " = ?";
		// Sorting by contact ID keeps all rows of one contact adjacent, which the grouping loop
		// relies on.
		String SORT_BY                          = ContactsContract.Data.CONTACT_ID + " ASC";

		Cursor contactsCursor = contentResolver.query(
				ContactsContract.Data.CONTENT_URI,
				null,
				SELECTION_BY_MIMETYPE,
				new String[]{
						ContactsContract.Data.DISPLAY_NAME,
						ANDROID_STRUCTURED_NAME_MIMETYPE,
						ANDROID_EMAIL_MIMETYPE,
						ANDROID_PHONE_MIMETYPE,
						ANDROID_PHOTO_MIMETYPE
				},
				SORT_BY);
		// -1 means no contact has started yet, so the first row does not try to save a previous
		// one.
		long lastContactId = -1L;
		Contact currentContact = null;
		int progress = 0;
		while (contactsCursor.moveToNext()) {
			long contactId = Integer.parseInt(contactsCursor.getString(contactsCursor.getColumnIndex(PROJECTION[0])));

			// A new ID means the previous contact's rows are finished. That contact is saved if it
			// is valid, then a fresh Contact starts and progress moves on by one.
			if (lastContactId != contactId) {
				if (lastContactId != -1 && isValidContact(currentContact)) {
					contacts.add(currentContact);
				}

				currentContact = new Contact();
				currentContact.contactId = Long.toString(contactId);
				Random rng = new Random();
				// Each contact gets a random RGB avatar colour, with each channel in 0..255.
				currentContact.avatarColors = new int[]{rng.nextInt(256), rng.nextInt(256), rng.nextInt(256)};
				lastContactId = contactId;
				publishProgress(++progress);
			}

			if (currentContact != null) {
				// The first non-null photo URI among a contact's rows is kept.
				if (currentContact.photoUri == null) {
					int photoUriColumnIndex = contactsCursor.getColumnIndex(ContactsContract.Data.PHOTO_URI);
					if (photoUriColumnIndex > 0) {
						String photoUri = contactsCursor.getString(photoUriColumnIndex);
						if (photoUri != null) {
							currentContact.photoUri = Uri.parse(photoUri);
						}
					}
				}

				String mimeType = contactsCursor.getString(contactsCursor.getColumnIndex(PROJECTION[2]));
				switch (mimeType) {
					case ANDROID_STRUCTURED_NAME_MIMETYPE:
						String firstName   = contactsCursor.getString(contactsCursor.getColumnIndex(PROJECTION[4]));
						String middleNames = contactsCursor.getString(contactsCursor.getColumnIndex(PROJECTION[8]));
						String lastName    = contactsCursor.getString(contactsCursor.getColumnIndex(PROJECTION[6]));
						StringBuilder orderedName = new StringBuilder();
						if (!TextUtils.isEmpty(firstName)) {
							orderedName.append(firstName).append(" ");
						}
						if (!TextUtils.isEmpty(middleNames)) {
							orderedName.append(middleNames).append(" ");
						}
						if (!TextUtils.isEmpty(lastName)) {
							orderedName.append(lastName);
						}
						String fullName = orderedName.toString().trim();
						if (TextUtils.isEmpty(fullName)) {
							//Try fetching name row as backup
							fullName = contactsCursor.getString(contactsCursor.getColumnIndex(PROJECTION[5]));
							if (!TextUtils.isEmpty(fullName)) {
								fullName = fullName.trim();
							}
						}
						if (!TextUtils.isEmpty(fullName)) {
							currentContact.displayName = fullName;
						}

						break;
					case ANDROID_PHONE_MIMETYPE:
						String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(PROJECTION[3]));
						if (phoneNumber != null) {
							phoneNumber = phoneNumber.trim().replace("-", "").replace(" ", "");
							// Keeping the last 9 characters drops a country prefix, so "+99
							// 123-456-789" becomes "+99123456789" and then "123456789". Shorter
							// numbers are rejected by the length check, and duplicates are
							// skipped.
							if (phoneNumber.length() > 9) {
								phoneNumber = phoneNumber.substring(phoneNumber.length() - 9);
							}
							if (phoneNumber.length() == 9 && !currentContact.keywords.contains(phoneNumber)) {
								currentContact.keywords.add(phoneNumber);
								if (this.knownPhoneNumbers.contains(phoneNumber)) {
									currentContact.favorite = true;
								}
							}
						}
						break;
					case ANDROID_EMAIL_MIMETYPE:
						String email = contactsCursor.getString(contactsCursor.getColumnIndex(PROJECTION[3]));
						// Email addresses go into aliases, not keywords, so they do not count
						// toward isValidContact.
						if (email != null && PackageViewUtilsKt.isValidEmail(email)) {
							currentContact.aliases.add(email);
						}
						break;
				}
			}
		}

		contactsCursor.close();
		
		// check if the last contact is valid too
		if (currentContact != null && isValidContact(currentContact)) {
			contacts.add(currentContact);	    
		}

		if (this.progressDialog != null) {
			// A value above the maximum signals to onProgressUpdate that loading is done, and the
			// dialog switches to a spinner for the sorting phase.
			publishProgress(this.progressDialog.getMax() + 1);
		}

		if (this.comparator != null) {
			Collections.sort(contacts, this.comparator);
		} else {
			Collections.sort(contacts);
		}

		List<ContactItem> contactItems = new ArrayList<>();
		String lastSectionHeader = null;
		for (Contact contact : contacts) {
			String sectionHeader;
			// Favorites get the suggested header, named contacts get their upper-cased first
			// letter, and nameless ones get "".
			if (contact.favorite) {
				sectionHeader = this.context.getString(StringIds.activity_selectParent_suggested_header);
			} else if (contact.displayName != null && !contact.displayName.isEmpty()) {
				sectionHeader = contact.displayName.substring(0, 1).toUpperCase();
			} else {
				sectionHeader = "";
			}

			// A header is added whenever it differs, ignoring case, from the previous contact's.
			// The first contact always gets one because equalsIgnoreCase(null) is false. For
			// example, sorted "Ann", "adam", "Bob" gives A, Ann, adam, B, Bob.
			if (!sectionHeader.equalsIgnoreCase(lastSectionHeader)) {
				contactItems.add(new SectionHeader(sectionHeader));
			}

			contactItems.add(contact);
			lastSectionHeader = sectionHeader;
		}

		return contactItems;
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		if (this.progressDialog != null) {
			// Progress above the maximum is the end-of-loading signal. The horizontal dialog is
			// replaced by an indeterminate spinner that stays until onPostExecute.
			if (progress[0] > this.progressDialog.getMax()) {
				this.progressDialog.dismiss();
				this.progressDialog = new ProgressDialog(this.context);
				this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.setCancelable(false);
				this.progressDialog.setMessage(this.context.getString(StringIds.activity_contacts_sortingContacts));
				this.progressDialog.show();
			} else {
				this.progressDialog.setProgress(progress[0]);
			}
		}
	}

	@Override
	public void onPostExecute(List<ContactItem> contacts) {
		super.onPostExecute(contacts);

		// This dismisses whichever dialog is current, which is the sorting spinner once the end
		// signal has been delivered.
		this.progressDialog.dismiss();
	}
}
