/*
 * Schema for message-set messages whose content lives only in the unknown-field set. Hashing,
 * merging, equality and size computation all work on that set. newInstance builds a fresh message
 * through the default instance's builder. The parse, byte-merge, immutability, initialization and
 * write paths each end by throwing, after any preparation of the unknown-field set.
 */
package unnamed;

public final class MessageSetFieldSchema implements SchemaContract {
    public final ExtensionSchema extensionSchema;
    public final UnknownFieldsHandler unknownFieldsHandler;
    public final MessageLite defaultInstance;

    public MessageSetFieldSchema(UnknownFieldsHandler unknownFieldsHandler, ExtensionSchema extensionSchema,
                                 MessageLite defaultInstance) {
        this.unknownFieldsHandler = unknownFieldsHandler;
        // A null extension schema is rejected here, at construction.
        if (extensionSchema == null) {
            throw new NullPointerException();
        }
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;
    }

    @Override
    public final int getUnknownFieldsHash(ActionHost msg) {
        // The hash comes only from the unknown fields, matching isEqual.
        UnknownFieldSetLite unknownFields = msg.unknownFields;
        return unknownFields.hashCode();
    }

    @Override
    public final void mergeFrom(ActionHost message, ActionHost other) {
        // Merging is handed to SchemaUtil together with this schema's handler.
        SchemaUtil.mergeUnknownFields(unknownFieldsHandler, message, other);
    }

    @Override
    public final void parseFrom(Object message, ProtoReader reader,
                                ExtensionRegistryLite extensionRegistry) {
        UnknownFieldSetLite unknownFields = ((ActionHost) message).unknownFields;
        // Replaces the shared EMPTY set with a fresh one before any use, so the shared instance is
        // not the one modified.
        if (unknownFields == UnknownFieldSetLite.EMPTY) {
            unknownFields = UnknownFieldSetLite.create();
            ((ActionHost) message).unknownFields = unknownFields;
        }
        extensionSchema.getClass();
        // The message never holds extensions, so this path always fails.
        throw new ClassCastException();
    }

    @Override
    public final void makeImmutable(Object message) {
        UnknownFieldSetLite unknownFields = ((ActionHost) message).unknownFields;
        // The flag is cleared before the throw, so it stays changed even though the call fails.
        unknownFields.mutable = false;
        extensionSchema.getClass();
        // Always throws.
        TypeErrors.fail(message);
        throw null;
    }

    @Override
    public final boolean isInitialized(Object message) {
        extensionSchema.getClass();
        // Always throws.
        TypeErrors.fail(message);
        throw null;
    }

    @Override
    public final void writeTo(Object buffer, VariantHolder output) {
        extensionSchema.getClass();
        // Always throws.
        TypeErrors.fail(buffer);
        throw null;
    }

    @Override
    public final void mergeFromBytes(Object message, byte[] data, int position, int limit, ByteParser context) {
        UnknownFieldSetLite unknownFields = ((ActionHost) message).unknownFields;
        if (unknownFields == UnknownFieldSetLite.EMPTY) {
            unknownFields = UnknownFieldSetLite.create();
            ((ActionHost) message).unknownFields = unknownFields;
        }
        // The message never holds extensions, so this path always fails.
        throw new ClassCastException();
    }

    @Override
    public final int getSerializedSize(MessageLite message) {
        int size = 0;
        ActionHost actionHost = (ActionHost) message;
        UnknownFieldSetLite unknownFields = actionHost.unknownFields;
        int cachedSize = unknownFields.cachedSize;
        // A value of -1 means the size has not been computed yet; the computed total is cached on
        // the set so later calls return it directly.
        if (cachedSize != -1) {
            return cachedSize;
        } else {
            int index = 0;
            while (true) {
                int count = unknownFields.count;
                if (index < count) {
                    // Each entry: two item tags, its type id and its payload.
                    int number = unknownFields.tags[index] >>> 3;
                    ByteSequence bytes = (ByteSequence) unknownFields.objects[index];
                    // Example: field 100 with a 10-byte payload gives item tags 2, type-id tag 1,
                    // a 1-byte varint for 100, and payload 1+1+10 = 12, for a total of 16.
                    int itemTagsSize = CodedOutputStream.computeTagSize(1) * 2;
                    int typeIdTagSize = CodedOutputStream.computeTagSize(2);
                    int typeIdSize = CodedOutputStream.computeUInt32SizeNoTag(number);
                    int length = typeIdSize + typeIdTagSize + itemTagsSize;
                    size += CodedOutputStream.computeBytesSize(3, bytes) + length;
                    index += 1;
                } else {
                    unknownFields.cachedSize = size;
                    return size;
                }
            }
        }
    }

    @Override
    public final boolean isEqual(final ActionHost a, final ActionHost b) {
        UnknownFieldSetLite aFields = a.unknownFields;
        UnknownFieldSetLite bFields = b.unknownFields;
        // Equality compares only the two unknown-field sets.
        if (aFields.equals(bFields)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final Object newInstance() {
        ActionHost messageLite = (ActionHost) defaultInstance;
        // The object that invokeMethod(5) returns on the default instance is treated as a
        // GeneratedBuilder, and its build result becomes the new message.
        Object builder = messageLite.invokeMethod(5);
        return ((GeneratedBuilder) builder).build();
    }
}
