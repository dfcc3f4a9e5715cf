package com.zalnero.platform.sdk;

/**
 * The payment SDK handle that PaymentSDK holds.
 */
public class Sdk<T> {
}
