/*
 * Wraps Java reflection to find and call methods, and to read and write fields, on objects or on
 * classes named by string. findMethod tries declared methods, then public ones, then recurses into
 * the superclass. The instance field helpers scan declared fields from the runtime class up to
 * Object. Most failures are logged or printed and become a null result or a silent no-op, so a
 * failed call and a null-returning call look the same. invokeStaticByName and hasMethod resolve
 * names through loadClass.
 */
package app.util;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射工具类
 */
public class ReflectUtil {

    /**
     * 字符串是否为空
     */
    private static boolean isNullOrEmpty(Object s) {
        // True for null, for an empty string, or for text that trims to the word null; " null "
        // counts as empty, but a string of spaces does not.
        return s == null || s.toString().equals("") || s.toString().trim().equals("null");
    }

    /**
     * 静态反射方法调用
     *
     * @param className            目标类
     * @param methodName           方法名称
     * @param reflectedMethodTypes  ReflectedMethodTypes 注意参数顺序和个数要对应
     * @param reflectedMethodParams ReflectedMethodParams 注意参数顺序和个数要对应
     * @return java.lang.Object
     */
    private static Object invokeStaticMethod(Class className, String methodName,
                                             Class[] reflectedMethodTypes, Object[] reflectedMethodParams) {
        // 验证输入参数.
        if (className == null || isNullOrEmpty(methodName)) {
            return null;
        }

        Object result = null;
        // Null or empty types mean a no-argument method; non-public and inherited methods are also
        // searched.
        Method method =findMethod(className,methodName,reflectedMethodTypes);
        if (null!= method) {
            method.setAccessible(true);
            // 调用引用的类方法,需要参数列表.
            try {
                // The null receiver works only for static methods. An exception thrown inside the
                // method arrives wrapped in InvocationTargetException and leaves result null. An
                // IllegalArgumentException from mismatched arguments is not caught here.
                result = method.invoke(null,reflectedMethodParams);
            } catch (IllegalAccessException iae) {
                LogUtils.logException(iae);
            } catch (InvocationTargetException ite) {
                LogUtils.logException(ite);
            }
        }
        return result;
    }


    // 通过给定的类名加载Class.
    private static Class loadClass(String className) {
        Class result = null;
        try {
            // Class.forName also runs the class's static initializers; an unknown name yields
            // null.
            result = Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }

        return result;
    }

    public static List<Field> getStaticFields(Class aClass) {
        // getFields returns only public fields, inherited ones included, so non-public statics
        // never appear.
        Field[] field = aClass.getFields();

        List<Field> objFields = new ArrayList<Field>();
        for (Field field1 : field) {
            String modifiers = Modifier.toString(field1.getModifiers());
            // Tests the modifier text, so a field printed as "public static final" matches.
            if (modifiers.contains("static")) {
                objFields.add(field1);
            }
        }

        return objFields;
    }

    public static List<Object> getStaticFieldValues(Class aClass) {
        Field[] field = aClass.getFields();

        List<Object> objFields = new ArrayList<Object>();
        for (Field field1 : field) {
            String modifiers = Modifier.toString(field1.getModifiers());
            if (modifiers.contains("static")) {
                try {
                    // The null receiver reads a static field; an unreadable one is logged and left
                    // out, so the list can be shorter than the number of static fields.
                    objFields.add(field1.get(null));
                } catch (IllegalAccessException e) {
                    LogUtils.logException(e);
                }
            }
        }

        return objFields;
    }

    public static <A extends Annotation> A getFieldAnnotation(Field field, Class<A> annotationClass) {
        return field.getAnnotation(annotationClass);
    }

    public static Object getFieldValue(Object instance, String fieldName) {
        Class objClass;
        Field field;
        if (instance != null && !TextUtils.isEmpty(fieldName)) {

            // Climbs from the runtime class toward Object, so a subclass field hides a same-named
            // superclass field; Object's own fields are never checked.
            for (objClass = instance.getClass(); objClass != Object.class; objClass = objClass.getSuperclass()) {
                try {
                    // getDeclaredField throws rather than returning null, so each level lacking
                    // the field logs an exception before the walk moves up.
                    field = objClass.getDeclaredField(fieldName);
                    if (field != null) {
                        field.setAccessible(true);
                        return field.get(instance);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
        // Null both when nothing is found and when the field holds null.
        return null;
    }

    private static Method findMethod(Class className, String methodName, Class[] reflectedMethodTypes ) {
        if (className == null || isNullOrEmpty(methodName)) {
            return null;
        }
        Method method = null;
        try {
            Method[] ms = className.getMethods();
            Method[] dms = className.getDeclaredMethods();
            if (reflectedMethodTypes != null && reflectedMethodTypes.length > 0) {
                // First try: a method declared on this class with any visibility, matched on exact
                // parameter types.
                method = className.getDeclaredMethod(methodName, reflectedMethodTypes);
            } else {
                method = className.getDeclaredMethod(methodName);
            }
        } catch (Exception e) {
            try {
                if (reflectedMethodTypes != null && reflectedMethodTypes.length > 0) {
                    // Second try: a public method, inherited ones included.
                    method = className.getMethod(methodName, reflectedMethodTypes);
                } else {
                    method = className.getMethod(methodName);
                }
            } catch (Exception np) {
                if (className.getSuperclass() != null) {
                    // Last try: the superclass, which reaches non-public inherited methods;
                    // recursion stops once getSuperclass is null, as it is for Object.
                    method = findMethod(className.getSuperclass(),methodName,reflectedMethodTypes);
                }
            }
        }
        return method;
    }

    public static boolean hasMethod(String className, String methodName, Class[] reflectedMethodTypes) {
        Class objClass = loadClass(className);
        // False when the class name cannot be loaded, since findMethod returns null for a null
        // class.
        return findMethod(objClass, methodName, reflectedMethodTypes) != null;
    }

    /**
     * 静态反射方法调用
     *
     * @param className            classLoader.loadClass(String className) 类的路径
     * @param methodName           方法名称
     * @param reflectedMethodTypes  ReflectedMethodTypes 注意参数顺序和个数要对应
     * @param reflectedMethodParams ReflectedMethodParams 注意参数顺序和个数要对应
     * @return java.lang.Object
     */
    public static <T> T invokeStaticByName(String className, String methodName,
                                   Class[] reflectedMethodTypes, Object[] reflectedMethodParams) {
        Class loadedClass = loadClass(className);
        Object result = invokeStaticMethod(loadedClass, methodName, reflectedMethodTypes, reflectedMethodParams);
        // Unchecked cast: a wrong T surfaces as ClassCastException where the caller assigns the
        // result, and primitive returns arrive boxed.
        return (T) result;
    }

    /**
     * The lookup runs on superObject rather than on the instance's class, which reaches methods
     * declared non-public on a superclass. An instance of another type fails at invoke and is
     * logged.
     */
    public static Object invokeMethod(Object instance, Class superObject, String methodName, Class<?>[] param, Object[] args) {
        Object mInstance = instance;
        Class objClass = superObject;
        if (mInstance == null || TextUtils.isEmpty(methodName) || objClass == null) {
            return null;
        }
        Method method;
        Object returnValue = null;
        try {
            if (param == null && args != null) {
                // Types inferred from runtime classes must match exactly: an argument 5 yields
                // Integer.class and will not find a method taking int. A null argument throws
                // NullPointerException, which is caught below.
                param = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class _class = args[i].getClass();
                    param[i] = _class;
                }
            }
            try {
                // The getDeclaredMethod fallback sees only methods declared on objClass itself.
                method = objClass.getMethod(methodName, param);
            } catch (NoSuchMethodException nsme) {
                method = objClass.getDeclaredMethod(methodName, param);
            }

            method.setAccessible(true);

            if (method != null) {
                returnValue = method.invoke(mInstance, args);
            }
        } catch (NoSuchMethodException e) {
            LogUtils.logException(e);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Null after any failure, and also for void methods or a null return.
        return returnValue;
    }

    public static Object invokeMethodByName(Object instance, String methodName, Class<?>[] param, Object[] args) {
        Class objClass = instance != null ? instance.getClass() : null;
        return invokeMethod(instance, objClass, methodName, param, args);
    }

    public static Object invokeMethodWithArgs(Object instance, String methodName, Object[] args) {
        // Null types make invokeMethod infer them from the arguments, so every argument must be
        // non-null.
        return invokeMethodByName(instance, methodName, null, args);
    }


    public static void setFieldValue(Object instance, String fieldName, Object value) {
        Class objClass;
        Field field;
        if (instance != null && !TextUtils.isEmpty(fieldName)) {

            for (objClass = instance.getClass(); objClass != Object.class; objClass = objClass.getSuperclass()) {
                try {
                    field = objClass.getDeclaredField(fieldName);
                    if (field != null) {
                        field.setAccessible(true);
                        // If set fails, for example because the value has the wrong type, the
                        // exception is caught below and the walk continues to the superclass.
                        field.set(instance, value);
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * 设置静态变量值
     */
    public static void setStaticFieldValue(Class aClass, String mFieldName,
                                           Object mFieldObject) {
        try {
            // Only fields declared on aClass itself are searched, not inherited ones; any failure,
            // a null class included, is printed and ignored.
            Field localField = aClass.getDeclaredField(mFieldName);
            localField.setAccessible(true);
            localField.set(null, mFieldObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
