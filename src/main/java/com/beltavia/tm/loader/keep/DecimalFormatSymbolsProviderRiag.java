/*
 * Supplies decimal-format symbols with Swiss conventions (apostrophe grouping, dot decimal, CHF
 * currency) for any requested locale through the java.text DecimalFormatSymbolsProvider service
 * interface. getInstance builds a fresh DecimalFormatSymbolsRiag on each call. main prints the
 * locale-provider setting, then sample number, currency and percent output for each listed locale.
 */
package com.beltavia.tm.loader.keep;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.spi.DecimalFormatSymbolsProvider;
import java.util.Currency;
import java.util.Locale;

public class DecimalFormatSymbolsProviderRiag extends DecimalFormatSymbolsProvider {
    /**
     * These locales are reported by getAvailableLocales and are also the ones main loops over.
     */
    private final Locale[] m_supportedLocales = {new Locale("de"), new Locale("fr"), new Locale("it"),new Locale("en"),
                                                 new Locale("de", "CH"), new Locale("fr", "CH"), new Locale("it", "CH"), new Locale("en", "CH")};

    @Override
    public DecimalFormatSymbols getInstance(Locale locale) { return new DecimalFormatSymbolsRiag(locale); }

    @Override
    public Locale[] getAvailableLocales() { return m_supportedLocales; }

    /**
     * Accepts every locale, even ones not listed in m_supportedLocales.
     */
    @Override
    public boolean isSupportedLocale(Locale locale) { return true;  }


    public static void main(String[] args)
    {
        System.out.println("java.locale.providers=" + System.getProperty("java.locale.providers"));
        System.out.println(System.getProperty("java.version"));

        Locale[] locales = new DecimalFormatSymbolsProviderRiag().m_supportedLocales;
        for (Locale l : locales)
        {
            // Changing the default locale changes which symbols the no-argument factories below
            // pick up.
            Locale.setDefault(l);
            // The simple class name shows whether this provider or the built-in one supplied the
            // symbols.
            System.out.println(String.format("%-10s", Locale.getDefault()) + "  " + DecimalFormatSymbols.getInstance().getClass().getSimpleName()
                    + "  " + String.format("%,.2f", 10000.123456d) + "  " + new DecimalFormat("#,##0.00").format(10000.123456d)
                    + "  " + NumberFormat.getNumberInstance().format(10000.123456d)
                    + "  " + NumberFormat.getCurrencyInstance().format(10000.123456d)
                    + "  " + NumberFormat.getPercentInstance().format(0.1245d));
        }
    }

    public static class DecimalFormatSymbolsRiag extends DecimalFormatSymbols
    {
        public DecimalFormatSymbolsRiag(Locale l)
        {
            super(l);
            this.setGroupingSeparator('\'');
            this.setDecimalSeparator('.');
            this.setMonetaryDecimalSeparator('.');

            // setCurrency also resets the currency symbol, so the explicit CHF symbol has to be
            // set after it.
            this.setCurrency(Currency.getInstance("CHF"));
            this.setCurrencySymbol("CHF");
            this.setPercent('%');

            try {
                // The method is looked up by reflection because only some runtimes declare it.
                // Where it is absent, the exception is swallowed and monetary grouping keeps the
                // locale's default.
                Method method = DecimalFormatSymbols.class.getDeclaredMethod("setMonetaryGroupingSeparator", new Class<?>[] { char.class });
                method.invoke(this, '\'');
            } catch (Throwable ex) {/*ignore*/}
        }
    }
}
