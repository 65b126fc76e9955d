/*
 * Wraps a billing service response code: isSuccess holds only for 0, and isFailure is its
 * negation, so codes such as 3 or 6 are failures.
 */
package com.mimevia.lib.billing;

/**
 * A billing service response code; 0 is success.
 */
public class BillingResult
{
    private final int response;

    public BillingResult(int response)
    {
        this.response = response;
    }

    public int getResponse()
    {
        return response;
    }

    public boolean isSuccess()
    {
        return response == 0;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }
}
