package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.VSymbol;

/**
 * Stack of (annotation element, transition) pairs for the path being followed. Index 0 always
 * holds a sentinel with null entries and end position -1. Level n of the path sits at index n+1,
 * and size() counts levels without the sentinel.
 */
public final class DoubleStack {
  final class Element {

    final AnnotationElement annotation;
    final Transition transition;
    // optional
    Object extra;
    final int endPosition;

    Element() {
      this(null, null, -1);
    }

    Element(AnnotationElement a, Transition t, int endPosition) {
      annotation = a;
      transition = t;
      this.endPosition = endPosition;
    }

    @Override
    public Element clone() {
      return new Element(annotation, transition, endPosition);
    }
  }

  Element[] stack;

  int last_element;

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor 2006, 2013.\n\n";
  }

  /**
   * creates and initializes stack
   */
  public DoubleStack() {
    stack = new Element[16];
    last_element = 0; // guaranty there is always the back element (push before for example peek never crashes)
    stack[0] = new Element();
  }

  private DoubleStack(Element[] elements, int last_element) {
    this.last_element = last_element;
    this.stack = new Element[last_element + 1];
    // Only the used part is copied, and the Element objects are shared. A clone of 3 levels has
    // length 4, so its next push doubles it to 8.
    System.arraycopy(elements, 0, stack, 0, last_element + 1);
  }

  /**
   * clones the stack, i.e. copies the used part of the element array
   * @return a clone of the current stack
   */
  @Override
  public DoubleStack clone() {
    return new DoubleStack(stack, last_element);
  }

  /**
   * pushes element and transition onto the double stack
   * doubles stack capacity if it runs out of space
   * @param e the element to push
   * @param t the transition to push
   */
  public void push(AnnotationElement e, Transition t) {
    int endPosition;
    // A no-advance symbol consumes nothing, so the new entry repeats the end position below it. On
    // an empty stack that is the sentinel's -1.
    if (!t.getSymbol().getMSymbol().isNoAdvance()) {
      endPosition = e.getEnd();
    } else {
      endPosition = stack[last_element].endPosition;
    }
    last_element++;
    if (last_element >= stack.length) {
      Element[] tmp = new Element[stack.length * 2];
      System.arraycopy(stack, 0, tmp, 0, stack.length);
      stack = tmp;
    }
    stack[last_element] = new Element(e, t, endPosition);
  }

  public void push(AnnotationElement e, Transition t, Object extra) {
    push(e, t);
    // push(e, t) leaves last_element on the new entry, so extra attaches to it.
    stack[last_element].extra = extra;

  }

  /**
   * @return the transition on top
   */
public Transition peekTransition() {
    return stack[last_element].transition;
  }

public Object peekExtra() {
    return stack[last_element].extra;
  }

  public Transition getTransition(int level) {
    return stack[level + 1].transition;
  }

  public Transition getFirstTransition() {
    return stack[1].transition;
  }

  /**
   * returns the first transition on the stack whose symbol is not empty
   * @return null if none found
   */
  public Transition getFirstNonEmptyTransition() {
    Transition tran;
    int le = last_element;
    Element[] lst = stack;
    // Starts at 1 to skip the sentinel, whose transition is null.
    for (int i=1; i<=le; ++i) {
      tran = lst[i].transition;
      if (!tran.getSymbol().getMSymbol().isEmpty()) {
        return tran;
      }
    }
    return null;
  }

  public AnnotationElement getFirstAnnotation() {
    return stack[1].annotation;
  }

  public AnnotationElement getAnnotation(int level) {
    return stack[level + 1].annotation;
  }

  /**
   * @return the annotation on top, null if the stack is empty
   */
  public AnnotationElement peekAnnotation() {
    return stack[last_element].annotation;
  }

  public boolean empty() {
    return last_element == 0;
  }

  public int getLastPosition() {
    return stack[last_element].endPosition;
  }

  /**
   *
   * removes the topmost element & Transition from the stack
   */
  public void pop() {
    Element elem = stack[last_element];

    last_element--;
    // Popping the sentinel trips this assertion.
    assert last_element >= 0;

    // Undoes the per-symbol state of the removed transition. Every pushed entry has to leave
    // through pop to keep the symbols in step.
    Transition t = elem.transition;
    VSymbol vs = t.getSymbol().getVSymbol();
    if (vs != null) {
      vs.pop();
    }
    t.getSymbol().getMSymbol().pop();
  }

  public int size() {
    return last_element;
  }

  public void clear() {
    // Drops all levels without calling pop, so symbol state is not unwound.
    last_element = 0;
  }
}
