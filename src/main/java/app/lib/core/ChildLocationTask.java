package app.lib.core;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.internal.NotificationHelper;

import java.util.ArrayList;
import java.util.TimerTask;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;

/**
 * MainMapActivity's timer task. It watches the children that could not be localized yet (awaiting
 * the location agreement). Once the synced data shows that one can be localized, its awaiting
 * notification is removed and CHILD_GOT_LOC_AGREE is broadcast with its id. The task ends when no
 * child is left.
 */
public class ChildLocationTask extends TimerTask {

	public final GJDApplication application;
	public final ArrayList<Child> children;

	public ChildLocationTask( final GJDApplication application, final ArrayList<Child> children ) {
		this.application = application;
		this.children = children;
	}

	@Override
	public void run() {
		for ( final Child awaiting : new ArrayList<>( children ) ) {
			// Looked up again each time, because a sync may replace the stored child object.
			final Child child = application.getChild( awaiting.getId() );
			if ( child == null ) {
				children.remove( awaiting );
			} else if ( child.canBeLocalized() ) {
				children.remove( awaiting );
				NotificationHelper.getNotificationManager().cancel( "pl.fenlalia.gjd.AWAITING_LOC_AGREEMENT_NOTIFICATION_ID_TAG", (int) child.getId() );
				final Intent intent = new Intent( "pl.fenlalia.gjd.action.CHILD_GOT_LOC_AGREE" );
				intent.putExtra( "pl.fenlalia.gjd.IntentExtras.ID", child.getId() );
				LocalBroadcastManager.getInstance( application ).sendBroadcast( intent );
			}
		}
		if ( children.isEmpty() ) {
			cancel();
		}
	}
}
