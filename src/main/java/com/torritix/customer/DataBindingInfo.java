/*
 * Declares no fields or methods beyond a public no-argument constructor.
 */
package com.torritix.customer;

public class DataBindingInfo {
   public DataBindingInfo() {
   }
}
