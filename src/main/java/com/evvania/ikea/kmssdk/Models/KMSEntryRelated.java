/*
 * Abstract parent of the related-object models an entry holds; its protected constants are the
 * JSON array keys that KMSEntry.parseRelatedObjects looks up, plus cue-point type and subtype
 * names.
 */
package com.evvania.ikea.kmssdk.Models;

public abstract class KMSEntryRelated extends KMSBaseModel {
    protected static final String CUEPOINT_ASSETS = "CuePointsAssets";
    protected static final String CUSTOM_METADATA = "CustomMetadata";
    protected static final String COMMENT_CUEPOINT = "KalturaAnnotation";
    protected static final String THUMB_CUEPOINT = "KalturaThumbCuePoint";
    protected static final String CUEPOINT_SUBTYPE_CHAPTER = "CHAPTER";
    protected static final String CUEPOINT_SUBTYPE_SLIDE = "SLIDE";
    protected static final String CAPTION_ASSETS = "CaptionAssetsItems";

}
