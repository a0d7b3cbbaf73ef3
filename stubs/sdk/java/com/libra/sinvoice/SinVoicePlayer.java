// Stand-in for the SinVoice library's player: the callers only implement its Listener.
package com.libra.sinvoice;

public class SinVoicePlayer {
    public interface Listener {
        void onSinVoicePlayStart();
        void onSinVoicePlayEnd();
        void onSinToken(int[] tokens);
    }
}
