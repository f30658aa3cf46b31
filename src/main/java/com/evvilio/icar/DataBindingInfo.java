/*
 * Declares an empty public class with no fields or methods.
 */
package com.evvilio.icar;

public class DataBindingInfo {
}
