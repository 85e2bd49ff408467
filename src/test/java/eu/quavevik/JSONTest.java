/*
 * Sends a path full of JSON-special and non-ASCII characters through dic, create, toString and the
 * parsing constructor, and checks that it reads back whole. It also checks that a missing key and
 * unparsable text both read as null.
 */
package eu.quavevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JSONTest {

    @Test
    public void storedTextReadsBackWholeAndWhatIsMissingIsNull() {
        String path = "/sdcard/Music/\"quoted\" \\ {x: 1}, ünï.opus";
        JSON read = new JSON(JSON.create(JSON.dic("0", path, "1", "b.opus")).toString());
        assertEquals(path, read.key("0").stringValue());
        assertEquals("b.opus", read.key("1").stringValue());
        assertNull(read.key("2").stringValue());
        assertNull(new JSON("not json").key("0").stringValue());
    }
}
