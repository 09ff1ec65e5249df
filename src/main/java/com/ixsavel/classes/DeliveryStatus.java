/*
 * Pairs a message id and user id with a delivery state decoded from an integer.
 */
package com.ixsavel.classes;

public class DeliveryStatus
{
	public String csMessageId = "";

	public String csUserID = "";

	public Status eDeliveryStatus = Status.eSending;

	/**
	 * Compares the integer with each state's value in turn; any value other than 1 to 4, including
	 * 5, becomes eFailed, so 3 gives eDelivered while 0 or 9 give eFailed.
	 */
	public DeliveryStatus(String csMessageId, String csUserID, int eDeliveryStatus)
	{
		this.csMessageId = csMessageId;

		this.csUserID = csUserID;

		if (eDeliveryStatus == DeliveryStatus.Status.eSending.getValue())
		{
			this.eDeliveryStatus = Status.eSending;
		} else if (eDeliveryStatus == DeliveryStatus.Status.eSent.getValue())
		{
			this.eDeliveryStatus = Status.eSent;
		} else if (eDeliveryStatus == DeliveryStatus.Status.eDelivered.getValue())
		{
			this.eDeliveryStatus = Status.eDelivered;
		} else if (eDeliveryStatus == DeliveryStatus.Status.eDisplayed.getValue())
		{
			this.eDeliveryStatus = Status.eDisplayed;
		}
		else
		{
			this.eDeliveryStatus = Status.eFailed;
		}
	}

	public enum Status
	{
		eSending(1), eSent(2), eDelivered(3), eDisplayed(4), eFailed(5);

		private final int value;

		Status(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * Same mapping as the constructor: 1 to 5 map to their states, and any other value falls
		 * back to eFailed.
		 */
		public static Status fromInteger(int value)
		{
			switch (value)
			{
				case 1:
					return eSending;
				case 2:
					return eSent;
				case 3:
					return eDelivered;
				case 4:
					return eDisplayed;
				case 5:
					return eFailed;
			}
			return eFailed;
		}
	}
}
