// Stand-in for the face verification SDK's will-question model (SDK not served).
package com.tencent.cloud.huiyansdkface.facelight.net.model;

public class WbFaceWillContent {
    public String id;
    public String question;
    public String answer;
    /** The question read out, Base64 of a WAV file. */
    public String questionAudio;
}
