package appcore.lib.main.server.api.frames.response;

import app.model2.BaseBean;

/**
 * A child's status and whether the app on its phone is activated.
 */
public class ChildStatusResponse extends BaseBean {

	public int status;
	public boolean appActivated;

}
