/*
 * Builds the server request that creates, updates or deletes an alarm on a tracker. The
 * constructor stores the arguments, and toMessage serialises them in a fixed order through
 * buildMessage. parseResponse consumes one long from the reply and returns an empty response bean.
 */
package pl.fenlalia.gjd.server.communication.frames.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

import app.net.request.Request2;
import app.model2.BaseBean;
import app.data.event.EmptyResponse;
import app.util.ParamReader;

public class TrackerAlarmClockCrudRequestFrame  extends Request2 {
   public Long trackerId;
   public CrudActionType actionType;
   public long time;
   public AlarmStatus status;
   public Long alarmId;
   public boolean[] repeatDays;

   public TrackerAlarmClockCrudRequestFrame(Long trackerId, CrudActionType actionType, long time, AlarmStatus status, Long alarmId, boolean[] repeatDays) {
      // Math.abs unboxes trackerId, so a null id throws NullPointerException here, and a negative
      // id such as -42 is sent as 42.
      this.trackerId = Math.abs(trackerId);
      this.actionType = actionType;
      this.time = time;
      this.status = status;
      this.alarmId = alarmId;
      this.repeatDays = repeatDays;
   }

   @Override public String toMessage() {
      List<Object> parameters = Collections.emptyList();
      // CREATE and UPDATE send twelve values: five header fields, then seven 0/1 day flags.
      // repeatDays needs at least seven entries or indexing throws;
      // {true,false,false,false,false,false,true} is sent as 1,0,0,0,0,0,1.
      if(actionType == CrudActionType.CREATE || actionType == CrudActionType.UPDATE) {
         parameters = new ArrayList<>(12);
         parameters.add(trackerId);
         parameters.add(actionType.getValue());
         parameters.add(time);
         parameters.add(status);
         parameters.add(alarmId);
         parameters.add(repeatDays[0] ? 1 : 0);
         parameters.add(repeatDays[1] ? 1 : 0);
         parameters.add(repeatDays[2] ? 1 : 0);
         parameters.add(repeatDays[3] ? 1 : 0);
         parameters.add(repeatDays[4] ? 1 : 0);
         parameters.add(repeatDays[5] ? 1 : 0);
         parameters.add(repeatDays[6] ? 1 : 0);
      }
      else if (actionType == CrudActionType.DELETE) {
         parameters = new ArrayList<>(5);
         parameters.add(trackerId);
         parameters.add(actionType.getValue());
         parameters.add(time);
         parameters.add(status);
         parameters.add(alarmId);
      }
      // Any other action type leaves the empty list, so the message carries no parameters.
      return buildMessage(parameters.toArray());
   }

   @Override public String getCommand() {
      return "GJDPT_acc";
   }

   @Override public BaseBean parseResponse(ParamReader reader) {
      BaseBean baseBean = new EmptyResponse();
      // The reply's single long is read only to advance the reader; its value is dropped.
      reader.nextLong();
      return baseBean;
   }

   @Override public int getDialogMessageRes() {
      return R.string.dialog_connectingWithServer_actualizing;
   }

   public enum AlarmStatus {
      ACTIVE
   }
}
