package com.crossbow.volley;

/**
 * The result of a file operation, as FileStack and FileDelivery name it. Nothing in the app reads
 * one yet, so it has no members.
 */
public class FileResponse<T> {
}
