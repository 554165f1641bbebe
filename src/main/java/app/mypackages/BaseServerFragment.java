/*
 * Routes server requests from a fragment through its host activity, which must be a
 * ServerCommunicationActivity. onAttach stores that host in serverActivity, so both send methods
 * work only once the fragment is attached. sendRequest always passes true for the popup flag,
 * while sendRequestOptional lets the caller choose it.
 */
package app.mypackages;

import android.content.Context;

import app.model2.BaseBean;
import app.net.request.Request2;
import app.network.ResultCallback;

import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;

public abstract class BaseServerFragment extends BaseFragment
{
    public ServerCommunicationActivity serverActivity;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throwing here at attach time exposes a wrong host right away, instead of as a null
        // serverActivity on the first request.
        if(!(context instanceof ServerCommunicationActivity))
        {
            throw new RuntimeException(String.format("Parent of %s must implement %s",
                    BaseServerFragment.class.getSimpleName(),
                    ServerCommunicationActivity.class.getSimpleName()));
        }
        serverActivity = (ServerCommunicationActivity) context;
    }

    public <T extends BaseBean> void sendRequest(Request2<T> request, ResultCallback<T> callback)
    {
        serverActivity.executeRequestWithOptions(request, callback, true);
    }

    public <T extends BaseBean> void sendRequestOptional(Request2<T> request, ResultCallback<T> callback,
                                                         boolean showPopup)
    {
        serverActivity.executeRequestWithOptions(request, callback, showPopup);
    }
}
