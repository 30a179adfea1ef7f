/*
 * Runtime class annotation carrying the layout resource id that BaseActivity.onCreate inflates and
 * binds.
 */
package com.melsatra.insta360moment.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface LayoutId {

    int value();
}
