/*
 * Binding variable ids; only the catch-all id zero is defined.
 */
package com.dalteza.myreceipts;

public class BR {
  public static final int _all = 0;
}
