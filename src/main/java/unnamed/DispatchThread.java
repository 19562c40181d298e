/*
 * Runs one of three long-lived jobs on its own thread, chosen by the mode given to the constructor
 * together with the object that job works on. The recorder job reads frames from a source by
 * sequence number and writes them into the task's muxer. The network job drives a selector, passes
 * ready keys to their attached handlers, then does pending, idle and output work. The sender job
 * builds codec configuration, connects through a native sender and streams frames with a PAT/PMT
 * repeated on a timer. Each job runs until the thread is interrupted or fails, and it reports or
 * resets through the task object when it ends.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import com.wmspanel.libsrtsender.SrtSender;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class DispatchThread extends Thread {
    /**
     * Selects the job in run(); only 0 and 1 have named constants, and every other value falls to
     * the stream sender.
     */
    public final int mode;
    /**
     * The job's working object, shared with other threads through its fields; run() casts it to
     * Mp4Recorder, NetworkLoop or StreamSender according to mode.
     */
    public final Object task;

    private final static int RECORDER = 0;
    private final static int NETWORK_LOOP = 1;

    public DispatchThread(int mode, Object task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void run() {
        // Mode 0 and 1 pick the recorder and the network loop. Any other value runs the
        // stream sender. task must be of the matching type, or the cast throws.
        switch (mode) {
            case RECORDER:
                runRecorder((Mp4Recorder) task);
                break;
            case NETWORK_LOOP:
                runNetworkLoop();
                break;
            default:
                runStreamSender((StreamSender) task);
                break;
        }
    }

    /**
     * Reads frames from the source and writes them into the muxer until the thread
     * is interrupted. Frame kind 1 is video, kind 2 is audio.
     */
    private void runRecorder(final Mp4Recorder task) {
        try {
            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            task.muxer.start();
            // Long.MAX_VALUE marks "no video frame seen yet"; the first video frame replaces it
            // with its own time.
            task.firstPts = Long.MAX_VALUE;

            final StreamType streamType = task.streamType;

            // With no video expected, nothing waits for a first video frame, so recording is
            // reported as started at once.
            if (streamType == StreamType.AUDIO_ONLY) {
                task.setState(RecordState.STARTED);
            }

            while (!isInterrupted()) {
                // A null result means no frame with this sequence is ready yet; the loop sleeps 1
                // ms and asks again for the same number.
                task.current = task.source.read(task.nextTimestamp);
                if (task.current == null) {
                    Thread.sleep(1L);
                    continue;
                }
                // Reading resumes after the returned frame's sequence, so frames skipped below are
                // never read again.
                task.nextTimestamp = task.current.sequence + 1L;

                final int kind = task.current.kind;
                if (kind == 2) {
                    if (streamType != StreamType.AUDIO_ONLY) {
                        // In VIDEO_ONLY mode audio frames are skipped without being written.
                        if (streamType != StreamType.AUDIO_VIDEO) {
                            continue;
                        }
                        // audio older than the first video frame is dropped
                        if (task.current.time <= task.firstPts) {
                            continue;
                        }
                    }

                    final ByteBuffer buffer = ByteBuffer.wrap(task.current.data);
                    bufferInfo.set(buffer.arrayOffset(), buffer.limit(),
                            task.current.time, task.current.flags);
                    task.muxer.writeSampleData(task.audioTrack, buffer, bufferInfo);
                    continue;
                }
                if (kind == 1) {
                    // Even in AUDIO_ONLY mode a video frame sets firstPts and calls
                    // setState(STARTED) again, although its data is not written.
                    if (task.firstPts == Long.MAX_VALUE) {
                        task.firstPts = task.current.time;
                        task.setState(RecordState.STARTED);
                    }

                    if (streamType != StreamType.AUDIO_ONLY) {
                        final ByteBuffer buffer = ByteBuffer.wrap(task.current.data);
                        bufferInfo.set(buffer.arrayOffset(), buffer.limit(),
                                task.current.time, task.current.flags);
                        task.muxer.writeSampleData(task.videoTrack, buffer, bufferInfo);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // Restores the interrupt flag so callers of this thread can still see that it was
            // stopped.
            Thread.currentThread().interrupt();
        } catch (IllegalStateException e) {
            // An IllegalStateException, such as one from muxer.start() or writeSampleData, is
            // reported as a failed recording instead of an interruption.
            task.setState(RecordState.FAILED);
        } finally {
            Mp4Recorder.cleanup(task);

            // Clearing the cursor means a later run starts reading from sequence 0 with no source
            // until one is set again.
            task.source = null;
            task.current = null;
            task.nextTimestamp = 0L;
        }
    }

    /**
     * Runs the selector loop, handing each ready key to its attached handler.
     */
    private void runNetworkLoop() {
        final NetworkLoop networkLoop = (NetworkLoop)task;
        try {
            // Idle time is measured from loop start, so checkIdle does not see the time before
            // this thread ran as inactivity.
            networkLoop.lastActivityMillis = SystemClock.uptimeMillis();
            while (!isInterrupted()) {
                // The 250 ms timeout lets the pending, idle and flush steps run about four times a
                // second even when no channel is ready.
                networkLoop.selector.select(250L);
                SelectionKey key;
                SelectionHandler handler;
                for (final Iterator<SelectionKey> it = networkLoop.selector.selectedKeys().iterator(); it.hasNext();) {
                    key = it.next();
                    if (!key.isValid()) {
                        continue;
                    }
                    handler = (SelectionHandler) key.attachment();
                    if (handler == null) {
                        // A key with no handler ends the scan of this batch; the keys after it are
                        // still discarded by the clear() below.
                        break;
                    }
                    handler.onSelected(key);
                }
                // The selector never removes handled keys itself, so without this clear they would
                // be handled again after the next select.
                networkLoop.selector.selectedKeys().clear();
                NetworkLoop.processPending(networkLoop);
                NetworkLoop.checkIdle(networkLoop);
                NetworkLoop.flushOutput(networkLoop);
            }
        } catch (IOException e) {
            // Any I/O failure ends the loop for good; it is only logged and nothing is reported to
            // other objects.
            Log.e("DispatchThread", Log.getStackTraceString(e));
        }
    }

    /**
     * Connects over SRT or RIST and sends the media frames as a transport stream
     * until the thread is interrupted or sending fails.
     */
    private void runStreamSender(final StreamSender task) {
        StreamSender.updateState(task, ConnectionState.INITIALIZED, ConnectResult.SUCCESS);

        final NetworkLoop network = task.network;
        final StreamBuffer media = network.buffer;
        SrtSender sender = network.srtSender;

        if (sender == null) {
            StreamSender.updateState(task, ConnectionState.DISCONNECTED, ConnectResult.UNKNOWN_FAIL);
            return;
        }

        // Settings from params win over ristTarget, matching the connect branch chosen below.
        final StreamType type = (task.params != null) ? task.params.type : task.ristTarget.type;

        byte[] videoConfig = new byte[0];
        int videoStreamType;

        if (type != StreamType.AUDIO_ONLY) {
            if (media.video == null) {
                StreamSender.updateState(task, ConnectionState.DISCONNECTED, ConnectResult.UNKNOWN_FAIL);
                return;
            }

            // The AVC config is avcPrefix, then SPS, then PPS, each parameter set followed by
            // startCode; 27 is the stream type later announced in the PAT/PMT and passed with
            // every video frame.
            if (media.video.mimeType.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                final byte[] sps = ByteUtils.concat(media.video.sps, StreamSender.startCode);
                final byte[] pps = ByteUtils.concat(media.video.pps, StreamSender.startCode);
                videoConfig = ByteUtils.concat(ByteUtils.concat(StreamSender.avcPrefix, sps), pps);
                videoStreamType = 27;
            }
            else if (media.video.mimeType.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                // For HEVC the VPS, SPS and PPS are each followed by startCode and joined after
                // startCode, and 36 is the stream type used.
                final byte[] vps = ByteUtils.concat(media.video.vps, StreamSender.startCode);
                final byte[] sps = ByteUtils.concat(media.video.sps, StreamSender.startCode);
                final byte[] pps = ByteUtils.concat(media.video.pps, StreamSender.startCode);
                videoConfig = ByteUtils.concat(ByteUtils.concat(
                        ByteUtils.concat(StreamSender.startCode, vps), sps), pps);
                videoStreamType = 36;
            }
            else {
                StreamSender.updateState(task, ConnectionState.DISCONNECTED, ConnectResult.UNKNOWN_FAIL);
                return;
            }
        }
        else {
            videoStreamType = 0;
        }

        int audioStreamType = 0;
        int audioSampleRate = 0;
        int audioChannel = 0;
        // These stay 0, with profile 2, for VIDEO_ONLY; then audioStreamType 0 goes into the
        // PAT/PMT and no AAC frame is sent.
        int audioProfile = 2;

        if (type != StreamType.VIDEO_ONLY) {
            if (media.audio == null) {
                StreamSender.updateState(task, ConnectionState.DISCONNECTED, ConnectResult.UNKNOWN_FAIL);
                return;
            }
            audioStreamType = 15;
            audioSampleRate = media.audio.sampleRate;
            audioChannel = media.audio.channels;
            audioProfile = media.audio.profile;
        }

        // One-element array used as an out-parameter that the native calls fill with an error
        // code; the finally block maps it to a result.
        final int[] errno = new int[1];

        ConnectResult result = ConnectResult.UNKNOWN_FAIL;

        int ok;
        int handle;

        try {
            if (task.params != null) {
                // An invalid passphrase or key length does not stop registration. It only turns
                // encryption off.
                final boolean encrypt = task.params.passphrase != null &&
                        task.params.passphrase.length() >= 10 &&
                        task.params.passphrase.length() <= 79 &&
                        (task.params.pbkeylen == 16 ||
                                task.params.pbkeylen == 24 ||
                                task.params.pbkeylen == 32);
                // A passphrase of 9 characters or a pbkeylen of 20 gives encrypt == false, yet the
                // passphrase and key length are still passed to register.
                String srtStreamId = task.params.streamId;
                // The stream id is kept only when it is 1 to 512 characters long; otherwise null is
                // sent.
                if (srtStreamId == null || srtStreamId.length() == 0 || srtStreamId.length() > 512) {
                    srtStreamId = null;
                }
                sender.register(task.streamId, 1,
                        encrypt, task.params.passphrase,
                        task.params.pbkeylen,
                        task.params.latencyMs,
                        task.params.maxbw,
                        srtStreamId, 0);

                handle = sender.srtConnect(task.streamId, 0,
                        task.params.host, task.params.port, errno);
            }
            else if (task.ristTarget != null) {
                sender.ristRegister(task.streamId, 1);
                handle = sender.ristConnect(task.streamId, task.ristTarget.url,
                        task.ristTarget.profile.ordinal());
            }
            else {
                // With neither target set, the -1 handle ends the attempt through the same failure
                // path as a refused connection.
                handle = -1;
            }

            // A stop request made during the connect call is honoured here, before the state
            // becomes CONNECTED.
            if (handle == -1 || task.status == StreamSender.STATUS_STOPPING) {
                throw new StreamException();
            }

            StreamSender.updateState(task, ConnectionState.CONNECTED, ConnectResult.SUCCESS);

            ok = sender.sendPatPmt(task.streamId, videoStreamType, audioStreamType, errno);
            if (ok == -1 || task.status == StreamSender.STATUS_STOPPING) {
                throw new StreamException();
            }
            // Both timestamps start here, so the first timed PAT/PMT resend comes just over 100 ms
            // after this first send.
            task.lastPatNanos = System.nanoTime();
            task.lastSendNanos = System.nanoTime();

            StreamSender.updateState(task, ConnectionState.SETUP, ConnectResult.SUCCESS);

            long now, delta;

            while (!isInterrupted()) {
                if (task.status == StreamSender.STATUS_STOPPING) {
                    throw new StreamException();
                }
                now = System.nanoTime();
                delta = TimeUnit.NANOSECONDS.toMillis(now - task.lastPatNanos);
                // Resends the PAT/PMT once more than 100 ms have passed, so a receiver that joins
                // late can pick up the stream layout.
                if (delta > 100L) {
                    ok = sender.sendPatPmt(task.streamId, videoStreamType, audioStreamType, errno);
                    if (ok == -1) {
                        throw new StreamException();
                    }
                    task.lastPatNanos = now;
                }

                task.current = media.read(task.nextSequence);
                if (task.current == null) {
                    // there were no samples in the queue,
                    // let's sleep for 1ms at least
                    Thread.sleep(1L);
                    continue;
                }
                task.nextSequence = task.current.sequence + 1L;

                final int kind = task.current.kind;

                // basePts 0 means no frame has been seen yet; the first frame's time becomes the
                // zero point and moves the state to RECORD.
                if (task.basePts == 0L) {
                    task.basePts = task.current.time;

                    StreamSender.updateState(task, ConnectionState.RECORD, ConnectResult.SUCCESS);
                }

                // With basePts 5000000, a frame at time 5040000 goes out with pts 40000; a frame
                // older than the base gives a negative pts and is dropped.
                final long pts = task.current.time - task.basePts;

                if (pts >= 0L) {
                    if (kind == 2 && type != StreamType.VIDEO_ONLY) {
                        if (task.status == StreamSender.STATUS_STOPPING) {
                            // A frame read after stop was requested is not sent; the loop's next
                            // pass then throws at the status check.
                            continue;
                        }
                        ok = sender.sendAacFrame(task.streamId, audioProfile, audioSampleRate, audioChannel,
                                pts, 1000000, task.current.data, type == StreamType.AUDIO_ONLY, errno);
                        if (ok == -1) {
                            throw new StreamException();
                        }
                    }
                    else if (kind == 1 && type != StreamType.AUDIO_ONLY) {
                        if (task.status == StreamSender.STATUS_STOPPING) {
                            continue;
                        }
                        ok = sender.sendVideoFrame(task.streamId, videoStreamType, videoConfig,
                                pts, 1000000, task.current.data, task.current.isKeyFrame(), errno);
                        if (ok == -1) {
                            throw new StreamException();
                        }
                    }
                    // Stats are refreshed for every frame with pts >= 0, including frames of a
                    // kind this stream type does not send.
                    StreamSender.updateStats(task, sender);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (StreamException e) {
            // sending failed; the result is reported below
        } finally {
            // errno 1 maps to AUTH_FAIL and 2 or 3 to CONN_FAIL; any other value leaves
            // UNKNOWN_FAIL, which is also what is reported when the loop ends by interruption.
            switch (errno[0]) {
                case 1:
                    result = ConnectResult.AUTH_FAIL;
                    break;
                case 2:
                case 3:
                    result = ConnectResult.CONN_FAIL;
                    break;
                default:
                    break;
            }

            task.reportResult(result);
            // Runs after the result is reported, on every way out of the try, whether or not
            // register or a connect call succeeded.
            sender.unregister(task.streamId);
        }
    }
}
