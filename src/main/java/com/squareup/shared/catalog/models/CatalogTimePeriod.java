package com.squareup.shared.catalog.models;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.api.items.TimePeriod;
import com.squareup.shared.catalog.utils.Murmur3;
import com.squareup.shared.catalog.utils.StringUtils;
import com.squareup.shared.catalog.utils.WeeklySchedule;
import com.squareup.shared.ical.rrule.RecurrenceRule;
import com.squareup.shared.ical.rrule.RecurrenceRuleConverter;
import com.squareup.shared.ical.rrule.RecurrenceRuleIterator;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import shadow.com.squareup.api.sync.ObjectId;
import shadow.com.squareup.api.sync.ObjectWrapper;
import shadow.com.squareup.wire.Wire;

/**
 * A potentially recurrent time period.
 * This can be used to represent a single time event, a recurrent event that repeats on a fixed
 * schedule or open ended repeating event, a time period that is open ended (does not repeat but
 * has no fixed end date) or a repeating or non-repeating time period that has a fixed end date.
 * For example, a grand opening celebration is a single time event while a happy hour period that
 * ends at 5pm every weekday is an example of a recurrent event.
 * You can use this object to capture all this cases.
 */
@ObjectiveCName("CTGCatalogTimePeriod")
public final class CatalogTimePeriod extends CatalogObject<TimePeriod> {
  /**
   * One converter is shared by every instance, since it is static.
   */
  private static RecurrenceRuleConverter recurrenceRuleConverter = new RecurrenceRuleConverter();
  /** Cache of the end date once it has been computed for a bounded recurrence. */
  private Date endsAt = null;
  /**
   * Computed on first call to recurrenceRuleValueKey and reused while it is non-empty.
   */
  private String cachedRecurrenceValueKey = null;

  public CatalogTimePeriod(ObjectWrapper backingObject) {
    super(backingObject);
  }

  @Override public String getSortText() {
    return getName();
  }

  /** Returns a convenient, unique, human readable identifier for the time period. */
  public String getName() {
    return Wire.get(object().name, "");
  }

  /**
   * The date/time the period starts at as well as its intended time zone.
   * If an rrule is present, the start date and duration specify the first date of occurrence.
   * The format is defined by ical (RFC 2445).
   * It is either formatted as "yyyyMMdd" for a date without time; or as the combination of a "date
   * part": "yyyyMMdd", the '"T"' character and a "time part" of local time: "hhmmss", or its UTC
   * representation by adding a final "Z"; or as the combination with a "TZID" of the 3 parts. For
   * example, these are valid values: "19970714", "19970714T133000" (local time),
   * "19970714T133000Z" (UTC), "TZID=America/New_York;19970714T133000" (local time for the
   * New York time zone).
   */
  public String getStartsAt() {
    return Wire.get(object().starts_at, "");
  }

  /** @return A date representing the start time, null if no start is set. */
  public Date startsAt(TimeZone timeZone) {
    String startsAt = getStartsAt();
    if (startsAt == null || startsAt.isEmpty()) {
      return null;
    }
    return RecurrenceRuleConverter.parseDateTime(startsAt, timeZone);
  }

  /**
   * A recurrence rule definition.  The format is defined by ical (RFC 2445).
   * If not present, it means the associated object starts at the
   * specified start time and ends at the specified end time. If present, it means the associated
   * object only starts at the time(s) defined by the rule and lasts for the specified duration.
   * Ex.: "FREQ=MONTHLY;WKST=MO;BYMONTHDAY=5". Valid keywords are FREQ, INTERVAL, COUNT, UNTIL,
   * BYSECOND, BYMINUTE, BYHOUR, WKST, BYDAY, BYWEEKNO, BYMONTH, BYSETPOS.
   */
  public String getRRule() {
    return Wire.get(object().rrule, "");
  }

  /**
   * The event duration. It represents a contiguous period of time. The format is defined by ical
   * (RFC 2445) duration: "PT2H20M" is 2 hours and 20 minutes.
   */
  public String getDuration() {
    return Wire.get(object().duration, "");
  }

  /** @return The duration parsed into milliseconds, null if no duration is set. */
  public Long getDurationMillis() {
    String duration = getDuration();
    if (duration == null || duration.isEmpty()) {
      return null;
    }
    return RecurrenceRuleConverter.parseDuration(duration);
  }

  /** @return All occurrences of this time period, including the one start date. */
  public Iterator<Date> getDates(TimeZone timeZone) {
    Date startsAt;
    String startsAtValue = getStartsAt();
    // With no start, the period is anchored at the earliest representable date, so the occurrences
    // run from there.
    if (startsAtValue.isEmpty()) {
      // If no start date is given, default to the minimum possible date.
      startsAt = new Date(Long.MIN_VALUE);
    } else {
      startsAt = RecurrenceRuleConverter.parseDateTime(startsAtValue, timeZone);
    }

    String rrule = getRRule();
    if (rrule.isEmpty()) {
      // If there is no recurrence rule, this is a single date event.
      return Collections.singletonList(startsAt).iterator();
    }

    // The rule is parsed with the start as its first occurrence, so occurrences are produced in
    // the given time zone from that date onward.
    RecurrenceRule recurrenceRule = recurrenceRuleConverter.parseRecurrenceRule(rrule, timeZone,
        startsAt);
    return new RecurrenceRuleIterator(recurrenceRule, null);
  }

  /** @return Whether the period starts on or before {@code date} and ends after {@code date}. */
  public boolean activeAt(Date date, TimeZone timeZone) {
    // Activity depends on the period length, so a missing or empty duration throws
    // IllegalStateException rather than returning false.
    if (getDurationMillis() == null) {
      throw new IllegalStateException("Duration must not be null or empty.");
    }

    Iterator<Date> dates = getDates(timeZone);
    while (dates.hasNext()) {
      Date start = dates.next();
      // The early exit relies on the iterator yielding starts in ascending order. An out-of-order
      // source could miss a match.
      if (start.after(date)) {
        // Because we know these are in chronological order, we know nothing else can match.
        return false;
      }

      // The period is half-open: active when start <= date < start + duration. For a 10:00 start
      // with PT1H, 10:59 is active and 11:00 is not.
      if (start.getTime() + getDurationMillis() > date.getTime()) {
        // We have found an active period.
        return true;
      }
    }

    return false;
  }

  /** @return A date representing the end time, null if the time period is open ended. */
  public Date endsAt(TimeZone timeZone) {
    // The cached value is returned regardless of the timeZone argument. Only bounded recurrences
    // are cached. Single periods and open-ended results are recomputed each call.
    if (endsAt != null) {
      return endsAt;
    }

    Date startsAt = startsAt(timeZone);
    Long duration = getDurationMillis();
    // This runs before the null checks below. A period with an rrule but no start or no duration
    // therefore throws IllegalStateException instead of returning null.
    RecurrenceRule rule = recurrenceRule(timeZone);

    if (startsAt == null || duration == null) {
      return null;
    }

    if (rule == null) {
      return new Date(startsAt.getTime() + duration);
    }

    // Without COUNT or UNTIL the recurrence never ends, so there is no end date.
    if (rule.getCount() == null && rule.getUntil() == null) {
      return null;
    }

    // Walks every occurrence to reach the last start. For COUNT=3 daily from 09:00 on day 1 with
    // PT2H, the last start is 09:00 on day 3, giving an end of 11:00 on day 3.
    Iterator<Date> iterator = rule.iterator();
    while (iterator.hasNext()) {
      startsAt = iterator.next();
    }

    endsAt = new Date(startsAt.getTime() + duration);

    return endsAt;
  }

  /** {@inheritDoc} */
  @Override public String toString() {
    return String.format("%s{id=%s, name=%s, starts_at=%s, rrule=%s, duration=%s}",
        getClass().getSimpleName(),
        getId(),
        getName(),
        getStartsAt(),
        getRRule(),
        getDuration());
  }

  /**
   * This method computes a value key for the time period date based on its start date, the
   * recurrence rule and the duration. This is useful for cases where we need to compare two time
   * elements in terms of the time period they specify.
   * @return The hash of the date time information.
   */
  public String recurrenceRuleValueKey() {
    // The key is the decimal 64-bit Murmur3 hash of the three strings joined without separators.
    // Values that differ only in where one field ends and the next begins hash alike. The key does
    // not depend on a time zone.
    cachedRecurrenceValueKey =
        StringUtils.isEmpty(cachedRecurrenceValueKey)
            ? Long.toString(Murmur3.hash64((getStartsAt() + getRRule() + getDuration()).getBytes()))
            : cachedRecurrenceValueKey;
    return cachedRecurrenceValueKey;
  }

  /** @return A schedule based on this time period, possibly null. */
  public WeeklySchedule.Schedule getSchedule(TimeZone timeZone) {
    // Null means there is no rrule. A partial definition throws from recurrenceRule instead.
    RecurrenceRule rule = recurrenceRule(timeZone);
    if (rule == null) {
      return null;
    }

    // A non-null rule implies a start and a duration are both present, so neither lookup below can
    // be null.
    Date startsAtDate = startsAt(timeZone);
    Calendar startsAt = Calendar.getInstance(timeZone);
    startsAt.setTime(startsAtDate);
    // The end is the first occurrence plus the duration, and it may fall on a later day than the
    // start.
    Date endsAtDate = new Date(startsAtDate.getTime() + getDurationMillis());
    Calendar endsAt = Calendar.getInstance(timeZone);
    endsAt.setTime(endsAtDate);

    Set<RecurrenceRule.WeekDayNum> weekDayNums = null;
    switch(rule.getFrequency()) {
      case WEEKLY:
        weekDayNums = rule.getByDay();

        // A weekly rule without BYDAY repeats on the start date's weekday, so that single day is
        // used.
        if (weekDayNums == null || weekDayNums.isEmpty()) {
          int dayOfWeek = startsAt.get(Calendar.DAY_OF_WEEK);
          RecurrenceRule.WeekDay weekDay =
              weekDayOf(dayOfWeek);
          RecurrenceRule.WeekDayNum weekDayNum = new RecurrenceRule.WeekDayNum(dayOfWeek, weekDay);
          weekDayNums = new HashSet<>();
          weekDayNums.add(weekDayNum);
        }
        break;
      // A daily rule covers every day of the week.
      case DAILY:
        weekDayNums = new HashSet<>();
        weekDayNums.add(RecurrenceRule.WeekDayNum.newBuilder()
            .setWeekDay(RecurrenceRule.WeekDay.SU).build());
        weekDayNums.add(RecurrenceRule.WeekDayNum.newBuilder()
            .setWeekDay(RecurrenceRule.WeekDay.MO).build());
        weekDayNums.add(RecurrenceRule.WeekDayNum.newBuilder()
            .setWeekDay(RecurrenceRule.WeekDay.TU).build());
        weekDayNums.add(RecurrenceRule.WeekDayNum.newBuilder()
            .setWeekDay(RecurrenceRule.WeekDay.WE).build());
        weekDayNums.add(RecurrenceRule.WeekDayNum.newBuilder()
            .setWeekDay(RecurrenceRule.WeekDay.TH).build());
        weekDayNums.add(RecurrenceRule.WeekDayNum.newBuilder()
            .setWeekDay(RecurrenceRule.WeekDay.FR).build());
        weekDayNums.add(RecurrenceRule.WeekDayNum.newBuilder()
            .setWeekDay(RecurrenceRule.WeekDay.SA).build());
        break;
      // Other frequencies pass a null day set to the schedule.
      default:
        break;
    }

    return new WeeklySchedule.Schedule(weekDayNums, startsAt, endsAt);
  }

  /**
   * @return The underlying recurrence rule derived from the rrule, duration and starts at
   * parameters.
   */
  public RecurrenceRule recurrenceRule(TimeZone timeZone) {
    return recurrenceRule(timeZone, startsAt(timeZone));
  }

  /**
   * @return The underlying recurrence rule derived from the rrule, duration and starts at
   * parameters.
   */
  private RecurrenceRule recurrenceRule(TimeZone timeZone, Date startsAt) {
    String rrule = getRRule();
    Long duration = getDurationMillis();

    if (duration != null && startsAt == null) {
      throw new IllegalStateException("Time period has a duration but no starts at");
    }

    if (startsAt == null && rrule != null && !rrule.isEmpty()) {
      throw new IllegalStateException("Time period has a recurrence rule but no starts at");
    }

    if (duration == null && rrule != null && !rrule.isEmpty()) {
      throw new IllegalStateException("Time period has a recurrence rule but no duration");
    }

    if (startsAt == null || duration == null || rrule == null || rrule.isEmpty()) {
      return null;
    }

    return recurrenceRuleConverter.parseRecurrenceRule(rrule, timeZone, startsAt);
  }

  /** @return The rule weekday matching a {@link Calendar#DAY_OF_WEEK} value. */
  private static RecurrenceRule.WeekDay weekDayOf(int calendarDayOfWeek) {
    switch (calendarDayOfWeek) {
      case Calendar.SUNDAY: return RecurrenceRule.WeekDay.SU;
      case Calendar.MONDAY: return RecurrenceRule.WeekDay.MO;
      case Calendar.TUESDAY: return RecurrenceRule.WeekDay.TU;
      case Calendar.WEDNESDAY: return RecurrenceRule.WeekDay.WE;
      case Calendar.THURSDAY: return RecurrenceRule.WeekDay.TH;
      case Calendar.FRIDAY: return RecurrenceRule.WeekDay.FR;
      default: return RecurrenceRule.WeekDay.SA;
    }
  }

  public static final class Builder {
    private final ObjectWrapper.Builder wrapper;
    private final TimePeriod.Builder timePeriod;

    /** Default constructor. */
    public Builder() {
      wrapper = CatalogObjectType.TIME_PERIOD.createWrapper();
      // The time period's id is taken from the wrapper's generated id so both refer to the same
      // object.
      timePeriod = new TimePeriod.Builder().id(wrapper.object_id.id);
    }

    /** Constructor for predefined time period. */
    public Builder(CatalogTimePeriod timePeriod) {
      // Copies the existing object so setters change the copy, not the given period.
      this.wrapper = timePeriod.getBackingObject().newBuilder();
      this.timePeriod = wrapper.time_period.newBuilder();
    }

    /** Sets the name. */
    public Builder setName(String name) {
      timePeriod.name(name);
      return this;
    }

    /** Sets the start date. */
    public Builder setStartsAt(String startsAt) {
      timePeriod.starts_at(startsAt);
      return this;
    }

    /** Sets the recurrence rule. */
    public Builder setRRule(String rrule) {
      timePeriod.rrule(rrule);
      return this;
    }

    /** Sets the duration. */
    public Builder setDuration(String duration) {
      timePeriod.duration(duration);
      return this;
    }

    /** Returns the name of the time period. */
    public String getName() {
      return Wire.get(timePeriod.name, "");
    }

    /** Returns the start date. */
    public String getStartsAt() {
      return Wire.get(timePeriod.starts_at, "");
    }

    /** Returns the recurrence rule. */
    public String getRRule() {
      return Wire.get(timePeriod.rrule, "");
    }

    /** Returns the duration. */
    public String getDuration() {
      return Wire.get(timePeriod.duration, "");
    }

    /** Sets the object ID for the new object, for testing purposes. */
    public Builder setIdForTest(String objectId) {
      // Wrapper and time period ids are kept equal. A wrapper without an id starts from an empty
      // ObjectId.
      ObjectId oldId = Wire.get(wrapper.object_id, new ObjectId.Builder().build());
      wrapper.object_id = oldId.newBuilder().id(objectId).build();
      timePeriod.id(objectId);
      return this;
    }

    /** Builds the new object. */
    public CatalogTimePeriod build() {
      // The current period is attached to the wrapper on every build, so later setter calls appear
      // in later builds.
      wrapper.time_period(timePeriod.build());
      return new CatalogTimePeriod(wrapper.build());
    }
  }
}
