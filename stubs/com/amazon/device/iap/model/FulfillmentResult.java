// Stand-in for Amazon's in-app purchasing SDK: how the app settled a receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult
{
    FULFILLED, UNAVAILABLE
}
