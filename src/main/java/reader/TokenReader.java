/*
 * Turns characters from a Reader into JSON-style tokens one at a time. peek works out the next
 * token once through doPeek and caches it as an integer code in peeked. The begin, end and next
 * methods consume that code through expect and then clear it. A stack of scope constants tells
 * doPeek whether a name, a value or a closing bracket may come next; commas and colons are skipped
 * where they are expected but are never required. A string's opening quote is consumed while
 * peeking, and its text is read only by nextName or nextString.
 */
package reader;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

// Small lenient streaming JSON token reader: strings may be single-, double- or unquoted.
public class TokenReader {
  static {
    // Runs once when the class is initialized, so ReaderAccess.INSTANCE is set before any
    // TokenReader exists.
    access.ReaderAccess.INSTANCE = new DefaultReaderAccess();
  }

  /**
   * The first four constants must keep this order, because peek maps codes 1 to 4 onto them as
   * ordinal p - 1.
   */
  public enum Token { BEGIN_OBJECT, END_OBJECT, BEGIN_ARRAY, END_ARRAY, STRING, NAME, END_DOCUMENT }

  // Scopes: arrays before/after their first value, objects before a name, after a name, after a value.
  private static final int ARRAY_EMPTY = 1, ARRAY = 2, OBJECT_EMPTY = 3, NAME = 4, OBJECT = 5, DOCUMENT = 6;
  private final Reader in;
  /**
   * ahead holds -2 when no character is buffered, which keeps it apart from the -1 that
   * Reader.read returns at end of input; size is the depth of stack, and line starts at 1.
   */
  private int ahead = -2, pos, line = 1, lineStart, size = 1;
  /**
   * Depth 1 holds DOCUMENT, which is never replaced, and push doubles the array when it is full.
   */
  private int[] stack = {DOCUMENT, 0, 0, 0};
  // 1-4 begin/end object/array, 8-10 single-, double-, unquoted value, 12-14 the same as name, 17 end.
  int peeked;

  public TokenReader(Reader in) {
    this.in = in;
  }

  /**
   * Reads at most one character ahead and keeps it until take, so repeated calls never advance the
   * Reader; end of input is cached as -1 as well.
   */
  private int ch() throws IOException {
    if (ahead == -2) {
      ahead = in.read();
    }
    return ahead;
  }

  /**
   * pos counts the characters consumed, and after a newline lineStart becomes the position of the
   * next character, which getColumnNumber uses.
   */
  private int take() throws IOException {
    int c = ch();
    ahead = -2;
    pos++;
    if (c == '\n') {
      line++;
      lineStart = pos;
    }
    return c;
  }

  private int skipSpace() throws IOException {
    while (Character.isWhitespace(ch())) {
      take();
    }
    return ch();
  }

  // Code of the string starting at c, past its opening quote.
  private int string(int c) throws IOException {
    if (c == '\'' || c == '"') {
      take();
    }
    return c == '\'' ? 8 : c == '"' ? 9 : 10;
  }

  int doPeek() throws IOException {
    int s = stack[size - 1], c = skipSpace();
    // After a name only a colon is skipped, and after a value in an array or object only a comma
    // is; in ARRAY_EMPTY or OBJECT_EMPTY neither is skipped. A missing separator is accepted.
    if (s == NAME ? c == ':' : c == ',' && (s == ARRAY || s == OBJECT)) {
      take();
      c = skipSpace();
    }
    if (s == OBJECT_EMPTY || s == OBJECT) {
      if (c == '}') {
        take();
        return peeked = 2;
      }
      // Inside an object any character other than '}' starts a name, so the scope becomes NAME and
      // the code is shifted by 4 into 12 to 14.
      stack[size - 1] = NAME;
      return peeked = string(c) + 4;
    }
    if (s == NAME || s == ARRAY_EMPTY) {
      // A value is now being read, so the next call must expect a separator; for example '[' then
      // '1' moves ARRAY_EMPTY to ARRAY.
      stack[size - 1] = s == NAME ? OBJECT : ARRAY;
    } else if (s == DOCUMENT && c < 0) {
      return peeked = 17;
    }
    if (c == '{' || c == '[' || c == ']' && s <= ARRAY) {
      take();
      return peeked = c == '{' ? 1 : c == '[' ? 3 : 4;
    }
    // End of input, or stray punctuation where a value belongs, is an error; for example ']' at
    // document level or '}' inside an array.
    if (c < 0 || ",:]}".indexOf(c) >= 0) {
      throw new IOException("Unexpected " + (c < 0 ? "end" : (char) c) + where());
    }
    return peeked = string(c);
  }

  public Token peek() throws IOException {
    int p = peeked == 0 ? doPeek() : peeked;
    // Codes 8 to 10 are STRING, 12 to 14 are NAME and 17 is END_DOCUMENT; for example a
    // double-quoted name, 13, gives NAME.
    return p < 5 ? Token.values()[p - 1] : p < 11 ? Token.STRING : p < 15 ? Token.NAME : Token.END_DOCUMENT;
  }

  /**
   * Returns the raw code so that text knows how the string was quoted, and clears peeked so that
   * the next peek reads further.
   */
  private int expect(Token t) throws IOException {
    if (peek() != t) {
      throw new IllegalStateException("Expected " + t + " but was " + peek() + where());
    }
    int p = peeked;
    peeked = 0;
    return p;
  }

  private void push(int scope) {
    if (size == stack.length) {
      stack = Arrays.copyOf(stack, size * 2);
    }
    stack[size++] = scope;
  }

  public void beginObject() throws IOException {
    expect(Token.BEGIN_OBJECT);
    push(OBJECT_EMPTY);
  }

  public void endObject() throws IOException {
    expect(Token.END_OBJECT);
    // Pops the scope that beginObject pushed.
    size--;
  }

  public void beginArray() throws IOException {
    expect(Token.BEGIN_ARRAY);
    push(ARRAY_EMPTY);
  }

  public void endArray() throws IOException {
    expect(Token.END_ARRAY);
    size--;
  }

  public boolean hasNext() throws IOException {
    Token t = peek();
    return t != Token.END_OBJECT && t != Token.END_ARRAY && t != Token.END_DOCUMENT;
  }

  public String nextName() throws IOException {
    // Subtracting 4 turns a name's code back into its string code; for example 13 becomes 9, a
    // double-quoted string.
    return text(expect(Token.NAME) - 4);
  }

  public String nextString() throws IOException {
    return text(expect(Token.STRING));
  }

  private String text(int p) throws IOException {
    StringBuilder b = new StringBuilder();
    // A bare string runs up to whitespace, punctuation or end of input, and the character that
    // stops it is left unconsumed for the next peek.
    if (p == 10) {
      while (ch() >= 0 && !Character.isWhitespace(ch()) && ",:[]{}".indexOf(ch()) < 0) {
        b.append((char) take());
      }
      return b.toString();
    }
    // The opening quote was consumed during peek, so this reads up to the matching quote and
    // consumes it; reaching end of input first throws.
    for (int c; (c = take()) != (p == 8 ? '\'' : '"'); b.append((char) c)) {
      if (c < 0) {
        throw new IOException("Unterminated string" + where());
      } else if (c == '\\') {
        c = take();
        // The letters n, r, t, b and f map by index to their control characters, and any other
        // escaped character, such as a quote or a backslash, is kept as it is.
        int i = "nrtbf".indexOf(c);
        if (i >= 0) {
          c = "\n\r\t\b\f".charAt(i);
        } else if (c == 'u') {
          // Exactly four characters are taken as hex digits, and Integer.parseInt throws
          // NumberFormatException if any of them is not hex.
          char[] h = {(char) take(), (char) take(), (char) take(), (char) take()};
          c = Integer.parseInt(new String(h), 16);
        }
      }
    }
    return b.toString();
  }

  private String where() {
    return " at line " + line + " column " + getColumnNumber();
  }

  /**
   * Reports the 1-based column of the next character; for example, after reading "ab\n" and "c",
   * pos is 4 and lineStart is 3, which gives column 2.
   */
  int getColumnNumber() {
    return pos - lineStart + 1;
  }

  static int getLineNumber(TokenReader t) {
    return t.line;
  }
}
