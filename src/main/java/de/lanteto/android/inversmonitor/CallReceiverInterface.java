/*
 * Callbacks a call receiver uses to report call start and end.
 */
package de.lanteto.android.inversmonitor;

public interface CallReceiverInterface {

    void onIncomingCall(String number);
    void onOutgoingCall(String number);
    void onEnd();

}
