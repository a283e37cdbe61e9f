package com.crossbow.volley.toolbox;

/**
 * The loader of local images that CrossbowComponents provides. Nothing in the app uses one yet,
 * so it has no members.
 */
public class FileImageLoader {
}
