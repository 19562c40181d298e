/*
 * Cipher contract over ByteBuffers: decrypt and encrypt write into buffers that the caller passes
 * in, and getScratchBuffer returns a scratch buffer.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

public interface BufferCipher {
    void decrypt(ByteBuffer ciphertext, ByteBuffer outputPlaintext) throws GeneralSecurityException;

    void encrypt(ByteBuffer ciphertext, ByteBuffer plaintext, ByteBuffer outputPlaintext) throws GeneralSecurityException;

    ByteBuffer getScratchBuffer();
}
