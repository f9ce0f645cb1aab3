package com.nornera.android.private_;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls to classes that may be absent at compile time.
 */
public final class Reflection
{

    private Reflection()
    {
    }

    /**
     * One call of a public method by name, e.g.
     * {@code new MethodCall(null, "getInstance").inClass(type).invoke()}.
     */
    public static final class MethodCall
    {

        private final Object target;
        private final String methodName;
        private Class<?> type;
        private final List<Class<?>> parameterTypes = new ArrayList<Class<?>>();
        private final List<Object> parameters = new ArrayList<Object>();

        /**
         * @param target the receiver, or null for a static method of the class given to {@link #inClass}.
         */
        public MethodCall(Object target, String methodName)
        {
            this.target = target;
            this.methodName = methodName;
            // With a null target, inClass must be called before invoke.
            this.type = target == null ? null : target.getClass();
        }

        public MethodCall inClass(Class<?> type)
        {
            this.type = type;
            return this;
        }

        public MethodCall withParameter(Class<?> parameterType, Object value)
        {
            parameterTypes.add(parameterType);
            parameters.add(value);
            return this;
        }

        /**
         * @return the method's result, null for a void method.
         * @throws Exception when the method is missing or fails.
         */
        public Object invoke() throws Exception
        {
            // getMethod finds only public methods, inherited ones included. The parameter types
            // must match the declared ones exactly, e.g. int.class rather than Integer.class.
            Method method = type.getMethod(methodName, parameterTypes.toArray(new Class<?>[0]));
            // For a static method the target is ignored. An exception thrown inside the method
            // arrives wrapped in an InvocationTargetException.
            return method.invoke(target, parameters.toArray());
        }
    }
}
