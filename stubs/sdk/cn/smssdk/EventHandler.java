/*
 * Stand-in for MobTech SMSSDK's EventHandler (the SMS SDK cannot be had here): the answer of
 * SMSSDK's calls, given on the main thread.
 */
package cn.smssdk;

public abstract class EventHandler {

	public abstract void afterEvent(int event, int result, Object data);
}
