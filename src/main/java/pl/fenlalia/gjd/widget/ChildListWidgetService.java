/*
 * Supplies a new ChildListWidgetFactory, built on the application context, each time the widget's
 * list asks for a factory.
 */
package pl.fenlalia.gjd.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.ChildListWidgetFactory;

/**
 * Gives the widget's list its rows.
 */
public class ChildListWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory( final Intent intent ) {
		return new ChildListWidgetFactory( getApplicationContext() );
	}
}
