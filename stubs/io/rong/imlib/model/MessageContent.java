// Stand-in for the RongCloud IM SDK's message content base.
package io.rong.imlib.model;

public abstract class MessageContent {
}
