package com.evvania.ikea.kmsapplication.playkit.localplayer;

import com.evvania.ikea.kmsapplication.data.RichMediaSourceData;
import com.evvania.ikea.kmsapplication.data.ThumbExpandedCuePointData;

import org.jetbrains.annotations.NotNull;

class LocalPlayerPresenterControllerClosure2 implements RichMediaController.RichMediaControllerListener {
    final LocalPlayerPresenterController outerController;

    LocalPlayerPresenterControllerClosure2(LocalPlayerPresenterController outerController) {
        this.outerController = outerController;
    }

    @Override
    public void onCuePointItemClick(@NotNull ThumbExpandedCuePointData thumbCuePoint) {
        if (outerController.mPlayer != null) {
            outerController.mPlayer.seekTo(thumbCuePoint.getThumbCuePoint().getStartTime().intValue());
        }
    }

    @Override
    public void onSwitchSourceClick(@NotNull RichMediaSourceData sourceData) {
        outerController.switchToSource(sourceData);
    }
}
