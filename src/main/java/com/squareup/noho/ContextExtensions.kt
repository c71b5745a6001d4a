/*
 * Inflates drawable XML resources by reading the root tag and handing the parser to a matching
 * loader: a custom Drawable class named by a class attribute, a vector, a shape, or a selector.
 * The Context extension resolves the theme and class loader, then gives drawables implementing
 * NeedsApplicationContext the application context. The Resources extension opens the parser, moves
 * it onto the root element and closes it in a finally block whether or not inflation fails. Custom
 * classes are built through no-argument constructors kept in a file-level cache keyed by class
 * name.
 */
@file:JvmName("ContextExtensions")

package com.squareup.noho

import android.content.Context
import android.content.res.Resources
import android.content.res.Resources.Theme
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.squareup.ui.android.xml.TagVisitor
import com.squareup.ui.android.xml.nextChildTag
import java.lang.reflect.Constructor
import org.xmlpull.v1.XmlPullParser

/**
 * Inflates the drawable resource [id], including custom [Drawable] classes declared
 * with a `drawable` root tag. Drawables implementing [NeedsApplicationContext] receive
 * the application context.
 */
@JvmOverloads
fun Context.getCustomDrawable(
  @DrawableRes id: Int,
  themeOverride: Theme? = null
): Drawable {
  // An explicit themeOverride wins; otherwise the context's own theme styles the drawable.
  val customDrawable = resources.getCustomDrawable(classLoader, id, themeOverride ?: theme)
  if (customDrawable is NeedsApplicationContext) {
    customDrawable.setApplicationContext(applicationContext)
  }
  return customDrawable
}

@Suppress("NestedBlockDepth")
fun Resources.getCustomDrawable(
  classLoader: ClassLoader,
  @DrawableRes id: Int,
  theme: Theme
): Drawable {
  // The parser returned here must be closed, which the finally block does on every exit path,
  // including the throw for an unknown tag.
  val xml = getXml(id)

  try {
    val visitor = TagVisitor(xml, xml)
    val parser = visitor.parser
    val attrs = visitor.attrs
    // The parser must be untouched so the first event is START_DOCUMENT; a missing root element
    // fails the second check with IllegalStateException.
    check(parser.next() == XmlPullParser.START_DOCUMENT) { "Not at beginning of visitRoot" }
    check(parser.nextChildTag()) { "No root element found" }
    val name = parser.name

    // Every loader receives the parser still positioned on the root start tag, so it inflates from
    // that element onward.
    return when (name) {
      DRAWABLE -> loadDrawableTag(classLoader, id, resources = this, parser, attrs, theme)
      "vector" -> loadVectorTag(id, resources = this, parser, attrs, theme)
      SHAPE -> loadShapeTag(resources = this, parser, attrs, theme)
      "selector" -> loadSelectorTag(id, resources = this, parser, attrs, theme)

      else -> throw IllegalArgumentException(
          "Cannot inflate drawable. Tag: ${parser.namespace}:${parser.name}"
      )
    }
  } finally {
    xml.close()
  }
}

@Suppress("RestrictedApi")
private fun loadShapeTag(
  resources: Resources,
  parser: XmlPullParser,
  attrs: AttributeSet,
  theme: Theme
): Drawable {
  return ShapeDrawable.createFromXmlInner(resources, parser, attrs, theme)
}

/**
 * Inflates a [StateListVectorDrawable] selector, or falls back to [ResourcesCompat]
 * for any other selector.
 */
@Suppress("RestrictedApi")
private fun loadSelectorTag(
  @DrawableRes id: Int,
  resources: Resources,
  parser: XmlPullParser,
  attrs: AttributeSet,
  theme: Theme
): Drawable {
  // Only a class attribute naming StateListVectorDrawable takes the in-place inflation path; any
  // other selector is loaded again by id through ResourcesCompat, which does not use this parser.
  return if (attrs.classAttribute == StateListVectorDrawable::class.java.name) {
    StateListDrawable()
        .apply { StateListVectorDrawable.inflate(this, resources, parser, attrs, theme) }
  } else {
    ResourcesCompat.getDrawable(resources, id, theme)!!
  }
}

@Suppress("RestrictedApi")
private fun loadVectorTag(
  @DrawableRes id: Int,
  resources: Resources,
  parser: XmlPullParser,
  attrs: AttributeSet,
  theme: Theme
): Drawable {
  return VectorDrawableCompat.createFromXmlInner(resources, parser, attrs, theme)
}

/**
 * Instantiates the [Drawable] class named by the tag's class attribute and inflates it.
 * Constructors are cached in [CONSTRUCTORS_MAP].
 */
private fun loadDrawableTag(
  classLoader: ClassLoader,
  @DrawableRes id: Int,
  resources: Resources,
  parser: XmlPullParser,
  attrs: AttributeSet,
  theme: Theme
): Drawable {
  // Without a class attribute there is nothing to instantiate, so the error reports the resource
  // id.
  val drawableClass = attrs.classAttribute
      ?: throw IllegalArgumentException("Missing class attribute. Drawable $id")

  return drawableClass.let {
    // On a cache miss the class is loaded, asSubclass rejects any non-Drawable class with
    // ClassCastException, and its public no-argument constructor is stored for later calls with
    // the same name.
    val ctor = CONSTRUCTORS_MAP[it]
        ?: classLoader.loadClass(it)
            .asSubclass(Drawable::class.java)
            .getConstructor()
            .apply { CONSTRUCTORS_MAP[it] = this }

    // The new instance inflates itself from the same parser and attributes, so it reads the
    // children of the drawable tag.
    ctor.newInstance()
        .apply { inflate(resources, parser, attrs, theme) }
  }
}

/**
 * The cache is shared by every call in the process and keyed only by the class name string.
 */
private val CONSTRUCTORS_MAP = mutableMapOf<String, Constructor<out Drawable>>()

private const val DRAWABLE = "drawable"
const val SHAPE = "shape"
