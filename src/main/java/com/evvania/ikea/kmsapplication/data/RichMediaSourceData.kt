/*
 * Describes one media source by its id and thumbnail URL.
 */
package com.evvania.ikea.kmsapplication.data

data class RichMediaSourceData(val sourceId: String, val thumbnailURL: String)
