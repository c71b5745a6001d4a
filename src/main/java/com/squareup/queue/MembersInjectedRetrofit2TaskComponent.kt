/*
 * Declares the injector used as MembersInjectedRetrofit2Task's component type.
 */
package com.squareup.queue

internal interface MembersInjectedRetrofit2TaskComponent {
  fun inject(task: MembersInjectedRetrofit2Task)
}
