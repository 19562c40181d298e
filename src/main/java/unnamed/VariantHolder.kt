/*
 * Holds one role-specific object in `payload`, and the integer `type` records which role the
 * instance plays. Depending on the role, the payload is a connection pool, a header list, a set, a
 * key manager, a coded output stream, a suspend block, a thread pool, a keyset proto or builder, a
 * byte header buffer, or an audio or video config. Each instance method casts `payload` to the one
 * kind it expects, so a method called on a holder of another role fails with a ClassCastException.
 * Keyset handles (type 9) come from readKeyset or newHandleFromManager, and getPrimitive validates
 * them and wraps them. The byte-buffer methods write big-endian fields at fixed offsets of a
 * buffer created by wrapBytesAndClear.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log
import java.io.CharConversionException
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.util.Arrays
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class VariantHolder : Collectible {
    /**
     * Records only the type and leaves payload null; wrapBytesAndClear and getSharedLock assign
     * the payload afterwards. The Boolean argument is not read.
     */
    constructor(type: Int, placeholder: Boolean) {
        this.type = type
    }
    /**
     * Builds the payload from the type alone: 6 gives a connection pool on the shared scheduler, 7
     * a list that addHeader, removeHeader and toHeaders treat as alternating names and values, and
     * 11 an insertion-ordered set. Every other value gets a composite schema factory.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            6 -> {
                val scheduler: TaskScheduler = TaskScheduler.INSTANCE
                val pool: IdleConnectionPool = IdleConnectionPool(scheduler)
                this.payload = pool
            }
            7 -> this.payload = ArrayList<Any>(20)
            11 -> this.payload = LinkedHashSet<Any>()
            else -> {
                // Prefer the descriptor-based factory when it is on the classpath
                val descriptorFactory: SchemaFactory = try {
                    val descriptorFactoryClass: Class<*> = Class.forName("com.google.crypto.tink.shaded.protobuf.DescriptorMessageInfoFactory")
                    val getInstanceMethod = descriptorFactoryClass.getDeclaredMethod("getInstance")
                    getInstanceMethod.invoke(null) as SchemaFactory
                } catch (e: Exception) {
                    VariantHolder.SHARED_DEFAULT
                }
                // The array puts DescriptorFactory.instance ahead of whichever factory the
                // reflection step produced.
                val factories: Array<SchemaFactory> = arrayOf(DescriptorFactory.instance, descriptorFactory)
                val composite: CompositeSchemaFactory = CompositeSchemaFactory()
                composite.factories = factories
                val charset: Charset = ProtoChecks.UTF_8
                this.payload = composite
            }
        }
    }
    /**
     * Type 8: the manager is accepted only if one of its primitive factories is keyed by the
     * requested class, or if the class is Void; otherwise it throws IllegalArgumentException
     * before storing anything.
     */
    constructor(keyManager: InternalKeyManager, primitiveClass: Class<*>) {
        this.type = 8
        if (!keyManager.primitiveFactories.keys.contains(primitiveClass) && Void::class.java != primitiveClass) {
            throw IllegalArgumentException("Given internalKeyMananger " + keyManager.toString() + " does not support primitive class " + primitiveClass.name)
        }
        this.payload = keyManager
    }
    /**
     * Type 1: setting output.writer back to this holder makes schema.writeTo in writeNestedMessage
     * and writeGroup route nested writes through this holder's methods.
     */
    constructor(output: CodedOutputStream) {
        this.type = 1
        ProtoChecks.checkNotNull(output, "output")
        this.payload = output
        output.writer = this
    }
    constructor(type: Int, payload: Any?) {
        this.type = type
        this.payload = payload
    }
    constructor(block: BinaryOrUnaryFactory) {
        this.type = 5
        // The argument must really be a SuspendBlock, or this cast throws at construction.
        this.payload = block as SuspendBlock
    }
    /**
     * Type 14. The pool has zero core threads and an Int.MAX_VALUE maximum, and idle threads end
     * after 60 seconds. Because a SynchronousQueue holds no tasks, each submission runs on an idle
     * thread or starts a new one.
     */
    constructor(threadFactory: NamedThreadFactory) {
        this.type = 14
        val threadPoolExecutor = ThreadPoolExecutor(0, 2147483647, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory)
        this.payload = threadPoolExecutor
    }

    // Selects which role this instance plays and how the payload is interpreted
    @JvmField
    val type: Int
    /**
     * Null only for holders built with the (type, Boolean) constructor until the payload is
     * assigned, or when constructed with a null payload; createAudioEncoder and createVideoEncoder
     * return null in that case.
     */
    @JvmField
    var payload: Any? = null

    companion object {
        /**
         * Written once inside getSharedLock. The volatile marker makes the double-checked read
         * outside the lock see a fully built holder.
         */
        @JvmField
        @Volatile
        var sharedInstance: VariantHolder? = null
        @JvmField
        @Volatile
        var lazyInitDone: Boolean = false
        const val DEFAULT_TYPE: Int = 0
        /**
         * Fallback schema factory used by the type-driven constructor when the reflective lookup
         * fails.
         */
        @JvmField
        val SHARED_DEFAULT: DescriptorFactory = DescriptorFactory(1)

        /**
         * Zeroes the caller's array in place and stores that same array as a type-16 payload. The
         * header writers below then mutate the caller's buffer directly.
         */
        @JvmStatic
        fun wrapBytesAndClear(buffer: ByteArray): VariantHolder {
            val holder: VariantHolder = VariantHolder(16, false)
            Arrays.fill(buffer, 0.toByte())
            holder.payload = buffer
            return holder
        }

        /**
         * Double-checked locking: the unsynchronized null test skips the monitor once the holder
         * exists, and the second test inside the lock keeps two racing threads from both creating
         * one.
         */
        @JvmStatic
        fun getSharedLock(): VariantHolder {
            if (VariantHolder.sharedInstance == null) {
                synchronized(VariantHolder::class.java) {
                    if (VariantHolder.sharedInstance == null) {
                        val holder: VariantHolder = VariantHolder(0, false)
                        val reentrantLock: ReentrantLock = ReentrantLock()
                        holder.payload = reentrantLock
                        ReentrantLock()
                        VariantHolder.sharedInstance = holder
                    }
                }
            }
            return VariantHolder.sharedInstance!!
        }

        /**
         * Masking the first byte with 127 clears the sign bit, so results lie in 1..2147483647,
         * and the loop redraws on zero. For example, bytes FF 00 00 01 give 0x7F000001 =
         * 2130706433.
         */
        @JvmStatic
        fun randomNonZeroInt(): Int {
            var keyId: Int = 0
            val random: SecureRandom = SecureRandom()
            val bytes: ByteArray = ByteArray(4)
            while (keyId == 0) {
                random.nextBytes(bytes)
                keyId = (((bytes[0].toInt() and 127) shl 24) or ((bytes[1].toInt() and 255) shl 16) or ((bytes[2].toInt() and 255) shl 8) or (bytes[3].toInt() and 255))
            }
            return keyId
        }

        /**
         * Parses the encrypted keyset, rejects empty ciphertext, and decrypts it with empty
         * associated data. It then parses the plaintext and returns it as a type-9 handle.
         */
        @JvmStatic
        @Throws(CharConversionException::class, FileNotFoundException::class, GeneralSecurityException::class, InvalidProtocolBufferException::class)
        fun readKeyset(reader: KeysetReader, decryptor: KeysetDecryptor): VariantHolder {
            var encryptedKeyset: EncryptedKeyset = EncryptedKeyset.parseFrom(reader.read(), ExtensionRegistryLite.emptyRegistry())
            var keysetProto: KeysetProto
            if (encryptedKeyset.encryptedData().size() == 0) {
                throw GeneralSecurityException("empty keyset")
            }
            try {
                keysetProto = KeysetProto.parseFrom(decryptor.decrypt(encryptedKeyset.encryptedData().toByteArray(), ByteArray(0)), ExtensionRegistryLite.emptyRegistry())
                // This "empty keyset" exception passes through unchanged, because the catch below
                // only converts proto parse errors.
                if (keysetProto.keyCount() <= 0) {
                    throw GeneralSecurityException("empty keyset")
                }
            } catch (e: InvalidProtocolBufferException) {
                throw GeneralSecurityException("invalid keyset, corrupted key material")
            }
            return VariantHolder(9, keysetProto)
        }
    }

    /**
     * Writes a length-delimited field (wire type 2): tag, varint length, then body. A memoized
     * size of -1 means not yet computed, so the schema computes it once and caches it on the
     * message, and later writes reuse the cached size.
     */
    fun writeNestedMessage(fieldNumber: Int, value: Any?, schema: MessageSchema) {
        val messageLite: MessageLite = value as MessageLite
        val codedOutputStream: CodedOutputStream = this.payload as CodedOutputStream
        codedOutputStream.writeTag(fieldNumber, 2)
        val sizeCache: ActionHost = messageLite as ActionHost
        var size: Int = sizeCache.memoizedSerializedSize
        if (size == -1) {
            size = schema.serializedSize(messageLite)
            sizeCache.memoizedSerializedSize = size
        }
        codedOutputStream.writeVarint32(size)
        schema.writeTo(messageLite, codedOutputStream.writer)
    }

    /**
     * Keeps the low 5 bits of value in byte 17. highFlag adds 0x80 and takes precedence;
     * secondFlag adds 0x40 only when highFlag is false. For example, value 0x25 masks to 0x05 and
     * becomes 0x85 with highFlag.
     */
    fun setHeaderFlags(value: Byte, highFlag: Boolean, secondFlag: Boolean) {
        val masked = (value.toInt() and 0x1f).toByte()
        val header = this.payload as ByteArray
        header[17] = masked
        if (highFlag) {
            header[17] = (masked.toInt() or 0x80).toByte()
        } else if (secondFlag) {
            header[17] = (masked.toInt() or 0x40).toByte()
        }
    }

    /**
     * Byte 0 is set to 36 and byte 1 to the low 8 bits of first. Bytes 2–3 hold the low 16 bits of
     * second in big-endian order, so second = 0x1234 gives 0x12, 0x34.
     */
    fun writeFrameHeader(first: Int, second: Int) {
        val b = this.payload as ByteArray
        b[0] = 36
        b[1] = ((first and 255).toByte())
        b[2] = (((second shr 8) and 255).toByte())
        b[3] = (second and 255).toByte()
    }

    /**
     * Type 5 starts the produce block undispatched inside a scoped coroutine bound to the
     * collector. Any other type invokes the payload factory with an emitter that checks the
     * collecting context.
     */
    override suspend fun collect(flowCollector: Emitter<*>) {
        when (type) {
            5 -> {
                val produceBlock = ProduceToCollector(flowCollector, this, null)
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    val scopedCoroutine = ScopedCoroutine(continuation, continuation.context)
                    val result = UndispatchedStarter.startOrReturn(scopedCoroutine, scopedCoroutine, produceBlock)
                    // Returns Unit when the block finished synchronously; otherwise it returns the
                    // suspension marker so the caller suspends until the block resumes it.
                    if (result !== COROUTINE_SUSPENDED) Unit else result
                }
            }
            else -> {
                val flowCollectorWrapper = ContextCheckingEmitter(flowCollector, coroutineContext)
                try {
                    suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                        val result = (payload as BinaryOrUnaryFactory).invoke(flowCollectorWrapper, continuation)
                        if (result !== COROUTINE_SUSPENDED) Unit else result
                    }
                } finally {
                    // Runs on normal completion, exception or cancellation, so the wrapper always
                    // releases its intercepted continuation.
                    flowCollectorWrapper.releaseIntercepted()
                }
            }
        }
    }

    /**
     * Appends the name and the trimmed value as two consecutive entries. Repeated names are kept,
     * which preserves the even-index-name layout that removeHeader and toHeaders rely on.
     */
    fun addHeader(name: String, value: String) {
        val entries = payload as ArrayList<String>
        entries.add(name)
        entries.add(value.trim())
    }

    /**
     * Returns null when there is no config, or when creating the encoder throws
     * IllegalArgumentException, IllegalStateException or IOException. In that case any codec
     * already created is released. Other exceptions propagate.
     */
    fun createAudioEncoder(): CodecHolder? {
        val audioConfig: AudioConfig = this.payload as AudioConfig? ?: return null
        var codecHolder: CodecHolder? = null
        var mediaCodec: MediaCodec? = null
        try {
            mediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm")
            val createAudioFormat: MediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)
            val capabilitiesForType: MediaCodecInfo.CodecCapabilities = mediaCodec.codecInfo.getCapabilitiesForType("audio/mp4a-latm")
            codecHolder = CodecHolder(mediaCodec, createAudioFormat, capabilitiesForType, 0)
        } catch (e: Exception) {
            if (e !is IllegalArgumentException && e !is IllegalStateException && e !is IOException) {
                throw e
            }
            mediaCodec?.release()
            Log.getStackTraceString(e)
        }
        if (codecHolder != null) {
            val supportedSampleRates = codecHolder.capabilities.audioCapabilities.supportedSampleRates
            supportedSampleRates?.let {
                // Keeps the configured rate if the encoder supports it and otherwise takes the
                // first supported rate. For example, 48000 against [8000, 16000, 44100] becomes
                // 8000, and the config itself is updated.
                audioConfig.sampleRate = if (it.contains(audioConfig.sampleRate)) audioConfig.sampleRate else it[0]
                codecHolder.format.setInteger("sample-rate", audioConfig.sampleRate)
            }
            val maxInputChannelCount = codecHolder.capabilities.audioCapabilities.maxInputChannelCount
            // Clamps the config's channel count down to the encoder's limit; a lower requested
            // count is left as is.
            if (maxInputChannelCount < audioConfig.channelCount) {
                audioConfig.channelCount = maxInputChannelCount
            }
            codecHolder.format.setInteger("channel-count", audioConfig.channelCount)
            codecHolder.format.setInteger("aac-profile", 2)
            codecHolder.format.setInteger("bitrate", audioConfig.bitRate)
        }
        return codecHolder
    }

    /**
     * Copies the list into an array, so later addHeader or removeHeader calls do not affect the
     * returned Headers.
     */
    fun toHeaders(): Headers {
        val namesAndValues = (payload as ArrayList<String>).toTypedArray()
        return Headers(namesAndValues)
    }

    /**
     * Returns null without creating a codec if either the config or its size is missing. Codec
     * errors are handled the same way as in createAudioEncoder.
     */
    fun createVideoEncoder(): CodecHolder? {
        val videoConfig: VideoConfig = this.payload as VideoConfig? ?: return null
        val videoSize: VideoSize = videoConfig.size ?: return null
        val mimeType: String = videoConfig.mimeType
        var codecHolder: CodecHolder? = null
        var codec: MediaCodec? = null
        try {
            codec = MediaCodec.createEncoderByType(mimeType)
            val encoderCaps: MediaCodecInfo.CodecCapabilities = codec.codecInfo.getCapabilitiesForType(mimeType)
            val videoFormat: MediaFormat = MediaFormat.createVideoFormat(mimeType, videoSize.width, videoSize.height)
            codecHolder = CodecHolder(codec, videoFormat, encoderCaps, 1)
        } catch (e: Exception) {
            if (e !is IllegalArgumentException && e !is IllegalStateException && e !is IOException) {
                throw e
            }
            codec?.release()
            Log.getStackTraceString(e)
        }
        if (codecHolder != null) {
            // Frame and capture rates are fixed at 30, and the key-frame interval is 2 seconds;
            // only the bitrate comes from the config.
            codecHolder.format.setFloat("frame-rate", 30.0f)
            codecHolder.format.setFloat("capture-rate", 30.0f)
            codecHolder.format.setInteger("bitrate", videoConfig.bitRate)
            codecHolder.format.setInteger("i-frame-interval", 2)
        }
        return codecHolder
    }

    /**
     * Sets the top bit of byte 5 and leaves its lower bits unchanged.
     */
    fun setReservedFlag() {
        val b = this.payload as ByteArray
        b[5] = (b[5].toInt() or 0x80).toByte()
    }

    /**
     * Runs the stored block against the scope and then checks the scope's channel. If the channel
     * reports no closed token, it throws IllegalStateException, telling the user to end the block
     * with awaitClose.
     */
    suspend fun awaitClose(scope: ChannelScope) {
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            val result = (this.payload as SuspendBlock).invoke(scope, continuation)
            if (result !== COROUTINE_SUSPENDED) Unit else result
        }
        if ((scope as ProducingScope).channel.closedToken() == null) {
            throw IllegalStateException(
                "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
                        "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
                        "See callbackFlow API documentation for the details."
            )
        }
    }

    /**
     * Stores the low 16 bits of value big-endian in bytes 6–7, so 0x0102 gives 01 02.
     */
    fun writeCounter(value: Int) {
        val b = this.payload as ByteArray
        b[6] = (((value shr 8) and 255).toByte())
        b[7] = (value and 255).toByte()
    }

    /**
     * ORs the low 7 bits of value into byte 5, so a bit set earlier by setReservedFlag survives.
     * Bits can only be added here: byte 0x80 with value 0x05 becomes 0x85.
     */
    fun setPriorityBit(value: Byte) {
        val header = this.payload as ByteArray
        header[5] = ((value.toInt() and 0x7f) or header[5].toInt()).toByte()
    }

    /**
     * Stores value big-endian in bytes 12–15; 0x01020304 gives 01 02 03 04.
     */
    fun writeIntAt12(value: Int) {
        val b = this.payload as ByteArray
        b[12] = (((value shr 24) and 255).toByte())
        b[13] = (((value shr 16) and 255).toByte())
        b[14] = (((value shr 8) and 255).toByte())
        b[15] = (value and 255).toByte()
    }

    /**
     * Same big-endian layout as writeIntAt12, but in bytes 8–11.
     */
    fun writeIntAt8(value: Int) {
        val b = this.payload as ByteArray
        b[8] = (((value shr 24) and 255).toByte())
        b[9] = (((value shr 16) and 255).toByte())
        b[10] = (((value shr 8) and 255).toByte())
        b[11] = (value and 255).toByte()
    }

    /**
     * Builds the builder's current state into a keyset and returns it as a type-9 handle. It
     * synchronizes on the same monitor as generateNewKey and containsKeyId, so it cannot
     * interleave with them.
     */
    @Synchronized
    @Throws(GeneralSecurityException::class)
    fun newHandleFromManager(): VariantHolder {
        val keyset: KeysetProto = (this.payload as BuilderAdapter).build() as KeysetProto
        if (keyset.keyCount() <= 0) {
            throw GeneralSecurityException("empty keyset")
        }
        return VariantHolder(9, keyset)
    }

    /**
     * Looks up the wrapper registered for the requested type. It then validates the keyset, builds
     * a primitive set keyed by output prefix and returns the wrapper's result.
     */
    @Throws(GeneralSecurityException::class)
    fun getPrimitive(primitiveType: Class<*>): Any? {
        val wrapper: PrimitiveRegisterEntry? = PrimitiveRegistry.wrappers.get(primitiveType) as PrimitiveRegisterEntry?
        val primitiveForClass: Class<*>? = if (wrapper == null) null else wrapper.inputPrimitiveClass()
        if (primitiveForClass == null) {
            throw GeneralSecurityException("No wrapper found for " + primitiveType.name)
        }
        val keysetUtilState: Int = KeysetUtil.state
        val keyset: KeysetProto = this.payload as KeysetProto
        val primaryKeyId: Int = keyset.primaryKeyId()
        var enabledKeyCount: Int = 0
        var primaryKeyFound: Boolean = false
        var publicKeysetFound: Boolean = true
        // First pass, over ENABLED keys only: each must have key data and a known prefix, and the
        // primary id may match at most one of them. Any key that is not ASYMMETRIC_PUBLIC marks
        // the keyset as not purely public.
        for (item in keyset.keys()) {
            val key = item as KeysetKey
            if (key.status() != KeyStatus.ENABLED) {
                continue
            }
            if (!key.hasKeyData()) {
                throw GeneralSecurityException(String.format("key %d has no key data", key.keyId()))
            }
            if (key.outputPrefixType() == PrefixKind.UNKNOWN_PREFIX) {
                throw GeneralSecurityException(String.format("key %d has unknown prefix", key.keyId()))
            }
            if (key.status() == KeyStatus.UNKNOWN_STATUS) {
                throw GeneralSecurityException(String.format("key %d has unknown status", key.keyId()))
            }
            if (key.keyId() == primaryKeyId) {
                if (primaryKeyFound) {
                    throw GeneralSecurityException("keyset contains multiple primary keys")
                }
                primaryKeyFound = true
            }
            if (key.keyData().keyMaterialType() != MaterialKind.ASYMMETRIC_PUBLIC) {
                publicKeysetFound = false
            }
            enabledKeyCount = enabledKeyCount + 1
        }
        if (enabledKeyCount == 0) {
            throw GeneralSecurityException("keyset must contain at least one ENABLED key")
        }
        // A missing primary is tolerated only when every enabled key is public key material. For
        // example, a keyset of two enabled symmetric keys with a primary id matching neither is
        // rejected here.
        if (!primaryKeyFound && !publicKeysetFound) {
            throw GeneralSecurityException("keyset doesn't contain a valid primary key")
        }
        val primitiveSet: KeyedPrimitives = KeyedPrimitives(primitiveForClass)
        // Second pass creates one primitive per ENABLED key from its type URL and serialized
        // value.
        for (item in keyset.keys()) {
            val key = item as KeysetKey
            if (key.status() == KeyStatus.ENABLED) {
                val primitive: Any? = PrimitiveRegistry.createPrimitive(key.keyData().typeUrl(), key.keyData().value(), primitiveForClass)
                if (key.status() != KeyStatus.ENABLED) {
                    throw GeneralSecurityException("only ENABLED key is allowed")
                }
                // Prefix bytes depend on the prefix enum's ordinal. Ordinal 1 gives 0x01 followed
                // by the 4-byte big-endian key id, ordinals 2 and 4 give 0x00 followed by the id,
                // and ordinal 3 gives an empty prefix. For example, key id 0xABCD with ordinal 1
                // gives 01 00 00 AB CD.
                val outputPrefixBytes: ByteArray = when (key.outputPrefixType().ordinal) {
                    1 -> {
                        ByteBuffer.allocate(5).put(1.toByte()).putInt(key.keyId()).array()
                    }
                    2 -> {
                        ByteBuffer.allocate(5).put(0.toByte()).putInt(key.keyId()).array()
                    }
                    3 -> {
                        KeyPrefixes.EMPTY
                    }
                    4 -> {
                        ByteBuffer.allocate(5).put(0.toByte()).putInt(key.keyId()).array()
                    }
                    else -> {
                        throw GeneralSecurityException("unknown output prefix type")
                    }
                }
                val keyStatus: KeyStatus = key.status()
                val keyPrefixType: PrefixKind = key.outputPrefixType()
                val entry: PrimitiveEntry = PrimitiveEntry(primitive, outputPrefixBytes, keyStatus, keyPrefixType)
                val keyHolder = ArrayList<Any?>()
                keyHolder.add(entry)
                val identifier: ByteArray = entry.identifier()
                val primitiveIndex = PrefixKey(identifier)
                val entries = primitiveSet.entries as ConcurrentHashMap<Any, Any>
                // put replaces whatever list was stored under this prefix. If one existed, a new
                // list of the old entries plus this one is stored, so keys sharing a prefix
                // accumulate in keyset order inside unmodifiable lists.
                val previousList = entries.put(primitiveIndex, Collections.unmodifiableList(keyHolder)) as List<*>?
                if (previousList != null) {
                    val newList = ArrayList<Any?>()
                    newList.addAll(previousList)
                    newList.add(entry)
                    entries.put(primitiveIndex, Collections.unmodifiableList(newList))
                }
                // The entry for the primary id becomes the set's primary. Its prefix was inserted
                // just above, so entriesFor finds it.
                if (key.keyId() == keyset.primaryKeyId()) {
                    if (entry.status != KeyStatus.ENABLED) {
                        throw IllegalArgumentException("the primary entry has to be ENABLED")
                    }
                    if (primitiveSet.entriesFor(entry.identifier()).isEmpty()) {
                        throw IllegalArgumentException("the primary entry cannot be set to an entry which is not held by this primitive set")
                    }
                    primitiveSet.primary = entry
                }
            }
        }
        // Looks the wrapper up again and requires its input class to equal the set's primitive
        // class before wrapping.
        val registered: PrimitiveRegisterEntry? = PrimitiveRegistry.wrappers.get(primitiveType) as PrimitiveRegisterEntry?
        val setClass: Class<*> = primitiveSet.primitiveClass as Class<*>
        if (registered == null) {
            throw GeneralSecurityException("No wrapper found for " + setClass.name)
        }
        if (!registered.inputPrimitiveClass().equals(setClass)) {
            throw GeneralSecurityException("Wrong input primitive class, expected " + registered.inputPrimitiveClass() + ", got " + setClass)
        }
        return registered.wrap(primitiveSet)
    }

    /**
     * Sets the top bit of byte 4 and leaves its other bits unchanged.
     */
    fun setFinalFlag() {
        val b = this.payload as ByteArray
        b[4] = (b[4].toInt() or 0x80).toByte()
    }

    /**
     * Linear scan of the builder's current keys; the lock keeps the key list stable during the
     * scan.
     */
    @Synchronized
    fun containsKeyId(keyId: Int): Boolean {
        val iterator = Collections.unmodifiableList(((this.payload as BuilderAdapter).instance as KeysetProto).keys()).iterator()
        while (iterator.hasNext()) {
            val key = iterator.next() as KeysetKey
            if (key.keyId() == keyId) {
                return true
            }
        }
        return false
    }

    /**
     * Generates key data from the template and draws random ids until one is unused in the
     * builder. The nested synchronized block re-enters the same monitor. The finished key is
     * returned without being added to the keyset.
     */
    @Throws(GeneralSecurityException::class)
    fun generateNewKey(template: KeyTemplateSpec): KeysetKey {
        synchronized(this) {
            val keyData: KeyData = PrimitiveRegistry.newKeyData(template)
            val randomKeyId: Int = synchronized(this) {
                var candidate: Int = VariantHolder.randomNonZeroInt()
                while (this.containsKeyId(candidate)) {
                    candidate = VariantHolder.randomNonZeroInt()
                }
                candidate
            }
            var outputPrefixType: PrefixKind = template.outputPrefixType()
            // A template with UNKNOWN_PREFIX yields a key with the TINK prefix.
            if (outputPrefixType == PrefixKind.UNKNOWN_PREFIX) {
                outputPrefixType = PrefixKind.TINK
            }
            val builder: MessageBuilder = KeysetKey.newBuilder()
            // copyOnWrite is called before each setter, so every mutation lands on the builder's
            // own instance.
            builder.copyOnWrite()
            KeysetKey.setKeyData(builder.instance as KeysetKey, keyData)
            builder.copyOnWrite()
            KeysetKey.setKeyId(builder.instance as KeysetKey, randomKeyId)
            builder.copyOnWrite()
            KeysetKey.setEnabled(builder.instance as KeysetKey)
            builder.copyOnWrite()
            KeysetKey.setOutputPrefixType(builder.instance as KeysetKey, outputPrefixType)
            val key: KeysetKey = builder.build() as KeysetKey
            return key
        }
    }

    /**
     * Parses and validates the serialized key format, then creates a key and serializes it into an
     * array of exactly its computed size. The result is wrapped as KeyData with the manager's type
     * URL. Proto parse errors become GeneralSecurityException.
     */
    @Throws(GeneralSecurityException::class)
    fun serializeKey(serializedFormat: ByteSequence): KeyData {
        val keyManager: InternalKeyManager = this.payload as InternalKeyManager
        try {
            val factory: KeyFormatFactory = keyManager.keyFormatFactory()
            val keyFormat: MessageLite = factory.parseKeyFormat(serializedFormat)
            factory.validateKeyFormat(keyFormat)
            val internalKey: MessageLite = factory.createKey(keyFormat) as MessageLite
            val builder: MessageBuilder = KeyData.newBuilder()
            val typeUrl: String = keyManager.typeUrl()
            builder.copyOnWrite()
            KeyData.setTypeUrl(builder.instance as KeyData, typeUrl)
            val byteStringData: ByteArraySequence
            try {
                val size: Int = internalKey.serializedSize()
                val bytes = ByteArray(size)
                val output = CodedOutputStream(bytes, size)
                internalKey.writeTo(output)
                // Any unused space left in the exact-size buffer means the computed size and the
                // bytes actually written disagree.
                if (output.limit - output.position != 0) {
                    throw IllegalStateException("Did not write as much data as expected.")
                }
                byteStringData = ByteArraySequence(bytes)
            } catch (e: IOException) {
                throw RuntimeException(internalKey.serializingErrorMessage("ByteString"), e)
            }
            builder.copyOnWrite()
            KeyData.setValue(builder.instance as KeyData, byteStringData)
            // Manager kinds 10 and 11 are labelled REMOTE; every other kind is labelled SYMMETRIC.
            val materialKind: MaterialKind =
                when (keyManager.kind) { 10, 11 -> MaterialKind.REMOTE else -> MaterialKind.SYMMETRIC }
            builder.copyOnWrite()
            KeyData.setKeyMaterialType(builder.instance as KeyData, materialKind)
            return (builder.build() as KeyData)
        } catch (invalidProtocolBufferException1: InvalidProtocolBufferException) {
            throw GeneralSecurityException("Unexpected proto", invalidProtocolBufferException1)
        }
    }

    /**
     * Type 5 shows the block and describe(), type 9 the keyset's info, and type 13 the string
     * payload in angle brackets. Other types fall back to the default Object form.
     */
    override fun toString(): String =
        when (this.type) {
            5 -> "block[" + (this.payload as SuspendBlock) + "] -> " + this.describe()
            9 -> KeysetUtil.keysetInfo(this.payload as KeysetProto).toString()
            13 -> "<" + (this.payload as String) + ">"
            else -> super.toString()
        }

    /**
     * Compares names at even indices, ignoring case, and removes each matching name with its
     * value. The index is decremented by 2 and then incremented by 2, so it stays put and the pair
     * that shifted into that slot is checked next. For example, [a,1,A,2,b,3] minus "a" gives
     * [b,3].
     */
    fun removeHeader(s: String) {
        val namesAndValues = this.payload as ArrayList<String>
        var index = 0
        while (index < namesAndValues.size) {
            if (s.equals(namesAndValues.get(index), ignoreCase = true)) {
                namesAndValues.removeAt(index)
                namesAndValues.removeAt(index)
                index -= 2
            }
            index += 2
        }
    }

    /**
     * Always yields the class's simple name followed by "[capacity=-2]".
     */
    fun describe(): String {
        val s1: String = "capacity=-2"
        val stringList: MutableList<String> = ArrayList(4)
        stringList.add(s1)
        val basicInfix: CharSequence = ", "
        val stringBuffer = stringList.joinToString(basicInfix)
        val messageType: String = this::class.java.simpleName
        return messageType + "[" + stringBuffer + "]"
    }

    /**
     * Writes a length-delimited bytes field: tag with wire type 2, varint length, then the raw
     * slice. The value must be a ByteArraySequence, whose offset and size select the slice.
     */
    fun writeBytesField(fieldNumber: Int, value: ByteSequence) {
        val codedOutputStreamForWrite = this.payload as CodedOutputStream
        codedOutputStreamForWrite.writeTag(fieldNumber, 2)
        codedOutputStreamForWrite.writeVarint32(value.size())
        val byteSequence = value as ByteArraySequence
        val offset = byteSequence.offset()
        val size = byteSequence.size()
        codedOutputStreamForWrite.writeRawBytes(byteSequence.bytes, offset, size)
    }

    /**
     * Group encoding: a start-group tag (wire type 3), the body written through the stream's
     * writer, then an end-group tag (wire type 4) with the same field number. No length prefix is
     * written.
     */
    fun writeGroup(fieldNumber: Int, value: Any?, schema: MessageSchema) {
        val messageLite: MessageLite = value as MessageLite
        val codedOutputStream = this.payload as CodedOutputStream
        codedOutputStream.writeTag(fieldNumber, 3)
        schema.writeTo(messageLite, codedOutputStream.writer)
        codedOutputStream.writeTag(fieldNumber, 4)
    }
}
