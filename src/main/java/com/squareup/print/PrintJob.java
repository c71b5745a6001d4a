package com.squareup.print;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.util.Objects;
import com.squareup.util.Preconditions;

import java.util.Locale;
import java.util.UUID;

/** A print job plus its metadata. */
public final class PrintJob {
  /** The outcome of an attempt to print a job. */
  public static class PrintAttempt {
    /**
     * Shared default for every job not yet attempted. isReprint() compares against its result, so
     * the Result value here decides whether a job counts as a reprint.
     */
    private static final PrintAttempt NOT_YET_ATTEMPTED = new PrintAttempt(Result.NOT_YET_ATTEMPTED,
        null, new PrintTimingData());

    public enum Result {
      NOT_YET_ATTEMPTED,

      /** The print succeeded. */
      SUCCESS,

      TARGET_UNRESOLVABLE,

      TARGET_HAS_NO_PRINTER,

      HARDWARE_PRINTER_NOT_AVAILABLE,

      UNRELIABLE_FAILURE,

      PRINTER_BUSY_FAILURE,
      PRINTER_COVER_OPEN,
      PRINTER_PAPER_EMPTY,
      PRINTER_CUTTER_ERROR,
      PRINTER_MECH_ERROR,
      PRINTER_PAPER_JAM_ERROR,
      PRINTER_RECEIVE_BUFFER_OVERFLOW_ERROR,
      PRINTER_OFFLINE_ERROR,
      PRINTER_UNRECOVERABLE_ERROR,
    }

    /** Printer and printing action result. */
    public final Result result;

    /**
     * The hardware info of the printer the print was applied to, or
     * null if no attempt was performed.
     *
     * NOTE: this is the HardwareInfo as of print attempt time. If the printer
     * info changed, such as a printer rename, then this field will NOT reflect
     * the new printer info.
     */
    public final HardwarePrinter.HardwareInfo hardwareInfo;

    /** -1 when not known. */
    public final int portAcquisitionAttempts;

    /** -1 when not known. */
    public final long portAcquisitionAccumulatedDurationMs;

    public final String errorMessage;

    /** Specifics about the result of the print attempt. */
    public final String vendorSpecificResult;

    /** Phase durations/info. */
    @Nullable public final PrintTimingData printTimingData;

    PrintAttempt(Result result, HardwarePrinter.HardwareInfo hardwareInfo,
        int portAcquisitionAttempts, long portAcquisitionAccumulatedDurationMs,
        String errorMessage, String vendorSpecificResult, @Nullable PrintTimingData printTimingData) {
      this.result = result;
      this.hardwareInfo = hardwareInfo;
      this.portAcquisitionAttempts = portAcquisitionAttempts;
      this.portAcquisitionAccumulatedDurationMs = portAcquisitionAccumulatedDurationMs;
      this.errorMessage = errorMessage;
      this.vendorSpecificResult = vendorSpecificResult;
      this.printTimingData = printTimingData;
    }

    public PrintAttempt(Result result, HardwarePrinter.HardwareInfo hardwareInfo,
        String vendorSpecificResult, @Nullable PrintTimingData printTimingData) {
      this.result = result;
      // The two public constructors always record port acquisition as -1 ("not known") with no
      // error message. Only the package-private constructor sets these fields.
      this.portAcquisitionAttempts = -1;
      this.portAcquisitionAccumulatedDurationMs = -1L;
      this.errorMessage = null;
      this.hardwareInfo = hardwareInfo;
      this.vendorSpecificResult = vendorSpecificResult;
      this.printTimingData = printTimingData;
    }

    public PrintAttempt(Result result, HardwarePrinter.HardwareInfo hardwareInfo,
        @Nullable PrintTimingData printTimingData) {
      this.result = result;
      this.portAcquisitionAttempts = -1;
      this.portAcquisitionAccumulatedDurationMs = -1L;
      this.errorMessage = null;
      this.hardwareInfo = hardwareInfo;
      this.vendorSpecificResult = null;
      this.printTimingData = printTimingData;
    }
  }

  private static final int INITIAL_PRINT_ATTEMPTS_COUNT = 0;

  private final String jobUuid;
  private final String printTargetId;
  final String printTargetName;
  private final String title;

  /** Monotonically increasing integer for tracking number of attempts to perform print job. */
  private int printAttemptsCount = INITIAL_PRINT_ATTEMPTS_COUNT;
  /**
   * Never null: it starts at the shared default, and setPrintAttempt rejects null. isReprint() and
   * generateStatusDebugText() read its result without a null check.
   */
  @NonNull private PrintAttempt latestPrintAttempt = PrintAttempt.NOT_YET_ATTEMPTED;

  /** Opaque to the print system. */
  private final PrintablePayload printablePayload;

  @Nullable final String sourceIdentifier;
  private PrintTimingData printTimingData = new PrintTimingData();
  @Nullable private HardwarePrinter.HardwareInfo hardwareInfo = null;

  public final boolean forTestPrint;

  public PrintJob(PrintTarget target, PrintablePayload printablePayload, String title,
      boolean forTestPrint, @Nullable String sourceIdentifier) {
    Preconditions.nonNull(target, "target");
    Preconditions.nonNull(printablePayload, "printablePayload");
    Preconditions.nonNull(title, "title");
    this.printTargetId = target.getId();
    this.printTargetName = target.getName();
    this.printablePayload = printablePayload;
    this.title = title;
    this.forTestPrint = forTestPrint;
    this.sourceIdentifier = sourceIdentifier;
    // A fresh random id is made per instance, and equals/hashCode use only this id. Two jobs with
    // the same target, payload and title are therefore never equal.
    this.jobUuid = UUID.randomUUID().toString();
  }

  public String getJobId() {
    return jobUuid;
  }

  public String getTitle() {
    return title;
  }

  public int getPrintAttemptsCount() {
    return printAttemptsCount;
  }

  @NonNull public PrintAttempt getLatestPrintAttempt() {
    return latestPrintAttempt;
  }

  public String getTargetId() {
    return printTargetId;
  }

  @Nullable public String getSourceIdentifier() {
    return sourceIdentifier;
  }

  PrintablePayload getPayload() {
    return printablePayload;
  }

  /** This method is called when the printer the job will print to is known. */
  void setHardwareInfo(HardwarePrinter.HardwareInfo hardwareInfo) {
    this.hardwareInfo = hardwareInfo;
  }

  @Nullable HardwarePrinter.HardwareInfo hardwareInfo() {
    return hardwareInfo;
  }

  public void setPrintAttempt(@NonNull PrintAttempt latestPrintAttempt) {
    // The returned value is what gets stored, so a null argument cannot replace the current
    // attempt.
    this.latestPrintAttempt = Preconditions.nonNull(latestPrintAttempt, "latestPrintAttempt");
  }

  public PrintTimingData getPrintTimingData() {
    return printTimingData;
  }

  public void resetPrintTimingData() {
    // This swaps in a new object rather than clearing the old one. A PrintTimingData already taken
    // from getPrintTimingData() keeps its old values.
    printTimingData = new PrintTimingData();
  }

  /** Increments and returns the number of attempts to print this job. */
  int incrementPrintAttempts() {
    // The count starts at 0, so the first call returns 1.
    printAttemptsCount++;
    return printAttemptsCount;
  }

  boolean isReprint() {
    // This becomes true once any attempt result is stored, including failures. It depends on
    // setPrintAttempt, not on printAttemptsCount.
    return latestPrintAttempt.result != PrintAttempt.Result.NOT_YET_ATTEMPTED;
  }

  String generateStatusDebugText() {
    // Locale.US fixes number formatting of %d regardless of the device locale.
    return String.format(Locale.US,
        "PrintJob %s “%s” %s for target %s. | Attempt count: %d | Latest result: %s",
        printablePayload.getClass().getSimpleName(), title, jobUuid, printTargetId,
        printAttemptsCount, latestPrintAttempt.result);
  }

  @Override
  public String toString() {
    return "PrintJob{" +
        "title='" + title + '\'' +
        ", jobUuid='" + jobUuid + '\'' +
        ", printTargetId='" + printTargetId + '\'' +
        '}';
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    // The class is final, so this class check behaves like instanceof apart from rejecting null.
    if (o == null || getClass() != o.getClass()) return false;

    PrintJob printJob = (PrintJob) o;

    return Objects.equal(jobUuid, printJob.jobUuid);
  }

  @Override public int hashCode() {
    // This matches equals, which compares only jobUuid. The constructor always sets it, so it is
    // never null here.
    return jobUuid.hashCode();
  }
}
