/*
 * Constant string keys, named for intents, for Helpshift configuration, a nested bundle and custom
 * issue fields.
 */
@file:JvmName("HelpshiftConfigurationKt")

package com.squareup.helpshift

const val HELPSHIFT_CONFIGURATION_INTENT_KEY = "HelpshiftConfiguration"
const val INTENT_BUNDLE_INTENT_KEY = "IntentBundle"
const val CUSTOM_ISSUE_FIELDS_INTENT_KEY = "customIssueFields"
