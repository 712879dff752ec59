/*
 * Declares a media session in a conference room: joining and leaving, starting and stopping local
 * audio and video, publishing, muting tracks, switching camera, screen sharing and sending
 * messages. Asynchronous operations report through ResultCallback; leaveRoom, stop, stopMedia and
 * release end the session or free its resources.
 */
package app.bridge;

import android.content.Intent;

import com.mideto.base.util.FastPermissions;

import app.callback.ResultCallback;

import java.util.List;

import owt.base.MediaConstraints;
import owt.base.Stream;

public interface MediaSession {
    boolean isPublishing();

    void joinRoom(String serverUrl, String roomId, String s, String token, String userName, String userUri, String imTargetId, boolean autoSubscribe);

    void unpublish(ResultCallback<Void> callback);

    void stop();

    void stopMedia();

    boolean isAudioEnabled();

    void setTrackMuted(MediaConstraints.TrackKind trackKind, boolean mute, ResultCallback<Void> callback);

    void startScreenShare(Intent data, ResultCallback<Void> callback);

    void switchCamera();

    void sendMessage(String s, String text, ResultCallback<Void> resultCallback);

    List<Stream> getStreams();

    void startMedia(boolean enableAudio, boolean enableVideo, FastPermissions fp, ResultCallback<Void> callback);

    owt.base.w getLocalStream();

    void leaveRoom();

    void release();
}
