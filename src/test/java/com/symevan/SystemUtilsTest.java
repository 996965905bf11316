/*
 * Checks that one million becomes "um milhão meticais", with no words emitted for its all-zero
 * thousands group.
 */
package com.symevan;

import static org.assertj.core.api.Assertions.assertThat;

import com.symevan.utils.SystemUtils;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class SystemUtilsTest {

    @Test
    void amountsInWordsSkipAnEmptyThousandsGroup() {
        assertThat(SystemUtils.convertDecimalToWords(new BigDecimal("1000000"))).isEqualTo("um milhão meticais");
    }
}
