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
 * two is null falls back to the delegate returned by delegate().
 */
public final class l<T>
  extends TypeAdapter<T>
{
  private TypeAdapter<T> delegate;
  /**
   * One context object per adapter, passed to every serialize and deserialize call.
   */
  private final l<T>.GsonContextImpl context = new GsonContextImpl();
  private final JsonSerializer<T> serializer;
  private final JsonDeserializer<T> deserializer;
  final Gson gson;
  private final TypeToken<T> typeToken;
  private final TypeAdapterFactory skipPast;
  
  public l(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer, Gson gson, TypeToken<T> typeToken, TypeAdapterFactory skipPast)
  {
    this.serializer = serializer;
    this.deserializer = deserializer;
    this.gson = gson;
    this.typeToken = typeToken;
    this.skipPast = skipPast;
  }
  
  @Override
  public T read(JsonReader in)
    throws IOException
  {
    // With no deserializer, reading is left entirely to the delegate adapter.
    if (this.deserializer == null) {
      return delegate().read(in);
    }
    // The deserializer needs a whole tree, so the input is parsed fully before it is called.
    JsonElement tree = Streams.parse(in);
    if (tree.isJsonNull()) {
      return null;
    }
    return this.deserializer.deserialize(tree, this.typeToken.getType(), this.context);
  }
  
  @Override
  public void write(JsonWriter out, T value)
    throws IOException
  {
    // Same fallback as read: with no serializer, the delegate writes the value.
    if (this.serializer == null)
    {
      delegate().write(out, value);
      return;
    }
    // A null value never reaches the serializer.
    if (value == null)
    {
      out.nullValue();
      return;
    }
    Streams.write(this.serializer.serialize(value, this.typeToken.getType(), this.context), out);
  }
  
  // Lazily looks up the next adapter for the type, skipping this factory
  private TypeAdapter<T> delegate()
  {
    TypeAdapter<T> delegate = this.delegate;
    if (delegate == null)
    {
      delegate = this.gson.getDelegateAdapter(this.skipPast, this.typeToken);
      this.delegate = delegate;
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
    return new SingleTypeFactory(typeAdapter, typeToken, matchRawType, null);
  }
  
  /**
   * Matches a token equal to exactType. When exactType is null, it matches any type assignable to
   * hierarchyType.
   */
  private static final class SingleTypeFactory
    implements TypeAdapterFactory
  {
    private final JsonSerializer<?> serializer;
    private final JsonDeserializer<?> deserializer;
    private final TypeToken<?> exactType;
    private final boolean matchRawType;
    private final Class<?> hierarchyType;
    
    SingleTypeFactory(Object typeAdapter, TypeToken<?> typeToken, boolean matchRawType, Class<?> hierarchyType)
    {
      this.serializer = ((typeAdapter instanceof JsonSerializer) ? (JsonSerializer)typeAdapter : null);
      this.deserializer = ((typeAdapter instanceof JsonDeserializer) ? (JsonDeserializer)typeAdapter : null);
      // The object must implement at least one of the two interfaces, or construction fails.
      $Gson$Preconditions.checkArgument((this.serializer != null) || (this.deserializer != null));
      this.exactType = typeToken;
      this.matchRawType = matchRawType;
      this.hierarchyType = hierarchyType;
    }
    
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
    {
      // With matchRawType true, a token also matches when exactType's getType() equals the requested
      // type's getRawType().
      boolean matches = this.exactType != null ? (this.exactType.equals(type)) || ((this.matchRawType) && (this.exactType.getType() == type.getRawType())) : this.hierarchyType.isAssignableFrom(type.getRawType());
      // Returning null lets Gson try the next factory.
      return matches ? new l(this.serializer, this.deserializer, gson, type, this) : null;
    }
  }
  
  private final class GsonContextImpl
    implements JsonSerializationContext, JsonDeserializationContext
  {
    @Override
    public JsonElement serialize(Object src)
    {
      return l.this.gson.toJsonTree(src);
    }
    
    @Override
    public JsonElement serialize(Object src, java.lang.reflect.Type typeOfSrc)
    {
      return l.this.gson.toJsonTree(src, typeOfSrc);
    }
    
    @Override
    public <R> R deserialize(JsonElement json, java.lang.reflect.Type typeOfT)
      throws JsonParseException
    {
      return (R)l.this.gson.fromJson(json, typeOfT);
    }
  }
}
