package com.jalrarix.updown.upload;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;

/**
 * Posts one file as a multipart form and tells by the server's answer whether it was taken.
 */
public class HttpUploaderManager {

	public interface OnServerResponse {
		boolean isSuccess(String response);
	}

	private final OnServerResponse judge;

	public HttpUploaderManager(OnServerResponse judge) {
		this.judge = judge;
	}

	/**
	 * Runs on the calling thread; the answer and the status (completed, error, or cancel when
	 * info's HttpPost was aborted) end up in info.
	 */
	public void upload(UFile uFile, UploaderInfo info) {
		HttpPost post = new HttpPost(uFile.getRemoteFileUri());
		// Stored before the request starts, so Uploader.removeFileByOuterId can abort it while it
		// runs.
		info.setHttpPost(post);
		info.setStatus(UploaderInfo.UPLOAD_STATUS_INPROCESS);
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart(uFile.getFileParam(), new FileBody(new File(uFile.getLocalFileUri())));
			post.setEntity(entity);
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
			// Blocks this thread: 15 s to connect, then up to 30 s between reads.
			HttpResponse response = client.execute(post);
			info.setHttpReponse(EntityUtils.toString(response.getEntity(), "UTF-8"));
			// Only the judge decides. The HTTP status code is never looked at.
			info.setStatus(judge.isSuccess(info.getHttpReponse()) ? UploaderInfo.UPLOAD_STATUS_COMPLETED
					: UploaderInfo.UPLOAD_STATUS_ERROR);
		} catch (Exception e) {
			// Aborting makes execute throw, and isAborted tells that cancel apart from a real
			// failure.
			info.setStatus(post.isAborted() ? UploaderInfo.UPLOAD_STATUS_CANCEL : UploaderInfo.UPLOAD_STATUS_ERROR);
		}
		// Set last, after the status, because Uploader reads a cleared flag as finished and then
		// reads the status.
		info.setDownloading(false);
	}
}
