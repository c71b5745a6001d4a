/*
 * Dagger modules that each bind a Real loader implementation to its loader interface with @Binds,
 * so injecting the interface yields the concrete class. Attachment, event and recent-contact
 * loaders are scoped with their interface's own SharedScope annotation. A component must include a
 * module to expose that loader.
 */
package com.squareup.crm

import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import dagger.Binds
import dagger.Module

object RolodexLoaders {

  @Module
  abstract class AttachmentLoaderModule {

    @RolodexAttachmentLoader.SharedScope
    @Binds
    internal abstract fun bindRolodexAttachmentLoader(
      loader: RealRolodexAttachmentLoader
    ): RolodexAttachmentLoader
  }

  @Module
  abstract class EventLoaderModule {

    @RolodexEventLoader.SharedScope
    @Binds
    internal abstract fun bindRolodexEventLoader(
      loader: RealRolodexEventLoader
    ): RolodexEventLoader
  }

  @Module
  abstract class GroupLoaderModule {

    /**
     * Group and merchant loaders are held one per ActivityScope, so every consumer inside that
     * activity shares the same instance and its cached state.
     */
    @SingleIn(ActivityScope::class)
    @Binds
    internal abstract fun bindRolodexGroupLoader(
      loader: RealRolodexGroupLoader
    ): RolodexGroupLoader
  }

  @Module
  abstract class MerchantLoaderModule {

    @SingleIn(ActivityScope::class)
    @Binds
    internal abstract fun bindRolodexMerchantLoader(
      loader: RealRolodexMerchantLoader
    ): RolodexMerchantLoader
  }

  @Module
  abstract class RecentContactLoaderModule {

    @RolodexRecentContactLoader.SharedScope
    @Binds
    internal abstract fun bindRolodexRecentContactLoader(
      loader: RealRolodexRecentContactLoader
    ): RolodexRecentContactLoader
  }
}
