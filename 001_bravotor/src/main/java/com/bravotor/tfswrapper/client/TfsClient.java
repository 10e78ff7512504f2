package com.bravotor.tfswrapper.client;

/**
 * Tfs客户端
 */
public interface TfsClient {
}
