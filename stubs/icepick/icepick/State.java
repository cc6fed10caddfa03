/*
 * Stand-in for Icepick's @State (the library is not served by the registry): marks a field that
 * Icepick.saveInstanceState and restoreInstanceState keep across recreation.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
}
