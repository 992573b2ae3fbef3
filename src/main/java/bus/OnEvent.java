/*
 * Marks a method as an event handler at runtime and sets its thread mode, stickiness and priority;
 * by default main thread, not sticky, priority 0.
 */
package bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.greenrobot.eventbus.ThreadMode;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEvent {
    ThreadMode threadMode() default ThreadMode.MAIN;

    boolean sticky() default false;

    /** Handlers of higher priority are called first. */
    int priority() default 0;
}
