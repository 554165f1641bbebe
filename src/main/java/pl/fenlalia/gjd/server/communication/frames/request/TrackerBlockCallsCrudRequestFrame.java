/*
 * Builds the server request that creates, updates or deletes a blocked-call entry on a tracker.
 * toMessage sends the tracker id, action value, timestamp, status, phone number and contact name
 * in that order. parseResponse reads and discards one long, then returns an acknowledgement bean.
 */
package pl.fenlalia.gjd.server.communication.frames.request;

import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

import app.net.request.Request2;
import app.model2.BaseBean;
import app.data.event.AckResponse;
import app.util.ParamReader;

public class TrackerBlockCallsCrudRequestFrame extends Request2 {
   public long trackerId;
   public CrudActionType actionType;
   public long timestamp;
   public Status status;
   public String phoneNumber;
   public String contactName;

   public TrackerBlockCallsCrudRequestFrame(long trackerId, CrudActionType actionType, long timestamp, Status status, String phoneNumber, String contactName) {
      // The id is stored as its absolute value, so -7 and 7 address the same tracker.
      this.trackerId = Math.abs(trackerId);
      this.actionType = actionType;
      this.timestamp = timestamp;
      this.status = status;
      this.phoneNumber = phoneNumber;
      this.contactName = contactName;
   }

   @Override public String toMessage() {
      // Every action type sends all six fields, including DELETE.
      return buildMessage(trackerId, actionType.getValue(), timestamp, status, phoneNumber, contactName);
   }

   @Override public String getCommand() {
      return "GJDPT_spc";
   }

   @Override public BaseBean parseResponse(ParamReader reader) {
      AckResponse ackResponse = new AckResponse();
      reader.nextLong();
      return ackResponse;
   }

   @Override public int getDialogMessageRes() {
      return R.string.dialog_connectingWithServer_actualizing;
   }

   public enum Status { ACTIVE, INACTIVE }
}
