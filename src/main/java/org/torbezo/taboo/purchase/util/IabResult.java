package org.torbezo.taboo.purchase.util;

/**
 * Outcome of an IabHelper operation: a store response code (0 is success) or one of IabHelper's
 * negative codes, with a message.
 */
public class IabResult
{
    private final int response;
    private final String message;

    public IabResult(int response, String message)
    {
        this.response = response;
        this.message = message;
    }

    public int getResponse()
    {
        return response;
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isSuccess()
    {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }
}
