package com.crossbow.volley;

/**
 * The queue of file requests that CrossbowComponents provides. Nothing in the app uses one yet,
 * so it has no members.
 */
public class FileQueue {
}
