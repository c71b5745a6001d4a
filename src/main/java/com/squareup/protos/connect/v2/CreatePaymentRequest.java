/*
 * Holds the inputs of a payment-creation request as an immutable protocol-buffer message, and
 * converts it to and from the protobuf wire format through the shaded Wire runtime. Values are
 * gathered in the mutable nested Builder, whose build() passes them and any collected unknown
 * fields to the constructor; newBuilder() copies a message back into a Builder for edits. The
 * private adapter published as ADAPTER computes the encoded size, writes each field under its tag
 * number, decodes bytes back into a Builder, and makes redacted copies. The tag numbers in the
 * field annotations, encodedSize, encode and decode must all agree, or messages will not
 * round-trip.
 */
package com.squareup.protos.connect.v2;

import com.squareup.protos.connect.v2.common.Money;
import com.squareup.protos.connect.v2.resources.Address;

import java.io.IOException;
import java.util.List;

import shadow.com.squareup.wire.FieldEncoding;
import shadow.com.squareup.wire.Message;
import shadow.com.squareup.wire.ProtoAdapter;
import shadow.com.squareup.wire.ProtoReader;
import shadow.com.squareup.wire.ProtoWriter;
import shadow.com.squareup.wire.WireField;
import shadow.com.squareup.wire.internal.Internal;
import shadow.okio.ByteString;

/**
 * Defines the parameters of a create-payment request.
 */
public final class CreatePaymentRequest extends Message<CreatePaymentRequest, CreatePaymentRequest.Builder> {
  /**
   * Single adapter instance for this message type. The constructor hands it to the base Message,
   * and other messages reach it through the "CreatePaymentRequest#ADAPTER" reference in their
   * field annotations. Encoding, decoding and redaction of every instance go through it.
   */
  public static final ProtoAdapter<CreatePaymentRequest> ADAPTER = new ProtoAdapter_CreatePaymentRequest();

  /**
   * Fixed serial version for Java serialization of the message. It stays 0 across field changes,
   * so a serialized form is not rejected on version grounds when fields are added.
   */
  private static final long serialVersionUID = 0L;

  /**
   * Declared protobuf defaults for the string fields. The constructor copies builder fields
   * unchanged and decode applies no defaults, so a field that was never set reads as null on the
   * message, not as this value.
   */
  public static final String DEFAULT_SOURCE_ID = "";

  public static final String DEFAULT_IDEMPOTENCY_KEY = "";

  public static final String DEFAULT_DELAY_DURATION = "";

  public static final String DEFAULT_DELAY_ACTION = "";

  /**
   * Unlike the string defaults, two boolean defaults are true. A decoded message with no tag 7
   * still holds autocomplete == null, so code that wants the declared default must map null to
   * DEFAULT_AUTOCOMPLETE itself rather than treating null as false.
   */
  public static final Boolean DEFAULT_AUTOCOMPLETE = true;

  public static final Boolean DEFAULT_CREATE_ORDER = true;

  public static final String DEFAULT_ORDER_ID = "";

  public static final String DEFAULT_CUSTOMER_ID = "";

  public static final String DEFAULT_PAYMENT_CONFIG_ID = "";

  public static final String DEFAULT_LOCATION_ID = "";

  public static final String DEFAULT_EMPLOYEE_ID = "";

  public static final String DEFAULT_REFERENCE_ID = "";

  public static final String DEFAULT_VERIFICATION_TOKEN = "";

  public static final String DEFAULT_TERMINAL_CHECKOUT_ID = "";

  /**
   * The only boolean default that is false. A null accept_partial_authorization and this default
   * give the same answer only if the caller maps null to this constant.
   */
  public static final Boolean DEFAULT_ACCEPT_PARTIAL_AUTHORIZATION = false;

  public static final String DEFAULT_BUYER_EMAIL_ADDRESS = "";

  public static final String DEFAULT_NOTE = "";

  public static final String DEFAULT_STATEMENT_DESCRIPTION_IDENTIFIER = "";

  public static final String DEFAULT_REQUESTED_STATEMENT_DESCRIPTION = "";

  public static final String DEFAULT_SQUARE_PRODUCT = "";

  /**
   * The ID of the payment source.
   */
  @WireField(
      tag = 1,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING",
      redacted = true
  )
  public final String source_id;

  /**
   * Additional details for card present payments.
   */
  @WireField(
      tag = 33,
      adapter = "com.squareup.protos.connect.v2.CardPresentOptions#ADAPTER"
  )
  public final CardPresentOptions card_present_options;

  /**
   * A unique string that identifies this request.
   */
  @WireField(
      tag = 2,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String idempotency_key;

  /**
   * The amount of money to be collected.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.protos.connect.v2.common.Money#ADAPTER"
  )
  public final Money amount_money;

  /**
   * The amount of money that represents a tip.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.protos.connect.v2.common.Money#ADAPTER"
  )
  public final Money tip_money;

  /**
   * The amount of money that represents the tax portion of the total.
   */
  @WireField(
      tag = 19,
      adapter = "com.squareup.protos.connect.v2.common.Money#ADAPTER"
  )
  public final Money tax_money;

  /**
   * The amount of money that represents the application fee.
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.protos.connect.v2.common.Money#ADAPTER"
  )
  public final Money app_fee_money;

  /**
   * Fee spec for the payment. Deprecated.
   */
  @Deprecated
  @WireField(
      tag = 25,
      adapter = "com.squareup.protos.connect.v2.PaymentFeesSpec#ADAPTER"
  )
  public final PaymentFeesSpec payment_fees_spec;

  /**
   * The duration of the delay applied to the payment.
   */
  @WireField(
      tag = 6,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String delay_duration;

  /**
   * The action to perform on a delayed payment.
   */
  @WireField(
      tag = 36,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String delay_action;

  /**
   * Whether to complete the payment immediately.
   */
  @WireField(
      tag = 7,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean autocomplete;

  /**
   * Whether to create an order for the payment.
   */
  @WireField(
      tag = 12,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean create_order;

  /**
   * The ID of the order to associate with this payment.
   */
  @WireField(
      tag = 11,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String order_id;

  /**
   * The ID of the customer to associate with this payment.
   */
  @WireField(
      tag = 8,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String customer_id;

  /**
   * A payment configuration ID to associate with the payment.
   */
  @WireField(
      tag = 9,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String payment_config_id;

  /**
   * The ID of the location to associate with this payment.
   */
  @WireField(
      tag = 10,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String location_id;

  /**
   * An ID representing the employee that processed this payment.
   */
  @WireField(
      tag = 29,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String employee_id;

  /**
   * An optional ID that can be associated with the payment for reconciliation purposes.
   */
  @WireField(
      tag = 13,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String reference_id;

  /**
   * Token to verify the buyer.
   */
  @WireField(
      tag = 24,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String verification_token;

  /**
   * The ID of the terminal checkout linked to the payment.
   */
  @WireField(
      tag = 17,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String terminal_checkout_id;

  /**
   * Whether a partial authorization of the payment is accepted.
   */
  @WireField(
      tag = 18,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean accept_partial_authorization;

  /**
   * An optional email address of the buyer.
   */
  @WireField(
      tag = 20,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING",
      redacted = true
  )
  public final String buyer_email_address;

  /**
   * The billing address associated with the payment.
   */
  @WireField(
      tag = 21,
      adapter = "com.squareup.protos.connect.v2.resources.Address#ADAPTER",
      redacted = true
  )
  public final Address billing_address;

  /**
   * The shipping address associated with the payment.
   */
  @WireField(
      tag = 22,
      adapter = "com.squareup.protos.connect.v2.resources.Address#ADAPTER",
      redacted = true
  )
  public final Address shipping_address;

  /**
   * An optional note to associate with the payment.
   */
  @WireField(
      tag = 23,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING",
      redacted = true
  )
  public final String note;

  /**
   * An optional statement description identifier.
   */
  @WireField(
      tag = 26,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String statement_description_identifier;

  /**
   * The statement description as originally requested.
   */
  @WireField(
      tag = 28,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String requested_statement_description;

  /**
   * Tags used to associate the payment with a revenue family.
   */
  @WireField(
      tag = 27,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED
  )
  public final List<String> revenue_association_tags;

  /**
   * The geographic location of the device when this payment was initiated.
   */
  @WireField(
      tag = 31,
      adapter = "com.squareup.protos.connect.v2.GeoLocation#ADAPTER"
  )
  public final GeoLocation geo_location;

  /**
   * Any extra data associated with this payment.
   */
  @WireField(
      tag = 32,
      adapter = "com.squareup.protos.connect.v2.AuxiliaryInfo#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<AuxiliaryInfo> auxiliary_info;

  /**
   * Additional details for cash payments.
   */
  @WireField(
      tag = 34,
      adapter = "com.squareup.protos.connect.v2.CashPaymentDetails#ADAPTER"
  )
  public final CashPaymentDetails cash_details;

  /**
   * Additional details for external payments.
   */
  @WireField(
      tag = 35,
      adapter = "com.squareup.protos.connect.v2.ExternalPaymentDetails#ADAPTER"
  )
  public final ExternalPaymentDetails external_details;

  /**
   * A card payment's PayIn Details.
   */
  @WireField(
      tag = 37,
      adapter = "com.squareup.protos.connect.v2.CardPayInDetails#ADAPTER"
  )
  public final CardPayInDetails payin_details;

  /**
   * Details of the device that processed the payment.
   */
  @WireField(
      tag = 41,
      adapter = "com.squareup.protos.connect.v2.DeviceDetails#ADAPTER"
  )
  public final DeviceDetails device_details;

  /**
   * The Square product used for processing the payment.
   */
  @WireField(
      tag = 39,
      adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String square_product;

  /**
   * Refund Policy associated with a payment.
   */
  @WireField(
      tag = 40,
      adapter = "com.squareup.protos.connect.v2.RefundPolicy#ADAPTER"
  )
  public final RefundPolicy refund_policy;

  /**
   * Metadata about the peripheral that was used to accept the payment.
   */
  @WireField(
      tag = 42,
      adapter = "com.squareup.protos.connect.v2.PeripheralMetadata#ADAPTER"
  )
  public final PeripheralMetadata peripheral_metadata;

  /**
   * Only path to an instance: Builder.build() and the adapter's decode and redact all end here.
   * Every singular field is taken from the builder as is, including null. Each field is final, so
   * the message cannot change after this constructor returns, which the cached hash code depends
   * on.
   */
  public CreatePaymentRequest(Builder builder, ByteString unknownFields) {
    // Registers the adapter and the raw unknown-field bytes with the base class. unknownFields()
    // later returns these bytes for equals, hashCode, encodedSize and encode.
    super(ADAPTER, unknownFields);
    source_id = builder.source_id;
    card_present_options = builder.card_present_options;
    idempotency_key = builder.idempotency_key;
    amount_money = builder.amount_money;
    tip_money = builder.tip_money;
    tax_money = builder.tax_money;
    app_fee_money = builder.app_fee_money;
    payment_fees_spec = builder.payment_fees_spec;
    delay_duration = builder.delay_duration;
    delay_action = builder.delay_action;
    autocomplete = builder.autocomplete;
    create_order = builder.create_order;
    order_id = builder.order_id;
    customer_id = builder.customer_id;
    payment_config_id = builder.payment_config_id;
    location_id = builder.location_id;
    employee_id = builder.employee_id;
    reference_id = builder.reference_id;
    verification_token = builder.verification_token;
    terminal_checkout_id = builder.terminal_checkout_id;
    accept_partial_authorization = builder.accept_partial_authorization;
    buyer_email_address = builder.buyer_email_address;
    billing_address = builder.billing_address;
    shipping_address = builder.shipping_address;
    note = builder.note;
    statement_description_identifier = builder.statement_description_identifier;
    requested_statement_description = builder.requested_statement_description;
    // The repeated field is not assigned directly but passed through Internal.immutableCopyOf, so
    // the message holds its own unmodifiable list. The builder's list can still be edited after
    // build() without reaching this message. The field name string labels the list in any error
    // Wire reports about it.
    revenue_association_tags = Internal.immutableCopyOf("revenue_association_tags", builder.revenue_association_tags);
    geo_location = builder.geo_location;
    // Same treatment as revenue_association_tags. equals, hashCode and toString later call methods
    // on both lists without a null check, so both must be non-null from here on.
    auxiliary_info = Internal.immutableCopyOf("auxiliary_info", builder.auxiliary_info);
    cash_details = builder.cash_details;
    external_details = builder.external_details;
    payin_details = builder.payin_details;
    device_details = builder.device_details;
    square_product = builder.square_product;
    refund_policy = builder.refund_policy;
    peripheral_metadata = builder.peripheral_metadata;
  }

  /**
   * Reverses the constructor: every field is copied back into a fresh Builder, so
   * msg.newBuilder().build() equals msg. The adapter's redact relies on this to get an editable
   * copy it can null out without touching the original.
   */
  @Override
  public Builder newBuilder() {
    // A new Builder starts with empty mutable lists, which the Internal.copyOf calls below then
    // replace.
    Builder builder = new Builder();
    builder.source_id = source_id;
    builder.card_present_options = card_present_options;
    builder.idempotency_key = idempotency_key;
    builder.amount_money = amount_money;
    builder.tip_money = tip_money;
    builder.tax_money = tax_money;
    builder.app_fee_money = app_fee_money;
    builder.payment_fees_spec = payment_fees_spec;
    builder.delay_duration = delay_duration;
    builder.delay_action = delay_action;
    builder.autocomplete = autocomplete;
    builder.create_order = create_order;
    builder.order_id = order_id;
    builder.customer_id = customer_id;
    builder.payment_config_id = payment_config_id;
    builder.location_id = location_id;
    builder.employee_id = employee_id;
    builder.reference_id = reference_id;
    builder.verification_token = verification_token;
    builder.terminal_checkout_id = terminal_checkout_id;
    builder.accept_partial_authorization = accept_partial_authorization;
    builder.buyer_email_address = buyer_email_address;
    builder.billing_address = billing_address;
    builder.shipping_address = shipping_address;
    builder.note = note;
    builder.statement_description_identifier = statement_description_identifier;
    builder.requested_statement_description = requested_statement_description;
    // Internal.copyOf gives the builder a mutable list of its own, so adding tags through the
    // builder cannot change the unmodifiable list held by this message.
    builder.revenue_association_tags = Internal.copyOf(revenue_association_tags);
    builder.geo_location = geo_location;
    builder.auxiliary_info = Internal.copyOf(auxiliary_info);
    builder.cash_details = cash_details;
    builder.external_details = external_details;
    builder.payin_details = payin_details;
    builder.device_details = device_details;
    builder.square_product = square_product;
    builder.refund_policy = refund_policy;
    builder.peripheral_metadata = peripheral_metadata;
    // Keeps unknown fields in the copy, so tags this class cannot interpret still reach the
    // rebuilt message and are written again by encode.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Value equality over all 37 fields plus the unknown-field bytes. Two messages that differ only
   * in an unknown tag are therefore not equal. Only other CreatePaymentRequest instances can
   * match, and since the class is final no subclass can take part.
   */
  @Override
  public boolean equals(Object other) {
    // Identity short-cut; it also answers for the same instance without walking any fields.
    if (other == this) return true;
    // instanceof is false for null, so equals(null) returns false here without a separate check.
    if (!(other instanceof CreatePaymentRequest)) return false;
    CreatePaymentRequest o = (CreatePaymentRequest) other;
    // Unknown fields are compared first. Singular fields use Internal.equals, which treats two
    // nulls as equal. The two lists are compared with List.equals directly, because the
    // constructor guarantees they are non-null; list order matters, so the same tags in a
    // different order are unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(source_id, o.source_id)
        && Internal.equals(card_present_options, o.card_present_options)
        && Internal.equals(idempotency_key, o.idempotency_key)
        && Internal.equals(amount_money, o.amount_money)
        && Internal.equals(tip_money, o.tip_money)
        && Internal.equals(tax_money, o.tax_money)
        && Internal.equals(app_fee_money, o.app_fee_money)
        && Internal.equals(payment_fees_spec, o.payment_fees_spec)
        && Internal.equals(delay_duration, o.delay_duration)
        && Internal.equals(delay_action, o.delay_action)
        && Internal.equals(autocomplete, o.autocomplete)
        && Internal.equals(create_order, o.create_order)
        && Internal.equals(order_id, o.order_id)
        && Internal.equals(customer_id, o.customer_id)
        && Internal.equals(payment_config_id, o.payment_config_id)
        && Internal.equals(location_id, o.location_id)
        && Internal.equals(employee_id, o.employee_id)
        && Internal.equals(reference_id, o.reference_id)
        && Internal.equals(verification_token, o.verification_token)
        && Internal.equals(terminal_checkout_id, o.terminal_checkout_id)
        && Internal.equals(accept_partial_authorization, o.accept_partial_authorization)
        && Internal.equals(buyer_email_address, o.buyer_email_address)
        && Internal.equals(billing_address, o.billing_address)
        && Internal.equals(shipping_address, o.shipping_address)
        && Internal.equals(note, o.note)
        && Internal.equals(statement_description_identifier, o.statement_description_identifier)
        && Internal.equals(requested_statement_description, o.requested_statement_description)
        && revenue_association_tags.equals(o.revenue_association_tags)
        && Internal.equals(geo_location, o.geo_location)
        && auxiliary_info.equals(o.auxiliary_info)
        && Internal.equals(cash_details, o.cash_details)
        && Internal.equals(external_details, o.external_details)
        && Internal.equals(payin_details, o.payin_details)
        && Internal.equals(device_details, o.device_details)
        && Internal.equals(square_product, o.square_product)
        && Internal.equals(refund_policy, o.refund_policy)
        && Internal.equals(peripheral_metadata, o.peripheral_metadata);
  }

  /**
   * Lazily computes a hash that agrees with equals and stores it in the inherited hashCode field.
   * Because every field is final, the stored value stays valid for the message's lifetime.
   */
  @Override
  public int hashCode() {
    // A stored value of 0 means the hash has not been computed yet. A message whose real hash
    // happens to be 0 is recomputed on every call, which gives the same result each time.
    int result = hashCode;
    // Computation runs only on the first call, or again if the computed result was 0.
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies the running value by 37 and adds one field's hash, with 0 for null.
      // For example, if the unknown-field hash is 5 and source_id hashes to 2, the value becomes
      // 5*37+2 = 187, and a null card_present_options then makes it 187*37 = 6919. Overflow simply
      // wraps, as int arithmetic does.
      result = result * 37 + (source_id != null ? source_id.hashCode() : 0);
      result = result * 37 + (card_present_options != null ? card_present_options.hashCode() : 0);
      result = result * 37 + (idempotency_key != null ? idempotency_key.hashCode() : 0);
      result = result * 37 + (amount_money != null ? amount_money.hashCode() : 0);
      result = result * 37 + (tip_money != null ? tip_money.hashCode() : 0);
      result = result * 37 + (tax_money != null ? tax_money.hashCode() : 0);
      result = result * 37 + (app_fee_money != null ? app_fee_money.hashCode() : 0);
      result = result * 37 + (payment_fees_spec != null ? payment_fees_spec.hashCode() : 0);
      result = result * 37 + (delay_duration != null ? delay_duration.hashCode() : 0);
      result = result * 37 + (delay_action != null ? delay_action.hashCode() : 0);
      result = result * 37 + (autocomplete != null ? autocomplete.hashCode() : 0);
      result = result * 37 + (create_order != null ? create_order.hashCode() : 0);
      result = result * 37 + (order_id != null ? order_id.hashCode() : 0);
      result = result * 37 + (customer_id != null ? customer_id.hashCode() : 0);
      result = result * 37 + (payment_config_id != null ? payment_config_id.hashCode() : 0);
      result = result * 37 + (location_id != null ? location_id.hashCode() : 0);
      result = result * 37 + (employee_id != null ? employee_id.hashCode() : 0);
      result = result * 37 + (reference_id != null ? reference_id.hashCode() : 0);
      result = result * 37 + (verification_token != null ? verification_token.hashCode() : 0);
      result = result * 37 + (terminal_checkout_id != null ? terminal_checkout_id.hashCode() : 0);
      result = result * 37 + (accept_partial_authorization != null ? accept_partial_authorization.hashCode() : 0);
      result = result * 37 + (buyer_email_address != null ? buyer_email_address.hashCode() : 0);
      result = result * 37 + (billing_address != null ? billing_address.hashCode() : 0);
      result = result * 37 + (shipping_address != null ? shipping_address.hashCode() : 0);
      result = result * 37 + (note != null ? note.hashCode() : 0);
      result = result * 37 + (statement_description_identifier != null ? statement_description_identifier.hashCode() : 0);
      result = result * 37 + (requested_statement_description != null ? requested_statement_description.hashCode() : 0);
      // No null check, because the list is never null. An empty list still contributes
      // List.hashCode() of an empty list, which is 1, so an empty list and an unset singular field
      // affect the hash differently.
      result = result * 37 + revenue_association_tags.hashCode();
      result = result * 37 + (geo_location != null ? geo_location.hashCode() : 0);
      result = result * 37 + auxiliary_info.hashCode();
      result = result * 37 + (cash_details != null ? cash_details.hashCode() : 0);
      result = result * 37 + (external_details != null ? external_details.hashCode() : 0);
      result = result * 37 + (payin_details != null ? payin_details.hashCode() : 0);
      result = result * 37 + (device_details != null ? device_details.hashCode() : 0);
      result = result * 37 + (square_product != null ? square_product.hashCode() : 0);
      result = result * 37 + (refund_policy != null ? refund_policy.hashCode() : 0);
      result = result * 37 + (peripheral_metadata != null ? peripheral_metadata.hashCode() : 0);
      // Stores the hash for later calls. Reordering the steps above would change hash values but
      // not which messages are equal.
      hashCode = result;
    }
    return result;
  }

  /**
   * Builds a readable dump listing only the fields that are set or non-empty. Fields marked
   * redacted = true in their annotations (source_id, buyer_email_address, billing_address,
   * shipping_address, note) show only a fixed mask, never their value.
   */
  @Override
  public String toString() {
    // Every append starts with ", ", so the first one leaves two extra characters at the front
    // that the last line replaces.
    StringBuilder builder = new StringBuilder();
    // For a redacted field only its presence is shown; its value is never appended.
    if (source_id != null) builder.append(", source_id=██");
    if (card_present_options != null) builder.append(", card_present_options=").append(card_present_options);
    if (idempotency_key != null) builder.append(", idempotency_key=").append(idempotency_key);
    if (amount_money != null) builder.append(", amount_money=").append(amount_money);
    if (tip_money != null) builder.append(", tip_money=").append(tip_money);
    if (tax_money != null) builder.append(", tax_money=").append(tax_money);
    if (app_fee_money != null) builder.append(", app_fee_money=").append(app_fee_money);
    if (payment_fees_spec != null) builder.append(", payment_fees_spec=").append(payment_fees_spec);
    if (delay_duration != null) builder.append(", delay_duration=").append(delay_duration);
    if (delay_action != null) builder.append(", delay_action=").append(delay_action);
    if (autocomplete != null) builder.append(", autocomplete=").append(autocomplete);
    if (create_order != null) builder.append(", create_order=").append(create_order);
    if (order_id != null) builder.append(", order_id=").append(order_id);
    if (customer_id != null) builder.append(", customer_id=").append(customer_id);
    if (payment_config_id != null) builder.append(", payment_config_id=").append(payment_config_id);
    if (location_id != null) builder.append(", location_id=").append(location_id);
    if (employee_id != null) builder.append(", employee_id=").append(employee_id);
    if (reference_id != null) builder.append(", reference_id=").append(reference_id);
    if (verification_token != null) builder.append(", verification_token=").append(verification_token);
    if (terminal_checkout_id != null) builder.append(", terminal_checkout_id=").append(terminal_checkout_id);
    if (accept_partial_authorization != null) builder.append(", accept_partial_authorization=").append(accept_partial_authorization);
    // The billing and shipping addresses are masked as whole objects here, so none of their own
    // fields appear in the text either.
    if (buyer_email_address != null) builder.append(", buyer_email_address=██");
    if (billing_address != null) builder.append(", billing_address=██");
    if (shipping_address != null) builder.append(", shipping_address=██");
    if (note != null) builder.append(", note=██");
    if (statement_description_identifier != null) builder.append(", statement_description_identifier=").append(statement_description_identifier);
    if (requested_statement_description != null) builder.append(", requested_statement_description=").append(requested_statement_description);
    // An empty repeated field is left out, just like a null singular field, because an unset list
    // is empty and not null.
    if (!revenue_association_tags.isEmpty()) builder.append(", revenue_association_tags=").append(revenue_association_tags);
    if (geo_location != null) builder.append(", geo_location=").append(geo_location);
    if (!auxiliary_info.isEmpty()) builder.append(", auxiliary_info=").append(auxiliary_info);
    if (cash_details != null) builder.append(", cash_details=").append(cash_details);
    if (external_details != null) builder.append(", external_details=").append(external_details);
    if (payin_details != null) builder.append(", payin_details=").append(payin_details);
    if (device_details != null) builder.append(", device_details=").append(device_details);
    if (square_product != null) builder.append(", square_product=").append(square_product);
    if (refund_policy != null) builder.append(", refund_policy=").append(refund_policy);
    if (peripheral_metadata != null) builder.append(", peripheral_metadata=").append(peripheral_metadata);
    // replace(0, 2, ...) swaps the leading ", " for the class name and brace. With only
    // amount_money set, ", amount_money=X" becomes "CreatePaymentRequest{amount_money=X}". If
    // nothing is set, the buffer is empty, replace clamps the end to length 0, and the result is
    // "CreatePaymentRequest{}".
    return builder.replace(0, 2, "CreatePaymentRequest{").append('}').toString();
  }

  /**
   * Mutable collector for the message's fields. Fields are public and can be assigned directly or
   * through the chaining setters, and build() snapshots them into an immutable
   * CreatePaymentRequest. Instances are not immutable and should not be shared while being filled.
   */
  public static final class Builder extends Message.Builder<CreatePaymentRequest, Builder> {
    /**
     * Every singular field starts as null and means "not set"; build() keeps null rather than
     * substituting a DEFAULT_ constant.
     */
    public String source_id;

    public CardPresentOptions card_present_options;

    public String idempotency_key;

    public Money amount_money;

    public Money tip_money;

    public Money tax_money;

    public Money app_fee_money;

    public PaymentFeesSpec payment_fees_spec;

    public String delay_duration;

    public String delay_action;

    public Boolean autocomplete;

    public Boolean create_order;

    public String order_id;

    public String customer_id;

    public String payment_config_id;

    public String location_id;

    public String employee_id;

    public String reference_id;

    public String verification_token;

    public String terminal_checkout_id;

    public Boolean accept_partial_authorization;

    public String buyer_email_address;

    public Address billing_address;

    public Address shipping_address;

    public String note;

    public String statement_description_identifier;

    public String requested_statement_description;

    /**
     * Unlike the singular fields, this is always a list and is added to directly by decode.
     * Assigning null to it directly, bypassing the setter, removes the non-null state that the
     * message's equals, hashCode and toString expect.
     */
    public List<String> revenue_association_tags;

    public GeoLocation geo_location;

    public List<AuxiliaryInfo> auxiliary_info;

    public CashPaymentDetails cash_details;

    public ExternalPaymentDetails external_details;

    public CardPayInDetails payin_details;

    public DeviceDetails device_details;

    public String square_product;

    public RefundPolicy refund_policy;

    public PeripheralMetadata peripheral_metadata;

    /**
     * Starts both repeated fields as empty mutable lists. The adapter's decode calls add() on them
     * without a null check, so they must exist before the first tag is read.
     */
    public Builder() {
      revenue_association_tags = Internal.newMutableList();
      auxiliary_info = Internal.newMutableList();
    }

    /**
     * The ID of the payment source.
     */
    public Builder source_id(String source_id) {
      // Like the other singular setters, this stores the value as given and returns this for
      // chaining. Passing null clears a value set earlier.
      this.source_id = source_id;
      return this;
    }

    /**
     * Additional details for card present payments.
     */
    public Builder card_present_options(CardPresentOptions card_present_options) {
      this.card_present_options = card_present_options;
      return this;
    }

    /**
     * A unique string that identifies this request.
     */
    public Builder idempotency_key(String idempotency_key) {
      this.idempotency_key = idempotency_key;
      return this;
    }

    /**
     * The amount of money to be collected.
     */
    public Builder amount_money(Money amount_money) {
      this.amount_money = amount_money;
      return this;
    }

    /**
     * The amount of money that represents a tip.
     */
    public Builder tip_money(Money tip_money) {
      this.tip_money = tip_money;
      return this;
    }

    /**
     * The amount of money that represents the tax portion of the total.
     */
    public Builder tax_money(Money tax_money) {
      this.tax_money = tax_money;
      return this;
    }

    /**
     * The amount of money that represents the application fee.
     */
    public Builder app_fee_money(Money app_fee_money) {
      this.app_fee_money = app_fee_money;
      return this;
    }

    /**
     * Fee spec for the payment. Deprecated.
     */
    @Deprecated
    public Builder payment_fees_spec(PaymentFeesSpec payment_fees_spec) {
      // Still read and written under tag 25 by the adapter despite the deprecation, so values set
      // here are encoded and survive a round trip.
      this.payment_fees_spec = payment_fees_spec;
      return this;
    }

    /**
     * The duration of the delay applied to the payment.
     */
    public Builder delay_duration(String delay_duration) {
      this.delay_duration = delay_duration;
      return this;
    }

    /**
     * The action to perform on a delayed payment.
     */
    public Builder delay_action(String delay_action) {
      this.delay_action = delay_action;
      return this;
    }

    /**
     * Whether to complete the payment immediately.
     */
    public Builder autocomplete(Boolean autocomplete) {
      // Leaving this null is different from passing false: null is not written at all, while false
      // is encoded under tag 7.
      this.autocomplete = autocomplete;
      return this;
    }

    /**
     * Whether to create an order for the payment.
     */
    public Builder create_order(Boolean create_order) {
      this.create_order = create_order;
      return this;
    }

    /**
     * The ID of the order to associate with this payment.
     */
    public Builder order_id(String order_id) {
      this.order_id = order_id;
      return this;
    }

    /**
     * The ID of the customer to associate with this payment.
     */
    public Builder customer_id(String customer_id) {
      this.customer_id = customer_id;
      return this;
    }

    /**
     * A payment configuration ID to associate with the payment.
     */
    public Builder payment_config_id(String payment_config_id) {
      this.payment_config_id = payment_config_id;
      return this;
    }

    /**
     * The ID of the location to associate with this payment.
     */
    public Builder location_id(String location_id) {
      this.location_id = location_id;
      return this;
    }

    /**
     * An ID representing the employee that processed this payment.
     */
    public Builder employee_id(String employee_id) {
      this.employee_id = employee_id;
      return this;
    }

    /**
     * An optional ID that can be associated with the payment for reconciliation purposes.
     */
    public Builder reference_id(String reference_id) {
      this.reference_id = reference_id;
      return this;
    }

    /**
     * Token to verify the buyer.
     */
    public Builder verification_token(String verification_token) {
      this.verification_token = verification_token;
      return this;
    }

    /**
     * The ID of the terminal checkout linked to the payment.
     */
    public Builder terminal_checkout_id(String terminal_checkout_id) {
      this.terminal_checkout_id = terminal_checkout_id;
      return this;
    }

    /**
     * Whether a partial authorization of the payment is accepted.
     */
    public Builder accept_partial_authorization(Boolean accept_partial_authorization) {
      this.accept_partial_authorization = accept_partial_authorization;
      return this;
    }

    /**
     * An optional email address of the buyer.
     */
    public Builder buyer_email_address(String buyer_email_address) {
      this.buyer_email_address = buyer_email_address;
      return this;
    }

    /**
     * The billing address associated with the payment.
     */
    public Builder billing_address(Address billing_address) {
      this.billing_address = billing_address;
      return this;
    }

    /**
     * The shipping address associated with the payment.
     */
    public Builder shipping_address(Address shipping_address) {
      this.shipping_address = shipping_address;
      return this;
    }

    /**
     * An optional note to associate with the payment.
     */
    public Builder note(String note) {
      this.note = note;
      return this;
    }

    /**
     * An optional statement description identifier.
     */
    public Builder statement_description_identifier(String statement_description_identifier) {
      this.statement_description_identifier = statement_description_identifier;
      return this;
    }

    /**
     * The statement description as originally requested.
     */
    public Builder requested_statement_description(String requested_statement_description) {
      this.requested_statement_description = requested_statement_description;
      return this;
    }

    /**
     * Tags used to associate the payment with a revenue family.
     */
    public Builder revenue_association_tags(List<String> revenue_association_tags) {
      // Checks every element before the list is stored and throws on a null element, so the
      // message's list never holds a null tag.
      Internal.checkElementsNotNull(revenue_association_tags);
      // Stores the caller's list itself, not a copy. Later edits the caller makes to that list
      // show up in the builder until build() copies it.
      this.revenue_association_tags = revenue_association_tags;
      return this;
    }

    /**
     * The geographic location of the device when this payment was initiated.
     */
    public Builder geo_location(GeoLocation geo_location) {
      this.geo_location = geo_location;
      return this;
    }

    /**
     * Any extra data associated with this payment.
     */
    public Builder auxiliary_info(List<AuxiliaryInfo> auxiliary_info) {
      // Same element check as for the tags; a null entry would otherwise fail later, when the
      // adapter encodes or redacts the elements.
      Internal.checkElementsNotNull(auxiliary_info);
      this.auxiliary_info = auxiliary_info;
      return this;
    }

    /**
     * Additional details for cash payments.
     */
    public Builder cash_details(CashPaymentDetails cash_details) {
      this.cash_details = cash_details;
      return this;
    }

    /**
     * Additional details for external payments.
     */
    public Builder external_details(ExternalPaymentDetails external_details) {
      this.external_details = external_details;
      return this;
    }

    /**
     * A card payment's PayIn Details.
     */
    public Builder payin_details(CardPayInDetails payin_details) {
      this.payin_details = payin_details;
      return this;
    }

    /**
     * Details of the device that processed the payment.
     */
    public Builder device_details(DeviceDetails device_details) {
      this.device_details = device_details;
      return this;
    }

    /**
     * The Square product used for processing the payment.
     */
    public Builder square_product(String square_product) {
      this.square_product = square_product;
      return this;
    }

    /**
     * Refund Policy associated with a payment.
     */
    public Builder refund_policy(RefundPolicy refund_policy) {
      this.refund_policy = refund_policy;
      return this;
    }

    /**
     * Metadata about the peripheral that was used to accept the payment.
     */
    public Builder peripheral_metadata(PeripheralMetadata peripheral_metadata) {
      this.peripheral_metadata = peripheral_metadata;
      return this;
    }

    /**
     * Collects any unknown fields added through addUnknownFields and passes them with this builder
     * to the constructor. The builder can be built more than once; each call yields a separate
     * message from the current values.
     */
    @Override
    public CreatePaymentRequest build() {
      return new CreatePaymentRequest(this, super.buildUnknownFields());
    }
  }

  /**
   * Protobuf codec for this message, reached through CreatePaymentRequest.ADAPTER. It is
   * stateless, so one instance serves every message and thread.
   */
  private static final class ProtoAdapter_CreatePaymentRequest extends ProtoAdapter<CreatePaymentRequest> {
    /**
     * LENGTH_DELIMITED declares that, when nested in another message, this message is written as a
     * length-prefixed field. The class argument identifies the Java type the adapter handles.
     */
    public ProtoAdapter_CreatePaymentRequest() {
      super(FieldEncoding.LENGTH_DELIMITED, CreatePaymentRequest.class);
    }

    /**
     * Returns the exact number of bytes encode will write, which Wire needs to write the length
     * prefix when the message is nested. It must list the same fields and tags as encode; a field
     * counted here but not written there, or the reverse, makes the prefix disagree with the
     * bytes.
     */
    @Override
    public int encodedSize(CreatePaymentRequest value) {
      // Each term covers the tag key plus the value, and a null field adds nothing. For example,
      // idempotency_key "abc" under tag 2 costs 5 bytes: one key byte (2<<3|2 = 18), one length
      // byte and 3 payload bytes. Tags 16 and above, such as 33, need two key bytes because
      // 33<<3|2 = 266 is over 127.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.source_id)
          + CardPresentOptions.ADAPTER.encodedSizeWithTag(33, value.card_present_options)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.idempotency_key)
          + Money.ADAPTER.encodedSizeWithTag(3, value.amount_money)
          + Money.ADAPTER.encodedSizeWithTag(4, value.tip_money)
          + Money.ADAPTER.encodedSizeWithTag(19, value.tax_money)
          + Money.ADAPTER.encodedSizeWithTag(5, value.app_fee_money)
          + PaymentFeesSpec.ADAPTER.encodedSizeWithTag(25, value.payment_fees_spec)
          + ProtoAdapter.STRING.encodedSizeWithTag(6, value.delay_duration)
          + ProtoAdapter.STRING.encodedSizeWithTag(36, value.delay_action)
          + ProtoAdapter.BOOL.encodedSizeWithTag(7, value.autocomplete)
          + ProtoAdapter.BOOL.encodedSizeWithTag(12, value.create_order)
          + ProtoAdapter.STRING.encodedSizeWithTag(11, value.order_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(8, value.customer_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(9, value.payment_config_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(10, value.location_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(29, value.employee_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(13, value.reference_id)
          + ProtoAdapter.STRING.encodedSizeWithTag(24, value.verification_token)
          + ProtoAdapter.STRING.encodedSizeWithTag(17, value.terminal_checkout_id)
          + ProtoAdapter.BOOL.encodedSizeWithTag(18, value.accept_partial_authorization)
          + ProtoAdapter.STRING.encodedSizeWithTag(20, value.buyer_email_address)
          + Address.ADAPTER.encodedSizeWithTag(21, value.billing_address)
          + Address.ADAPTER.encodedSizeWithTag(22, value.shipping_address)
          + ProtoAdapter.STRING.encodedSizeWithTag(23, value.note)
          + ProtoAdapter.STRING.encodedSizeWithTag(26, value.statement_description_identifier)
          + ProtoAdapter.STRING.encodedSizeWithTag(28, value.requested_statement_description)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(27, value.revenue_association_tags)
          + GeoLocation.ADAPTER.encodedSizeWithTag(31, value.geo_location)
          + AuxiliaryInfo.ADAPTER.asRepeated().encodedSizeWithTag(32, value.auxiliary_info)
          + CashPaymentDetails.ADAPTER.encodedSizeWithTag(34, value.cash_details)
          + ExternalPaymentDetails.ADAPTER.encodedSizeWithTag(35, value.external_details)
          + CardPayInDetails.ADAPTER.encodedSizeWithTag(37, value.payin_details)
          + DeviceDetails.ADAPTER.encodedSizeWithTag(41, value.device_details)
          + ProtoAdapter.STRING.encodedSizeWithTag(39, value.square_product)
          + RefundPolicy.ADAPTER.encodedSizeWithTag(40, value.refund_policy)
          + PeripheralMetadata.ADAPTER.encodedSizeWithTag(42, value.peripheral_metadata)
          + value.unknownFields().size();
    }

    /**
     * Writes each non-null field under its tag, then the unknown fields. Fields go out in
     * declaration order, not ascending tag order, so tag 33 follows tag 1. Protobuf readers accept
     * any order, but changing the order here changes the exact bytes produced.
     */
    @Override
    public void encode(ProtoWriter writer, CreatePaymentRequest value) throws IOException {
      // Redaction only affects toString and the adapter's redact, so the real source_id is written
      // here whenever it is set.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.source_id);
      // Tag 33 is written second even though its number is high, because it sits second in
      // declaration order.
      CardPresentOptions.ADAPTER.encodeWithTag(writer, 33, value.card_present_options);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.idempotency_key);
      Money.ADAPTER.encodeWithTag(writer, 3, value.amount_money);
      Money.ADAPTER.encodeWithTag(writer, 4, value.tip_money);
      Money.ADAPTER.encodeWithTag(writer, 19, value.tax_money);
      Money.ADAPTER.encodeWithTag(writer, 5, value.app_fee_money);
      PaymentFeesSpec.ADAPTER.encodeWithTag(writer, 25, value.payment_fees_spec);
      ProtoAdapter.STRING.encodeWithTag(writer, 6, value.delay_duration);
      ProtoAdapter.STRING.encodeWithTag(writer, 36, value.delay_action);
      ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.autocomplete);
      ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.create_order);
      ProtoAdapter.STRING.encodeWithTag(writer, 11, value.order_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 8, value.customer_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 9, value.payment_config_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 10, value.location_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 29, value.employee_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 13, value.reference_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 24, value.verification_token);
      ProtoAdapter.STRING.encodeWithTag(writer, 17, value.terminal_checkout_id);
      ProtoAdapter.BOOL.encodeWithTag(writer, 18, value.accept_partial_authorization);
      ProtoAdapter.STRING.encodeWithTag(writer, 20, value.buyer_email_address);
      Address.ADAPTER.encodeWithTag(writer, 21, value.billing_address);
      Address.ADAPTER.encodeWithTag(writer, 22, value.shipping_address);
      ProtoAdapter.STRING.encodeWithTag(writer, 23, value.note);
      ProtoAdapter.STRING.encodeWithTag(writer, 26, value.statement_description_identifier);
      ProtoAdapter.STRING.encodeWithTag(writer, 28, value.requested_statement_description);
      // asRepeated writes each list element as its own tag-27 field, in list order. An empty list
      // writes nothing, and decode appends each occurrence back in the same order.
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 27, value.revenue_association_tags);
      GeoLocation.ADAPTER.encodeWithTag(writer, 31, value.geo_location);
      AuxiliaryInfo.ADAPTER.asRepeated().encodeWithTag(writer, 32, value.auxiliary_info);
      CashPaymentDetails.ADAPTER.encodeWithTag(writer, 34, value.cash_details);
      ExternalPaymentDetails.ADAPTER.encodeWithTag(writer, 35, value.external_details);
      CardPayInDetails.ADAPTER.encodeWithTag(writer, 37, value.payin_details);
      DeviceDetails.ADAPTER.encodeWithTag(writer, 41, value.device_details);
      ProtoAdapter.STRING.encodeWithTag(writer, 39, value.square_product);
      RefundPolicy.ADAPTER.encodeWithTag(writer, 40, value.refund_policy);
      PeripheralMetadata.ADAPTER.encodeWithTag(writer, 42, value.peripheral_metadata);
      // Unknown fields are copied through as raw bytes after all known fields, so tags this class
      // does not declare survive a decode and encode round trip.
      writer.writeBytes(value.unknownFields());
    }

    /**
     * Reads one message's fields into a fresh Builder and builds it. Absent fields stay null or
     * empty, and no DEFAULT_ constant is applied.
     */
    @Override
    public CreatePaymentRequest decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage returns a token that marks this message's bounds, so nested messages decode
      // inside their own length. The same token must be passed to endMessageAndGetUnknownFields at
      // the end.
      long token = reader.beginMessage();
      // nextTag returns -1 once this message's bytes are used up. Tags may arrive in any order and
      // may repeat.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // For a singular field that appears more than once, each case calls the setter again, so
          // the last occurrence replaces earlier ones, nested messages included.
          case 1: builder.source_id(ProtoAdapter.STRING.decode(reader)); break;
          case 33: builder.card_present_options(CardPresentOptions.ADAPTER.decode(reader)); break;
          case 2: builder.idempotency_key(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.amount_money(Money.ADAPTER.decode(reader)); break;
          case 4: builder.tip_money(Money.ADAPTER.decode(reader)); break;
          case 19: builder.tax_money(Money.ADAPTER.decode(reader)); break;
          case 5: builder.app_fee_money(Money.ADAPTER.decode(reader)); break;
          case 25: builder.payment_fees_spec(PaymentFeesSpec.ADAPTER.decode(reader)); break;
          case 6: builder.delay_duration(ProtoAdapter.STRING.decode(reader)); break;
          case 36: builder.delay_action(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.autocomplete(ProtoAdapter.BOOL.decode(reader)); break;
          case 12: builder.create_order(ProtoAdapter.BOOL.decode(reader)); break;
          case 11: builder.order_id(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.customer_id(ProtoAdapter.STRING.decode(reader)); break;
          case 9: builder.payment_config_id(ProtoAdapter.STRING.decode(reader)); break;
          case 10: builder.location_id(ProtoAdapter.STRING.decode(reader)); break;
          case 29: builder.employee_id(ProtoAdapter.STRING.decode(reader)); break;
          case 13: builder.reference_id(ProtoAdapter.STRING.decode(reader)); break;
          case 24: builder.verification_token(ProtoAdapter.STRING.decode(reader)); break;
          case 17: builder.terminal_checkout_id(ProtoAdapter.STRING.decode(reader)); break;
          case 18: builder.accept_partial_authorization(ProtoAdapter.BOOL.decode(reader)); break;
          case 20: builder.buyer_email_address(ProtoAdapter.STRING.decode(reader)); break;
          case 21: builder.billing_address(Address.ADAPTER.decode(reader)); break;
          case 22: builder.shipping_address(Address.ADAPTER.decode(reader)); break;
          case 23: builder.note(ProtoAdapter.STRING.decode(reader)); break;
          case 26: builder.statement_description_identifier(ProtoAdapter.STRING.decode(reader)); break;
          case 28: builder.requested_statement_description(ProtoAdapter.STRING.decode(reader)); break;
          // Repeated fields are appended directly to the builder's list, bypassing the setter and
          // its element check, and keep the order in which they arrived on the wire.
          case 27: builder.revenue_association_tags.add(ProtoAdapter.STRING.decode(reader)); break;
          case 31: builder.geo_location(GeoLocation.ADAPTER.decode(reader)); break;
          case 32: builder.auxiliary_info.add(AuxiliaryInfo.ADAPTER.decode(reader)); break;
          case 34: builder.cash_details(CashPaymentDetails.ADAPTER.decode(reader)); break;
          case 35: builder.external_details(ExternalPaymentDetails.ADAPTER.decode(reader)); break;
          case 37: builder.payin_details(CardPayInDetails.ADAPTER.decode(reader)); break;
          case 41: builder.device_details(DeviceDetails.ADAPTER.decode(reader)); break;
          case 39: builder.square_product(ProtoAdapter.STRING.decode(reader)); break;
          case 40: builder.refund_policy(RefundPolicy.ADAPTER.decode(reader)); break;
          case 42: builder.peripheral_metadata(PeripheralMetadata.ADAPTER.decode(reader)); break;
          // An unrecognised tag is not dropped. The reader keeps its bytes so that they come back
          // from endMessageAndGetUnknownFields below.
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      // Closes the message using the token from beginMessage and attaches the skipped fields. The
      // rebuilt message therefore keeps them, and encode writes them out again.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    /**
     * Returns a copy safe to log or show: fields annotated redacted = true are cleared, nested
     * messages are passed through their own adapters' redact, and unknown fields are dropped. The
     * input message is not modified, because all changes go to a new builder.
     */
    @Override
    public CreatePaymentRequest redact(CreatePaymentRequest value) {
      // newBuilder gives its own mutable list copies, so redacting auxiliary_info elements below
      // cannot reach the original message.
      Builder builder = value.newBuilder();
      // Exactly the five fields marked redacted = true are set to null; the others keep their
      // values unless a nested adapter changes them.
      builder.source_id = null;
      // Nested messages are kept but handed to their own adapter's redact. The null check is
      // needed because an unset field must stay null rather than be passed to redact.
      if (builder.card_present_options != null) builder.card_present_options = CardPresentOptions.ADAPTER.redact(builder.card_present_options);
      if (builder.amount_money != null) builder.amount_money = Money.ADAPTER.redact(builder.amount_money);
      if (builder.tip_money != null) builder.tip_money = Money.ADAPTER.redact(builder.tip_money);
      if (builder.tax_money != null) builder.tax_money = Money.ADAPTER.redact(builder.tax_money);
      if (builder.app_fee_money != null) builder.app_fee_money = Money.ADAPTER.redact(builder.app_fee_money);
      if (builder.payment_fees_spec != null) builder.payment_fees_spec = PaymentFeesSpec.ADAPTER.redact(builder.payment_fees_spec);
      // The billing and shipping addresses are nulled whole rather than passed to
      // Address.ADAPTER.redact, because the fields themselves are marked redacted.
      builder.buyer_email_address = null;
      builder.billing_address = null;
      builder.shipping_address = null;
      builder.note = null;
      if (builder.geo_location != null) builder.geo_location = GeoLocation.ADAPTER.redact(builder.geo_location);
      // Replaces each list element with its redacted form inside the builder's copy. The list
      // keeps its length and order, and an empty list is left as is.
      Internal.redactElements(builder.auxiliary_info, AuxiliaryInfo.ADAPTER);
      if (builder.cash_details != null) builder.cash_details = CashPaymentDetails.ADAPTER.redact(builder.cash_details);
      if (builder.external_details != null) builder.external_details = ExternalPaymentDetails.ADAPTER.redact(builder.external_details);
      if (builder.payin_details != null) builder.payin_details = CardPayInDetails.ADAPTER.redact(builder.payin_details);
      if (builder.device_details != null) builder.device_details = DeviceDetails.ADAPTER.redact(builder.device_details);
      if (builder.refund_policy != null) builder.refund_policy = RefundPolicy.ADAPTER.redact(builder.refund_policy);
      if (builder.peripheral_metadata != null) builder.peripheral_metadata = PeripheralMetadata.ADAPTER.redact(builder.peripheral_metadata);
      // Unknown fields are removed because their contents cannot be checked for sensitive values;
      // without this they would pass into the redacted copy unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
