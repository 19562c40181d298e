/*
 * Message with one int field, tagSize_, as field number 1, which answers numbered framework
 * requests through dispatch. The static initializer builds and registers the single default
 * instance, and the parser is made on first request.
 */
package unnamed;

public final class TagSizeMessage extends ActionHost {
    private static final TagSizeMessage DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER;
    public static final int TAG_SIZE_FIELD_NUMBER = 1;
    private int tagSize_;

    public static TagSizeMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // unnamed.ActionHost
    public final Object dispatch(int i) {
        MessageParser parser;
        // Index 0 gives byte 1, 1 gives null, 2 schema info naming tagSize_, 3 a new empty
        // message, 4 a builder over the default, 5 the default, and 6 the shared parser; any other
        // index throws.
        switch (ProtoSchema.methodIndex(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"tagSize_"});
            case 3:
                return new TagSizeMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The volatile field is read again under the class lock, so at most one
                // DefaultParser is ever stored.
                MessageParser currentParser = PARSER;
                if (currentParser == null) {
                    synchronized (TagSizeMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultParser();
                            PARSER = parser;
                        }
                    }
                    return parser;
                }
                return currentParser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final int getTagSize() {
        return this.tagSize_;
    }

    static {
        TagSizeMessage tagSizeMessage = new TagSizeMessage();
        DEFAULT_INSTANCE = tagSizeMessage;
        ActionHost.registerDefaultInstance(TagSizeMessage.class, tagSizeMessage);
    }
}
