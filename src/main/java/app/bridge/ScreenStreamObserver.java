/*
 * Observes the screen publication attached by ScreenPublishCallback: a() clears screenSharing,
 * reports media status (false, true) and sends the stop BFCP event with the same l() value used to
 * start it; b and c do nothing.
 */
package app.bridge;

import owt.base.MediaConstraints;
import owt.conference.e1;

/** 屏幕流观察者 */
class ScreenStreamObserver implements e1.a {
	final ScreenPublishCallback publishCallback;

	ScreenStreamObserver(ScreenPublishCallback publishCallback) {
		this.publishCallback = publishCallback;
	}

	@Override
	public void b(MediaConstraints.TrackKind trackKind) {

	}

	@Override
	public void c(MediaConstraints.TrackKind trackKind) {

	}

	@Override
	public void a() {
		publishCallback.connection.screenSharing = false;
		publishCallback.connection.callback.onMediaStatus(false, true);
		publishCallback.connection.sendBfcpEvent(false, publishCallback.screenLocalStream.l());
	}
}
