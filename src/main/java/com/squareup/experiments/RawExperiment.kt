package com.squareup.experiments

/**
 * An experiment from the server. An active experiment must have a variant name,
 * an inactive one must not.
 */
data class RawExperiment(
  val name: String,
  val variantName: String?,
  val featureVariables: Map<String, VariableAttribute>,
  val isActive: Boolean,
  val customerType: CustomerType
) {
  /**
   * Invalid pairs throw IllegalArgumentException at construction.
   */
  init {
    if (isActive) {
      // Empty counts as missing.
      require(!variantName.isNullOrEmpty()) { "No variantName for active experiment" }
    } else {
      // An empty string fails too.
      require(variantName == null) { "variantName set for inactive experiment" }
    }
  }
}
