/*
 * Binds one reflected field to a type adapter, reading values into the field and writing values
 * out of it.
 */
package com.google.gson.jpush.internal.a;

import java.io.IOException;
import java.lang.reflect.Field;

final class BoundField
  extends t
{
  final com.google.gson.jpush.al<?> typeAdapter;
  final com.google.gson.jpush.k gson;
  final Field field;
  final com.google.gson.jpush.a.a typeToken;
  final boolean primitive;
  final BeanAdapterFactory factory;
  
  BoundField(BeanAdapterFactory factory, String name, boolean serialized, boolean deserialized, com.google.gson.jpush.k gson, Field field, com.google.gson.jpush.a.a typeToken, boolean primitive)
  {
    super(name, serialized, deserialized);
    this.factory = factory;
    this.gson = gson;
    this.field = field;
    this.typeToken = typeToken;
    this.primitive = primitive;
    com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
    Object adapter = null;
    // A b annotation may supply an adapter through g.a. If the annotation is absent, or g.a
    // returns null, the adapter comes from gson.a for the field's token.
    if (annotation != null) {
      com.google.gson.jpush.internal.f constructorConstructor = factory.constructorConstructor;
      adapter = g.a(constructorConstructor, gson, typeToken, annotation);
    }
    boolean jsonAdapterPresent = adapter != null;
    if (!jsonAdapterPresent) {
      adapter = gson.a(typeToken);
    }
    typeAdapter = ((com.google.gson.jpush.al<?>)adapter);
  }
  
  @Override
  final void a(com.google.gson.jpush.b.a reader, Object target) throws IllegalAccessException { Object fieldValue = typeAdapter.a(reader);
    // A null read is stored for reference fields but skipped when primitive is set, which leaves
    // the field's current value in place.
    if ((fieldValue != null) || (!primitive)) {
      field.set(target, fieldValue);
    }
  }
  
  @Override
  final void a(com.google.gson.jpush.b.d writer, Object target) throws IOException, IllegalAccessException {
    Object fieldValue = field.get(target);
    y yMan = new y(gson, typeAdapter, typeToken.b());
    yMan.a(writer, fieldValue);
  }
  
  @Override
  public final boolean a(Object target) throws IllegalAccessException {
    // Returns false when h is false. It also returns false whenever the field holds target itself,
    // such as a node whose next field points back to that node.
    return (h) && (field.get(target) != target);
  }
}
