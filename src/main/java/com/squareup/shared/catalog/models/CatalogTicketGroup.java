/*
 * Wraps a TicketGroup, which carries a name, a naming method, an ordinal and, through the Builder,
 * a label. Instances come from create with a freshly generated wrapper, from create with an
 * existing TicketGroup message, or from the Builder. Getters fill in defaults for unset fields,
 * and the sort text puts the ordinal before the name.
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.ItemModifierList;
import com.squareup.api.items.TicketGroup;
import com.squareup.shared.catalog.Queries;

import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogTicketGroup")
public final class CatalogTicketGroup extends CatalogObject<TicketGroup> {

  public static CatalogTicketGroup create(String name, TicketGroup.NamingMethod namingMethod,
      int ordinal) {
    ObjectWrapper.Builder wrapper = CatalogObjectType.TICKET_GROUP.createWrapper();
    // The group id is copied from the generated wrapper id, so both ids agree.
    return new CatalogTicketGroup(wrapper.ticket_group(new TicketGroup.Builder()
        .id(wrapper.object_id.id)
        .name(name)
        .naming_method(namingMethod)
        .ordinal(ordinal)
        .build())
        .build());
  }

  public static CatalogTicketGroup create(TicketGroup ticketGroup) {
    // The message's own id is reused as the wrapper id.
    return new CatalogTicketGroup(CatalogObjectType.TICKET_GROUP.wrapObjectMessage(ticketGroup.id, ticketGroup));
  }

  public CatalogTicketGroup(ObjectWrapper backingObject) {
    super(backingObject);
  }

  @Override public String getSortText() {
    // The ordinal prefix comes first, so groups sort by ordinal and then by name.
    return Queries.fixedLengthOrdinal(getOrdinal()) + getName();
  }

  public String getName() {
    return Wire.get(object().name, "");
  }

  public TicketGroup.NamingMethod getNamingMethod() {
    return Wire.get(object().naming_method, TicketGroup.DEFAULT_NAMING_METHOD);
  }

  public int getOrdinal() {
    // An unset ordinal falls back to ItemModifierList.DEFAULT_ORDINAL.
    return Wire.get(object().ordinal, ItemModifierList.DEFAULT_ORDINAL);
  }

  @Override public String toString() {
    // getNamingMethod always returns a value because it fills in a default, so calling toString on
    // it here cannot hit null.
    return String.format("%s{id=%s, name=%s, naming_method=%s, ordinal=%d}",
        getClass().getSimpleName(), getId(), getName(), getNamingMethod().toString(), getOrdinal());
  }

  public static class Builder {

    private final ObjectWrapper.Builder wrapper;
    private final TicketGroup.Builder ticketGroup;

    public Builder() {
      this.wrapper = CatalogObjectType.TICKET_GROUP.createWrapper();
      this.ticketGroup = new TicketGroup.Builder()
          .id(wrapper.object_id.id);
    }

    public Builder setId(String id) {
      ticketGroup.id(id);
      // Both the group id and the wrapper id are updated so they stay equal; newBuilder keeps the
      // wrapper id's other fields.
      wrapper.object_id(wrapper.object_id.newBuilder().id(id).build());
      return this;
    }

    public Builder setName(String name) {
      ticketGroup.name(name);
      return this;
    }

    public Builder setOrdinal(int ordinal) {
      ticketGroup.ordinal(ordinal);
      return this;
    }

    public Builder setNamingMethod(TicketGroup.NamingMethod namingMethod) {
      ticketGroup.naming_method(namingMethod);
      return Builder.this;
    }

    public Builder setLabel(String label) {
      // The label is only set through the Builder; neither create method nor any getter handles
      // it.
      ticketGroup.label(label);
      return this;
    }

    public CatalogTicketGroup build() {
      // The group is written into the wrapper only at build time, and each call returns a new
      // object.
      wrapper.ticket_group(ticketGroup.build());
      return new CatalogTicketGroup(wrapper.build());
    }
  }
}
