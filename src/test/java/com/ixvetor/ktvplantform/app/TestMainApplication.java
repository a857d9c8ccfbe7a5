package com.ixvetor.ktvplantform.app;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app under Robolectric (robolectric.properties names it). Robolectric's MediaPlayer plays only
 * the sources it has media info for; every screen builds the SoundPlayer, so every source gets some.
 */
public class TestMainApplication extends MainApplication {
	@Override
	public void onCreate() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		super.onCreate();
	}
}
