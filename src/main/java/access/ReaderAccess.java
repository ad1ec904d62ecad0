/*
 * INSTANCE is set by TokenReader's static initializer and stays null until that class has been
 * loaded.
 */
package access;

import java.io.IOException;

// Lets code outside package reader read a reader's pending name as a value.
public abstract class ReaderAccess {
  public static ReaderAccess INSTANCE;

  public abstract void read(reader.TokenReader t) throws IOException;
}
