/*
 * Data holder for a tracker returned by a CRUD call: boxed id, status, name and phone.
 */
package pl.fenlalia.gjd.server.communication.frames.response;

import app.model2.BaseBean;

public class TrackerCrudResponse extends BaseBean {
   public Long trackerId;
   public Status status;
   public String name;
   public String phone;

   public enum Status { ACTIVE, INACTIVE }
}
