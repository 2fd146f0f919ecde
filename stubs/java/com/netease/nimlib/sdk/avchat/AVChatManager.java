// Stand-in for NetEase NIM SDK: the audio/video call engine; no camera or call can run here, it keeps the state the app sets.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;

import java.util.HashMap;
import java.util.Map;

public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();

    private boolean videoEnabled;
    private boolean previewing;
    private boolean localVideoMuted;
    private AVChatSurfaceViewRenderer localRender;
    private final Map<String, AVChatSurfaceViewRenderer> remoteRenders = new HashMap<>();

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public boolean enableVideo() {
        videoEnabled = true;
        return true;
    }

    public boolean startVideoPreview() {
        previewing = videoEnabled;
        return previewing;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    /** A null render unbinds the local video. */
    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        localRender = render;
        return true;
    }

    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        if (render == null) {
            remoteRenders.remove(account);
        } else {
            remoteRenders.put(account, render);
        }
        return true;
    }
}
