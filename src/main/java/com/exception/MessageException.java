package com.exception;

/**
 * 정상 메세지가 아닌경우 MessageException 을 던진다
 */
public class MessageException
	extends Exception
{

	/**
	 * Leaves the message null. Use the String form to carry error text.
	 */
	public MessageException()
	{
		super();
	}
	
	/**
	 * @param	sMessage Error Message
	 */

	public MessageException(
		String sMessage
		)
	{
		super(sMessage);
	}

}
