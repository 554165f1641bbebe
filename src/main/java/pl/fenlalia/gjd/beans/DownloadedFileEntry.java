/*
 * Holds only FileTypeEnum, splitting downloaded files into images and audio-video.
 */
package pl.fenlalia.gjd.beans;

public class DownloadedFileEntry {

	public enum FileTypeEnum {
		IMAGE,
		AUDIO_VIDEO;
		
		private FileTypeEnum() {}
	}
}
