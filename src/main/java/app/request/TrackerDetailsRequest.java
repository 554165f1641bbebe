/*
 * Fetches details for one trackable object and chooses the command and the reply layout by whether
 * it is a GpsTracker. The message is the id made non-negative plus a sequence number. GPS replies
 * are read sequentially into a short record with empty attachments and files. Other replies are
 * read by absolute index and include a counted list of multimedia files and a counted list of
 * attachments. getCommand and parseResponse must see the same tracker type, or the reply is read
 * with the wrong layout.
 */
package app.request;

import app.data.event.DetailResponse;
import app.model.Attachment;
import app.model.MultimediaFile;
import app.model.NotificationRegistryItemDetails;
import app.model.TrackableObject;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.DownloadedFileEntry;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd_zwd.R;

public class TrackerDetailsRequest extends Request2 {
    public TrackableObject tracker;
    public long sequence;

    public TrackerDetailsRequest(TrackableObject tracker, long sequence)
    {
        this.tracker = tracker;
        this.sequence = sequence;
    }

    @Override
    public String toMessage()
    {
        long id = tracker.getId();
        // A negative id is multiplied by -1, so an id of -7 is sent as 7.
        return buildMessage(id < 0 ? id * -1l : id, sequence);
    }

    @Override
    public String getCommand()
    {
        if(tracker instanceof GpsTracker)
        {
            return "GJDPT_ad";
        }
        return "GJDBRR_erd";
    }

    @Override
    public BaseBean parseResponse(ParamReader param)
    {
        NotificationRegistryItemDetails details = new NotificationRegistryItemDetails();
        // GPS layout: id, latitude, longitude, label, timestamp, one ignored string, accuracy, two
        // ignored strings, then an alert code.
        if(tracker instanceof GpsTracker)
        {
            details.id = param.nextInteger();
            details.latitude = param.nextDouble();
            details.longitude = param.nextDouble();
            details.label = param.nextString();
            details.timestamp = param.nextLong();
            param.nextString();
            details.accuracy = param.nextInteger();
            param.nextString();
            param.nextString();
            details.status = AlertType.getByCode(param.nextInteger(), false);

            // For GPS trackers, attachments and files are empty arrays, not null, and visible is
            // forced to true.
            details.attachments = new Attachment[0];
            details.visible = true;
            details.multimediaFiles = new MultimediaFile[0];
        }
        else
        {
            // i is the absolute index of the next field; each getXAt(i++) reads that field and
            // then advances.
            int i = 0;
            details.id = Integer.parseInt(param.getStringAt(i++));
            details.name = param.getStringAt(i++);
            details.time = param.getLongAt(i++);
            // The status here is an enum constant's name, not a numeric code, so valueOf throws
            // IllegalArgumentException on an unknown name.
            details.status = AlertType.valueOf(param.getStringAt(i++));
            // active is true only when the field is exactly "0".
            details.active = param.getStringAt(i++).equals("0");
            details.categoryId = param.getIntegerAt(i++);
            details.address = param.getStringAt(i++);
            details.addData = param.getStringAt(i++);
            details.sender = param.getStringAt(i++);
            details.timestamp = param.getLongAt(i++);
            details.label = param.getStringAt(i++);
            details.extra = param.getStringAt(i++);
            details.longitude = param.getDoubleAt(i++);
            details.latitude = param.getDoubleAt(i++);
            details.accuracy = param.getIntegerAt(i++);
            // Seven fields after accuracy are read and discarded; the reads still advance i.
            param.getStringAt(i++);
            param.getLongAt(i++);
            param.getStringAt(i++);
            param.getStringAt(i++);
            param.getDoubleAt(i++);
            param.getDoubleAt(i++);
            param.getLongAt(i++);
            // the raw token array is read at the same index as the file count below
            details.visible = param.tokens[++i].equals("1");

            int multimediaFileCount = Integer.parseInt(param.getStringAt(i++));
            // When visible is false, multimediaFiles stays null and no file records are read, so
            // the next read directly follows the count.
            MultimediaFile[] multimediaFiles = details.visible ? new MultimediaFile[multimediaFileCount] : null;
            if(details.visible)
            {
                // Each file takes eight fields, so with visible true and a count of 2, sixteen
                // fields follow the count.
                for(int j = 0; j < multimediaFileCount; j++)
                {
                    MultimediaFile m = new MultimediaFile();
                    m.url = param.getStringAt(i++);
                    m.fileName = param.getStringAt(i++);
                    m.fileType = DownloadedFileEntry.FileTypeEnum.valueOf(param.getStringAt(i++));
                    m.checksum = param.getStringAt(i++);
                    m.owner = param.getStringAt(i++);
                    m.created = param.getStringAt(i++);

                    String lengthStr = param.getStringAt(i++);
                    if(!lengthStr.isEmpty())
                    {
                        m.length = Integer.parseInt(lengthStr);
                    }

                    String sizeStr = param.getStringAt(i++);
                    // An empty size is replaced by a localized unknown-size string from the
                    // application resources; an empty length leaves length unset.
                    m.size = !sizeStr.isEmpty() ? sizeStr : GJDApplication.instance2.getString(R.string.global_unknownFileSize);

                    multimediaFiles[j] = m;
                }
            }
            details.multimediaFiles = multimediaFiles;

            // One field before the attachment count is discarded; each attachment then takes three
            // fields: url, file name and MIME type.
            param.getIntegerAt(i++);
            Integer attachmentCount = param.getIntegerAt(i++);

            Attachment[] attachments = new Attachment[attachmentCount];
            for(int j = 0; j < attachmentCount; j++)
            {
                Attachment a = new Attachment();
                a.url = param.getStringAt(i++);
                a.fileName = param.getStringAt(i++);
                a.mimeType = param.getStringAt(i++);
                attachments[j] = a;
            }
            details.attachments = attachments;

            // Four trailing strings close the record.
            details.registryItemId = param.getStringAt(i++);
            details.locationDesc = param.getStringAt(i++);
            details.categoryName = param.getStringAt(i++);
            details.date = param.getStringAt(i++);
        }
        return new DetailResponse(details);
    }
}
