/*
 * Checks that ReaderAccess.INSTANCE.read lets the object name that comes next be read with
 * nextString, both on a streaming TokenReader and on a TreeReader over a map. It must throw
 * IllegalStateException when the next token is a value instead.
 */
package reader;

import access.ReaderAccess;
import org.junit.Test;
import tree.TreeReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ReaderAccessTest {
  private static void promote(TokenReader r) throws IOException {
    ReaderAccess.INSTANCE.read(r);
  }

  @Test
  public void readsNameOfEachQuoteStyleAsValue() throws IOException {
    // Names in single quotes, in double quotes with escaped quote, Unicode and newline escapes,
    // and unquoted names all come back decoded, as the expected strings show.
    TokenReader r = new TokenReader(new StringReader("{'a': 1, \"b\\\"\\u0041\\n\": [x],\n c : {}}"));
    r.beginObject();
    promote(r); // nothing buffered yet
    assertEquals("a", r.nextString());
    assertEquals("1", r.nextString());
    assertTrue(r.hasNext()); // name already buffered
    promote(r);
    assertEquals("b\"A\n", r.nextString());
    r.beginArray();
    assertEquals("x", r.nextString());
    r.endArray();
    promote(r);
    assertEquals("c", r.nextString());
    r.beginObject();
    r.endObject();
    // hasNext turns false after the last pair, before endObject consumes the closing brace.
    assertFalse(r.hasNext());
    r.endObject();
    assertEquals(TokenReader.Token.END_DOCUMENT, r.peek());
  }

  @Test
  public void treeReaderPromotesNameItself() throws IOException {
    TreeReader r = new TreeReader(Map.of("k", List.of("v")));
    r.beginObject();
    promote(r);
    assertEquals("k", r.nextString());
    r.beginArray();
    assertEquals("v", r.nextString());
    r.endArray();
    r.endObject();
    assertEquals(TokenReader.Token.END_DOCUMENT, r.peek());
  }

  @Test
  public void refusesValue() throws IOException {
    TokenReader r = new TokenReader(new StringReader("{\n \"a\": \"b\"}"));
    r.beginObject();
    r.nextName();
    Exception e = assertThrows(IllegalStateException.class, () -> promote(r));
    assertEquals("Expected a name but was STRING  at line 2 column 8", e.getMessage());
    TreeReader t = new TreeReader("v");
    e = assertThrows(IllegalStateException.class, () -> promote(t));
    assertEquals("Expected NAME but was STRING", e.getMessage());
  }
}
