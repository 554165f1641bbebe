/*
 * Enum with two constants, IMAGE and AUDIO_VIDEO, and no other behaviour.
 */
package pl.fenlalia.gjd.utils;

public enum FileHelper$FileTypeEnum {

	IMAGE,
	AUDIO_VIDEO;

	FileHelper$FileTypeEnum() {
	}
}
