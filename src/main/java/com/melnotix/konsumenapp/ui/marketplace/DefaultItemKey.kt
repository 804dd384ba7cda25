/*
 * Key lambda that ignores its argument and always returns null.
 */
package com.melnotix.konsumenapp.ui.marketplace

internal val DefaultItemKey: (Any?) -> Nothing? = { null }
