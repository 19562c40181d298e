/*
 * Byte-source contract that joins BufferSource with a NIO readable channel and adds charset
 * decoding, reading into a Buffer3, and an InputStream view.
 */
package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface ReadableStream extends BufferSource, ReadableByteChannel {
    String readString(Charset charset);

    int readFrom(Buffer3 sink) throws EOFException;

    InputStream asInputStream();
}
