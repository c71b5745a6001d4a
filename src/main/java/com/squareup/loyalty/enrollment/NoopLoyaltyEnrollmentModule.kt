/*
 * Supplies do-nothing loyalty enrollment bindings to the activity scope through Dagger and Anvil.
 * The workflow renders an empty layering map on every pass, so it shows no screen. The view
 * factory claims no keys and returns null for every hint, view and dialog, so the two agree:
 * nothing is rendered and nothing needs building.
 */
package com.squareup.loyalty.enrollment

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.squareup.container.PosLayering
import com.squareup.dagger.ActivityScope
import dagger.Module
import dagger.Provides
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.anvil.annotations.ContributesTo
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.ui.ContainerHints

@Module
@ContributesTo(ActivityScope::class)
class NoopLoyaltyEnrollmentModule {
  @Provides fun provideLoyaltyEnrollmentWorkflow(): LoyaltyEnrollmentWorkflow {
    // The method has no scope annotation, so a new anonymous instance is made each time Dagger
    // calls this provider.
    return object : StatelessWorkflow<LoyaltyEnrollmentProps, LoyaltyEnrollmentOutput, Map<PosLayering, Screen<*, *>>>(),
      LoyaltyEnrollmentWorkflow {
      /**
       * Ignores props and context and returns an empty map, so no layer gets a screen and this
       * render never emits an output.
       */
      override fun render(
        props: LoyaltyEnrollmentProps,
        context: RenderContext
      ): Map<PosLayering, Screen<*, *>> = mapOf()
    }
  }

  @Provides fun provideLoyaltyEnrollmentViewFactory(): LoyaltyEnrollmentViewFactory {
    return object : LoyaltyEnrollmentViewFactory {
      /**
       * An empty key set means this factory registers no screen types, matching the workflow that
       * renders none.
       */
      override val keys: Set<Screen.Key<*, *>> = setOf()
      override fun getHintForKey(screenKey: Screen.Key<*, *>): ScreenHint? = null
      /**
       * Returns null for any key, container or context, so no view is inflated.
       */
      override fun buildView(
        screenKey: Screen.Key<*, *>,
        screens: Observable<Screen<*, *>>,
        container: ViewGroup?,
        contextForNewView: Context,
        containerHints: ContainerHints
      ): View? = null
      /**
       * Likewise yields null instead of a Single, so no dialog is ever created.
       */
      override fun buildDialog(
        screenKey: Screen.Key<*, *>,
        screens: Observable<Screen<*, *>>,
        contextForNewDialog: Context
      ): Single<out Dialog>? = null
    }
  }
}
