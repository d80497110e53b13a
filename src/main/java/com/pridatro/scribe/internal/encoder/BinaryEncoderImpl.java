/*
 * Serializes a batch of events into a compact binary form: a header with the protocol version and
 * a string dictionary, then the event payload, then a SHA-256 signature. The payload is built
 * first because DictionaryManager.minimize replaces each event name, attribute key and value with
 * an integer token while filling the dictionary, and the header then lists that dictionary. A new
 * DictionaryManager is made on each encode call, so tokens never carry over between batches. The
 * signature hashes a salt made from the auth token and the first event's time, followed by the
 * encoded bytes, and is appended with no length prefix.
 */
package com.pridatro.scribe.internal.encoder;

import com.google.protobuf.CodedOutputStream;
import com.pridatro.scribe.internal.DictionaryManager;
import com.pridatro.scribe.internal.events.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class BinaryEncoderImpl implements BinaryEncoder {
    private static final String ENCODING_TYPE_UTF_8 = "UTF-8";
    /**
     * The locale is pinned and the zone is set to UTC in the static block, so the date in the salt
     * does not depend on device settings.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
    /**
     * Written as the first varint of every encoded batch.
     */
    private static final int PROTOCOL_VERSION = 3;

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public byte[] encode(String authToken, List<Event> eventList) throws IOException {
        DictionaryManager dictionaryManager = new DictionaryManager();
        // This must come before the header is written, because building the payload is what fills
        // the dictionary.
        ByteArrayOutputStream eventPayload = buildPayload(dictionaryManager, eventList);

        ByteArrayOutputStream metaPayload = new ByteArrayOutputStream();
        CodedOutputStream binaryEncoder = CodedOutputStream.newInstance(metaPayload);

        // Header layout: version, dictionary entry count, then for each entry its token, its UTF-8
        // byte length and those bytes.
        binaryEncoder.writeUInt32NoTag(PROTOCOL_VERSION);

        Map<Integer, String> dictionary = dictionaryManager.getDictionary();
        binaryEncoder.writeUInt32NoTag(dictionary.size());
        for (Map.Entry<Integer, String> entry : dictionary.entrySet()) {
            binaryEncoder.writeUInt32NoTag(entry.getKey().intValue());
            // The length written is the byte count, not the character count; for example "é"
            // writes a length of 2.
            byte[] bytes = entry.getValue().getBytes(ENCODING_TYPE_UTF_8);
            binaryEncoder.writeUInt32NoTag(bytes.length);
            binaryEncoder.writeRawBytes(bytes);
        }

        // The payload was already flushed in buildPayload, so its bytes are copied raw after the
        // dictionary.
        binaryEncoder.writeRawBytes(eventPayload.toByteArray());
        binaryEncoder.flush();

        byte[] encodedPayload = metaPayload.toByteArray();

        // The salt uses only the auth token and the first event's time. The digest covers the salt
        // followed by the encoded bytes, so changing either one, or their order, changes the
        // signature.
        byte[] salt = constructSalt(authToken, eventList);
        byte[] signature = constructSignature(salt, encodedPayload);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The signature follows the encoded bytes directly; SHA-256 gives 32 bytes.
        outputStream.write(encodedPayload);
        outputStream.write(signature);

        return outputStream.toByteArray();
    }

    private ByteArrayOutputStream buildPayload(DictionaryManager dictionaryManager, List<Event> eventList) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CodedOutputStream binaryEncoder = CodedOutputStream.newInstance(outputStream);

        // Per event: time as an unsigned 64-bit varint, name token, attribute count, then key and
        // value token pairs. An empty list writes just a count of 0.
        binaryEncoder.writeUInt32NoTag(eventList.size());

        for (Event event : eventList) {
            binaryEncoder.writeUInt64NoTag(event.getTime());

            Integer nameToken = dictionaryManager.minimize(event.getName());
            binaryEncoder.writeUInt32NoTag(nameToken.intValue());

            Map<String, String> attributes = event.getAttributes();
            binaryEncoder.writeUInt32NoTag(attributes.size());

            for (Map.Entry<String, String> attribEntry : attributes.entrySet()) {
                Integer keyToken = dictionaryManager.minimize(attribEntry.getKey());
                binaryEncoder.writeUInt32NoTag(keyToken.intValue());

                Integer valueToken = dictionaryManager.minimize(attribEntry.getValue());
                binaryEncoder.writeUInt32NoTag(valueToken.intValue());
            }
        }
        binaryEncoder.flush();
        return outputStream;
    }


    private byte[] constructSalt(String authToken, List<Event> eventList) {
        // For an empty list the salt is just the auth token, or zero bytes when the token is null,
        // with no date part.
        if (eventList.size() == 0) {
            String token = authToken == null ? "" : authToken;
            return token.getBytes();
        }

        // Only the first event's time is used, so the list's order affects the salt.
        long timeInUtc = eventList.get(0).getTime();
        Date date = new Date(timeInUtc);

        StringBuilder sb = new StringBuilder();

        if (authToken != null) {
            sb.append(authToken);
        }

        // Example: token "abc" with a first event time of 0 ms gives "abc-@-1970-01-01T00:00:00Z". A
        // null token gives "-@-1970-01-01T00:00:00Z".
        sb.append("-@-")
                .append(DATE_FORMAT.format(date));

        return sb.toString().getBytes();
    }


    private byte[] constructSignature(byte[] salt, byte[] payload) {
        try {
            // The salt is fed to the digest before the payload.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            md.update(payload);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable, these fixed text bytes are appended in place of a digest.
            return "SHA256 not supported".getBytes();
        }
    }
}
