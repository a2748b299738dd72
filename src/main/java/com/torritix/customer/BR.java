/*
 * Defines the only binding field ID, _all, with value 0.
 */
package com.torritix.customer;

public class BR {
   public static final int _all = 0;
}
