/*
 * Class whose only code is a static initializer that builds a local two-element array.
 */
package ru.pririnor.cobra.fcm;

public class MessagingService {

	static {
		int[] values = {1, 2};
	}

}
