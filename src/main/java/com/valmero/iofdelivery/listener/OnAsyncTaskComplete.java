/*
 * Callback that receives a task's success flag, a delivery list and a collectable amount string.
 */
package com.valmero.iofdelivery.listener;

import java.util.List;

public interface OnAsyncTaskComplete
{
	void onTaskCompleted(Boolean status, List<?> deliveryList, String amountCollectable);
}
