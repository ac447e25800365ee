package com.manager.fs.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Locked files the user has unlocked while the app runs: the lock key of each (PathUtils.getLockKey)
 * to the path it was unlocked at.
 */
public class UnlockedFiles {
    public static final Map<String, String> entries = new ConcurrentHashMap<String, String>();
}
