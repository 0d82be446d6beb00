package com.zenteno.android.youtube.client;

/**
 * The result of a YouTube sign-in: the OAuth 2.0 access token that authorises uploads for the
 * signed-in account.
 */
public class OAuthConfig {

	public final String accessToken;

	public OAuthConfig(String accessToken) {
		this.accessToken = accessToken;
	}
}
