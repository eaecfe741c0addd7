/*
 * Holds the type number that marks voice messages and picks the sound.
 */
package com.jalrarix.im.client.dto;

public class AudioData {
	public static final int AUDIO_MESSAGE2 = 2;

}
