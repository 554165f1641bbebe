/*
 * Requests a page of a tracker's voice messages and turns the reply into VoiceMessage beans.
 * toMessage sends the id, start timestamp, count and order name. parseResponse reads a record
 * count followed by that many fixed-layout records.
 */
package pl.fenlalia.gjd.server.communication.frames.request;

import java.util.ArrayList;

import pl.fenlalia.gjd.beans.VoiceMessage;

import app.net.request.Request2;
import app.model2.BaseBean;
import app.data.event.VoiceMessagesResponse;
import app.util.ParamReader;

public class TrackerGetVoiceMessagesListRequest extends Request2 {
   public long trackerId;
   public long startTimestamp;
   public int count;
   public OrderType order;

   public TrackerGetVoiceMessagesListRequest(long trackerId, long startTimestamp, int count, OrderType order) {
      this.trackerId = trackerId;
      this.startTimestamp = startTimestamp;
      this.count = count;
      this.order = order;
   }

   @Override public String toMessage() {
      // The absolute value is taken only when sending, so the trackerId field keeps its sign.
      return buildMessage(Math.abs(trackerId), startTimestamp, count, order.name());
   }

   @Override public String getCommand() {
      return "GJDPT_gsvml";
   }

   @Override public BaseBean parseResponse(ParamReader reader) {
      // The count becomes the list's initial capacity; a negative count makes the ArrayList
      // constructor throw IllegalArgumentException.
      int size = reader.nextInteger();
      ArrayList<VoiceMessage> messages = new ArrayList<>(size);
      for (int i = 0; i < size; i++) {
         VoiceMessage message = new VoiceMessage();
         message.id = reader.nextInteger();
         // values read but not stored
         reader.nextInteger();
         reader.nextString();
         // An unreadable or unknown direction name falls back to IN, so one bad record does not
         // abort the whole list.
         try {
            message.direction = VoiceMessage.Direction.valueOf(reader.nextString());
         } catch (Exception e) {
            message.direction = VoiceMessage.Direction.IN;
         }
         message.read = reader.nextBoolean();
         message.timestamp = reader.nextLong();
         // Called only after direction, read flag and timestamp are filled in.
         message.updateText();
         // The trailing long is consumed so the reader lands on the next record's first field.
         reader.nextLong();
         messages.add(message);
      }

      return new VoiceMessagesResponse(messages);
   }

   public enum OrderType { ASC, DESC}
}
