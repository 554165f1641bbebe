/*
 * Publishes an Android slice that lists the application's trackable objects, one row each, and
 * every row opens the splash screen when tapped. onMapIntentToUri turns an incoming intent into a
 * content URI under the package's ".slices" authority. onBindSlice then builds the row list for
 * that URI from the children held by the GJDApplication singleton. When there is no context, no
 * application instance or no children list, binding returns null instead of a slice.
 */
package pl.fenlalia.gjd.providers;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;
import androidx.slice.SliceProvider;
import androidx.slice.builders.ListBuilder;
import androidx.slice.builders.SliceAction;

import java.util.List;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.SplashActivity;
import pl.fenlalia.gjd_zwd.R;

import app.model.TrackableObject;

public class MySliceProvider extends SliceProvider {

   /**
    * Returning true reports a successful start; nothing is prepared here, so all data is read when
    * a slice is bound.
    */
   @Override
   public boolean onCreateSliceProvider() {
      return true;
   }

   @Override
   public @NonNull Uri onMapIntentToUri(@Nullable Intent intent) {
      // A null intent yields a URI with only the content scheme. A data path "/a/b" becomes path
      // "ab" because every slash is removed. The authority is added only when a context exists.
      Uri.Builder uriBuilder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT);
      if (intent == null) return uriBuilder.build();
      Uri data = intent.getData();
      if (data != null && data.getPath() != null) {
         String path = data.getPath().replace("/", "");
         uriBuilder = uriBuilder.path(path);
      }
      Context context = getContext();
      if (context != null) uriBuilder = uriBuilder.authority(context.getPackageName() + ".slices");
      return uriBuilder.build();
   }

   @Override
   public Slice onBindSlice(Uri sliceUri) {
      Context context = getContext();
      if (context == null) return null;

      IconCompat appIcon = IconCompat.createWithResource(context, R.drawable.app_icon);

      // Action to be triggered when Slice is clicked.
      Intent start = new Intent(context, SplashActivity.class);
      // Request code 0 and the same intent give one PendingIntent, shared as the primary action of
      // every row.
      PendingIntent mainPendingIntent = PendingIntent.getActivity(context,0,start,PendingIntent.FLAG_IMMUTABLE);
      SliceAction mainPrimaryAction = SliceAction.create(mainPendingIntent, appIcon,0, "Open App");

      if (GJDApplication.instance != null) {
         List<? extends TrackableObject> childrenList = GJDApplication.instance.getChildren();
         // A null list gives no slice, while an empty list gives a slice with no rows.
         if (childrenList == null) return null;
         // INFINITY as the time-to-live means the content is not marked as expiring on its own.
         ListBuilder listBuilder = new ListBuilder(context, sliceUri, ListBuilder.INFINITY);
         TrackableObject onChild;
         ListBuilder.RowBuilder builder;
         for (int i = 0; i < childrenList.size(); i++) {
            builder = new ListBuilder.RowBuilder();
            onChild = childrenList.get(i);
            builder.setTitle(onChild.getName());
            // With a location description the row shows it plus the location timestamp as an end
            // item; otherwise it shows the unknown-location text and no timestamp.
            if (!TextUtils.isEmpty(onChild.getLocationDescription())) {
               builder.setSubtitle(onChild.getLocationDescription());
               builder.addEndItem(onChild.getLocationTimestamp());
            } else {
               builder.setSubtitle(context.getText(R.string.global_unknownLocation));
            }
            builder.setPrimaryAction(mainPrimaryAction);
            listBuilder.addRow(builder);
         }
         return listBuilder.build();
      }
      return null;
   }
}
