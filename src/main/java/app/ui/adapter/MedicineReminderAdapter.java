/*
 * Lists WorkSchedule reminders, showing each one's name, its weekdays, its hours and an on/off
 * switch. Turning the switch sets the reminder's active flag and reports an UPDATE action to the
 * ActionListener. Tapping the row reports the reminder as selected. The days string "1111111" is
 * shown as the every-day text. Any other value is listed as short weekday names in the default
 * locale, starting from Monday.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.model.WorkSchedule;
import app.util.HolderTypes;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class MedicineReminderAdapter extends RecyclerView.Adapter {

    public List<WorkSchedule> reminders;
    public ActionListener checkedListener;

    public MedicineReminderAdapter(final List<WorkSchedule> reminders, final ActionListener checkedListener) {
        this.reminders = reminders;
        this.checkedListener = checkedListener;
    }

    public void onReminderChecked(final WorkSchedule notification, final CompoundButton checkBox, final boolean isChecked) {
        // The flag is written before the listener runs, so the UPDATE it receives already carries
        // the new state.
        notification.active = isChecked;
        checkedListener.onItemAction(notification, CrudActionType.UPDATE, false);
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ReminderViewHolder viewHolder = (ReminderViewHolder) holder;
        final Context context = viewHolder.daysView.getContext();

        final WorkSchedule reminder = reminders.get(position);

        // The listener captures this bind's reminder, so a recycled row reports the item it
        // currently shows.
        viewHolder.containerView.setOnClickListener(view -> checkedListener.onItemSelected(reminder));

        viewHolder.nameView.setText(PackageViewUtilsKt.htmlToSpanned(reminders.get(position).name));

        // days
        String days = "";

        // days is read as seven '0'/'1' characters, Monday first; it must be at least 7 characters
        // long, or charAt below throws.
        if (reminder.days.equals("1111111")) {
            days = context.getString(R.string.everyday);
        } else {
            StringBuilder daysBuilder = new StringBuilder();

            String selectedDays = reminder.days;

            DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
            // getShortWeekdays is indexed by Calendar day constants, with slot 0 empty, 1 for
            // Sunday and 7 for Saturday. Copying slots 2 to 7 and then slot 1 gives Monday through
            // Sunday, so "1000001" becomes "Mon,Sun" in an English locale.
            String[] asServerDays = dateFormatSymbols.getShortWeekdays();
            String[] days2 = new String[7];
            System.arraycopy(asServerDays, 2, days2, 0, 6);
            days2[6] = asServerDays[1];

            for (int i = 0; i < 7; i++) {
                if (selectedDays.charAt(i) == '1') {
                    daysBuilder.append(days2[i]).append(",");
                }
            }

            // Drops the trailing comma; when no day is '1' the builder stays empty and the days
            // line is blank.
            if (daysBuilder.length() > 0) {
                daysBuilder.deleteCharAt(daysBuilder.length() - 1);
            }

            days = daysBuilder.toString();
        }

        viewHolder.daysView.setText(days);

        // hours
        String hours = "";

        // hours must not be null; its entries are joined with commas, so ["08:00", "20:00"]
        // becomes "08:00,20:00", and an empty list leaves the line blank.
        if (!reminder.hours.isEmpty()) {
            StringBuilder hoursBuilder = new StringBuilder();

            for (String time : reminder.hours) {
                hoursBuilder.append(time).append(",");
            }

            hoursBuilder.deleteCharAt(hoursBuilder.length() - 1);
            hours = hoursBuilder.toString();
        }

        viewHolder.hoursView.setText(hours);

        // The listener is detached before setChecked so restoring a recycled row's state does not
        // send a spurious UPDATE for the item it showed before.
        viewHolder.remindSwitch.setOnCheckedChangeListener(null);
        viewHolder.remindSwitch.setChecked(reminder.active);
        viewHolder.remindSwitch.setOnCheckedChangeListener((switchButton, isChecked)  -> onReminderChecked(reminder, switchButton, isChecked));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_medicines_reminder_item, parent, false);
        return new ReminderViewHolder(itemView);
    }

    /**
     * Reminder element view holder class.
     *
     * Holds references for list elements.
     */
    public static class ReminderViewHolder extends HolderTypes.BaseViewHolder {

        public View containerView;
        public TextView nameView;
        public TextView daysView;
        public TextView hoursView;
        public Switch remindSwitch;

        public ReminderViewHolder(final View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.activity_medicines_reminder_item_container);
            nameView = itemView.findViewById(R.id.activity_medicines_reminder_item_name_text_view);
            daysView = itemView.findViewById(R.id.activity_medicines_reminder_item_frequency_days_text_view);
            hoursView = itemView.findViewById(R.id.activity_medicines_reminder_item_frequency_hours_text_view);
            remindSwitch = itemView.findViewById(R.id.activity_medicines_reminder_item_remind_switch);
        }
    }

}
