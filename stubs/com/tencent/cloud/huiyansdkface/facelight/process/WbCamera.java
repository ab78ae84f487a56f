// Stand-in for the phone camera that the face verification SDK opens (a device): whoever runs
// the SDK (a test, a run script) attaches a camera whose frames (NV21, width x height) come from
// its FrameSource. orientation is the camera's rotation in degrees.
package com.tencent.cloud.huiyansdkface.facelight.process;

public final class WbCamera {
    public interface FrameSource {
        /** The next preview frame, or null when none is ready. */
        byte[] nextFrame();
    }

    public final int width;
    public final int height;
    public final int orientation;
    public final int fps;
    public final FrameSource source;

    private static volatile WbCamera attached;

    public WbCamera(int width, int height, int orientation, int fps, FrameSource source) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.fps = fps;
        this.source = source;
    }

    public static void attach(WbCamera camera) {
        attached = camera;
    }

    public static WbCamera get() {
        return attached;
    }
}
