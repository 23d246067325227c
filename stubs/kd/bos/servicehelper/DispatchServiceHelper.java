// Stand-in for the host platform's remote-service dispatch: calls the stand-in service class kd.<cloud>.<app>.service.<service>.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        String className = "kd." + cloudId + "." + appId + ".service." + serviceName;
        try {
            Class<?> type = Class.forName(className);
            // Unlike the platform's remote call, the first public method matching name and
            // argument count runs, whatever the argument types.
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method.invoke(type.getDeclaredConstructor().newInstance(), args);
                }
            }
            throw new IllegalArgumentException("No method " + methodName + " on service " + className);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No service " + className, e);
        }
    }
}
