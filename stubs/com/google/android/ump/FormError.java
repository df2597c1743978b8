/*
 * Stand-in for com.google.android.ump.FormError of Google's User Messaging Platform; the
 * stand-in reports no errors.
 */
package com.google.android.ump;

public class FormError {
}
