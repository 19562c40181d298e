/*
 * Key manager for CMAC keys. createKey takes a CmacKeyFormat and builds a CmacKey on one builder,
 * setting the version, then keySize fresh random bytes as the key value, then the format's params.
 * parseKey reads a CmacKeyFormat from bytes with an empty extension lookup. validateKey checks the
 * params through KeySpec and then requires a key size of exactly 32.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class AesCmacKeyManager extends KeyManagerBase {
    @Override
    public final Object createKey(ProtoMessage message) {
        CmacKeyFormat format = (CmacKeyFormat) message;
        GeneratedBuilder builder = CmacKey.newBuilder();
        int keySize = format.getKeySize();
        // ensureMutable is called before every direct write to builder.instance, and any setter
        // added here needs the same call first.
        builder.ensureMutable();
        CmacKey.initVersion((CmacKey) builder.instance);
        byte[] randomBytes = SecureRandoms.randomBytes(keySize);
        // The whole random array, from offset 0 to its length, becomes the key value, so its
        // length equals keySize.
        ByteArraySequence keyValue = ByteSequence.copyFrom(0, randomBytes, randomBytes.length);
        builder.ensureMutable();
        CmacKey.setKeyValue((CmacKey) builder.instance, keyValue);
        TagSizeMessage params = format.getParams();
        builder.ensureMutable();
        CmacKey.setParams((CmacKey) builder.instance, params);
        return (CmacKey) builder.build();
    }

    @Override
    public final ProtoMessage parseKey(ByteSequence byteSequence) throws ProtoParseException {
        return CmacKeyFormat.parseFrom(byteSequence, ExtensionLookup.empty());
    }

    @Override
    public final void validateKey(ProtoMessage message) throws GeneralSecurityException {
        CmacKeyFormat format = (CmacKeyFormat) message;
        KeySpec.validateParams(format.getParams());
        // The params are checked first, so bad params fail before the size does; after that a
        // format asking for 16 bytes throws here and only 32 passes.
        if (format.getKeySize() != 32) {
            throw new GeneralSecurityException("AesCmacKey size wrong, must be 32 bytes");
        }
    }

    public AesCmacKeyManager(Class cls) {
        super(cls);
    }
}
