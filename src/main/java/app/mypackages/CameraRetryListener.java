/*
 * Retries PlaceSetLocationFragment.moveCamera after the next global layout of the map layout, for
 * a camera move that failed because the map could not take it yet.
 */
package app.mypackages;

import android.view.ViewTreeObserver;

import app.maps.model.BoundsBuilder;

public class CameraRetryListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final PlaceSetLocationFragment owner;
    public final BoundsBuilder position;

    public CameraRetryListener(final PlaceSetLocationFragment owner, final BoundsBuilder position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onGlobalLayout()
    {
        try
        {
            // Removing itself first makes each registration run once. If the move fails again,
            // moveCamera registers a new listener.
            owner.mapLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            PlaceSetLocationFragment.moveCamera(owner, position);
        }
        catch (Exception ignored)
        {
            // ignored
        }
    }
}
