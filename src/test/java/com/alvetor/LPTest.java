/*
 * Loads one translation, then checks that re-initialising with an empty string or "null" leaves it
 * in place.
 */
package com.alvetor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LPTest {
    @Test
    public void emptyOrNullTranslationsKeepTheLoadedOnes() {
        LP.initTranslates("{\"prepare\": \"Bitte warten\"}");
        for (String empty : new String[]{"", "null"}) {
            LP.initTranslates(empty);
            assertEquals("Bitte warten", LP.tr("prepare", -1));
        }
    }
}
