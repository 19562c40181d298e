/*
 * Listener contract for streaming: a handler to post work on, plus callbacks for connection, video
 * capture, audio capture and recording state changes.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;

import org.json.JSONObject;

public interface StreamerCallbacks {
    Handler getHandler();
    void onConnectionStateChanged(int connection, ConnectionState state, ConnectResult result, JSONObject configJson);
    void onVideoCaptureStateChanged(CodecState state);
    void onAudioCaptureStateChanged(CodecState state);
    void onRecordStateChanged(RecordState state, Uri uri, RecordInfo info);
}
