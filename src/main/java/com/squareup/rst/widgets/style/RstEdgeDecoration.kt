package com.squareup.rst.widgets.style

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.noho.Edges
import com.squareup.noho.NohoEdgeDecoration
import com.squareup.sdk.reader.api.R

/**
 * Item decoration which draws the edges requested by [NohoEdgeDecoration.ShowsEdges] and
 * [NohoEdgeDecoration.AllEdges] view holders of a [RecyclerView], skipping edges that
 * overlap a neighbor's edge in a grid.
 */
class RstEdgeDecoration(resources: Resources, theme: Resources.Theme) :
  RecyclerView.ItemDecoration() {
  private val dividerWeightPx = resources.getDimensionPixelSize(R.dimen.noho_divider_hairline)

  @ColorInt
  private val dividerColor = resources.getColor(R.color.rst_divider_heavy, theme)
  /**
   * The stroke is centred on each line, so half the hairline width falls on either side.
   */
  private val paint: Paint = Paint().apply {
    color = dividerColor
    style = Paint.Style.STROKE
    strokeWidth = dividerWeightPx.toFloat()
  }

  /**
   * Runs after the children draw, so the lines sit on top of item content.
   */
  override fun onDrawOver(
    canvas: Canvas,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    for (child in (parent as ViewGroup).children) {
      val edges = getItemEdgesToDraw(child, parent)
      val params = child.layoutParams as RecyclerView.LayoutParams
      val boxLeft = child.left.toFloat()
      val boxTop = child.top.toFloat()
      val boxRight = child.right.toFloat()
      val boxBottom = child.bottom.toFloat()

      // Edge flags: 1 = left, 2 = top, 4 = right, 8 = bottom.
      if (Edges.hasEdge(edges, 1)) {
        // Lines sit at the outer edge of the margin: left 100 with leftMargin 8 draws at x = 92.
        val left = boxLeft - params.leftMargin
        canvas.drawLine(left, boxTop, left, boxBottom, paint)
      }
      if (Edges.hasEdge(edges, 2)) {
        val top = boxTop - params.topMargin
        canvas.drawLine(boxLeft, top, boxRight, top, paint)
      }
      if (Edges.hasEdge(edges, 4)) {
        val right = boxRight + params.rightMargin
        canvas.drawLine(right, boxTop, right, boxBottom, paint)
      }
      if (Edges.hasEdge(edges, 8)) {
        val bottom = boxBottom + params.bottomMargin
        canvas.drawLine(boxLeft, bottom, boxRight, bottom, paint)
      }
    }
  }

  private fun getItemEdgesToDraw(
    itemView: View,
    parent: RecyclerView
  ): Int {
    val viewHolder = parent.getChildViewHolder(itemView)
    return removeOverlappingEdges(getEdges(viewHolder), itemView, parent)
  }

  private fun removeOverlappingEdges(
    edges: Int,
    itemView: View,
    parent: RecyclerView
  ): Int {
    val layoutManager = parent.layoutManager
    // Don't support overlapping edges for other layouts.
    return if (layoutManager !is GridLayoutManager) {
      edges
    } else {
      removeOverlappingEdgesForGridLayout(
          edges, layoutManager, itemView, parent
      )
    }
  }

  private fun removeOverlappingEdgesForGridLayout(
    originalEdges: Int,
    layoutManager: GridLayoutManager,
    itemView: View,
    parent: RecyclerView
  ): Int {
    var edges = originalEdges
    val viewHolder = parent.getChildViewHolder(itemView)
    val adapterPosition = viewHolder.adapterPosition
    val spanCount = layoutManager.spanCount
    // Sums the spans of all earlier items, costing one lookup per earlier item. For NO_POSITION
    // (-1) the range is empty, giving 0, which counts as first row and first column.
    val combinedSpanSizes = (0 until adapterPosition).map {
      layoutManager.spanSizeLookup.getSpanSize(it)
    }.sum()

    // Remove the top edge if this isn't the first row of the grid and the element above is
    // drawing its bottom edge.
    if (!isInFirstRowOfGrid(combinedSpanSizes, spanCount)) {
      var firstColumnPosition = adapterPosition
      var spanSizeIncludingItemAbove = 0
      // Iterate backwards over one row's worth of spans to find the item above.
      while (firstColumnPosition > 0 && spanSizeIncludingItemAbove < spanCount) {
        firstColumnPosition--
        spanSizeIncludingItemAbove +=
          layoutManager.spanSizeLookup.getSpanSize(firstColumnPosition)
      }
      val topPosition = firstColumnPosition
      // Null if the item above isn't laid out; getEdges then gives 0 and this top edge stays.
      val topNeighbor: RecyclerView.ViewHolder? = parent.findViewHolderForAdapterPosition(
          topPosition
      )
      if (Edges.hasEdge(getEdges(topNeighbor), 8)) {
        edges = Edges.removeEdge(edges, 2)
      }
    }

    // Remove the left edge if this isn't the first column of the grid and the element to the left
    // is drawing its right edge.
    if (!isInFirstColumnOfGrid(combinedSpanSizes, spanCount)) {
      val leftNeighbor: RecyclerView.ViewHolder? = parent.findViewHolderForAdapterPosition(
          adapterPosition - 1
      )
      if (Edges.hasEdge(getEdges(leftNeighbor), 4)) {
        edges = Edges.removeEdge(edges, 1)
      }
    }
    return edges
  }

  private fun getEdges(holder: RecyclerView.ViewHolder?): Int {
    // ShowsEdges is checked first, so a holder implementing both uses its own edges; 15 is
    // 1|2|4|8.
    return when (holder) {
      is NohoEdgeDecoration.ShowsEdges -> holder.edges
      // All four edges.
      is NohoEdgeDecoration.AllEdges -> 15
      else -> 0
    }
  }

  private fun isInFirstColumnOfGrid(
    combinedSpanSizes: Int,
    spanCount: Int
  ): Boolean {
    // With spanCount 4, a sum of 8 means the item starts a row.
    return combinedSpanSizes % spanCount == 0
  }

  private fun isInFirstRowOfGrid(
    combinedSpanSizes: Int,
    spanCount: Int
  ): Boolean {
    return combinedSpanSizes < spanCount
  }
}
