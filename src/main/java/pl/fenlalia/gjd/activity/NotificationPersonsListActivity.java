/*
 * Lists the notification persons of the selected child and lets the user add, edit or delete them.
 * loadPersons requests the list for selectedChild's id, and its callback joins the response's
 * removed and added lists. When both are empty it shows flipper child 0; otherwise it fills the
 * ListView through PersonsAdapter and shows child 1. The add and edit screens are started for a
 * result, and a result code of -12 from either of them triggers a fresh load. Static helpers take
 * the activity as a parameter so the separate click, edit and delete handler classes can call into
 * it.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.request.PersonListRequest;
import app.data.event.ListPairResponse;
import app.ui.handlers.NotificationPersonDeleteClickListener;
import app.ui.handlers.NotificationPersonItemClickListener;
import app.model.NotificationPerson;
import app.model.TrackableObject;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;

import java.util.ArrayList;
import java.util.List;

import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd_zwd.R;

import app.dialog.PackageViewUtilsKt;

public class NotificationPersonsListActivity extends InContextOfSelectedLocalizableActivity {
    /**
     * Assigned in onCreate before the first load, because the list callback switches its displayed
     * child on every response.
     */
    public ViewFlipper flipper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so -12 reloads after both the add screen (request 1)
        // and the edit screen (request 26). Any other result is passed to the base class.
        if (resultCode == -12) {
            loadPersons();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_persons_list);

        // Must be set before loadPersons runs, or the callback would dereference a null flipper.
        flipper = (ViewFlipper) findViewById(R.id.activity_notification_persons_list_non_empty_view_flipper);

        findViewById(R.id.activity_notification_persons_list_empty_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddPerson();
            }
        });


        loadPersons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_persons_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                openAddPerson();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void openAddPerson() {
        Intent intent = new Intent(this, NotificationPersonAddActivity.class);
        // selectedChild comes from the base class and must already be set when this runs, so the
        // add screen gets the child's id.
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedChild.getId());
        startActivityForResult(intent, 1);
    }

    public final void loadPersons() {
        // The response is cast to ListPairResponse without a check, so this callback is only valid
        // for replies to this request type.
        this.executeRequest(new PersonListRequest(selectedChild.getId(), -1, "", 1),new PersonsListCallback() {
            @Override
            public void onResult(BaseBean response) {
                ListPairResponse response1 = (ListPairResponse) response;
                // The flipper is made visible on every successful reply, whether or not the lists
                // are empty.
                NotificationPersonsListActivity.this.findViewById(R.id.activity_notification_persons_list_non_empty_view_flipper).setVisibility(View.VISIBLE);

                // Both lists empty means nothing to show, so child 0 is displayed and the list
                // adapter is left as it was.
                if (response1.removed.isEmpty() && response1.added.isEmpty()) {
                    flipper.setDisplayedChild(0);
                } else {
                    // The removed entries go first, then the added ones. For example, removed [A]
                    // and added [B, C] give the rows A, B, C, which is also the position order
                    // used by getItem.
                    List<NotificationPerson> receivedPersons = new ArrayList<>();
                    receivedPersons.addAll(response1.removed);
                    receivedPersons.addAll(response1.added);

                    ListView listView = (ListView) findViewById(R.id.notification_persons_list_view);
                    // Each reload builds a new adapter, so no rows from the previous list are
                    // kept.
                    listView.setAdapter(new PersonsAdapter(NotificationPersonsListActivity.this, R.layout.activity_notification_persons_list_entry, receivedPersons));
                    // Here this is the callback, not the activity; the listener reaches the
                    // activity through its outerActivity field.
                    listView.setOnItemClickListener(new NotificationPersonItemClickListener(this));
                    flipper.setDisplayedChild(1);
                }
            }
        }, true);
    }

    public static void reloadPersons(NotificationPersonsListActivity     inst) { inst.loadPersons();                             }
    public static void onEmptyAddClicked(NotificationPersonsListActivity inst) { inst.openAddPerson();                           }
    /**
     * Passes the person object and the child's id; request code 26 returns through
     * onActivityResult, where -12 reloads the list.
     */
    public static void openEditPerson(NotificationPersonsListActivity    inst, NotificationPerson   p) {
        Intent intent = new Intent(inst, NotificationPersonEditActivity.class);
        intent.putExtra("pl.fenlalia.gjd.NOTIFICATION_PERSON", p);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", inst.selectedChild.getId());
        inst.startActivityForResult(intent, 26);
    }
    public static void confirmDeletePerson(NotificationPersonsListActivity inst, NotificationPerson p) {
        // The message is built from the person's first name, and the delete listener receives both
        // the activity and the person to act on.
        PackageViewUtilsKt.showDialog(inst, null, inst.getString(R.string.activity_notificationPersonsList_choose_deteleConfirmation_p1, p.firstName),
                                      inst.getString(R.string.delete), inst.getString(R.string.no), new NotificationPersonDeleteClickListener(inst, p));
    }

    /**
     * Returns the base class's selectedChild, so callers see whichever child this screen was
     * opened for.
     */
    public static TrackableObject getSelectedItem(NotificationPersonsListActivity inst) { return inst.selectedChild; }

    /**
     * Reply handler of the persons list; the item click listener it sets opens persons in
     * outerActivity.
     */
    public abstract class PersonsListCallback extends ResultCallbackAdapter {
        /**
         * Captures the enclosing activity when the callback is created, so external listeners can
         * reach it from the callback alone.
         */
        public final NotificationPersonsListActivity outerActivity = NotificationPersonsListActivity.this;
    }

    public class PersonsAdapter extends ArrayAdapter<NotificationPerson> {
        public PersonsAdapter(android.content.Context context, int textViewResourceId, List<NotificationPerson> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Rows are inflated only when no view is recycled. The holder and the grey delete tint are
         * set up just at that point; the delete listener is set for the row's current person.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with the parent for layout parameters but not attached; the ListView
                // attaches the returned row itself.
                convertView = getLayoutInflater().inflate(R.layout.activity_notification_persons_list_entry, parent, false);

                ViewHolder vh = new ViewHolder();
                vh.nameText    = (TextView)  convertView.findViewById(R.id.activity_notification_persons_list_entry_name_text_view);
                vh.msisdnText  = (TextView)  convertView.findViewById(R.id.activity_notification_persons_list_entry_msisdn_text_view);
                vh.sosImage    = (ImageView) convertView.findViewById(R.id.activity_notification_persons_list_entry_sos_image_view);
                vh.okImage     = (ImageView) convertView.findViewById(R.id.activity_notification_persons_list_entry_ok_image_view);

                ImageView deleteImage = (ImageView) convertView.findViewById(R.id.activity_notification_persons_list_entry_delete_image_view);
                // The grey SRC_IN tint replaces the icon's own colours; a recycled row keeps the
                // tint it got when it was first inflated.
                deleteImage.setColorFilter(NotificationPersonsListActivity.this.getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);

                // The holder rides on the row, so a recycled row skips the four findViewById
                // lookups.
                convertView.setTag(vh);
            }

            NotificationPerson withCar = getItem(position);
            ViewHolder vh = (ViewHolder) convertView.getTag();
            // The delete icon is looked up again on each bind because the holder does not cache
            // it; the position is captured here and resolved with getItem only when the icon is
            // clicked.
            convertView.findViewById(R.id.activity_notification_persons_list_entry_delete_image_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDeletePerson(NotificationPersonsListActivity.this, getItem(position));
                }
            });

            vh.nameText.setText(withCar.firstName);
            // The number is shown in parentheses, so "123" becomes "(123)"; like the editor, the
            // list keeps it in lastName (phone holds the e-mail).
            vh.msisdnText.setText(String.format("(%s)", withCar.lastName));

            // The flag text is compared case-sensitively against the enum constant's name, "OK"
            // here and "SOS" below. For example, email "OK,SOS" shows both icons, while "ok" or a
            // null email hides them.
            if (withCar.email != null && withCar.email.contains(AlertType.OK.name().toUpperCase())) {
                vh.okImage.setVisibility(View.VISIBLE);
            } else {
                vh.okImage.setVisibility(View.GONE);
            }

            if (withCar.email != null && withCar.email.contains(AlertType.SOS.name().toUpperCase())) {
                vh.sosImage.setVisibility(View.VISIBLE);
            } else {
                vh.sosImage.setVisibility(View.GONE);
            }

            // The same row view is returned whether it was just inflated or recycled.
            return convertView;
        }

        /**
         * Holds the four views that change per person; fields are filled once at inflation.
         */
        public class ViewHolder {
            public ImageView sosImage;
            public ImageView okImage;
            public TextView  nameText;
            public TextView  msisdnText;
        }
    }
}
