package com.squareup.customreport.data.service

import com.squareup.customreport.data.EmployeeFiltersSelection
import com.squareup.customreport.data.SalesReportType
import com.squareup.protos.beemo.api.v3.reporting.CustomReportResponse
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.Single
import org.threeten.bp.ZonedDateTime

/**
 * Each call returns a Single, which yields one SuccessOrFailure result per subscription. Both
 * range bounds are ZonedDateTime values, so each carries its own zone into the query.
 */
interface RemoteCustomReportStore {
  /**
   * Requests a [CustomReportResponse] corresponding to the arguments provided
   *
   * @param startDateTime Beginning of query time range
   * @param endDateTime End of query time range
   * @param thisDeviceOnly Restricts query results to only the current device
   * @param employeeFiltersSelection Employee and team filters for the query
   */
  fun customReport(
    salesReportType: SalesReportType,
    startDateTime: ZonedDateTime,
    endDateTime: ZonedDateTime,
    thisDeviceOnly: Boolean,
    employeeFiltersSelection: EmployeeFiltersSelection
  ): Single<SuccessOrFailure<CustomReportResponse>>
}
