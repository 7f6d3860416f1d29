/*
 * Shows a sprite image that cycles through its frames every 500 ms. setImageInfo resets to frame 0
 * and, for multi-frame images, schedules message 0 on a Handler. Each time that message is
 * handled, it advances frameIndex, redraws and reschedules itself. The view's own messages are
 * removed when a new image is set and on detach.
 */
package com.melvomex.game.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvomex.game.bean.ImageInfoBean;
import com.melvomex.game.image.SpriteSheet;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class HeadView extends ImageView {

    private Handler frameHandler;

    private SpriteSheet imageManager;
    private ImageInfoBean imageInfo;
    private int frameIndex;

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler uses the looper of the thread that builds the view and holds the view only
        // through a soft reference.
        frameHandler = new FrameHandler(this);
    }

    public void setImageManager(SpriteSheet imageManager) {
        this.imageManager = imageManager;
    }

    public void setImageInfo(ImageInfoBean imageInfo) {
        // Cancels the pending frame tick so an older image's timer cannot run alongside the new
        // one.
        if (frameHandler.hasMessages(0)) {
            frameHandler.removeMessages(0);
        }

        this.imageInfo = imageInfo;
        frameIndex = 0;
        showCurrentFrame();

        // Single-frame images are shown once and never scheduled.
        if (imageInfo.getIdLength() > 1) {
            frameHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    private void showCurrentFrame() {
        int length = imageInfo.getIdLength();
        // Wraps the ever-growing counter; for example, with 2 frames, frameIndex 5 shows frame 1.
        int index = frameIndex % length;
        setImageBitmap(imageManager.getPiece(imageInfo.getId(index)));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the frame loop so it no longer ticks after the view leaves the window.
        if (frameHandler.hasMessages(0)) {
            frameHandler.removeMessages(0);
        }
        super.onDetachedFromWindow();
    }

    private static class FrameHandler extends Handler {
        private Reference<HeadView> viewRef;

        public FrameHandler(HeadView view) {
            // A soft reference lets the view be collected; once it is gone, the loop stops because
            // nothing is rescheduled.
            viewRef = new SoftReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            HeadView view = viewRef.get();
            if (view != null) {
                view.frameIndex++;
                view.showCurrentFrame();
                // Reschedules itself, so ticks continue until the messages are removed or the view
                // is gone.
                sendEmptyMessageDelayed(0, 500);
            }
        }
    }
}
