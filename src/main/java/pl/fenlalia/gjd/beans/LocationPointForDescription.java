/*
 * Abstract event item that is also a view provider but supplies no view of its own. It nests an
 * enum whose constants carry the integer codes 0 to 4.
 */
package pl.fenlalia.gjd.beans;

import android.content.Context;
import android.view.View;

import app.model.AbstractEventItem;
import app.listener.ViewProvider;

public abstract class LocationPointForDescription extends AbstractEventItem implements ViewProvider
{
    @Override
    public View createView(Context context)
    {
        // No view is built here; a subclass has to override createView to provide one.
        return null;
    }

    public enum LocationInitType
    {
        CHILD_LOC_ON_DEMAND(0), CHILD_EVENT(1), CAR_LOC_ON_DEMAND(2), CAR_ALARM_GAURD(3), CAR_ALARM_SPEED(4);

        public final int code;

        LocationInitType(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }

        /**
         * Linear scan over values(); a code with no constant, such as 5, returns null, so callers
         * must check the result before using it.
         */
        public static LocationInitType getByCode(int code)
        {
            for (LocationInitType locationInitType : LocationInitType.values())
            {
                if (locationInitType.getCode() == code)
                {
                    return locationInitType;
                }
            }

            return null;
        }
    }
}
