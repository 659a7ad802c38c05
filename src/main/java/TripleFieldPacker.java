/**
 * Packs three single-character fields into a three-byte record and reads each back by its
 * position. All calls share one static buffer, so pack resets it to three spaces, inserts the
 * fields, cuts it to three characters and encodes the result, while the getters decode one byte
 * each.
 */
public final class TripleFieldPacker {
    private static StringBuffer buffer = new StringBuffer(3);

    private TripleFieldPacker() {
    }

    private static void fillBlank() {
        for (int i = 0; i < 3; i++) {
            TripleFieldPacker.buffer.insert(i, ' ');
        }
        // Inserting the spaces pushes any earlier content right, and setLength then drops it,
        // leaving exactly three spaces.
        TripleFieldPacker.buffer.setLength(3);
    }

    // Builds a fixed 3-character record, one character per field.
    public static final byte[] pack(String field1, String field2, String field3) {
        TripleFieldPacker.fillBlank();
        // With "a", "b" and "c" the buffer goes "a   ", "ab   ", "abc   "; an empty field inserts
        // nothing and leaves its space in place.
        TripleFieldPacker.buffer.insert(0, field1);
        TripleFieldPacker.buffer.insert(1, field2);
        TripleFieldPacker.buffer.insert(2, field3);
        // Keeps only the first three characters, so the spaces pushed right by the inserts are
        // removed.
        TripleFieldPacker.buffer.delete(3, TripleFieldPacker.buffer.length());
        return TripleFieldPacker.buffer.toString().getBytes();
    }

    public static final String getSlot1(byte[] recordData) {
        // trim turns a slot that held a blank space back into an empty string.
        return new String(recordData, 0, 1).trim();
    }

    public static final String getSlot2(byte[] recordData) {
        return new String(recordData, 1, 1).trim();
    }

    public static final String getSlot3(byte[] recordData) {
        return new String(recordData, 2, 1).trim();
    }
}
