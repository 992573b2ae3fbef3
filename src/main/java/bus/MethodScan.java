package bus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class MethodScan {
    public Class<?> currentClass;
    public boolean skipSuperclasses;
    public final HashMap<Class<?>, Object> methodsByEventType = new HashMap<>();
    public final ArrayList<HandlerMethod> handlerMethods = new ArrayList<>();
    private final HashMap<String, Class<?>> classByMethodKey = new HashMap<>();

    /**
     * Whether the method is to be added. The scan walks from the subclass up, so a method of the
     * same name and event type seen before in a subclass overrides this one, which is refused.
     */
    public boolean checkAdd(Method method, Class<?> eventType) {
        String key = method.getName() + '>' + eventType.getName();
        Class<?> declaring = method.getDeclaringClass();
        Class<?> seen = classByMethodKey.get(key);
        if (seen != null && !seen.isAssignableFrom(declaring)) {
            return false;
        }
        classByMethodKey.put(key, declaring);
        return true;
    }
}
