/*
 * Wraps a TicketTemplate, which has a name, an ordinal and a reference to one ticket group. It
 * reports that reference to the catalog machinery as its only relation. The create methods share
 * doCreate, which keeps the template id equal to the wrapper id. The Builder does the same through
 * setId and joins its parts only in build().
 */
package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.TicketTemplate;
import com.squareup.api.items.Type;
import com.squareup.shared.catalog.Queries;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

@ObjectiveCName("CTGCatalogTicketTemplate")
public final class CatalogTicketTemplate extends CatalogObject<TicketTemplate>  {

  public static CatalogTicketTemplate create(String name, int ordinal, ObjectId ticketGroupId) {
    // A new wrapper with a generated id is made, and doCreate copies that id into the template.
    return doCreate(CatalogObjectType.TICKET_TEMPLATE.createWrapper(), name, ordinal, ticketGroupId);
  }

  public static CatalogTicketTemplate create(TicketTemplate ticketTemplate) {
    // The message's own id is reused as the wrapper id.
    return new CatalogTicketTemplate(
        CatalogObjectType.TICKET_TEMPLATE.wrapObjectMessage(ticketTemplate.id, ticketTemplate));
  }

  public static CatalogTicketTemplate createForTest(String id, String name, int ordinal,
      String ticketGroupId) {
    // The group reference is taken from a throwaway TICKET_GROUP wrapper made with the given id,
    // so it is built the same way a group's own id is.
    return doCreate(
        CatalogObjectType.TICKET_TEMPLATE.createWrapper(id),
        name, ordinal, CatalogObjectType.TICKET_GROUP.createWrapper(ticketGroupId).object_id);
  }

  private static CatalogTicketTemplate doCreate(
      ObjectWrapper.Builder wrapper, String name, int ordinal, ObjectId ticketGroupId) {
    // The template id is read from the wrapper, so callers only have to choose the wrapper.
    return new CatalogTicketTemplate(wrapper.ticket_template(new TicketTemplate.Builder()
        .id(wrapper.object_id.id)
        .name(name)
        .ordinal(ordinal)
        .ticket_group(ticketGroupId)
        .build())
        .build());
  }

  public CatalogTicketTemplate(ObjectWrapper backingObject) {
    super(backingObject);
  }

  @Override public String getSortText() {
    // Sorting uses only the ordinal, so templates with the same ordinal have the same sort text
    // whatever their names.
    return Queries.fixedLengthOrdinal(getOrdinal());
  }

  public String getName() {
    return Wire.get(object().name, "");
  }

  public int getOrdinal() {
    return Wire.get(object().ordinal,
        TicketTemplate.DEFAULT_ORDINAL);
  }

  public String getTicketGroupId() {
    TicketTemplate object = object();
    // Returns "" when there is no group reference or the reference has no id.
    return object.ticket_group == null || object.ticket_group.id == null
        ? ""
        : object.ticket_group.id;
  }

  @Override public Map<CatalogRelation, List<String>> getRelations() {
    // The singleton map cannot be changed; a template without a group still maps the key to [""].
    return Collections.singletonMap(CatalogRelation.REF_TICKET_TEMPLATE_TICKET_GROUP,
        Collections.singletonList(getTicketGroupId()));
  }

  @Override public List<Type> getReferentTypes() {
    return Collections.singletonList(Type.TICKET_GROUP);
  }

  @Override public String toString() {
    return String.format("%s{id=%s, name=%s, ordinal=%d, ticket_group_id=%s}",
        getClass().getSimpleName(), getId(), getName(), getOrdinal(), getTicketGroupId());
  }

  public static class Builder {

    private final ObjectWrapper.Builder wrapper;
    private final TicketTemplate.Builder ticketTemplate;

    public Builder() {
      this.wrapper = CatalogObjectType.TICKET_TEMPLATE.createWrapper();
      this.ticketTemplate = new TicketTemplate.Builder()
          .id(wrapper.object_id.id);
    }

    public Builder setId(String id) {
      ticketTemplate.id(id);
      // Both ids are changed together so the template id and the wrapper id stay equal.
      wrapper.object_id(wrapper.object_id.newBuilder().id(id).build());
      return this;
    }

    public Builder setName(String name) {
      ticketTemplate.name(name);
      return this;
    }

    public Builder setOrdinal(int ordinal) {
      ticketTemplate.ordinal(ordinal);
      return this;
    }

    public Builder setTicketGroup(String ticketGroupId) {
      // This overload builds a bare ObjectId holding only the id; the ObjectId overload below
      // keeps whatever fields the caller passes.
      ticketTemplate.ticket_group(new ObjectId.Builder().id(ticketGroupId).build());
      return this;
    }

    public Builder setTicketGroup(ObjectId ticketGroupId) {
      ticketTemplate.ticket_group(ticketGroupId);
      return this;
    }

    public CatalogTicketTemplate build() {
      // The template is written into the wrapper only here, and each call builds from the current
      // builder state.
      wrapper.ticket_template(ticketTemplate.build());
      return new CatalogTicketTemplate(wrapper.build());
    }
  }
}
