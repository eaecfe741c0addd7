package com.jalrarix.core.constant;

/**
 * Settings of the app read from its manifest.
 */
public class CoreConfig {
	private String analyseChannel;

	/**
	 * Package-private, so it is made within this package, by CorePreferences from the manifest.
	 */
	CoreConfig(String analyseChannel) {
		this.analyseChannel = analyseChannel;
	}

	/** The channel the app is published through, sent with each request as app_channel. */
	public String getAnalyseChannel() {
		return analyseChannel;
	}
}
