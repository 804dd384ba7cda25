/*
 * Bookable service with a category, a price per unit and a popularity flag held as an Int; there
 * are no SerializedName annotations, so names such as is_popular must match the JSON keys exactly.
 */
package com.melnotix.konsumenapp.data.model

data class Service(
    val id: Int,
    val category: String,
    val title: String,
    val description: String,
    val price: Long,
    val unit: String,
    val is_popular: Int,
    val created_at: String? = null,
    val updated_at: String? = null
)
