package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Adapter that runs a type through a user JsonSerializer and/or JsonDeserializer. Whichever of the
 * two is null falls back to the delegate returned by b().
 */
public final class l<T>
  extends TypeAdapter<T>
{
  private TypeAdapter<T> g_3;
  /**
   * One context object per adapter, passed to every serialize and deserialize call.
   */
  private final l<T>.a f = new a();
  private final JsonSerializer<T> b;
  private final JsonDeserializer<T> c;
  final Gson a;
  private final TypeToken<T> d;
  private final TypeAdapterFactory e;
  
  public l(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer, Gson gson, TypeToken<T> typeToken, TypeAdapterFactory factory)
  {
    this.b = serializer;
    this.c = deserializer;
    this.a = gson;
    this.d = typeToken;
    this.e = factory;
  }
  
  @Override
  public T read(JsonReader in)
    throws IOException
  {
    // With no deserializer, reading is left entirely to the delegate adapter.
    if (this.c == null) {
      return b().read(in);
    }
    // The deserializer needs a whole tree, so the input is parsed fully before it is called.
    JsonElement tree = Streams.parse(in);
    if (tree.isJsonNull()) {
      return null;
    }
    return this.c.deserialize(tree, this.d.getType(), this.f);
  }
  
  @Override
  public void write(JsonWriter out, T value)
    throws IOException
  {
    // Same fallback as read: with no serializer, the delegate writes the value.
    if (this.b == null)
    {
      b().write(out, value);
      return;
    }
    // A null value never reaches the serializer.
    if (value == null)
    {
      out.nullValue();
      return;
    }
    Streams.write(this.b.serialize(value, this.d.getType(), this.f), out);
  }
  
  // Lazily looks up the next adapter for the type, skipping this factory
  private TypeAdapter<T> b()
  {
    TypeAdapter<T> delegate = this.g_3;
    if (delegate == null)
    {
      delegate = this.a.getDelegateAdapter(this.e, this.d);
      this.g_3 = delegate;
    }
    return delegate;
  }
  
  /**
   * Builds a factory for one registered adapter object. The flag compares the token's getType() with
   * its getRawType() and is used later when matching in create.
   */
  public static TypeAdapterFactory a(TypeToken<?> typeToken, Object typeAdapter)
  {
    boolean matchRawType = typeToken.getType() == typeToken.getRawType();
    return new b(typeAdapter, typeToken, matchRawType, null);
  }
  
  /**
   * Matches a token equal to a. When a is null, it matches any type assignable to c.
   */
  private static final class b
    implements TypeAdapterFactory
  {
    private final JsonSerializer<?> d;
    private final JsonDeserializer<?> e;
    private final TypeToken<?> a;
    private final boolean b;
    private final Class<?> c;
    
    b(Object typeAdapter, TypeToken<?> typeToken, boolean matchRawType, Class<?> hierarchyType)
    {
      this.d = ((typeAdapter instanceof JsonSerializer) ? (JsonSerializer)typeAdapter : null);
      this.e = ((typeAdapter instanceof JsonDeserializer) ? (JsonDeserializer)typeAdapter : null);
      // The object must implement at least one of the two interfaces, or construction fails.
      $Gson$Preconditions.checkArgument((this.d != null) || (this.e != null));
      this.a = typeToken;
      this.b = matchRawType;
      this.c = hierarchyType;
    }
    
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
    {
      // With b true, a token also matches when a's getType() equals the requested type's
      // getRawType().
      boolean matches = this.a != null ? (this.a.equals(type)) || ((this.b) && (this.a.getType() == type.getRawType())) : this.c.isAssignableFrom(type.getRawType());
      // Returning null lets Gson try the next factory.
      return matches ? new l(this.d, this.e, gson, type, this) : null;
    }
  }
  
  private final class a
    implements JsonSerializationContext, JsonDeserializationContext
  {
    @Override
    public JsonElement serialize(Object src)
    {
      return l.this.a.toJsonTree(src);
    }
    
    @Override
    public JsonElement serialize(Object src, java.lang.reflect.Type typeOfSrc)
    {
      return l.this.a.toJsonTree(src, typeOfSrc);
    }
    
    @Override
    public <R> R deserialize(JsonElement json, java.lang.reflect.Type typeOfT)
      throws JsonParseException
    {
      return (R)l.this.a.fromJson(json, typeOfT);
    }
  }
}
