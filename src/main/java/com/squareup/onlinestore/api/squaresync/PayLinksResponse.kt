/*
 * One page of pay links from getPayLinks, with a nullable nextPageUrl.
 */
package com.squareup.onlinestore.api.squaresync

data class PayLinksResponse(
  val nextPageUrl: String?,
  val currentPage: Int,
  val data: List<PayLinkResponse>
)
