/*
 * Plays short sound effects from one shared SoundPool that is created when the class is first
 * loaded; at the same time each raw sound is loaded once, using the application context. Each play
 * method starts its sound once at full volume on both channels and normal speed, and playSonar
 * picks one of seven chip sounds by number.
 */
package com.weldania.fi.service;

import android.media.AudioManager;
import android.media.SoundPool;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.lib.R;

public class MopsiSoundManager {

	/**
	 * Passed as SoundPool's source-quality argument.
	 */
	private static final int SOUND_QUALITY = 5;
	/**
	 * Up to 10 sounds can play at once, on the system audio stream.
	 */
	@SuppressWarnings("deprecation")
	private static SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, SOUND_QUALITY);
	/**
	 * load returns the sound ID later given to play. Loading runs during class initialization, so
	 * MopsiApplication.getContext() must already return a context when any method here is first
	 * called.
	 */
	private static int applause = soundPool.load(MopsiApplication.getContext(), R.raw.applause, 1);
	private static int warning = soundPool.load(MopsiApplication.getContext(), R.raw.warning, 1);
	private static int tracking = soundPool.load(MopsiApplication.getContext(), R.raw.tracking, 1);
	private static int tada = soundPool.load(MopsiApplication.getContext(), R.raw.tada, 1);
	private static int chip00 = soundPool.load(MopsiApplication.getContext(), R.raw.chip00, 1);
	private static int chip01 = soundPool.load(MopsiApplication.getContext(), R.raw.chip01, 1);
	private static int chip02 = soundPool.load(MopsiApplication.getContext(), R.raw.chip02, 1);
	private static int chip03 = soundPool.load(MopsiApplication.getContext(), R.raw.chip03, 1);
	private static int chip04 = soundPool.load(MopsiApplication.getContext(), R.raw.chip04, 1);
	private static int chip05 = soundPool.load(MopsiApplication.getContext(), R.raw.chip05, 1);
	private static int chip06 = soundPool.load(MopsiApplication.getContext(), R.raw.chip06, 1);
	private static final float LEFT_VOLUME = 1.0f;
	private static final float RIGHT_VOLUME = 1.0f;
	private static final int PRIORITY = 0;
	/**
	 * A loop value of 0 plays the sound once without repeating.
	 */
	private static final int LOOP = 0;
	private static final float RATE = 1.0f;

	public static void playAplause() {
		soundPool.play(applause, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
	}

	public static void playWarning() {
		soundPool.play(warning, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
	}

	public static void playTracking() {
		soundPool.play(tracking, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
	}

	public static void playTada() {
		soundPool.play(tada, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
	}

	public static void playSonar(int frequency) {
		// Values 0 to 6 map to chip00..chip06; for example playSonar(3) plays chip03, while -1 or
		// 7 match no case and play nothing.
		switch (frequency) {
		case 0:
			soundPool.play(chip00, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
			break;
		case 1:
			soundPool.play(chip01, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
			break;
		case 2:
			soundPool.play(chip02, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
			break;
		case 3:
			soundPool.play(chip03, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
			break;
		case 4:
			soundPool.play(chip04, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
			break;
		case 5:
			soundPool.play(chip05, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
			break;
		case 6:
			soundPool.play(chip06, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
			break;
		}
	}
}
