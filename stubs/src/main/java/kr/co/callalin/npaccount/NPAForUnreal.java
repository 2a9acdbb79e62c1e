/*
 * Stand-in for the game engine's side of the push bridge (the engine is not rebuilt here): where
 * the engine would take the message natively, this keeps each message it would receive, in
 * order, so that a run can show them.
 */
package kr.co.callalin.npaccount;

import java.util.ArrayList;
import java.util.List;

public class NPAForUnreal {

    /** What the engine received, oldest first. */
    public static final List<String> receivedMessages = new ArrayList<>();

    public static synchronized void sendMessageToUnreal(String message) {
        receivedMessages.add(message);
    }
}
