/*
 * Shows the details of one tracker history entry or alert, chosen by the extras of the starting
 * intent. onCreate finds the tracker and takes one of four paths: it shows a passed event,
 * requests details by registry id, requests details by alert id, or shows the tracker's own
 * location. Detail requests call back into onSuccess, which stores the response as notification,
 * fills the text, avatar and both lists through the two inner adapters, and starts
 * HistoryItemDetailsService. Later broadcasts reach NotificationRedrawReceiver, which passes the
 * new registry item to applyNotification. The menu and the data can arrive in either order, so
 * updateMenuItems runs after each of them.
 */
package pl.fenlalia.gjd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.flexbox.FlexboxLayout;

import app.ui.handlers.HistoryItemAudioCallback;
import app.ui.handlers.HistoryItemDeleteListener;
import app.ui.handlers.HistoryItemImageCallback;
import app.analytics.ImageCache;
import app.model.Attachment;
import app.model.LocationEventItem;
import app.model.MultimediaFile;
import app.model.NotificationRegistryItemDetails;
import app.model.TrackableObject;
import app.network.ResultCallback;
import app.model2.BaseBean;
import app.request.ReminderRecordRequest;
import app.request.TrackerDetailsRequest;
import app.data.event.DetailResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd.beans.DownloadedFileEntry;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd.service.HistoryItemDetailsService;
import pl.fenlalia.gjd_zwd.R;

/**
 * Passes itself as the ResultCallback for each TrackerDetailsRequest, so those detail responses
 * land in onSuccess.
 */
public class HistoryItemDetailsActivity extends GJDActivity implements ResultCallback
{
	public ImageView categoryImage;
	public TextView addressText;
	public TextView accuracyAndDateText;
	public ViewGroup notifiedPersonsList;
	public View notifiedPersonsLayout;
	public FlexboxLayout attachmentsList;
	public View attachmentsLayout;
	public TextView addDataText;
	public View addDataLayout;
	public ImageView addDataAvatar;

	/**
	 * Tracker or child found by the intent id; onCreate finishes the activity when no id is given
	 * or none is found.
	 */
	public TrackableObject historyItem;
	/**
	 * Set only when the intent carries an event; when set it wins over notification for
	 * directions, the menu and cancelling.
	 */
	public LocationEventItem event;
	/**
	 * Null until the first onSuccess; replaced by applyNotification, which ignores broadcasts
	 * while this is still null.
	 */
	public NotificationRegistryItemDetails notification;

	/**
	 * Assigned on every onCreate path, then unregistered in onPause and registered again in
	 * onResume.
	 */
	public NotificationRedrawReceiver notificationReceiver;

	/**
	 * The options menu, kept once inflated; null before that.
	 */
	public Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_item_details);

		categoryImage = (ImageView)findViewById(R.id.activity_history_item_details_category_image_view);
		attachmentsLayout = findViewById(R.id.activity_history_item_details_attachments_layout);
		attachmentsList = (FlexboxLayout)findViewById(R.id.activity_history_item_details_attachments_list);
		notifiedPersonsLayout = findViewById(R.id.activity_history_item_notified_persons_layout);
		notifiedPersonsList = (ViewGroup) findViewById(R.id.activity_history_item_details_notified_persons_list);
		addressText = (TextView)findViewById(R.id.activity_history_item_details_address_text_view);
		accuracyAndDateText = (TextView)findViewById(R.id.activity_history_item_details_accuracy_and_date_text_view);
		addDataLayout = findViewById(R.id.activity_history_item_details_add_data_layout);
		addDataText = (TextView)findViewById(R.id.activity_history_item_details_add_data_text_view);
		addDataAvatar = (ImageView)findViewById(R.id.activity_history_item_details_add_data_avatar_image_view);

		// MIN_VALUE defaults mark an extra as absent.
		long trackerId = getIntent().getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
		LocationEventItem event = (LocationEventItem)getIntent().getSerializableExtra("pl.fenlalia.gjd.EVENT_LOC_HIST_ITEM");
		int notificationRegistryId = getIntent().getIntExtra("pl.fenlalia.gjd.EVENT_NOTIFICATION_REG_ID", Integer.MIN_VALUE);

		// Any id above Long.MIN_VALUE counts as given, including 0 and negative ids.
		if (trackerId > Long.MIN_VALUE)
		{
			historyItem = GJDApplication.instance.getTrackerOrChild(getIntent().getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE));

			if (historyItem != null)
			{
				// An event takes precedence over a registry id and an alert, and sends no request;
				// the lists are hidden, the address is cleared and the date line is hidden.
				if (event != null)
				{
					this.event = event;
					attachmentsLayout.setVisibility(View.GONE);
					notifiedPersonsLayout.setVisibility(View.GONE);
					addressText.setText(null);
					setAccuracyAndDateText(null);
				}
				else if (notificationRegistryId > -1)
				{
					// Reached only for registry ids of 0 or more; the Integer.MIN_VALUE default
					// and any other negative id fall through to the alert check.
					executeRequestWithOptions(new TrackerDetailsRequest(historyItem, notificationRegistryId), this, true);
				}
				else if (historyItem.getAlertType() != null)
				{
					// Colors the bar before the details arrive; onSuccess colors it again from the
					// response status when there is one.
					applyAlertColor(historyItem.getAlertType());
					executeRequestWithOptions(new TrackerDetailsRequest(historyItem, historyItem.getAlertId()), this, true);
				}
				else
				{
					// With no event, registry id or alert, everything comes from the tracker and
					// no request is sent, so the menu is updated here rather than in onSuccess.
					attachmentsLayout.setVisibility(View.GONE);
					notifiedPersonsLayout.setVisibility(View.GONE);
					categoryImage.setVisibility(View.VISIBLE);
					addressText.setText(getLocationDesc(historyItem));
					setAccuracyAndDateText(PackageViewUtilsKt.formatLocationDescription(this, historyItem.getLocationAccuracy(), historyItem.getLocationTimestamp(), null, historyItem.getLocationDate()));
					updateMenuItems();
				}
			}
			else
			{
				// Without a matching tracker there is nothing to show.
				finish();
			}
		}
		else
		{
			finish();
		}

		// Registration happens on every path, including those that called finish(). onPause is
		// where it is unregistered, and onDestroy covers the paths that never reach onPause.
		notificationReceiver = new NotificationRedrawReceiver();
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(notificationReceiver, new IntentFilter("pl.fenlalia.gjd.NOTIFICATION_REGISTRY_REDRAW"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.history_item_details, menu);
		// Kept so that data arriving after inflation can still change item visibility;
		// updateMenuItems does nothing while this is null.
		this.menu = menu;

		updateMenuItems();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (notificationReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(notificationReceiver);
		}

		// The service is started only by onSuccess and is stopped together with this screen.
		if (HistoryItemDetailsService.running) {
			stopService(new Intent(this, HistoryItemDetailsService.class));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Only a confirmed Yes reaches onCancelConfirmed, which sends the request.
			case R.id.cancel_sos:
			{
				PackageViewUtilsKt.showDialog(this, null, getString(R.string.activity_eventNotificationDetails_cancelEventQuestion), getString(R.string.yes), getString(R.string.no), (dialog, which) -> onCancelConfirmed(dialog, which));
				return true;
			}

			case R.id.show_directions:
			{
				double destinationLatitude;
				double destinationLongitude;

				// Same source order as updateMenuItems uses for show_directions: event first, then
				// notification, then the tracker position.
				if (event != null)
				{
					destinationLatitude = event.createItem().latitude;
					destinationLongitude = event.createItem().longitude;
				}
				else if (notification != null)
				{
					destinationLatitude = notification.latitude;
					destinationLongitude = notification.longitude;
				}
				else
				{
					destinationLatitude = historyItem.getLatLng().latitude;
					destinationLongitude = historyItem.getLatLng().longitude;
				}

				// Locale.US keeps a dot as the decimal separator, so a latitude such as 52.2297 is
				// not written as 52,2297 under locales that use a comma.
				String navigationUrl = String.format(Locale.US, getString(R.string.googleNaviUrl_p2), destinationLatitude, destinationLongitude);
				Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationUrl));
				startActivity(mapsIntent);
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (notificationReceiver != null)
		{
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(notificationReceiver);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// onCreate has already registered the receiver before the first onResume, so unregistering
		// first keeps a single registration and delivers each broadcast once.
		if (notificationReceiver != null)
		{
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(notificationReceiver);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(notificationReceiver, new IntentFilter("pl.fenlalia.gjd.NOTIFICATION_REGISTRY_REDRAW"));
		}
	}

	@Override
	public boolean onFailure()
	{
		return false;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onSuccess(BaseBean response)
	{
		// Only TrackerDetailsRequest is given this activity as its callback, so the response is
		// cast to DetailResponse.
		notification = ((DetailResponse) response).detail;

		// The menu may not exist yet; in that case updateMenuItems applies the full coordinate
		// rule once the menu is inflated.
		if (notification.longitude == null && menu != null)
		{
			menu.findItem(R.id.show_directions).setVisible(false);
		}

		if (notification.status != null)
		{
			applyAlertColor(notification.status);
		}

		// The title is set only when there is a status, so the empty fallback is never shown.
		StringBuilder titleBuilder = new StringBuilder(notification.status != null ? getString(notification.status.getReadableTextStringResId()) : "");

		if (getSupportActionBar() != null && notification.status != null)
		{
			getSupportActionBar().setTitle(titleBuilder.toString());
		}

		categoryImage.setVisibility(View.VISIBLE);
		// Falls back to the label when the address is null.
		addressText.setText(notification.address != null ? notification.address : notification.label);
		setAccuracyAndDateText(PackageViewUtilsKt.formatLocationDescription(this, notification.accuracy, notification.timestamp, null, notification.date));

		// Added data replaces the category image with an avatar and two lines, name and data. The
		// avatar is tinted with the status color, or grey when there is no status, and the image
		// is loaded asynchronously.
		if (notification.addData != null && !notification.addData.isEmpty())
		{
			categoryImage.setVisibility(View.GONE);
			addDataLayout.setVisibility(View.VISIBLE);
			addDataText.setText(String.format("%s\n%s", notification.name, notification.addData));
			int color = notification.status != null ? notification.status.getColorResId() : R.color.grey;
			addDataAvatar.setColorFilter(getResources().getColor(color), PorterDuff.Mode.MULTIPLY);
			ImageCache.getInstance().loadChildImage(historyItem, addDataAvatar, new HistoryItemImageCallback(this));
		}

		// The adapter serves only as a row factory: each getView call gets a null convertView, so
		// every row is freshly inflated and appended to what the list already holds.
		if (notification.attachments.length > 0)
		{
			notifiedPersonsLayout.setVisibility(View.VISIBLE);
			NotifiedPersonAdapter adapter = new NotifiedPersonAdapter(this, R.layout.activity_history_item_details_notified_person, Arrays.asList(notification.attachments));
			for (int i = 0; i < notification.attachments.length; i++)
			{
				notifiedPersonsList.addView(adapter.getView(i, null, notifiedPersonsList));
			}
		}
		else
		{
			notifiedPersonsLayout.setVisibility(View.GONE);
		}

		// Media tiles appear only when the visible flag is set and there is at least one file.
		if (notification.visible && notification.multimediaFiles.length > 0)
		{
			attachmentsLayout.setVisibility(View.VISIBLE);
			MediaFileAdapter adapter = new MediaFileAdapter(this, R.layout.activity_history_item_details_media_file, Arrays.asList(notification.multimediaFiles));
			for (int i = 0; i < notification.multimediaFiles.length; i++)
			{
				attachmentsList.addView(adapter.getView(i, null, attachmentsList));
			}
		}
		else
		{
			attachmentsLayout.setVisibility(View.GONE);
		}

		updateMenuItems();

		// running is a static flag on the service; checking it avoids a second start while the
		// service is active.
		if (!HistoryItemDetailsService.running)
		{
			startService(
					new Intent(this, HistoryItemDetailsService.class)
							.putExtra("pl.fenlalia.gjd.IntentExtras.ID", historyItem.getId())
							.putExtra("pl.fenlalia.gjd.IntentExtras.alertId", historyItem.getAlertId())
			);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onErrorCode(int errorCode, String[] params)
	{
		return false;
	}

	/**
	 * Positive button of the dialog shown by openMediaFile; sends an SMS built from categoryName
	 * and sender.
	 */
	public void onCallConfirmed(DialogInterface dialog, int buttonId)
	{
		if (buttonId == DialogInterface.BUTTON_POSITIVE)
		{
			PackageViewUtilsKt.sendSms(this, notification.categoryName, notification.sender, false);
		}
	}

	/**
	 * Renders Attachment rows: url on the first line, then fileName (or mimeType when fileName is
	 * null) in parentheses on the second.
	 */
	public class NotifiedPersonAdapter extends ArrayAdapter<Attachment>
	{
		public class NotifiedPersonViewHolder
		{
			public TextView nameText;
			public TextView msisdnText;
		}

		public NotifiedPersonAdapter(Context context, int layoutResourceId, List<Attachment> objects)
		{
			super(context, layoutResourceId, objects);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent)
		{
			View rootView = convertView;
			NotifiedPersonViewHolder holder;

			// A holder is built and stored in the tag only for a new view; a reused view already
			// carries its holder.
			if (rootView == null)
			{
				rootView = getLayoutInflater().inflate(R.layout.activity_history_item_details_notified_person, parent, false);

				holder = new NotifiedPersonViewHolder();
				holder.nameText = (TextView)rootView.findViewById(R.id.activity_history_item_details_notified_person_name_text_view);
				holder.msisdnText = (TextView)rootView.findViewById(R.id.activity_history_item_details_notified_person_msisdn_text_view);
				rootView.setTag(holder);
			}

			Attachment notifiedPerson = getItem(position);
			StringBuilder mimeBuilder = new StringBuilder("(");
			if (notifiedPerson.fileName != null)
			{
				mimeBuilder.append(notifiedPerson.fileName);
			}
			else if (notifiedPerson.mimeType != null)
			{
				mimeBuilder.append(notifiedPerson.mimeType);
			}

			mimeBuilder.append(")");
			holder = (NotifiedPersonViewHolder)rootView.getTag();
			holder.nameText.setText(notifiedPerson.url);
			// Length 2 means only "()" was built because both fileName and mimeType were null, so
			// the second line is cleared. A fileName of "a.jpg" gives "(a.jpg)", length 7, which
			// is shown.
			holder.msisdnText.setText(mimeBuilder.length() > 2 ? mimeBuilder.toString() : null);

			return rootView;
		}
	}

	/**
	 * Builds one tile per multimedia file with a placeholder or preview thumbnail, a duration for
	 * audio/video and a size; a click opens the viewer or a send dialog.
	 */
	public class MediaFileAdapter extends ArrayAdapter<MultimediaFile>
	{
		public class MediaFileViewHolder
		{
			public ImageView thumbnail;
			public View playView;
			public TextView durationText;
			public TextView sizeText;
		}

		public MediaFileAdapter(Context context, int layoutResourceId, List<MultimediaFile> objects)
		{
			super(context, layoutResourceId, objects);
		}

		public void openMediaFile(int position, View targetView)
		{
			// The send dialog replaces the viewer only when visible is false and sender,
			// locationDesc, categoryName and registryItemId are all non-empty; the dialog shows
			// registryItemId as its message.
			if (notification != null && !notification.visible && notification.sender != null && !notification.sender.isEmpty() && notification.locationDesc != null && !notification.locationDesc.isEmpty() && notification.categoryName != null && !notification.categoryName.isEmpty() && notification.registryItemId != null && !notification.registryItemId.isEmpty())
			{
				PackageViewUtilsKt.showDialog(HistoryItemDetailsActivity.this, null, notification.registryItemId, getString(R.string.send), getString(R.string.cancel), (dialog, which) -> onCallConfirmed(dialog, which));
			}
			else
			{
				Intent openMediaFileIntent = new Intent(HistoryItemDetailsActivity.this, MediaViewerActivity.class);
				// The viewer gets every file and starts at the tapped position.
				openMediaFileIntent.putParcelableArrayListExtra("pl.fenlalia.gjd.MEDIA_FILE_URL", new ArrayList<>(Arrays.asList(notification.multimediaFiles)));
				openMediaFileIntent.putExtra("pl.fenlalia.gjd.START_INDEX", position);
				openMediaFileIntent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", historyItem.getId());
				startActivityForResult(openMediaFileIntent, 1);
			}
		}

		@NonNull
		@Override
		public View getView(final int position, View convertView, @NonNull ViewGroup parent)
		{
			View rootView = convertView;
			MediaFileViewHolder holder;

			if (rootView == null)
			{
				rootView = getLayoutInflater().inflate(R.layout.activity_history_item_details_media_file, parent, false);

				holder = new MediaFileViewHolder();
				holder.thumbnail = (ImageView)rootView.findViewById(R.id.activity_history_item_details_media_file_thumbnail_image_view);
				holder.playView = rootView.findViewById(R.id.activity_history_item_details_media_file_play_view);
				holder.durationText = (TextView)rootView.findViewById(R.id.activity_history_item_details_media_file_duration_text_view);
				holder.sizeText = (TextView)rootView.findViewById(R.id.activity_history_item_details_media_file_size_text_view);
				rootView.setTag(holder);
			}

			MultimediaFile mediaFile = getItem(position);
			holder = (MediaFileViewHolder)rootView.getTag();
			// Duration is length in ms cut to a long and rounded to whole seconds, then split:
			// 3,725,400 ms becomes 3725 s, then 62 min and 1 h, leaving 5 s and 2 min. Zero parts
			// are left out, except that seconds still show when hours and minutes are both zero.
			if (DownloadedFileEntry.FileTypeEnum.AUDIO_VIDEO.equals(mediaFile.fileType))
			{
				double lMs = (long) mediaFile.length;
				long lSecond = Math.round(lMs / 1000d);
				StringBuilder durationBuilder = new StringBuilder();
				long lMin = lSecond / 60;
				long lH = lMin / 60;
				long lS = lSecond - lMin * 60;
				lMin -= lH * 60;
				if (lH > 0)
				{
					durationBuilder.append(PackageViewUtilsKt.getLocalizedString(R.string.global_hours_short_p1, lH));
				}

				if (lMin > 0)
				{
					durationBuilder.append(PackageViewUtilsKt.getLocalizedString(R.string.global_minutes_short_p1, lMin));
				}

				if (lS > 0 || (lH == 0 && lMin == 0))
				{
					durationBuilder.append(PackageViewUtilsKt.getLocalizedString(R.string.global_seconds_short_p1, lS));
				}

				// trim removes any whitespace around the joined parts.
				holder.durationText.setText(durationBuilder.toString().trim());
			}
			else
			{
				holder.durationText.setVisibility(View.GONE);
			}

			holder.sizeText.setText(mediaFile.size);

			// The play overlay starts hidden; below, it is shown only for audio/video with a
			// cached preview, and playView is also handed to the load callback.
			holder.playView.setVisibility(View.GONE);

			ImageView thumbnail = holder.thumbnail;
			View playView = holder.playView;

			if (mediaFile.fileType.equals(DownloadedFileEntry.FileTypeEnum.AUDIO_VIDEO))
			{
				// The placeholder must be set first: its drawable supplies the size used to scale
				// a cached preview below.
				thumbnail.setImageResource(R.drawable.video_default_thumbnail);
			}
			else
			{
				thumbnail.setImageResource(R.drawable.image_default_thumbnail);
			}

			String mediaFileUrl = mediaFile.fileType.equals(DownloadedFileEntry.FileTypeEnum.AUDIO_VIDEO) ? mediaFile.url : mediaFile.url;
			// Key is "mediaFile_" plus the url hashCode; loadImage gets the same key, so a later
			// getView can find the downloaded bitmap here.
			String cacheName = "mediaFile_".concat(String.valueOf(mediaFileUrl.hashCode()));
			Bitmap mediaFileThumbnail = ImageCache.getInstance().getBitmapByKey(cacheName);

			if (mediaFileThumbnail != null)
			{
				// Scales the cached bitmap to the placeholder's intrinsic size so previews match
				// the default thumbnail's dimensions.
				Bitmap resized = Bitmap.createScaledBitmap(
						mediaFileThumbnail,
						thumbnail.getDrawable().getIntrinsicWidth(),
						thumbnail.getDrawable().getIntrinsicHeight(),
						false
				);

				thumbnail.setImageBitmap(resized);

				if (mediaFile.fileType.equals(DownloadedFileEntry.FileTypeEnum.AUDIO_VIDEO))
				{
					playView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				ImageCache.getInstance().loadImage(
						thumbnail,
						GJDApplication.instance.getServerConfiguration().buildAttachmentUrl(historyItem.getId(), mediaFileUrl), 0,
						"mediaFile_".concat(String.valueOf(mediaFileUrl.hashCode())), new HistoryItemAudioCallback(this, mediaFile, playView));
			}

			// position is captured per tile, so each click opens its own file.
			rootView.setOnClickListener(v -> openMediaFile(position, v));

			return rootView;
		}
	}

	/**
	 * Reads the full registry item from the broadcast and hands it to applyNotification.
	 */
	public class NotificationRedrawReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			NotificationRegistryItemDetails notification = (NotificationRegistryItemDetails)intent.getSerializableExtra("pl.fenlalia.gjd.IntentExtras.notification_registry");
			applyNotification(HistoryItemDetailsActivity.this, notification);
		}
	};

	public final void updateMenuItems()
	{
		// Does nothing until the menu is inflated and holds cancel_sos; onCreateOptionsMenu calls
		// this again once it is.
		if (menu != null && menu.findItem(R.id.cancel_sos) != null)
		{
			LocationEventItem event = this.event;
			NotificationRegistryItemDetails notification = this.notification;

			if (        historyItem instanceof GpsTracker == true || event!= null)
			{
			}

			// cancel_sos shows only for a notification whose status is SOS and whose active flag
			// is set; every other case hides it.
			if (notification != null && notification.status != null && notification.status.equals(AlertType.SOS) && notification.active)
			{
				menu.findItem(R.id.cancel_sos).setVisible(true);
			}
			else
			{
				menu.findItem(R.id.cancel_sos).setVisible(false);
			}

			// Visible when the source onOptionsItemSelected would use has coordinates: an event
			// with a latitude, else a notification with both latitude and longitude, else, when
			// both are null, a tracker with a LatLng.
			if (     event != null && event.createItem().latitude != null
					|| notification != null && notification.latitude != null && notification.longitude != null
					|| notification == null && event == null && historyItem.getLatLng() != null
					)
			{
				menu.findItem(R.id.show_directions).setVisible(true);
			}
			else
			{
				menu.findItem(R.id.show_directions).setVisible(false);
			}
		}
	}

	/**
	 * Tints the action bar with the alert color. It can hide cancel_sos for a non-SOS alert but
	 * never shows it; showing is left to updateMenuItems.
	 */
	public final void applyAlertColor(AlertType alertType)
	{
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(alertType.getColorResId())));
		}

		if (menu != null)
		{
			if (!alertType.equals(AlertType.SOS))
			{
				menu.findItem(R.id.cancel_sos).setVisible(false);
			}
		}
	}

	/**
	 * Uses the short description if non-empty, else the full description if non-null (even an
	 * empty one), else the unknown-location string.
	 */
	private String getLocationDesc(TrackableObject historyItem)
	{
		String locationDesc = historyItem.getLocationShortDescription();

		if (locationDesc == null || (locationDesc != null && locationDesc.isEmpty()))
		{
			locationDesc = historyItem.getLocationDescription() != null
					? historyItem.getLocationDescription()
					: GJDApplication.instance.getString(R.string.global_unknownLocation);
		}

		return locationDesc;
	}

	/**
	 * Null or empty text hides the line. Non-empty text is set and makes the line visible
	 * again.
	 */
	public final void setAccuracyAndDateText(String text)
	{
		if (text == null || (text != null && text.isEmpty()))
		{
			accuracyAndDateText.setVisibility(View.GONE);
		}
		else
		{
			accuracyAndDateText.setText(text);
			accuracyAndDateText.setVisibility(View.VISIBLE);
		}
	}

	public void onCancelConfirmed(DialogInterface dialog, int buttonId)
	{
		if (buttonId == DialogInterface.BUTTON_POSITIVE)
		{
			long id = historyItem.getId();
			// Uses the id of the event's created item when an event is present, otherwise the
			// notification id; the result goes to HistoryItemDeleteListener.
			long registryId = event != null
					? event.createItem().id
					: notification.id;

			executeRequest(new ReminderRecordRequest(id, registryId), new HistoryItemDeleteListener(this));
		}
	}

	/**
	 * Static with the activity passed in, so the inner adapters are created through
	 * actualActivity.new. Address changes only when the new one is non-null and differs; the date
	 * line is always rewritten. Each list is rebuilt only when it grew: with 2 stored attachments,
	 * a broadcast with 3 rebuilds the list, while one with 2 or 1 leaves it unchanged.
	 */
	public static void applyNotification(HistoryItemDetailsActivity actualActivity, NotificationRegistryItemDetails newNotificationRegistry)
	{
		// Broadcasts arriving before the first onSuccess are dropped.
		if (actualActivity.notification == null)
		{
			return;
		}

		if (newNotificationRegistry.address != null &&
				!newNotificationRegistry.address.equals(actualActivity.addressText.getText().toString())) {

			actualActivity.addressText.setText(newNotificationRegistry.address);
		}

		actualActivity.setAccuracyAndDateText(PackageViewUtilsKt.formatLocationDescription(actualActivity, newNotificationRegistry.accuracy, newNotificationRegistry.timestamp, null, newNotificationRegistry.date));

		if (newNotificationRegistry.attachments.length > actualActivity.notification.attachments.length)
		{
			actualActivity.notifiedPersonsLayout.setVisibility(View.VISIBLE);
			actualActivity.notifiedPersonsList.removeAllViews();
			NotifiedPersonAdapter adapter = actualActivity.new NotifiedPersonAdapter(actualActivity, R.layout.activity_history_item_details_notified_person, Arrays.asList(newNotificationRegistry.attachments));
			for (int i = 0; i < newNotificationRegistry.attachments.length; i++)
			{
				actualActivity.notifiedPersonsList.addView(adapter.getView(i, null, actualActivity.notifiedPersonsList));
			}
		}

		if (newNotificationRegistry.visible && newNotificationRegistry.multimediaFiles.length > actualActivity.notification.multimediaFiles.length)
		{
			actualActivity.attachmentsLayout.setVisibility(View.VISIBLE);
			MediaFileAdapter adapter = actualActivity.new MediaFileAdapter(actualActivity, R.layout.activity_history_item_details_media_file, Arrays.asList(newNotificationRegistry.multimediaFiles));
			actualActivity.attachmentsList.removeAllViews();
			for (int i = 0; i < newNotificationRegistry.multimediaFiles.length; i++)
			{
				actualActivity.attachmentsList.addView(adapter.getView(i, null, actualActivity.attachmentsList));
			}
		}

		// Assigned last so the length checks above compare against the previous item's counts.
		actualActivity.notification = newNotificationRegistry;
	}
}
