/*
 * Gson request body carrying the feedback text and an optional rating, which may be null.
 */
package com.dalrador.imerando.api.model.request

import com.google.gson.annotations.SerializedName

class FeedbackRequest(
        @SerializedName("text") private val text: String,
        @SerializedName("rating") private val rating: Int?
)
