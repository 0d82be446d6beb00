package com.zenteno.android.youtube.client;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.MultipartContent;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads videos through the YouTube Data API v3 (multipart upload of videos.insert), authorised
 * by the access token of an OAuthConfig. The system property youtube.upload.url replaces the
 * upload address.
 */
public class YouTubeClient {

	static final String UPLOAD_URL = "https://www.googleapis.com/upload/youtube/v3/videos";

	private HttpRequestFactory requestFactory;
	private JsonFactory jsonFactory;

	private YouTubeClient(HttpRequestFactory requestFactory, JsonFactory jsonFactory) {
		this.requestFactory = requestFactory;
		this.jsonFactory = jsonFactory;
	}

	/**
	 * devId was the developer key of the retired v2 upload API; v3 authorises by the token alone.
	 */
	public static YouTubeClient buildAuthorizedClient(HttpTransport transport, JsonFactory jsonFactory, final OAuthConfig config, String devId) {
		HttpRequestFactory factory = transport.createRequestFactory(new HttpRequestInitializer() {
			public void initialize(HttpRequest request) {
				request.getHeaders().setAuthorization("Bearer " + config.accessToken);
			}
		});
		return new YouTubeClient(factory, jsonFactory);
	}

	/**
	 * Returns {"data":{"id":"<video id>"}} on success, "NoLinkedYouTubeAccount" when the account
	 * has no YouTube channel, "error" for a success without a video id, else the HTTP status line.
	 */
	public String executeUpload(UploadRequestData data) throws IOException {
		Map<String, Object> snippet = new HashMap<String, Object>();
		snippet.put("title", data.title);
		snippet.put("description", data.description);
		// v3 takes the category's number: "People" is 22 (People & Blogs)
		snippet.put("categoryId", "People".equals(data.category) ? "22" : data.category);
		Map<String, Object> metadata = new HashMap<String, Object>();
		metadata.put("snippet", snippet);
		metadata.put("status", Collections.singletonMap("privacyStatus", data.privacy));

		MultipartContent content = new MultipartContent();
		content.addPart(new MultipartContent.Part(new JsonHttpContent(jsonFactory, metadata)));
		content.addPart(new MultipartContent.Part(new InputStreamContent("video/*", data.fileData)));

		GenericUrl url = new GenericUrl(System.getProperty("youtube.upload.url", UPLOAD_URL));
		url.set("uploadType", "multipart");
		url.set("part", "snippet,status");
		HttpRequest request = requestFactory.buildPostRequest(url, content);
		request.getHeaders().set("Slug", data.fileName);
		request.setThrowExceptionOnExecuteError(false);
		HttpResponse response = request.execute();
		try {
			String body = response.parseAsString();
			if (response.isSuccessStatusCode()) {
				Object id = jsonFactory.fromString(body, GenericJson.class).get("id");
				if (id == null) return "error";
				return jsonFactory.toString(Collections.singletonMap("data", Collections.singletonMap("id", id)));
			}
			if (body.contains("youtubeSignupRequired")) return "NoLinkedYouTubeAccount";
			return response.getStatusCode() + " " + response.getStatusMessage();
		} finally {
			response.disconnect();
		}
	}
}
