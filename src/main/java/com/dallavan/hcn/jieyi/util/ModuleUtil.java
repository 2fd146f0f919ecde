/*
 * Holds two shared, mutable static maps from String to Integer; both start empty.
 */
package com.dallavan.hcn.jieyi.util;

import java.util.HashMap;
import java.util.Map;

public class ModuleUtil {
    public static Map<String, Integer> moduleIdMap = new HashMap<>();
    public static Map<String, Integer> moduleIndexMap = new HashMap<>();
}
