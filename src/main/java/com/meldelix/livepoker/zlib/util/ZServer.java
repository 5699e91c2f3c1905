package com.meldelix.livepoker.zlib.util;

public enum ZServer {

	PRODUCTION("http://mobile.cardgame.example/mobile"),
	DEVELOPMENT("http://staging.dev2.cardgame.example/mobile"),
	DEVELOPMENT_HOHYUN("http://devbox1.dev2.cardgame.example/mobile"),
	DEVELOPMENT_SIAVASH("http://devbox2.dev.cardgame.example/app-www");

	private String serverBaseURL;

	ZServer(String serverBaseURL) {
		this.serverBaseURL = serverBaseURL;
	}

    /** The setting livepoker.server (a system property), where given, points the client at another back end. */
    public String getServerBaseURL() {
        return System.getProperty("livepoker.server", serverBaseURL);
    }
}
