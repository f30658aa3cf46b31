/*
 * Holds data binding variable ids as int constants; the only id declared is _all.
 */
package com.evvilio.icar;

/**
 * A convenient class to expose only the variable names defined in your data binding variables within your XML.
 * <p>
 * You can use BR instead of your own R class in your Java code as this will remain the same between your
 * debug and release builds while your R class might change.
 * <p>
 * Any variable that is defined in your layout file can be accessed from the generated BR class.
 */
public class BR {
  /**
   * Zero is the only id, so code can refer to no other variable.
   */
  public static final int _all = 0;
}
