// Stand-in for the User Messaging Platform's form error (consent service stand-in).
package com.google.android.ump;

public class FormError {
}
