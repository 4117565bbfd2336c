/*
 * Callback that receives only a task's success flag when the task finishes.
 */
package com.valmero.iofdelivery.listener;

public interface OnTaskComplete
{
	void onTaskCompleted(Boolean status);
}
