package com.gallarix.base;

/**
 * Remote image loading helper. The screens only construct it; their images go through
 * ImageLoader.
 */
public class RemoteImageHelper {
}
