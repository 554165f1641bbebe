package appcore.lib.main.server.api.frames.response;

import app.data.event.StatusResponse;

/**
 * A child's status and whether the app on its phone is activated; name and value carry the
 * title and the SMS text that the no-app prompt sends.
 */
public class ChildStatusResponse extends StatusResponse {

	public int status;
	public boolean appActivated;

}
