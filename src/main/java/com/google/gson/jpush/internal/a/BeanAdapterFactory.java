/*
 * Builds reflective adapters: a(...) pairs an instance-creation helper from the constructor source
 * with a map of serialized names to BoundField entries. boundFields walks the class and each
 * superclass below Object, subclass fields first. It binds every field the excluder allows in at
 * least one direction, under each name fieldNames yields. Reusing a name anywhere in that walk
 * aborts with an IllegalArgumentException.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class BeanAdapterFactory implements com.google.gson.jpush.am {
    final com.google.gson.jpush.internal.f constructorConstructor;
    private final com.google.gson.jpush.j fieldNamingStrategy;
    private final com.google.gson.jpush.internal.s excluder;

    public BeanAdapterFactory(com.google.gson.jpush.internal.f constructorConstructor,
            com.google.gson.jpush.j fieldNamingStrategy, com.google.gson.jpush.internal.s excluder) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingStrategy = fieldNamingStrategy;
        this.excluder = excluder;
    }

    /**
     * With no c annotation, the naming strategy supplies one name. With it, a() gives the first
     * name and each b() entry follows as an alternate, in array order.
     */
    private List<String> fieldNames(Field field) {
        com.google.gson.jpush.j namingStrategy = this.fieldNamingStrategy;
        com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
        List<String> list = new LinkedList<>();
        if (annotation == null) {
            list.add(namingStrategy.a(field));
        } else {
            list.add(annotation.a());
            for (String string : annotation.b()) {
                list.add(string);
            }
        }
        return list;
    }

    private Map<String, t> boundFields(com.google.gson.jpush.k gson, com.google.gson.jpush.a.a<?> typeToken,
            Class<?> raw) {
        Map<String, t> linkedHashMap = new LinkedHashMap<>();
        if (!raw.isInterface()) {
            // declaredType is captured once from the starting token. A clash found in a superclass
            // therefore still reports the type the walk began from.
            Type declaredType = typeToken.b();
            while (raw != Object.class) {
                for (Field field : raw.getDeclaredFields()) {
                    boolean serialize = this.includeField(field, true);
                    boolean deserialize = this.includeField(field, false);
                    if (serialize || deserialize) {
                        field.setAccessible(true);
                        Type fieldType = com.google.gson.jpush.internal.b.a(typeToken.b(), raw, field.getGenericType());
                        List<String> list = this.fieldNames(field);
                        t previous = null;
                        for (int n = 0; n < list.size(); ++n) {
                            String string = list.get(n);
                            // Only the first name is used for writing, while every name,
                            // alternates included, is accepted when reading.
                            boolean serialized = n != 0 ? false : serialize;
                            com.google.gson.jpush.a.a fieldTypeToken = com.google.gson.jpush.a.a.a(fieldType);
                            boolean primitive = com.google.gson.jpush.internal.af.a((Type) fieldTypeToken.a());
                            BoundField boundField = new BoundField(this, string, serialized, deserialize, gson, field,
                                    fieldTypeToken, primitive);
                            // put returns any entry already stored under that name, and previous
                            // keeps the first such clash. For example, if a() returns x and b()
                            // returns {x}, the first put returns null and the second returns the
                            // first BoundField, so the build throws.
                            t replaced = linkedHashMap.put(string, boundField);
                            if (previous == null) {
                                previous = replaced;
                            }
                        }
                        if (previous != null) {
                            String str = declaredType + TEXT + previous.g;
                            throw new IllegalArgumentException(str);
                        }
                    }
                }
                // Moves one level up by building a token from the generic superclass, and raw
                // becomes that superclass. The loop ends once raw reaches Object.
                Type superType = com.google.gson.jpush.internal.b.a(typeToken.b(), raw, raw.getGenericSuperclass());
                typeToken = com.google.gson.jpush.a.a.a(superType);
                raw = typeToken.a();
            }
        }
        return linkedHashMap;
    }

    /**
     * A field is left out for a direction when the excluder rejects either its declared type or
     * the field itself.
     */
    private boolean includeField(Field field, boolean serialize) {
        com.google.gson.jpush.internal.s s2 =  this.excluder;
        if (s2.a(field.getType(), serialize) || s2.a(field, serialize)) {
            return false;
        }
        return true;
    }

    @Override
    public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k gson, com.google.gson.jpush.a.a<T> typeToken) {
        Class<? super T> raw = typeToken.a();
        // Only primitive classes such as int.class are not assignable to Object. Null is returned
        // for those, and an adapter is built for everything else.
        if (!Object.class.isAssignableFrom(raw)) {
            return null;
        }
        com.google.gson.jpush.internal.ae constructor = this.constructorConstructor.a(typeToken);
        s<T> parsg = new s<>(constructor, this.boundFields(gson, typeToken, raw), (byte) 0);
        return parsg;
    }
    
    // Each character is XORed with a key cycling through five values
    static{
    	char[] arr = "".toCharArray();
    	for(int i = 0; i < arr.length; i++){
    		int key;
    		switch(i % 5){
    		case 0:
    			key = 56;
    			break;
    		case 1:
    			key = 125;
    			break;
    		case 2:
    			key = 111;
    			break;
    		case 3:
    			key = 51;
    			break;
    		default:
    			key = 25;
    			break;
    		}
    		arr[i] = (char) (key ^ arr[i]);
    	}
    	TEXT = new String(arr).intern();
    }
    /**
     * Placed between the declared type and the clashing entry's g value in the duplicate-name
     * message.
     */
    private static final String TEXT;
}
