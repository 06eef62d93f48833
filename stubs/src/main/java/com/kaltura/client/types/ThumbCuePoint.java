// Stand-in for the Kaltura client library class ThumbCuePoint, written from this app's callers.
// A chapter or a slide of an entry: its title, its picture (a thumb asset, if any) and its kind.
package com.kaltura.client.types;

import com.kaltura.client.enums.ThumbCuePointSubType;

public class ThumbCuePoint extends CuePoint {

    public String getTitle() {
        return getString("title");
    }

    public String getDescription() {
        return getString("description");
    }

    public void setDescription(String description) {
        set("description", description);
    }

    public String getAssetId() {
        return getString("assetId");
    }

    public ThumbCuePointSubType getSubType() {
        String subType = getString("subType");
        return subType == null ? null : ThumbCuePointSubType.valueOf(subType);
    }
}
