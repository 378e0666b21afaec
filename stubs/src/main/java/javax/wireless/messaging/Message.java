/*
 * Stand-in for WMA (JSR 120), which is not served by Maven Central: a message that a
 * MessageConnection sends. Only what this project calls.
 */
package javax.wireless.messaging;

public interface Message {
}
