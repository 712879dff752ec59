/*
 * Receives the outcome of conferenceClient.s0 for SipP2PConnection.startScreenShare and writes
 * straight into that connection's package-private screen fields. On error it clears screenSharing,
 * disposes the capturer if present and passes errorInfo.a and errorInfo.b on as a UlinkError. On
 * success it keeps the e1 as screenPublication, attaches a ScreenStreamObserver, then reports
 * success, media status and the start BFCP event.
 */
package app.bridge;

import cm.model.UlinkError;

import com.mideto.base.log.LogUtils;

import app.callback.ResultCallback;

import owt.base.q;
import owt.base.z;
import owt.conference.e1;

/** 屏幕流 */
class ScreenPublishCallback implements q<e1> {
	final owt.base.w screenLocalStream;

	final ResultCallback<Void> resultCallback;
	final SipP2PConnection connection;

	ScreenPublishCallback(SipP2PConnection connection, owt.base.w localStream, ResultCallback<Void> resultCallback) {
		this.connection = connection;
		screenLocalStream = localStream;
		this.resultCallback = resultCallback;
	}

	@Override
	public void a(z errorInfo) {
		LogUtils.error("CMServer-SipP2PConnection", "publish screen失败：" + errorInfo.b);
		connection.screenSharing = false;
		if (connection.screenCapturer != null) connection.screenCapturer.dispose();
		resultCallback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
	}

	@Override
	public void onSuccess(e1 conferenceStream) {
		connection.screenSharing = true;
		connection.screenPublication = conferenceStream;
		connection.screenPublication.b(new ScreenStreamObserver(this));
		resultCallback.onSuccess(null);
		connection.callback.onMediaStatus(true, true);
		// screenLocalStream.l() goes out as viewId, and ScreenStreamObserver reuses the same value
		// for the stop event.
		connection.sendBfcpEvent(true, screenLocalStream.l());
	}
}
