package com.crossbow.volley;

/**
 * A request for an operation on a local file, as FileStack, FileDelivery and FileRequestFilter
 * name it. Nothing in the app makes one yet, so it has no members.
 */
public abstract class FileRequest<T> {
}
