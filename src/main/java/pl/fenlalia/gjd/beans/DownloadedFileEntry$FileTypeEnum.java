package pl.fenlalia.gjd.beans;

public enum DownloadedFileEntry$FileTypeEnum {
	IMAGE,
	AUDIO_VIDEO;
	
	private DownloadedFileEntry$FileTypeEnum() {}
}
