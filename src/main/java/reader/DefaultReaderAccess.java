/*
 * Makes a reader treat a pending name as a value: a TreeReader does this itself, while other
 * TokenReaders get their peeked code swapped in place.
 */
package reader;

import tree.TreeReader;

import java.io.IOException;

final class DefaultReaderAccess extends access.ReaderAccess {
  // Turns a pending name token into the matching value token.
  @Override
  public final void read(TokenReader t) throws IOException {
    if (t instanceof TreeReader) {
      ((TreeReader) t).promoteNameToValue();
    } else {
      int i = t.peeked;
      // A zero code is filled in by doPeek before the mapping below.
      if (i == 0) {
        i = t.doPeek();
      }
      if (i == 13) {
        t.peeked = 9;
      } else if (i == 12) {
        t.peeked = 8;
      } else if (i == 14) {
        t.peeked = 10;
      } else {
        throw new IllegalStateException(
          "Expected a name but was " + t.peek()
            + " " + " at line " + TokenReader.getLineNumber(t) + " column " + t.getColumnNumber()
        );
      }
    }
  }

}
