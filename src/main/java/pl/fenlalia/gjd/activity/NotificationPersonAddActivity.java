/*
 * Contact picker for adding a notification person, set up by its overrides for single selection
 * with search enabled. Picking a contact and pressing the action button both open
 * NotificationPersonEditActivity for result with request code 1, passing on the caller's ID extra.
 * Whatever the editor returns becomes this activity's result, and the picker closes, so the caller
 * only sees the editor's answer.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.view.View;

import androidx.annotation.LayoutRes;

import app.contacts.model.Contact;
import app.model.NotificationPerson;
import app.permission.OnItemCheckedListener;
import app.permission.OnItemClickListener;

import common.internal.NotificationHelper;

import java.util.List;

import pl.fenlalia.gjd.activity.abstractActivity.GJDContactsListActivity;
import pl.fenlalia.gjd.enums.NotificationPersonTypeEnum;
import pl.fenlalia.gjd_zwd.R;

public class NotificationPersonAddActivity extends GJDContactsListActivity {

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public boolean hasButtons() {
    return false;
  }

  public boolean isSearchEnabled() {
    return true;
  }

  public boolean isSearchVisible() {
    return false;
  }

  @Override
  public void applyTheme() {
    NotificationHelper.applyTheme(this, false);
  }

  public int getTitleResId() {
    return R.string.activity_contacts_enterManually;
  }

  @Override
  @LayoutRes
  public int getAdditionalViewLayout() {
    return 0;
  }

  public List<String> getRequiredPermissions() {
    return null;
  }

  /**
   * The editor's result is passed back to the caller.
   */
  @Override
  public boolean returnsResult() {
    return true;
  }

  @Override
  public int getActionButtonText() {
    return R.string.activity_contacts_enterManually;
  }

  @Override
  public List<String> getExcludedMsisdns() {
    return null;
  }

  @Override
  public boolean isSingleSelection() {
    return true;
  }

  @Override
  public boolean hideActionButton() {
    return false;
  }

  @Override
  public OnItemCheckedListener getOnItemCheckedListener() {
    return null;
  }

  @Override
  public View.OnClickListener getActionButtonClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchEditor();
      }
    };
  }

  @Override
  public OnItemClickListener getSectionSource() {
    return new OnItemClickListener() {
      @Override
      public void onItemClick(Contact contact, View view, int position) {

        Contact selectedContact = (Contact) adapter.items.get(position);
        NotificationPerson notificationPerson = new NotificationPerson();
        notificationPerson.firstName = selectedContact.displayName;
        notificationPerson.personType = NotificationPersonTypeEnum.ADDRESS_BOOK;
        // The first alias, if there is one, becomes the phone, and the first keyword becomes the
        // lastName; with null or empty lists those fields stay unset.
        if (selectedContact.aliases != null && !selectedContact.aliases.isEmpty()) {
          notificationPerson.phone = selectedContact.aliases.get(0);
        }
        if (selectedContact.keywords != null && !selectedContact.keywords.isEmpty()) {
          notificationPerson.lastName = selectedContact.keywords.get(0);
        }

        Intent returnIntent = new Intent(NotificationPersonAddActivity.this, NotificationPersonEditActivity.class);
        returnIntent.putExtra("pl.fenlalia.gjd.NOTIFICATION_PERSON", notificationPerson);
        // Long.MIN_VALUE is forwarded when this activity itself received no ID extra.
        returnIntent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", getIntent().getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE));
        startActivityForResult(returnIntent, 1);
      }
    };
  }

  public void onAddClick() {
    launchEditor();
  }

  public void onEmptyStateClick() {
    launchEditor();
  }

  public final void launchEditor() {
    Intent intent = new Intent(this, NotificationPersonEditActivity.class);
    intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", getIntent().getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE));
    // Opens the editor without a NOTIFICATION_PERSON extra, so its fields start empty and its save
    // takes the add path.
    startActivityForResult(intent, 1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Neither the request code nor the result code is checked, so a cancelled editor also closes
    // the picker and hands its result code and data back unchanged.
    setResult(resultCode, data);
    finish();
  }
}
