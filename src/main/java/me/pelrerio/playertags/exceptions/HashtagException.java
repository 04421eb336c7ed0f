/*
 * Unchecked exception that Listeners throws for a null hashtag or a failed index read, optionally
 * wrapping the cause.
 */
package me.pelrerio.playertags.exceptions;

public class HashtagException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    public HashtagException(String message)
    {
        super(message);
    }
    
    public HashtagException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
