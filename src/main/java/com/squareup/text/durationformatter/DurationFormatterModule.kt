/*
 * Binds the short and long formatters to DurationFormatter under separate qualifiers, so callers
 * pick a format by annotation.
 */
package com.squareup.text.durationformatter

import dagger.Binds
import dagger.Module

@Module
abstract class DurationFormatterModule {
  @Binds @ShortDuration
  abstract fun provideShortDurationFormatter(durationFormatter: ShortDurationFormatter): DurationFormatter

  @Binds @LongDuration
  abstract fun provideLongDurationFormatter(durationFormatter: LongDurationFormatter): DurationFormatter
}
