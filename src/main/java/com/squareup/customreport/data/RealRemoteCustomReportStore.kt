/*
 * Fetches a custom sales report from the server. customReport builds a CustomReportRequest and
 * passes it to the report service, wrapping the reply as SuccessOrFailure. createRequest fills the
 * request parameters with the injected merchant and user tokens, the date range and the current
 * time zone, takes the grouping from the report type, and attaches filters. filters adds a device
 * filter when only this device is wanted, and an employee filter when some employees are selected.
 */
package com.squareup.customreport.data

import com.squareup.customreport.data.EmployeeFilter.SingleEmployeeFilter
import com.squareup.customreport.data.EmployeeFilter.UnattributedEmployeeFilter
import com.squareup.customreport.data.service.CustomReportService
import com.squareup.customreport.data.service.RemoteCustomReportStore
import com.squareup.protos.beemo.api.v2.reporting.RequestParams
import com.squareup.protos.beemo.api.v3.reporting.CustomReportRequest
import com.squareup.protos.beemo.api.v3.reporting.CustomReportResponse
import com.squareup.protos.beemo.api.v3.reporting.Filter
import com.squareup.protos.beemo.api.v3.reporting.GroupByType
import com.squareup.protos.beemo.api.v3.reporting.GroupByValue
import com.squareup.protos.beemo.translation_types.NameOrTranslationType
import com.squareup.protos.beemo.translation_types.TranslationType
import com.squareup.receiving.SuccessOrFailure
import com.squareup.settings.DeviceIdProvider
import com.squareup.time.CurrentTimeZone
import com.squareup.user.MerchantToken
import com.squareup.user.UserToken
import com.squareup.util.threeten.toProtoDateTime
import io.reactivex.Single
import org.threeten.bp.ZonedDateTime
import javax.inject.Inject

class RealRemoteCustomReportStore @Inject constructor(
  @UserToken private val userToken: String,
  @MerchantToken private val merchantToken: String,
  private val deviceIdProvider: DeviceIdProvider,
  private val currentTimeZone: CurrentTimeZone,
  private val customReportService: CustomReportService
) : RemoteCustomReportStore {
  override fun customReport(
    salesReportType: SalesReportType,
    startDateTime: ZonedDateTime,
    endDateTime: ZonedDateTime,
    thisDeviceOnly: Boolean,
    employeeFiltersSelection: EmployeeFiltersSelection
  ): Single<SuccessOrFailure<CustomReportResponse>> {
    val request = createRequest(
        salesReportType,
        startDateTime,
        endDateTime,
        thisDeviceOnly,
        employeeFiltersSelection
    )
    // The request, including the device id and time zone, is built when customReport is called,
    // not when the Single is subscribed.
    return customReportService.getCustomReport(request).successOrFailure()
  }

  private fun createRequest(
    salesReportType: SalesReportType,
    startDateTime: ZonedDateTime,
    endDateTime: ZonedDateTime,
    thisDeviceOnly: Boolean,
    employeeFiltersSelection: EmployeeFiltersSelection
  ): CustomReportRequest {
    val requestParams = RequestParams.Builder()
        .merchant_token(merchantToken)
        .subunit_merchant_token(listOf(userToken))
        .begin_time(startDateTime.toProtoDateTime())
        .end_time(endDateTime.toProtoDateTime())
        .tz_name(currentTimeZone.zoneId().id)
        .build()

    val request = CustomReportRequest.Builder()
        .request_params(requestParams)
        .group_by_type(salesReportType.groupByTypes)
        .filter(filters(thisDeviceOnly,
            employeeFiltersSelection))
        .build()

    return request
  }


  private fun filters(
    thisDeviceOnly: Boolean,
    employeeFiltersSelection: EmployeeFiltersSelection
  ): List<Filter> {
    return mutableListOf<Filter>().apply {
      // With thisDeviceOnly, one DEVICE_TOKEN filter limits results to this device's id.
      if (thisDeviceOnly) {
        val deviceIdFilter = Filter.Builder()
            .group_by_type(GroupByType.DEVICE_TOKEN)
            .group_by_value(
                listOf(
                    GroupByValue.Builder().device(
                        GroupByValue.Device.Builder().device_token(deviceIdProvider.deviceId).build()
                    ).build()
                )
            )
            .build()
        add(deviceIdFilter)
      }

      // Other selection types add no employee filter, which leaves employees unfiltered.
      if (employeeFiltersSelection is EmployeeFiltersSelection.SomeEmployeesSelection) {
        val employeeFilters = employeeFiltersSelection.employeeFilters
            .toList()
            .map { filter ->
              GroupByValue.Builder()
                  .employee(
                      GroupByValue.Employee.Builder().run {
                        // Unattributed sales match the NO_EMPLOYEE translation type instead of an
                        // employee token, while a single employee matches by its token.
                        when (filter) {
                          is UnattributedEmployeeFilter -> name_or_translation_type(
                              NameOrTranslationType.Builder()
                                  .translation_type(TranslationType.NO_EMPLOYEE)
                                  .build()
                          )
                          is SingleEmployeeFilter -> employee_token(filter.employeeToken)
                        }
                      }.build()
                  )
                  .build()
            }
            .let {
              // All selected employees share one EMPLOYEE filter; for example, two employees plus
              // unattributed yield one filter with three group-by values.
              Filter.Builder()
                  .group_by_type(GroupByType.EMPLOYEE)
                  .group_by_value(it)
                  .build()
            }

        // The device filter comes first and the employee filter second; with neither, the list is
        // empty.
        add(employeeFilters)
      }
    }
        .toList()
  }
}
