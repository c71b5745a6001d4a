/*
 * Adds a task to the task queue that sends the buyer's loyalty status by SMS to the given phone
 * token, stamped with the current employee's token.
 */
package com.squareup.loyalty

import com.squareup.permissions.EmployeeManagement
import com.squareup.queue.Tasks
import com.squareup.queue.crm.SendBuyerLoyaltyStatusTask
import com.squareup.queue.retrofit.RetrofitQueue
import javax.inject.Inject

class RealLoyaltySendStatusSmsPublisher @Inject constructor(
  @Tasks private val retrofitQueue: RetrofitQueue,
  private val employeeManagement: EmployeeManagement
) : LoyaltySendStatusSmsPublisher {
  override fun sendStatusTo(phoneToken: String) {
    retrofitQueue.add(
        SendBuyerLoyaltyStatusTask.Builder()
            .phoneToken(phoneToken)
            .employeeToken(employeeManagement.getCurrentEmployeeToken())
            .build())
  }
}
