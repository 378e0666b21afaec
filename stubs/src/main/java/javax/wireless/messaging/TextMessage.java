/*
 * Stand-in for WMA (JSR 120), which is not served by Maven Central: a text message. Only what this
 * project calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
