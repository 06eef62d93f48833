/*
 * Holds the playable sources and thumbnail cue points for one media entry.
 */
package com.evvania.ikea.kmsapplication.data

data class RichMediaContentData(val sources: List<RichMediaSourceData>, val cuePoints: List<ThumbExpandedCuePointData>)
