/*
 * Rewrites a reader's state code in place, turning three specific codes into three others. Every
 * other code is rejected with an IllegalStateException.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u;

final class NameToValuePromoter extends u {
  private static final String[] TEXTS = {decode(""), decode(""), decode(""), decode("")};

  // Each character is XORed with a key cycling through five values
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 84;
          break;
        case 1:
          key = 111;
          break;
        case 2:
          key = 27;
          break;
        case 3:
          key = 11;
          break;
        default:
          key = 63;
          break;
      }
      chars[i] = (char) (key ^ chars[i]);
    }
    return new String(chars).intern();
  }

  @Override
  public final void a(a reader) {
    // An h reader skips the code mapping entirely and is handed to its own o() method.
    if (reader instanceof h) {
      h h = (h) reader;
      h.o();
      return;
    }

    // A code of 0 means none is stored yet, so one is fetched through access$9400 first. For
    // example, a fetched 13 ends with reader.i set to 9.
    int p = reader.i;
    if (p == 0) {
      p = a.access$9400(reader);
    }
    if (p == 13) {
      reader.i = 9;
    } else if (p == 12) {
      reader.i = 8;
    } else if (p == 14) {
      reader.i = 10;
    } else {
      throw new IllegalStateException(TEXTS[1] + reader.f()
         +  TEXTS[0] + a.access$9500(reader) + TEXTS[2] + reader.u() + TEXTS[3] + reader.q());
    }
  }

}
