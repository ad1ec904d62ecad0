/*
 * Walks a tree that is already in memory instead of a character stream, answering the same token
 * calls as TokenReader. Its stack holds each open Map or List with that container's iterator
 * pushed directly above it, and the value waiting to be read sits on top. peek looks only at the
 * top of the stack, so nextName pushes an entry's value and a later nextString or begin call
 * consumes it. hasNext is inherited and works through the overridden peek.
 */
package tree;

import reader.TokenReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// TokenReader over an already-built tree of Map, List and String values.
public class TreeReader extends TokenReader {
  // Containers, their iterators (above them) and pending values.
  private final ArrayList<Object> stack = new ArrayList<>();

  public TreeReader(Object root) {
    // The superclass gets no Reader; every token method that reads is overridden here, and the
    // inherited hasNext calls the overridden peek.
    super(null);
    stack.add(root);
  }

  private Object top() {
    return stack.get(stack.size() - 1);
  }

  private Object pop() {
    return stack.remove(stack.size() - 1);
  }

  @Override
  public Token peek() {
    // The stack is empty only after the root itself has been read, either by nextString on a
    // scalar root or by the end call on a root container.
    if (stack.isEmpty()) {
      return Token.END_DOCUMENT;
    }
    Object o = top();
    if (o instanceof Iterator) {
      // An iterator always sits directly above its container, so size - 2 is the Map or List that
      // it walks.
      boolean object = stack.get(stack.size() - 2) instanceof Map;
      Iterator<?> it = (Iterator<?>) o;
      if (!it.hasNext()) {
        return object ? Token.END_OBJECT : Token.END_ARRAY;
      } else if (object) {
        return Token.NAME;
      }
      // Inside a list, peek itself advances the iterator and pushes the element, then classifies
      // it; calling peek again does not advance further because the element is now on top.
      stack.add(it.next());
      return peek();
    }
    // Anything that is neither a Map nor a List reads as STRING, and a null element comes back
    // from nextString as "null" through String.valueOf.
    return o instanceof Map ? Token.BEGIN_OBJECT : o instanceof List ? Token.BEGIN_ARRAY : Token.STRING;
  }

  private Object expect(Token t) {
    if (peek() != t) {
      throw new IllegalStateException("Expected " + t + " but was " + peek());
    }
    return top();
  }

  @Override
  public void beginObject() {
    stack.add(((Map<?, ?>) expect(Token.BEGIN_OBJECT)).entrySet().iterator());
  }

  @Override
  public void endObject() {
    expect(Token.END_OBJECT);
    // Pops the exhausted iterator and then the Map beneath it.
    pop();
    pop();
  }

  @Override
  public void beginArray() {
    stack.add(((List<?>) expect(Token.BEGIN_ARRAY)).iterator());
  }

  @Override
  public void endArray() {
    expect(Token.END_ARRAY);
    pop();
    pop();
  }

  // Takes the next entry, leaving its value pending, and returns its name.
  @Override
  public String nextName() {
    // The value is pushed before the name is returned, so the next peek describes that value.
    Map.Entry<?, ?> e = (Map.Entry<?, ?>) ((Iterator<?>) expect(Token.NAME)).next();
    stack.add(e.getValue());
    return String.valueOf(e.getKey());
  }

  @Override
  public String nextString() {
    expect(Token.STRING);
    return String.valueOf(pop());
  }

  // The current name becomes the next value, ahead of the entry's own value.
  public void promoteNameToValue() {
    // The name goes on top of the entry's value, so nextString returns the name first and the
    // value stays pending beneath it.
    stack.add(nextName());
  }
}
