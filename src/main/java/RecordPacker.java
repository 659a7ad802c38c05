/*
 * Converts ten strings into a 40-byte record and reads them back: pack lays the fields at fixed
 * offsets over a blank line and encodes it, and each getSlot method decodes one field's byte range
 * and trims its padding. All pack calls share one static buffer that fillBlank resets first.
 */
import java.io.UnsupportedEncodingException;

public final class RecordPacker {
    private static StringBuffer buffer = new StringBuffer(40);
    // One byte a letter, so that each field keeps its width.
    private static final String encoding = "ISO-8859-1";

    private RecordPacker() {
    }

    /**
     * Inserting 40 spaces at the front pushes any earlier content past index 40, where setLength
     * cuts it off, leaving exactly 40 spaces.
     */
    private static void fillBlank() {
        for (int i = 0; i < 40; i++) {
            RecordPacker.buffer.insert(i, ' ');
        }
        RecordPacker.buffer.setLength(40);
    }

    // Builds a fixed 40-character record with alternating 5- and 3-character fields.
    public static final byte[] pack(String field1, String field2, String field3, String field4, String field5, String field6, String field7, String field8, String field9, String field10) throws UnsupportedEncodingException {
        RecordPacker.fillBlank();
        // Each insert shifts the blanks right instead of overwriting them, so a field starts at
        // its offset only when every earlier field fits its width. With field1 "ab" and field2
        // "7", positions 0-1 hold ab, 2-4 keep spaces and 5 holds 7; a six-letter field1 would get
        // field2 inserted before its last letter.
        RecordPacker.buffer.insert(0, field1);
        RecordPacker.buffer.insert(5, field2);
        RecordPacker.buffer.insert(8, field3);
        RecordPacker.buffer.insert(13, field4);
        RecordPacker.buffer.insert(16, field5);
        RecordPacker.buffer.insert(21, field6);
        RecordPacker.buffer.insert(24, field7);
        RecordPacker.buffer.insert(29, field8);
        RecordPacker.buffer.insert(32, field9);
        RecordPacker.buffer.insert(37, field10);
        // Overflowing text and the blanks pushed past the end are cut here, so the record is
        // always 40 characters, encoded as 40 bytes.
        RecordPacker.buffer.delete(40, RecordPacker.buffer.length());
        return RecordPacker.buffer.toString().getBytes(RecordPacker.encoding);
    }

    public static final String getSlot1(byte[] recordData) throws UnsupportedEncodingException {
        // Trim removes the padding, so a field packed as "ab" comes back as "ab" and an all-blank
        // field comes back empty.
        return new String(recordData, 0, 5, RecordPacker.encoding).trim();
    }

    public static final String getSlot2(byte[] recordData) throws UnsupportedEncodingException {
        return new String(recordData, 5, 3, RecordPacker.encoding).trim();
    }

    public static final String getSlot3(byte[] recordData) throws UnsupportedEncodingException {
        return new String(recordData, 8, 5, RecordPacker.encoding).trim();
    }

    public static final String getSlot4(byte[] recordData) throws UnsupportedEncodingException {
        return new String(recordData, 13, 3, RecordPacker.encoding).trim();
    }

    public static final String getSlot5(byte[] recordData) throws UnsupportedEncodingException {
        return new String(recordData, 16, 5, RecordPacker.encoding).trim();
    }

    public static final String getSlot6(byte[] recordData) throws UnsupportedEncodingException {
        return new String(recordData, 21, 3, RecordPacker.encoding).trim();
    }

    public static final String getSlot7(byte[] recordData) throws UnsupportedEncodingException {
        return new String(recordData, 24, 5, RecordPacker.encoding).trim();
    }

    public static final String getSlot8(byte[] recordData) throws UnsupportedEncodingException {
        return new String(recordData, 29, 3, RecordPacker.encoding).trim();
    }

    public static final String getSlot9(byte[] recordData) throws UnsupportedEncodingException {
        return new String(recordData, 32, 5, RecordPacker.encoding).trim();
    }

    public static final String getSlot10(byte[] recordData) throws UnsupportedEncodingException {
        // Reads bytes 37 to 39, so the array must hold at least 40 bytes or the String constructor
        // throws IndexOutOfBoundsException.
        return new String(recordData, 37, 3, RecordPacker.encoding).trim();
    }
}
