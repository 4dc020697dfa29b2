/*
 * Stand-in for the maker's ABTest library (not served by any registry here): only the member
 * ADEasy's UmengHelper calls. It keeps the events it is given, so a run can see them.
 */
package com.selvinor.ab.test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ABTest {

    private static final ABTest INSTANCE = new ABTest();

    /** The events reported, in order. */
    public final List<String> events = new ArrayList<>();

    public static ABTest getInstance() {
        return INSTANCE;
    }

    public void event(String eventId, Map<String, String> map) {
        events.add(eventId + ":" + map);
    }
}
