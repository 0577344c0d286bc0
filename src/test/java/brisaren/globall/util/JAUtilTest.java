package brisaren.globall.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.client.util.JadeDateUtil;

import java.math.BigDecimal;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class JAUtilTest {

    @Test
    void bvrLineCarriesModulo10CheckDigits() throws Exception {
        // Payment-slip example: amount 3949.75 has key 3, the reference key 9.
        JABVR bvr = new JABVR("3949.75", "12000000000023447894321689", "010001628");
        assertEquals("0100003949753>120000000000234478943216899+ 010001628>", bvr.get_ocrb());
    }

    @Test
    void modulo10KeyChecksPostalAccounts() throws Exception {
        assertEquals(7, JAUtil.getKeyNumberModulo10("21000000000313947143000901"));
        assertEquals("01-000162-8", JACCP.parseCCP("01-162-8"));
        assertThrows(Exception.class, () -> JACCP.parseCCP("01-162-7"));
        JACCP ccp = new JACCP("01-162-8");
        assertEquals("162", ccp.getNumero());
        assertEquals("8", ccp.getChiffreCle());
    }

    @Test
    void emptyDatesAreZerosAndSeparators() {
        assertTrue(JAUtil.isDateEmpty(null));
        assertTrue(JAUtil.isDateEmpty(" "));
        assertTrue(JAUtil.isDateEmpty("0"));
        assertTrue(JAUtil.isDateEmpty("00.00.0000"));
        assertFalse(JAUtil.isDateEmpty("01.00.0000"));
        assertFalse(JAUtil.isDateEmpty("abc"));
    }

    @Test
    void decimalsAndAvsNumbers() {
        assertEquals("1.01", JAUtil.formatDecimal(new BigDecimal("1.005"), 2));
        assertEquals("3.000", JAUtil.formatDecimal(new BigDecimal("3"), 3));
        assertEquals("12345678000", JAUtil.padAvs("123.45.678"));
        assertEquals("12345678901", JAUtil.padAvs("123.45.678.901"));
    }

    @Test
    void dayCountOverTheSpringClockChange() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
        try {
            // 31.03.2024 has 23 hours in Zurich.
            assertEquals(7, JadeDateUtil.getNbDayBetween("25.03.2024", "01.04.2024"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
