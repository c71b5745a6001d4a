/*
 * Builds lookup tables once, from a set of type info entries passed to the constructor, and
 * afterwards only reads them. It translates between model object classes, model types, stable
 * numeric type identifiers, raw protobuf object types and protobuf object IDs. Parsing decodes
 * bytes into an ObjectWrapper using the injected extension registry, then objectFromWrapper picks
 * a factory by the wrapper's raw type. Keys convert both ways: keyFromWrapper reads a wrapper's
 * object ID, and objectIdFromKey and createTombstone build protobuf IDs and deleted wrappers from
 * a key.
 */
package shadow.com.squareup.shared.serum.model.protobuf;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import shadow.com.google.protobuf.ExtensionRegistry;
import shadow.com.squareup.api.sync.Sync;
import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.model.ModelObjectFactory;
import shadow.com.squareup.shared.serum.model.ModelObjectKey;
import shadow.com.squareup.shared.serum.model.ModelObjectRegistry;
import shadow.com.squareup.shared.serum.model.ModelObjectRegistry$$CC;
import shadow.com.squareup.shared.serum.model.ModelObjectType;
import shadow.com.squareup.shared.serum.scopes.SyncClientScope;

/** Protobuf-based implementation of {@link ModelObjectRegistry}. */
@SyncClientScope
public class ProtobufModelObjectRegistry implements ModelObjectRegistry {
  /** Maps a model object class to its model type, raw protobuf type and factory. */
  public static class ModelObjectTypeInfo {
    /**
     * One entry ties a model object class to its model type, its raw protobuf type and the factory
     * that builds objects of that raw type; the constructor stores them without checks.
     */
    private final Class<? extends ModelObject<?>> cls;
    private final ModelObjectType modelObjectType;
    private final Sync.ObjectType rawObjectType;
    private final ModelObjectFactory<Sync.ObjectWrapper> modelObjectFactory;

    public ModelObjectTypeInfo(
        Class<? extends ModelObject<?>> cls,
        ModelObjectType modelObjectType,
        Sync.ObjectType rawObjectType,
        ModelObjectFactory<Sync.ObjectWrapper> modelObjectFactory) {
      this.cls = cls;
      this.modelObjectType = modelObjectType;
      this.rawObjectType = rawObjectType;
      this.modelObjectFactory = modelObjectFactory;
    }
  }

  private final Map<Sync.ObjectType, ModelObjectFactory<Sync.ObjectWrapper>> modelObjectFactories;
  private final Map<Class<? extends ModelObject<?>>, ModelObjectType> modelObjectTypes;
  /**
   * Keyed by each model type's getStableIdentifier value, boxed to Long.
   */
  private final Map<Long, ModelObjectType> stableIdentifierNumberToModelObjectType;
  private final Map<ModelObjectType, Sync.ObjectType> rawObjectTypes;
  /**
   * Inverse of rawObjectTypes, used to turn a wrapper's raw type back into a model type for keys.
   */
  private final Map<Sync.ObjectType, ModelObjectType> modelObjectTypesByRawType;

  private final ExtensionRegistry extensionRegistry;

  @Inject
  public ProtobufModelObjectRegistry(
      Set<ModelObjectTypeInfo> modelObjectTypeInfos, ExtensionRegistry extensionRegistry) {
    this.extensionRegistry = extensionRegistry;

    modelObjectFactories = new LinkedHashMap<>();
    modelObjectTypes = new LinkedHashMap<>();
    stableIdentifierNumberToModelObjectType = new LinkedHashMap<>();
    rawObjectTypes = new LinkedHashMap<>();
    modelObjectTypesByRawType = new LinkedHashMap<>();

    // Every entry writes all five maps; if two entries share a class, raw type, model type or
    // stable identifier, the one iterated later overwrites the earlier mapping.
    for (ModelObjectTypeInfo info : modelObjectTypeInfos) {
      modelObjectTypes.put(info.cls, info.modelObjectType);
      modelObjectFactories.put(info.rawObjectType, info.modelObjectFactory);
      stableIdentifierNumberToModelObjectType.put(
          info.modelObjectType.getStableIdentifier(), info.modelObjectType);
      rawObjectTypes.put(info.modelObjectType, info.rawObjectType);
      modelObjectTypesByRawType.put(info.rawObjectType, info.modelObjectType);
    }
  }

  /**
   * The type argument is not used; the factory is chosen from the raw type inside the decoded
   * wrapper, and malformed bytes surface as the IOException from parseFrom.
   */
  @Override
  public ModelObject<?> parse(ModelObjectType type, byte[] blob) throws IOException {
    return objectFromWrapper(Sync.ObjectWrapper.parseFrom(blob, extensionRegistry));
  }

  public ModelObject<?> objectFromWrapper(Sync.ObjectWrapper objectWrapper) {
    // A raw type with no registered entry gives a null factory, so the call below throws
    // NullPointerException.
    ModelObjectFactory<Sync.ObjectWrapper> factory =
        modelObjectFactories.get(objectWrapper.getObjectId().getType());
    return factory.newObjectFromWrapper(objectWrapper);
  }

  /** Gets a key from the given object-wrapper proto. */
  public ModelObjectKey<?> keyFromWrapper(Sync.ObjectWrapper objectWrapper) {
    // An unregistered raw type maps to a null model type, which ModelObjectKey.create rejects with
    // a NullPointerException.
    Sync.ObjectId objectId = objectWrapper.getObjectId();
    return ModelObjectKey.create(
        modelObjectTypesByRawType.get(objectId.getType()), objectId.getId());
  }

  @Override
  public <T extends ModelObject<?>> ModelObjectType typeFromModelClass(Class<T> type) {
    // Returns null for a class that was not in the constructor's set.
    return modelObjectTypes.get(type);
  }

  @Override
  public ModelObjectType typeFromRaw(long stableTypeNumber) {
    // The long is boxed to Long for the lookup; an unknown number returns null.
    return stableIdentifierNumberToModelObjectType.get(stableTypeNumber);
  }

  /**
   * Reverses keyFromWrapper: the key's model type is mapped back to its raw protobuf type, and the
   * id is copied as is.
   */
  public Sync.ObjectId objectIdFromKey(ModelObjectKey key) {
    return Sync.ObjectId.newBuilder()
        .setType(rawObjectTypes.get(key.getType()))
        .setId(key.getId())
        .build();
  }

  /**
   * A tombstone carries only the deleted flag and the object ID, with no object body.
   */
  public Sync.ObjectWrapper createTombstone(ModelObjectKey<?> key) {
    return Sync.ObjectWrapper.newBuilder()
        .setDeleted(true)
        .setObjectId(objectIdFromKey(key))
        .build();
  }

  @Override
  public ModelObjectKey keyFromRaw(long stableTypeNumber, String id) {
    // Forwards the stable type number and id unchanged, together with this registry, to the shared
    // keyFromRaw$$dflt$$ helper.
    return ModelObjectRegistry$$CC.keyFromRaw$$dflt$$(this, stableTypeNumber, id);
  }
}
