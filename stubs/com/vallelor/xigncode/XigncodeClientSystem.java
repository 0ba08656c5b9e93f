/*
 * Stand-in for the anti-cheat SDK's callback type (com.vallelor.xigncode.XigncodeClientSystem).
 */
package com.vallelor.xigncode;

public class XigncodeClientSystem {
    public interface Callback {
        void OnHackDetected(int code, String message);

        int SendPacket(byte[] data);

        void OnLog(String message);
    }
}
