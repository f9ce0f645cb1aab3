package com.nornera.android.resources.exception;

/**
 * Base of the SDK's own errors; request callbacks receive it in {@code ConfigCallback.onFailure}.
 */
public class NorneRaException extends Exception
{

    /**
     * No cause is set, so getFormattedMessage writes this exception alone.
     */
    public NorneRaException(String message)
    {
        super(message);
    }

    public NorneRaException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * One line naming each throwable of the cause chain with its message, e.g.
     * "NorneRaException: Notify error has failed; caused by IOException: closed".
     */
    public static String getFormattedMessage(Throwable throwable)
    {
        StringBuilder message = new StringBuilder();
        // A cause chain may loop, so at most ten links are written.
        for (int depth = 0; throwable != null && depth < 10; depth++) {
            if (depth > 0) {
                message.append("; caused by ");
            }
            // A null message is appended as the text "null", so every link still gets a name and a
            // message.
            message.append(throwable.getClass().getSimpleName()).append(": ").append(throwable.getMessage());
            throwable = throwable.getCause();
        }
        return message.toString();
    }
}
