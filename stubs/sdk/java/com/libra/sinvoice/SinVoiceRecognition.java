// Stand-in for the SinVoice library's recogniser. Decoding sound from the microphone needs a
// device, so nothing listens here: every started recogniser reports the tokens that the static
// hear() is given, as the decoder reports what the one microphone picked up.
package com.libra.sinvoice;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SinVoiceRecognition {
    public interface Listener {
        void onSinVoiceRecognitionStart();
        void onSinVoiceRecognition(char ch);
        void onSinVoiceRecognitionEnd(int result);
    }

    private static final List<SinVoiceRecognition> LISTENING = new CopyOnWriteArrayList<SinVoiceRecognition>();

    private Listener listener;
    private boolean inited;

    public void init(Context context) { inited = true; }
    public void setListener(Listener l) { listener = l; }

    /**
     * Ignores tokenLen and readFromFile in this stub, unlike the SinVoice library, which uses them
     * when it starts decoding.
     */
    public void start(int tokenLen, boolean readFromFile) {
        if (inited && !LISTENING.contains(this)) LISTENING.add(this);
    }

    public void stop() { LISTENING.remove(this); }

    public void uninit() {
        stop();
        inited = false;
    }

    public boolean isStarted() { return LISTENING.contains(this); }

    /**
     * For tests: the microphone picks up these tokens. Each started recogniser's listener gets the
     * start, each character, then the end with result 0. Returns how many recognisers heard them.
     */
    public static int hear(String tokens) {
        int n = 0;
        for (SinVoiceRecognition r : LISTENING) {
            Listener l = r.listener;
            if (l == null) continue;
            l.onSinVoiceRecognitionStart();
            for (char c : tokens.toCharArray()) l.onSinVoiceRecognition(c);
            l.onSinVoiceRecognitionEnd(0);
            n++;
        }
        return n;
    }
}
