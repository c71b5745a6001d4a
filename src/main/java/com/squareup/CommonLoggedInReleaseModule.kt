/*
 * Dagger module for release builds. It combines CommonLoggedInModule with the release and Prod
 * variants of the printing, capture-tender, remove-tender, ticket identifier and sales report
 * modules. It also binds the OkHttp3 downloader factory wherever a
 * SingleImagePicassoFactory.DownloaderFactory is requested.
 */
package com.squareup

import com.squareup.customreport.data.SalesReportDataReleaseModule
import com.squareup.merchantimages.SingleImagePicassoFactory
import com.squareup.print.RegisterPrintModule
import com.squareup.server.tenders.ReleaseCaptureTendersModule
import com.squareup.server.tenders.ReleaseRemoveTenderServiceModule
import com.squareup.tickets.service.ReleaseTicketIdentifierServiceModule
import dagger.Binds
import dagger.Module

@Module(
        includes = [CommonLoggedInModule::class, RegisterPrintModule.Prod::class,
            ReleaseCaptureTendersModule::class, ReleaseRemoveTenderServiceModule::class,
            ReleaseTicketIdentifierServiceModule::class,
            SalesReportDataReleaseModule::class


        ]
)
abstract class CommonLoggedInReleaseModule {

  @Binds
  abstract fun provideSingleImagePicassoDownloaderFactory(factory: SingleImagePicassoFactory.OkHttp3DownloaderFactory): SingleImagePicassoFactory.DownloaderFactory
}
