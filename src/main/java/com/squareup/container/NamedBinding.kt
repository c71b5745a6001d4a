package com.squareup.container

import android.content.Context
import android.view.View
import android.view.ViewGroup
import shadow.com.squareup.workflow.ui.BuilderBinding
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.Named
import shadow.com.squareup.workflow.ui.ViewBinding
import shadow.com.squareup.workflow.ui.ViewRegistry
import shadow.com.squareup.workflow.ui.bindShowRendering
import shadow.com.squareup.workflow.ui.getShowRendering

/**
 * A binding that knows how to display [Named] renderings.
 */
public object NamedBinding : ViewBinding<Named<*>> by BuilderBinding(
    type = Named::class,
    buildView = { initialRendering, initialHints, contextForNewView, container ->
      val view = initialHints[ViewRegistry]
          .buildView(
              initialRendering.wrapped, initialHints, contextForNewView,
              container
          )
      val showRendering = view.getShowRendering<Any>()!!
      view.bindShowRendering(initialRendering, initialHints) { rendering, hints ->
        showRendering(rendering.wrapped, hints)
      }
      return@BuilderBinding view
    }
)
