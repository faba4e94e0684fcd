/*
 * Stand-in for the AndroidEventBus library (org.simple.eventbus), which no registry reachable here
 * serves: marks a method that receives the events posted under its tag.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscriber {

    String tag() default EventBus.DEFAULT_TAG;
}
