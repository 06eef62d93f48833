/*
 * Wraps a thumbnail cue point with its image URL and an optional, mutable number string that
 * starts as null.
 */
package com.evvania.ikea.kmsapplication.data

import com.kaltura.client.types.ThumbCuePoint

data class ThumbExpandedCuePointData(val thumbCuePoint: ThumbCuePoint, val cuePointImageUrl: String, var cuepointTypeRelatedNumberString: String? = null)
