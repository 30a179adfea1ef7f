/*
 * Runtime class marker telling BaseActivity not to register its portrait-flipping orientation
 * sensor listener.
 */
package com.melsatra.insta360moment.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface NoOrientationControl {

}
