/*
 * Shows contacts and letter headers in a RecyclerView, with optional check boxes, inline name
 * editing, search filtering and fast-scroll sections. items is the list on screen, while
 * filteredItems keeps the full starting copy that every filter pass searches. publishResults then
 * makes each result the new items. onCreateViewHolder picks a layout from getItemViewType, and
 * onBindViewHolder fills it, draws a round avatar, and wires check and text listeners that write
 * straight into the shared Contact objects. getSections and getPositionForSection derive letter
 * sections from whatever items currently holds.
 */
package app.contacts.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ViewIds;
import app.contacts.model.Contact;
import app.contacts.model.ContactItem;
import app.contacts.model.SectionHeader;
import app.permission.OnItemCheckedListener;
import app.permission.OnItemClickListener;
import app.util.HolderTypes;
import app.util.ImageUtils;
import app.dialog.PackageViewUtilsKt;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import pl.fenlalia.gjd_zwd.R;

public class ContactsAdapter extends RecyclerView.Adapter implements SectionIndexer, Filterable {
    /**
     * Built lazily by getFilter and reused on later calls.
     */
    public Filter filter;

    /**
     * Holds one row's views for either layout; views whose ids are absent from the inflated layout
     * stay null.
     */
    public static class ContactViewHolder extends HolderTypes.BaseViewHolder {
        public ImageView avatarView;
        public LinearLayout excludedLayout;
        public CheckBox checkBox;
        public TextView nameView;
        public TextView phoneView;
        public EditText nameEdit;
        /**
         * The watcher attached to nameEdit, kept so a rebind can detach it before the row shows
         * another contact.
         */
        public TextWatcher nameWatcher;

        public ContactViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(ViewIds.contact_avatar_image_view);
            excludedLayout = itemView.findViewById(ViewIds.contact_excluded_layout);
            checkBox = itemView.findViewById(ViewIds.contact_check_box);
            nameView = itemView.findViewById(ViewIds.contact_name_text_view);
            phoneView = itemView.findViewById(ViewIds.contact_phone_number_text_view);
            // The header layout has no contact name view, so nameView falls back to the header
            // letter view, which onBindViewHolder fills for section rows.
            if (nameView == null) nameView = itemView.findViewById(ViewIds.contact_header_letter);
            nameEdit = itemView.findViewById(ViewIds.contact_name_edit_text);

        }
    }

    /**
     * Rows currently displayed; each filter result replaces this list.
     */
    public List<ContactItem> items;
    /**
     * Full copy of the constructor's list; filtering always starts from it, so shortening or
     * clearing a search brings rows back.
     */
    public List<ContactItem> filteredItems;

    /**
     * Contacts whose keywords contain any of these terms are shown as excluded and cannot be
     * checked or renamed.
     */
    public List<String> highLightTerms;
    public OnItemCheckedListener checkedListener;
    public OnItemClickListener clickListener;
    public boolean showCheckBoxes, editingEnabled;

    public ContactsAdapter(Context context, @NonNull List<? extends ContactItem> items, @Nullable List<String> highLightTerms, boolean showCheckBoxes, boolean editingEnabled) {
        // Both lists are copies, so later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList<>(items);
        this.filteredItems = new ArrayList<>(this.items);
        this.highLightTerms = highLightTerms != null ? highLightTerms : Collections.emptyList();
        this.showCheckBoxes = showCheckBoxes;
        this.editingEnabled = editingEnabled;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged; getItemId supplies
        // them.
        setHasStableIds(true);
    }

    /**
     * Stores selection on the contact itself, so it survives view recycling and filtering, then
     * notifies the listener; selectorView is not used.
     */
    public void setContactChecked(Contact c, CompoundButton selectorView, boolean isChecked) {
        c.selected = isChecked;

        if (checkedListener != null) checkedListener.onItemChecked(c, isChecked);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();

                    List<ContactItem> filtered = new ArrayList<>();

                    // An empty constraint returns every row, headers included; a non-empty one
                    // returns only matching contacts, so section headers drop out.
                    if (!TextUtils.isEmpty(constraint)) {
                        for (ContactItem item : filteredItems) {
                            if (!(item instanceof Contact)) continue;

                            Contact c = (Contact) item;

                            // The name match ignores case, but the keyword match is case
                            // sensitive: constraint "ann" matches the name "Joanna", and "55"
                            // matches a keyword "5551234".
                            if (c.displayName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filtered.add(item);
                            } else {
                                // break keeps a contact from being added once per matching
                                // keyword.
                                for (String keyword : c.keywords) {
                                    if (keyword.contains(constraint.toString())) {
                                        filtered.add(item);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        filtered = new ArrayList<>(filteredItems);
                    }

                    filterResults.values = filtered;
                    filterResults.count = filtered.size();

                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread; the result list becomes the shown list and the
                    // whole view is redrawn.
                    items.clear();
                    //noinspection unchecked
                    items = (List<ContactItem>) (results.values);
                    notifyDataSetChanged();
                }
            };
        }

        return filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each item's hashCode, so an object keeps the same id across filter
        // results.
        return items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        ContactItem item = items.get(position);
        // 0 selects the contact layout and 1 the header layout, both in onCreateViewHolder and in
        // onBindViewHolder.
        if (item instanceof Contact) return 0;
        return 1;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Sections are rebuilt from the current items on every call; sectionIndex must lie within
        // that array.
        String letter = (String) getSections()[sectionIndex];
        // Only one-character labels are searched; the first SectionHeader with that letter gives
        // the position, otherwise 0, the top.
        if (letter.length() == 1) {
            for (int i = 0; i < getItemCount(); i++) {
                ContactItem item = items.get(i);

                if (item instanceof SectionHeader) {
                    if (((SectionHeader) item).letter.equals(letter)) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Position-to-section lookup is not supported and always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object[] getSections() {
        Set<String> letters = new HashSet<>();

        for (int i = 0; i < getItemCount(); i++) {
            ContactItem item = items.get(i);

            if (item instanceof Contact) {
                Contact c = (Contact) item;

                // Favourites are grouped under "*", others under the upper-cased first character
                // of the name, which must be non-empty; the set drops duplicates.
                letters.add(c.favorite ? "*" : c.displayName.substring(0, 1).toUpperCase());
            }
        }

        List<String> letterList = new ArrayList<>(letters);

        // Sorts labels with the default locale's collator on upper-cased strings rather than by
        // raw character value.
        Collections.sort(letterList, (String o1, String o2) -> {
            Locale locale = Locale.getDefault();
            Collator collator = Collator.getInstance(locale);
            return collator.compare(o1.toUpperCase(locale), o2.toUpperCase(locale));
        });

        return letterList.toArray(new String[letterList.size()]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderObj, int position) {
        ContactViewHolder holder = (ContactViewHolder) holderObj;

        int type = getItemViewType(position);

        if (type == 0) {
            Contact c = (Contact) items.get(position);
            boolean hasMatch = false;

            if (c != null) {
                // hasMatch turns true on the first highlight term found in the contact's keywords.
                for (String term : highLightTerms) {
                    if (c.keywords.contains(term)) {
                        hasMatch = true;
                        break;
                    }
                }

                if (showCheckBoxes) {
                    // Excluded contacts keep the check box's space but hide it, so rows stay
                    // aligned; with boxes off it takes no space.
                    holder.checkBox.setVisibility(hasMatch ? View.INVISIBLE : View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                // Detach the old watcher before any setText, or a recycled row would write this
                // contact's name into the contact it showed before.
                if (holder.nameWatcher != null) {
                    holder.nameEdit.removeTextChangedListener(holder.nameWatcher);
                    holder.nameWatcher = null;
                }

                // A nonzero placeholder is shown first; with the default 0 this step is skipped.
                if (getPlaceholderResId() != 0) {
                    holder.avatarView.setImageResource(getPlaceholderResId());
                }

                Bitmap bitmap;
                Context context = holder.avatarView.getContext();

                Uri photoUri = c.photoUri;
                Bitmap photo;

                // The photo is used only when the URI is set and decodes to a bitmap; otherwise a
                // letter avatar is drawn.
                if (photoUri != null && (photo = ImageUtils.loadBitmapFromUri(context, photoUri)) != null) {
                    // Crop the contact photo to a circle
                    bitmap = Bitmap.createBitmap(photo.getWidth(),
                            photo.getHeight(), Bitmap.Config.ARGB_8888);

                    // The CLAMP shader paints the photo's own pixels inside the circle; the new
                    // ARGB_8888 bitmap starts transparent, so the corners stay clear.
                    BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                    Paint mask = new Paint();
                    mask.setShader(shader);
                    mask.setAntiAlias(true);

                    Canvas photoCanvas = new Canvas(bitmap);
                    // The radius is half the width: a 200x300 photo gives a circle of radius 100
                    // centred at (100,150), touching the left and right edges.
                    photoCanvas.drawCircle(photo.getWidth() / 2.0f,
                            photo.getHeight() / 2.0f,
                            photo.getWidth() / 2.0f,
                            mask
                    );

                } else {
                    // Draw the first letter of the name on a colored circle
                    char letter = c.displayName.charAt(0);
                    // The initial letter needs a non-empty name; when avatarColors is null a new
                    // random colour is picked, so it can change on every bind.
                    int[] rgb = c.avatarColors;
                    if (rgb == null) {
                        Random random = new Random();
                        rgb = new int[]{random.nextInt(256), random.nextInt(256), random.nextInt(256)};
                    }

                    // 50 dp in pixels, for example 150 at 3x density, giving a radius of 75.
                    int widthPixels = (int) PackageViewUtilsKt.dpToPx(context, 50);

                    Paint paint = new Paint();
                    bitmap = Bitmap.createBitmap(widthPixels, widthPixels, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    // Colour 0 clears the canvas to fully transparent before the circle is drawn.
                    paint.setColor(0);
                    canvas.drawPaint(paint);

                    // Opaque circle in the contact's colour; each component is expected in 0 to
                    // 255.
                    paint.setARGB(255, rgb[0], rgb[1], rgb[2]);
                    paint.setAntiAlias(true);
                    float radius = widthPixels / 2.0f;
                    canvas.drawCircle(radius, radius, radius, paint);

                    paint.setColor(Color.argb(255, 255, 255, 255));
                    // The text size is in raw pixels and does not scale with density.
                    paint.setTextSize(48f);

                    int xPos = (canvas.getWidth() / 2);
                    // ascent is negative, so subtracting half of descent plus ascent lowers the
                    // baseline to centre the glyph: with ascent -44 and descent 12, yPos is
                    // height/2 + 16.
                    int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(String.valueOf(letter).toUpperCase(), xPos, yPos, paint);
                }

                ImageUtils.showImage(context, holder.avatarView, bitmap, -1);

                holder.nameView.setText(c.displayName);

                // The watcher is already detached, so this setText fills the field without writing
                // back.
                holder.nameEdit.removeTextChangedListener(holder.nameWatcher);
                holder.nameEdit.setText(c.displayName);
                // Exactly one of nameView and nameEdit is visible, chosen by editingEnabled.
                holder.nameView.setVisibility(editingEnabled ? View.GONE : View.VISIBLE);
                holder.nameEdit.setVisibility(editingEnabled ? View.VISIBLE : View.GONE);

                // Excluded contacts get disabled controls and the excluded label instead of a
                // selectable row.
                if (hasMatch) {
                    holder.checkBox.setEnabled(false);
                    holder.nameEdit.setEnabled(false);
                    holder.excludedLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setEnabled(true);

                    // Clear the old listener before setChecked, so restoring a recycled row's
                    // state does not report a change for the previous contact.
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(c.selected);
                    holder.checkBox.setOnCheckedChangeListener((selectorView, isChecked) -> {
                        setContactChecked(c, selectorView, isChecked);
                    });

                    holder.nameEdit.setEnabled(true);
                    // A fresh watcher for this contact and holder is added after setText, so only
                    // user edits reach it.
                    if (editingEnabled) {
                        holder.nameWatcher = new ContactNameWatcher(this, c, holder);
                        holder.nameEdit.addTextChangedListener(holder.nameWatcher);
                    }

                    holder.excludedLayout.setVisibility(View.GONE);
                }
            }

            // With a click listener the row reports the click; otherwise a tap toggles an enabled,
            // visible check box, whose listener then calls setContactChecked.
            holder.rootView.setOnClickListener((view) -> {
                if (clickListener != null) {
                    clickListener.onItemClick(c, holder.rootView, holder.getAdapterPosition());
                } else {
                    // Toggling the check box triggers its change listener
                    if (showCheckBoxes && holder.checkBox.isEnabled()) holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }

            });

            // The first keyword is shown as the phone line, so each contact needs at least one
            // keyword.
            holder.phoneView.setText(c.keywords.get(0));
        } else {
            SectionHeader header = (SectionHeader) items.get(position);
            // Section rows reuse nameView, which points at the header letter view.
            holder.nameView.setText(header.letter);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = viewType == 0 ? R.layout.activity_contacts_list_contact : R.layout.activity_contacts_list_contact_header;
        View rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ContactViewHolder(rootView);
    }

    @DrawableRes
    public int getPlaceholderResId() {
        return 0;
    }
}
