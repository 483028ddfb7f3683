package com.lordafen.aepssdk.data;

/**
 * The JSON body of PelreVia.processDynamic.
 */
public class ProcessAepsRequest {
}
