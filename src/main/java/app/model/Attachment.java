/*
 * Holds an attachment's file name, MIME type and URL as public strings.
 */
package app.model;

public class  Attachment {
    public String fileName;
    public String mimeType;
    public String url;
}
