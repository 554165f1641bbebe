/*
 * Three integer counts that SmsRequest.parseResponse fills in the order total, active, pending.
 */
package app.data.event;

import app.model2.BaseBean;

public class CounterResponse extends BaseBean {

	public int total;
	public int active;
	public int pending;

}
