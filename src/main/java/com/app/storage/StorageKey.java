/*
 * Empty abstract class that cannot be instantiated and declares no members.
 */
package com.app.storage;

public abstract class StorageKey {
}
