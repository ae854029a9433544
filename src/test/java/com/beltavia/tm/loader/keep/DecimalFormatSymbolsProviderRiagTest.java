/*
 * Checks that the registered provider supplies the DecimalFormatSymbols for German and that
 * formatting uses its separators.
 */
package com.beltavia.tm.loader.keep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.Test;

/**
 * Needs SPI first in java.locale.providers, which the pom sets for the test JVM.
 */
public class DecimalFormatSymbolsProviderRiagTest {

  @Test
  public void registeredProviderGivesSwissSymbols() {
      Locale saved = Locale.getDefault();
      // new DecimalFormat takes its symbols from the default locale, so that locale is switched to
      // German and restored in finally for later tests.
      Locale.setDefault( new Locale( "de" ) );
      try {
          assertTrue( DecimalFormatSymbols.getInstance( new Locale( "de" ) )
                  instanceof DecimalFormatSymbolsProviderRiag.DecimalFormatSymbolsRiag );
          // 10000.123456 with two decimals rounds to 10000.12, grouped by an apostrophe, with a
          // point as the decimal separator.
          assertEquals( "10'000.12", new DecimalFormat( "#,##0.00" ).format( 10000.123456 ) );
      } finally {
          Locale.setDefault( saved );
      }
  }
}
