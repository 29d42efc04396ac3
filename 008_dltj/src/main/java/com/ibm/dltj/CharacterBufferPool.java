package com.ibm.dltj;

import com.ibm.dltj.nondeterm.Pool;

public class CharacterBufferPool extends Pool
{
  /**
   * Get the fore and after matter for this class
   */
  static String getCopyright() { return "\n\n(C) Copyright Example Vendor 2003, 2013.\n\n"; }

  /**
   * Take a {@code CharacterBuffer} from the pool.
   */
  public CharacterBuffer newBuffer() {
    return (CharacterBuffer)evoke();
  }

  /**
   * Take a {@code CharacterBuffer} from the pool and copy {@code model} into it.
   *
   * @param model - the {@code CharacterBuffer} from which the copy will be made.
   * @return a new {@code CharacterBuffer} containing the content of the  {@code CharacterBuffer}
   * {@code model}, or null if {@code model.length >= CharacterBuffer.DLTAID_MAX_STRLEN}.
   */
  public final CharacterBuffer newBuffer(final CharacterBuffer model)
  {
    // Only lengths up to 126 are copied, which keeps the content strictly below the 127-character
    // capacity of a pooled buffer.
    if (model.length >= CharacterBuffer.DLTAID_MAX_STRLEN)
      return null;
    final CharacterBuffer rv = newBuffer();
    rv.copyFrom(model);
    return rv;
  }

  public void releaseBuffer(final CharacterBuffer id)
  {
    // The slot is identified by the id set in reg4pool. The buffer must not be used after it is
    // returned.
    reclaim(id.id);
  }

  /**
   * Create in sequential space a {@code CharacterBuffer} which combines
   * the characters of {@code pre} up to and not including {@code preLen},
   * the characters of {@code infix} and everything in {@code post} from
   * {@code postStart} on.
   *
   * @param pre - see {@link CharacterBuffer#infix(CharacterBuffer, int, CharacterBuffer, char[], int)}
   * @param preLen - see {@link CharacterBuffer#infix(CharacterBuffer, int, CharacterBuffer, char[], int)}
   * @param infix - see {@link CharacterBuffer#infix(CharacterBuffer, int, CharacterBuffer, char[], int)}
   * @param post - see {@link CharacterBuffer#infix(CharacterBuffer, int, CharacterBuffer, char[], int)}
   * @param postStart - see {@link CharacterBuffer#infix(CharacterBuffer, int, CharacterBuffer, char[], int)}
   * @return the combined buffer, or null if the sum of all lengths
   * of this operation is not smaller than {@link CharacterBuffer#DLTAID_MAX_STRLEN}
   */
  public CharacterBuffer infix(final CharacterBuffer pre, final int preLen, final CharacterBuffer post, final char [] infix,
      final int postStart) {
    // For example, 60+2+70-5 = 127 returns null, while a total of 126 is accepted.
    if (preLen + infix.length + post.length - postStart >= CharacterBuffer.DLTAID_MAX_STRLEN) {
      return null;
    }

    final CharacterBuffer rv = newBuffer();
    rv.infix (pre, preLen, post, infix, postStart);
    return rv;
  }

}
