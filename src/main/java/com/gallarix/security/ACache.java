package com.gallarix.security;

/**
 * Local data cache. The fragments only declare a field of this type.
 */
public class ACache {
}
