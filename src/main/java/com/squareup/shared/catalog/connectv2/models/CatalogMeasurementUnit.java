/*
 * Wraps a catalog object that holds a measurement unit and its precision, and supplies a Builder
 * to create or edit one. Each public Builder constructor except the copying one first calls the
 * private no-argument one, which fixes the object type. It then fills the unit with one kind: a
 * custom name and abbreviation, or a standard area, length, volume, weight or time unit. The
 * custom name and abbreviation setters rebuild the immutable unit messages around the changed
 * field. build() joins the unit data to the outer object and passes it through the constructor's
 * check.
 */
package com.squareup.shared.catalog.connectv2.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.protos.connect.v2.common.MeasurementUnit;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObject;
import com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogObjectType;
import com.squareup.shared.catalog.utils.PreconditionUtils;

import java.io.IOException;

import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogMeasurementUnit")
public final class CatalogMeasurementUnit extends CatalogConnectV2Object {
  public CatalogMeasurementUnit(CatalogObject backingObject) {
    super(backingObject);
    PreconditionUtils.nonNull(backingObject.measurement_unit_data, "Measurement unit data");
  }

  public int getPrecision() {
    // An unset precision falls back to the proto's DEFAULT_PRECISION.
    return Wire.get(backingObject.measurement_unit_data.precision,
        com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogMeasurementUnit.DEFAULT_PRECISION);
  }

  @Override
  public String getId() {
    return backingObject.id;
  }

  public MeasurementUnit getMeasurementUnit() {
    // Unlike the other getters, this has no default, so it returns null when the stored data holds
    // no unit.
    return backingObject.measurement_unit_data.measurement_unit;
  }

  public static CatalogMeasurementUnit fromByteArray(byte[] byteArray) throws IOException {
    // The registry's parse result is cast, so bytes that decode to some other model class raise a
    // ClassCastException.
    return (CatalogMeasurementUnit) CatalogModelObjectRegistry.INSTANCE.parse(byteArray);
  }

  public static class Builder {
    private CatalogObject.Builder backingObject;
    private com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogMeasurementUnit.Builder measurementUnit;

    /**
     * This constructor is private, so outside callers must use a constructor that also chooses a
     * unit, or the copying one.
     */
    private Builder() {
      backingObject = new CatalogObject.Builder().type(CatalogObjectType.MEASUREMENT_UNIT);
      measurementUnit = new com.squareup.protos.connect.v2.merchant_catalog.resources.CatalogMeasurementUnit.Builder();
    }

    public Builder(String customUnitName, String customUnitAbbreviation) {
      this();
      measurementUnit.measurement_unit(new MeasurementUnit.Builder()
          .custom_unit(new MeasurementUnit.Custom.Builder()
              .name(customUnitName)
              .abbreviation(customUnitAbbreviation)
              .build())
          .build());
    }

    public Builder(MeasurementUnit.Area area) {
      this();
      measurementUnit.measurement_unit(new MeasurementUnit.Builder()
          .area_unit(area)
          .build());
    }

    public Builder(MeasurementUnit.Length length) {
      this();
      measurementUnit.measurement_unit(new MeasurementUnit.Builder()
          .length_unit(length)
          .build());
    }

    public Builder(MeasurementUnit.Volume volume) {
      this();
      measurementUnit.measurement_unit(new MeasurementUnit.Builder()
          .volume_unit(volume)
          .build());
    }

    public Builder(MeasurementUnit.Weight weight) {
      this();
      measurementUnit.measurement_unit(new MeasurementUnit.Builder()
          .weight_unit(weight)
          .build());
    }

    public Builder(MeasurementUnit.Time time) {
      this();
      measurementUnit.measurement_unit(new MeasurementUnit.Builder()
          .time_unit(time)
          .build());
    }

    public Builder(CatalogMeasurementUnit measurementUnit) {
      // Copies both the outer object and its unit data, so later setters do not change the source
      // instance.
      backingObject = measurementUnit.backingObject.newBuilder();
      this.measurementUnit = measurementUnit.backingObject.measurement_unit_data.newBuilder();
    }

    public Builder setId(String id) {
      backingObject.id(id);
      return this;
    }

    public Builder setPrecision(int precision) {
      measurementUnit.precision(precision);
      return this;
    }

    /**
     * Sets the custom unit name of this {@code CatalogMeasurementUnit}. The current
     * {@code measurementUnit} must be a custom unit.
     */
    public Builder setCustomUnitName(String customUnitName) {
      // For example, a builder made from a MeasurementUnit.Length has a null custom_unit here, so
      // the check below rejects the call.
      MeasurementUnit unit = measurementUnit.measurement_unit;
      MeasurementUnit.Custom customUnit = unit.custom_unit;
      PreconditionUtils.nonNull(customUnit,
          "When setting a name to a CatalogMeasurementUnit, "
              + "the unit must be a custom unit");

      // Wire messages are immutable, so the custom part and then the enclosing unit are each
      // rebuilt through newBuilder with only the name changed. The stored abbreviation and the
      // other fields are kept.
      customUnit = customUnit.newBuilder().name(customUnitName).build();
      unit = unit.newBuilder().custom_unit(customUnit).build();

      measurementUnit.measurement_unit(unit);

      return this;
    }

    /**
     * Sets the custom unit abbreviation of this {@code CatalogMeasurementUnit}. The current
     * {@code measurementUnit} must be a custom unit.
     */
    public Builder setCustomUnitAbbreviation(String customUnitAbbreviation) {
      MeasurementUnit unit = measurementUnit.measurement_unit;
      MeasurementUnit.Custom customUnit = unit.custom_unit;
      PreconditionUtils.nonNull(customUnit,
          "When setting an abbreviation to a CatalogMeasurementUnit, "
              + "the unit must be a custom unit");

      // This is the same rebuild as in setCustomUnitName, changing only the abbreviation and
      // keeping the stored name.
      customUnit = customUnit.newBuilder().abbreviation(customUnitAbbreviation).build();
      unit = unit.newBuilder().custom_unit(customUnit).build();

      measurementUnit.measurement_unit(unit);

      return this;
    }

    public CatalogMeasurementUnit build() {
      CatalogObject object = backingObject
          .measurement_unit_data(measurementUnit.build())
          .build();
      return new CatalogMeasurementUnit(object);
    }
  }
}
