package com.quatetro.security.requestparameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the annotation of the platform's security library, which no registry serves:
 * marks a servlet method that accepts parameters on GET requests.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestGetParameterAllowed {
}
