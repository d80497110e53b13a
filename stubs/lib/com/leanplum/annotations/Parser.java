/*
 * Stand-in for Leanplum (see com.leanplum.Leanplum): keeps the objects whose variables it would parse;
 * the app declares no Leanplum variables.
 */
package com.leanplum.annotations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Parser {
    private static final List<Object> parsed = new ArrayList<>();

    private Parser() {
    }

    public static void parseVariables(Object... instances) {
        parsed.addAll(Arrays.asList(instances));
    }
}
