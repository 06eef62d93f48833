package com.evvania.ikea.kmsapplication.data

data class RichMediaContentData(val sources: MutableList<RichMediaSourceData>, val cuePoints: MutableList<ThumbExpandedCuePointData>)
