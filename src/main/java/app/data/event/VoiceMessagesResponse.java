/*
 * Wraps a list of VoiceMessage beans as a BaseBean and stores the list reference without copying
 * it.
 */
package app.data.event;

import app.model2.BaseBean;

import java.util.List;

import pl.fenlalia.gjd.beans.VoiceMessage;

public class VoiceMessagesResponse extends BaseBean {

    public List<VoiceMessage> voiceMessages;

    public VoiceMessagesResponse(List<VoiceMessage> voiceMessages) {
        this.voiceMessages = voiceMessages;
    }
}
