/*
 * Supplies app-level bindings from the App it is built with: the Context, the Application and one
 * shared Gson.
 */
package by.pribevia.cctv.di

import android.app.Application
import android.content.Context

import by.pribevia.cctv.App
import by.pribevia.cctv.network.converter.ArrayAdapterFactory

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(private val app: App) {
    @Provides @Singleton fun provideContext(): Context = app
    @Provides fun provideApplication(): Application = app
    /**
     * Gson writes null fields instead of dropping them, parses loosely, applies
     * ArrayAdapterFactory, and reads and writes Dates as yyyy-MM-dd HH:mm:ss.
     */
    @Provides @Singleton fun providesGson(): Gson = GsonBuilder().serializeNulls().setLenient().registerTypeAdapterFactory(ArrayAdapterFactory()).setDateFormat("yyyy-MM-dd HH:mm:ss").create()
}
