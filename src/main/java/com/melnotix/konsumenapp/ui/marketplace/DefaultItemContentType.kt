/*
 * Content-type lambda that ignores its argument and always returns null.
 */
package com.melnotix.konsumenapp.ui.marketplace

internal val DefaultItemContentType: (Any?) -> Nothing? = { null }
