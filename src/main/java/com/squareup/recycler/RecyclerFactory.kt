package com.squareup.recycler

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.LayoutManager

import com.squareup.sdk.reader.api.R
import com.squareup.thread.Computation
import com.squareup.thread.Main

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher

import shadow.com.squareup.cycler.Recycler
import shadow.com.squareup.cycler.Recycler.Config

/**
 * Factory for [Recycler] instances, injected with required dependencies.
 *
 * [create] builds a [RecyclerView] for you, which is handy any time your [RecyclerView] needs are
 * simple and don't involve complex layouts that you need to make in Xml.
 *
 * If you already have a [RecyclerView] instance, pass it to [adopt]. Both methods take a function
 * that can configure the Recycler instance.
 */
class RecyclerFactory @Inject constructor(
  @Main.Posted @PublishedApi internal val mainDispatcher: CoroutineDispatcher,
  @Computation @PublishedApi internal val backgroundDispatcher: CoroutineDispatcher
) {
  /**
   * Creates a new [RecyclerView] and a [Recycler] configured by the given function.
   *
   * @param layoutProvider The [RecyclerView] needs a LayoutManager to function. By default, this
   * is a [LinearLayoutManager].
   */
  inline fun <I : Any> create(
    context: Context,
    layoutProvider: (Context) -> LayoutManager = { LinearLayoutManager(it) },
    block: (Config<I>.() -> Unit)
  ): Recycler<I> {
    // A fixed id lets Android save and restore this view's state, such as scroll position, across
    // recreation.
    val recyclerView = RecyclerView(context).apply {
      id = R.id.recyclerView
      layoutManager = layoutProvider(context)
      // Rejects a missing LayoutManager before any Recycler is built, because a RecyclerView
      // without one lays out no items.
      if (layoutManager == null) {
        throw IllegalArgumentException("RecyclerView needs a layoutManager assigned.")
      }
    }
    // The factory's dispatchers are set before block() runs, so a caller's block can still replace
    // either of them.
    val config = Config<I>().apply {
      this.mainDispatcher = this@RecyclerFactory.mainDispatcher
      this.backgroundDispatcher = this@RecyclerFactory.backgroundDispatcher
      block()
    }
    return config.setUp(recyclerView)
  }

  /**
   * Adopts the given [RecyclerView], configuring it with a new [Recycler]. This is the right
   * method to use if you must inflate your RecyclerView from XML, as it will use the
   * already-assigned LayoutManager.
   */
  inline fun <I : Any> adopt(
    view: RecyclerView,
    block: (Config<I>.() -> Unit)
  ): Recycler<I> {
    val recyclerView = view.apply {
      // An XML-inflated RecyclerView has a LayoutManager only if the layout declares one. The
      // check fails before any configuration runs.
      if (layoutManager == null) {
        throw IllegalArgumentException("RecyclerView needs a layoutManager assigned.")
      }
    }
    val config = Config<I>().apply {
      this.mainDispatcher = this@RecyclerFactory.mainDispatcher
      this.backgroundDispatcher = this@RecyclerFactory.backgroundDispatcher
      block()
    }
    return config.setUp(recyclerView)
  }
}
