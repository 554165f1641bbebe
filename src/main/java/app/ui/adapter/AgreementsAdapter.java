/*
 * Binds a list of AudioRecord items to rows that each show a checkbox, labelled with the item's
 * filePath rendered from HTML, and a description that a collapse button shows or hides. Ticking a
 * box goes through onAgreementChecked. It writes the state into the item's uploaded field, passes
 * the event on to the supplied listener, and puts an error on the box when an item flagged
 * recorded is left unticked. onBindViewHolder applies the same error rule when a row is drawn, so
 * the error appears both on first display and after every change.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AudioRecord;

import java.util.List;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd_zwd.R;

/**
 * Adapter class for Agreements recycler view.
 *
 * Toggles element description visibility on collapse button click.
 */
public class AgreementsAdapter extends RecyclerView.Adapter<AgreementsAdapter.AgreementViewHolder> {

    /**
     * The caller's list is kept by reference, so checked states written into its items are visible
     * to whoever owns the list.
     */
    public List<AudioRecord> agreements;
    public CompoundButton.OnCheckedChangeListener checkedListener;


    /**
     * Creates new Agreements adapter.
     *
     * @param agreements    - data source for adapter
     * @param checkedListener  - checked listener
     */
    public AgreementsAdapter(@NonNull final List<AudioRecord> agreements,
                             @NonNull final CompoundButton.OnCheckedChangeListener checkedListener) {
        this.agreements = agreements;
        this.checkedListener = checkedListener;
    }

    /**
     * Stores checkbox state, notifies listener and shows error for unchecked required agreement.
     *
     * @param audioRecord - agreement element
     * @param checkBox    - element checkbox
     * @param isChecked   - checkbox state
     */
    public void onAgreementChecked(final AudioRecord audioRecord, final CompoundButton checkBox, final boolean isChecked) {
        // Storing the state in the item lets a recycled row restore it in onBindViewHolder.
        audioRecord.uploaded = isChecked;
        // The listener runs after the item is updated, so it can read the new uploaded value.
        checkedListener.onCheckedChanged(checkBox, isChecked);

        // An unticked item with recorded set gets the required message; a ticked item or one
        // without recorded has any earlier error cleared.
        if (!isChecked && audioRecord.recorded) {
            checkBox.setError(checkBox.getContext().getString(R.string.activity_agreements_required_message));
        } else {
            checkBox.setError(null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final AgreementViewHolder holder, final int position) {
        final AudioRecord audioRecord = agreements.get(position);

        // filePath serves as the checkbox label and is parsed as HTML, like the description below.
        holder.checkBox.setText(PackageViewUtilsKt.htmlToSpanned(audioRecord.filePath));
        holder.descriptionView.setText(PackageViewUtilsKt.htmlToSpanned(audioRecord.description));

        // The old listener is removed first because setChecked would otherwise fire the lambda of
        // the item this recycled row last showed, writing this item's state into that other item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(audioRecord.uploaded);
        holder.checkBox.setOnCheckedChangeListener((checkBox, isChecked)  -> onAgreementChecked(audioRecord, checkBox, isChecked));

        // The error is set here as well because setChecked above ran with no listener attached, so
        // onAgreementChecked did not apply it.
        if (!holder.checkBox.isChecked() && audioRecord.recorded) {
            holder.checkBox.setError(holder.checkBox.getContext().getString(R.string.activity_agreements_required_message));
        } else {
            holder.checkBox.setError(null);
        }

        // The expanded state is read from the view itself rather than stored per item: GONE
        // switches to VISIBLE, and any other visibility switches to GONE.
        holder.collapseButton.setOnClickListener(view -> {
            if (holder.descriptionView.getVisibility() == View.GONE) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.collapseButton.setText(R.string.activity_agreements_collapse);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
                holder.collapseButton.setText(R.string.activity_agreements_expand);
            }
        });
    }

    /**
     * The layout is inflated with attachToRoot false because RecyclerView attaches the row itself;
     * onCreateViewHolder delegates here for every view type.
     */
    @NonNull
    public AgreementViewHolder createViewHolder(@NonNull final ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_agreements_element, parent, false);
        return new AgreementViewHolder(itemView);
    }

    @Override
    @NonNull
    public AgreementViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return agreements.size();
    }

    /**
     * Agreement element view holder class.
     *
     * Holds references for list elements.
     */
    public class AgreementViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView descriptionView;
        public TextView collapseButton;

        /**
         * Shadows the inherited ViewHolder.itemView with the same view passed to super.
         */
        public View itemView;

        public AgreementViewHolder(@NonNull final View itemView) {
            super(itemView);

            this.itemView = itemView;

            checkBox = itemView.findViewById(R.id.agreement_activity_element_checkbox);
            descriptionView = itemView.findViewById(R.id.agreement_activity_element_description);
            collapseButton = itemView.findViewById(R.id.activity_agreement_collapse);

        }
    }
}
