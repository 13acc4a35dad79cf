// Stand-in for Firebase's bean mapper, shared by the Realtime Database and Firestore stand-ins: beans to plain values and back.
package com.google.firebase.database;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CustomClassMapper {
    private static final Map<Class<?>, Bean> beans = new ConcurrentHashMap<>();

    /** Bean/Map/List/array/enum/primitive to Map, List, Long, Double, Boolean, String; Firebase types and Dates pass through. */
    public static Object convertToPlainJavaTypes(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Number) {
            // Shorts and Bytes become Longs in this stub, while Firebase throws a
            // DatabaseException for them. Floats become Doubles in both.
            return o instanceof Double || o instanceof Float ? (Object) ((Number) o).doubleValue() : (Object) ((Number) o).longValue();
        }
        // A Character becomes a String in this stub, while Firebase throws a DatabaseException
        // asking for Strings.
        if (o instanceof Character) return o.toString();
        if (o instanceof Enum) return ((Enum) o).name();
        if (o instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            // Non-String keys fail here with a ClassCastException, while Firebase throws a
            // DatabaseException.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) map.put((String) e.getKey(), convertToPlainJavaTypes(e.getValue()));
            return map;
        }
        List<Object> list = new ArrayList<>();
        // Any Collection, such as a Set, is serialized here, while Firebase throws for Collections
        // that are not Lists.
        if (o instanceof Collection) {
            for (Object item : (Collection) o) list.add(convertToPlainJavaTypes(item));
            return list;
        }
        // Arrays become Lists in this stub, while Firebase refuses to serialize arrays and throws.
        if (o.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(o); i++) list.add(convertToPlainJavaTypes(Array.get(o, i)));
            return list;
        }
        if (o instanceof Date || o.getClass().getName().startsWith("com.google.firebase.")) return o;
        Bean bean = bean(o.getClass());
        Map<String, Object> map = new HashMap<>();
        for (String property : bean.properties) map.put(property, convertToPlainJavaTypes(bean.get(o, property)));
        return map;
    }

    /** Plain value to the given class: beans through setters or fields, numbers converted, extra keys ignored. */
    public static <T> T convertToCustomClass(Object o, Class<T> c) {
        return (T) convert(o, c);
    }

    private static Object convert(Object o, Type type) {
        if (o == null) return null;
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            // Any Collection type, such as a Set, is built here, whereas Firebase accepts only
            // List targets and throws for other Collections.
            if (Collection.class.isAssignableFrom(raw)) return collection(o, raw, args[0]);
            if (Map.class.isAssignableFrom(raw)) return map(o, raw, args[1]);
            type = raw;
        }
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        if (!(type instanceof Class) || type == Object.class) return o;
        Class<?> c = (Class<?>) type;
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? o instanceof String : o instanceof Boolean) return o;
            throw fail(o, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(o instanceof Number)) throw fail(o, c);
            Number n = (Number) o;
            // Values outside the 32-bit range are truncated by intValue here, while Firebase
            // throws a DatabaseException for them.
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            // Short and byte targets are filled here, while Firebase throws because it does not
            // support them.
            if (c == Short.class || c == short.class) return n.shortValue();
            return c == Byte.class || c == byte.class ? (Object) n.byteValue() : n;
        }
        // An unknown name throws IllegalArgumentException from Enum.valueOf here, while Firebase
        // throws a DatabaseException.
        if (c.isEnum()) return Enum.valueOf((Class) c, (String) o);
        if (Collection.class.isAssignableFrom(c)) return collection(o, c, Object.class);
        if (Map.class.isAssignableFrom(c)) return map(o, c, Object.class);
        if (c.isInstance(o)) return o;
        if (!(o instanceof Map)) throw fail(o, c);
        return bean(c).create((Map<String, Object>) o);
    }

    private static Object collection(Object o, Class<?> c, Type item) {
        if (!(o instanceof List)) throw fail(o, c);
        Collection out = c.isInterface() || Modifier.isAbstract(c.getModifiers()) ? new ArrayList() : (Collection) newInstance(c);
        for (Object x : (List) o) out.add(convert(x, item));
        return out;
    }

    private static Object map(Object o, Class<?> c, Type value) {
        if (!(o instanceof Map)) throw fail(o, c);
        Map out = c.isInterface() || Modifier.isAbstract(c.getModifiers()) ? new HashMap() : (Map) newInstance(c);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) out.put(e.getKey(), convert(e.getValue(), value));
        return out;
    }

    private static Object newInstance(Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor: " + e);
        }
    }

    private static DatabaseException fail(Object o, Class<?> c) {
        return new DatabaseException("Can't convert object of type " + o.getClass().getName() + " to type " + c.getName());
    }

    private static Bean bean(Class<?> c) {
        Bean bean = beans.get(c);
        if (bean == null) {
            bean = new Bean(c);
            beans.put(c, bean);
        }
        return bean;
    }

    private static boolean excluded(AccessibleObject member) {
        for (Annotation a : member.getAnnotations()) {
            if (a.annotationType().getSimpleName().equals("Exclude")) return true;
        }
        return false;
    }

    // getX/isX/setX → "x": the leading run of capitals is lower-cased, as Firebase does.
    private static String propertyName(String methodName) {
        char[] chars = methodName.substring(methodName.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    /** Properties come from public getters and public fields; setters and fields of any visibility fill them. */
    private static final class Bean {
        final Class<?> type;
        final Set<String> properties = new HashSet<>();
        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> type) {
            this.type = type;
            for (Method m : type.getMethods()) {
                String n = m.getName();
                if ((n.startsWith("get") || n.startsWith("is")) && m.getParameterTypes().length == 0
                        && m.getReturnType() != void.class && !Modifier.isStatic(m.getModifiers())
                        && m.getDeclaringClass() != Object.class && !m.isBridge() && !excluded(m)) {
                    getters.put(propertyName(n), m);
                }
            }
            properties.addAll(getters.keySet());
            for (Field f : type.getFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !excluded(f)) properties.add(f.getName());
            }
            Set<String> lower = new HashSet<>();
            for (String p : properties) lower.add(p.toLowerCase(Locale.US));
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    String p = m.getName().startsWith("set") ? propertyName(m.getName()) : null;
                    if (p != null && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
                            && lower.contains(p.toLowerCase(Locale.US)) && !setters.containsKey(p) && !excluded(m)) {
                        m.setAccessible(true);
                        setters.put(p, m);
                    }
                }
                for (Field f : c.getDeclaredFields()) {
                    if (lower.contains(f.getName().toLowerCase(Locale.US)) && !fields.containsKey(f.getName())
                            && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        fields.put(f.getName(), f);
                    }
                }
            }
        }

        Object get(Object o, String property) {
            try {
                Method getter = getters.get(property);
                return getter != null ? getter.invoke(o) : fields.get(property).get(o);
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to read " + property + " of " + type.getName() + ": " + e.getCause());
            }
        }

        Object create(Map<String, Object> values) {
            Object o = newInstance(type);
            for (Map.Entry<String, Object> e : values.entrySet()) {
                try {
                    Method setter = setters.get(e.getKey());
                    Field field = fields.get(e.getKey());
                    if (setter != null) {
                        Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                        if (v != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(o, v);
                    } else if (field != null) {
                        Object v = convert(e.getValue(), field.getGenericType());
                        if (v != null || !field.getType().isPrimitive()) field.set(o, v);
                    }
                } catch (ReflectiveOperationException ex) {
                    throw new DatabaseException("Failed to set " + e.getKey() + " of " + type.getName() + ": " + ex.getCause());
                }
            }
            return o;
        }
    }
}
