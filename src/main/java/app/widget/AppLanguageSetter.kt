/*
 * Switches both the JVM default locale and the given context's resources to a language code.
 */
package app.widget

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

class AppLanguageSetter(val context: Context) {

    fun setAppLanguage(language: String) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        // A fresh Configuration carries only the new locale into updateConfiguration.
        val config = Configuration()
        config.setLocale(locale)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }
}
